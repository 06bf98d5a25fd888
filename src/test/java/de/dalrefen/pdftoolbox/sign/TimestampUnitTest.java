/*
 * Tests adding a document timestamp to a PDF through TimestampUnit. A TimestampUnit reads the
 * input stream, takes a timestamp supplier and a digest algorithm name, and writes the result when
 * saveFile is called. The first test timestamps an already signed file and reads it back with
 * VerifyUnit to check each revision. The second test shows that an unusable algorithm name is only
 * reported when saveFile runs.
 */
package de.dalrefen.pdftoolbox.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.pdftoolbox.TestFiles;
import de.dalrefen.pdftoolbox.schema.ecardpades.PAdESPartType;
import de.dalrefen.pdftoolbox.schema.ecardpades.Revision;
import de.dalrefen.pdftoolbox.schema.ecardpades.Signature;
import de.dalrefen.pdftoolbox.utils.ToolboxException;
import de.dalrefen.pdftoolbox.verify.VerifyUnit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimestampUnitTest {

  @TempDir
  File dir;

  @Test
  void addsDocumentTimestampAsOwnRevisionAfterSignature() throws Exception {
    // The input is signed first so that the timestamp has an earlier signature revision to follow.
    File signed = TestFiles.sign(TestFiles.pdf(dir, "in.pdf", 1), new File(dir, "signed.pdf"), PAdESPartType.BASIC);
    File out = new File(dir, "timestamped.pdf");
    try (InputStream input = new FileInputStream(signed); OutputStream output = new FileOutputStream(out)) {
      TimestampUnit unit = new TimestampUnit(input, TestFiles.tsa());
      unit.setDigestAlgorithm("SHA-256");
      unit.saveFile(output);
    }

    List<Revision> revisions = new VerifyUnit().verify(out).getRevision();
    // Three revisions are expected: the unsigned original at index 0, the basic signature at 1 and
    // the timestamp at 2. The earlier signature keeps its revision and still passes its math
    // check.
    assertEquals(3, revisions.size());
    Signature signature = revisions.get(1).getSignature();
    assertEquals(PAdESPartType.BASIC, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
    Signature timestamp = revisions.get(2).getSignature();
    assertEquals(PAdESPartType.DOCUMENT_TIMESTAMP, timestamp.getPAdESPart());
    assertTrue(timestamp.isMathCheckValid());
    // Besides the PAdES part, the signature dictionary itself must carry Type with the value
    // DocTimeStamp.
    assertTrue(timestamp.getSignatureDictionary().getEntry().stream()
        .anyMatch(e -> e.getKey().equals("Type") && e.getValue().equals("DocTimeStamp")));
  }

  @Test
  void failsOnUnknownDigestAlgorithm() throws Exception {
    try (InputStream input = new FileInputStream(TestFiles.pdf(dir, "in.pdf", 1))) {
      TimestampUnit unit = new TimestampUnit(input, TestFiles.tsa());
      unit.setDigestAlgorithm("SHA-999");
      // setDigestAlgorithm accepts the bad name, and the failure only appears from saveFile as a
      // ToolboxException. The cause is put into the assertion message so a wrong exception type
      // can be seen.
      ToolboxException e = assertThrows(ToolboxException.class, () -> unit.saveFile(new ByteArrayOutputStream()));
      assertTrue(e.getCause() instanceof IOException, String.valueOf(e.getCause()));
    }
  }
}
