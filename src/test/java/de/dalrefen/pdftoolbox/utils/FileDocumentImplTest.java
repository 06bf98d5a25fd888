/*
 * Checks that the ReferenceResolver of a FileDocumentImpl finds relative names in the directory of
 * the document itself. It also checks that a name with no matching file is reported as not
 * resolvable.
 */
package de.dalrefen.pdftoolbox.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDocumentImplTest {

  @TempDir
  File dir;

  @Test
  void resolvesRelativeReferenceNextToDocument() throws Exception {
    File docDir = new File(dir, "docs");
    docDir.mkdir();
    File doc = new File(docDir, "doc.pdf");
    Files.writeString(doc.toPath(), "%PDF-1.4");
    Files.writeString(new File(docDir, "ref.xml").toPath(), "<ref/>");
    // A file with the same name one level up must not be used, so the content that is read has to
    // be the copy in docs.
    Files.writeString(new File(dir, "ref.xml").toPath(), "<elsewhere/>");

    ReferenceResolver resolver = new FileDocumentImpl(doc, "id").getReferenceResolver();

    assertTrue(resolver.canResolve("ref.xml"));
    try (InputStream in = resolver.getReference("ref.xml")) {
      assertEquals("<ref/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    // There is no missing.xml next to the document, so canResolve must be false.
    assertFalse(resolver.canResolve("missing.xml"));
  }
}
