/*
 * Runs Attachment.main with an input PDF, an output PDF and two files to embed. It then reopens
 * the output and checks the listed attachments and the bytes extracted for each one. The TreeMap
 * keeps the expected files in name order. The same map is used to write the source files, to build
 * the expected listing and to compare each extracted file with its original content.
 */
package de.dalrefen.pdftoolbox.verify;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.pdftoolbox.TestFiles;
import de.dalrefen.pdftoolbox.schema.ecardpades.AttachmentInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AttachmentMainTest {

  @TempDir
  File dir;

  @Test
  void attachesFilesGivenOnTheCommandLine() throws Exception {
    File in = TestFiles.pdf(dir, "in.pdf", 1);
    File out = new File(dir, "out.pdf");
    Map<String, byte[]> files = new TreeMap<>();
    files.put("notes.txt", "some notes".getBytes(StandardCharsets.UTF_8));
    files.put("data.csv", "a;b\n1;2\n".getBytes(StandardCharsets.UTF_8));
    for (Map.Entry<String, byte[]> file : files.entrySet()) {
      Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
    }

    // Arguments are given in order: the input PDF, the output PDF, then any number of files to
    // attach.
    Attachment.main(new String[] {in.getPath(), out.getPath(),
        new File(dir, "notes.txt").getPath(), new File(dir, "data.csv").getPath()});

    try (PDDocument doc = PDDocument.load(out)) {
      Map<String, String> listed = new TreeMap<>();
      for (AttachmentInfo info : Attachment.listAttachments(doc)) {
        listed.put(info.getAttachmentID(), info.getFilename());
      }
      // Each attachment is listed with its bare file name, without the directory, as both its ID
      // and its file name.
      assertEquals(Map.of("data.csv", "data.csv", "notes.txt", "notes.txt"), listed);
      for (Map.Entry<String, byte[]> file : files.entrySet()) {
        File target = new File(dir, "extracted-" + file.getKey());
        // Extraction looks the attachment up by that ID, must return true, and must write exactly
        // the original bytes.
        assertTrue(Attachment.extractAttachment(doc, file.getKey(), target));
        assertArrayEquals(file.getValue(), Files.readAllBytes(target.toPath()));
      }
    }
  }
}
