package de.dalrefen.pdftoolbox.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.pdftoolbox.TestFiles;
import de.dalrefen.pdftoolbox.schema.ecardpades.PAdESPartType;
import de.dalrefen.pdftoolbox.schema.ecardpades.Revision;
import de.dalrefen.pdftoolbox.schema.ecardpades.Signature;
import de.dalrefen.pdftoolbox.schema.ecardpades.VerifyResult;
import de.dalrefen.pdftoolbox.verify.VerifyUnit;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignUnitTest {

  @TempDir
  File dir;

  @Test
  void signsBasicAsIncrementalUpdate() throws Exception {
    File in = TestFiles.pdf(dir, "in.pdf", 1);
    File out = TestFiles.sign(in, new File(dir, "out.pdf"), PAdESPartType.BASIC);

    VerifyResult result = new VerifyUnit().verify(out);
    List<Revision> revisions = result.getRevision();
    assertEquals(2, revisions.size());
    assertNull(revisions.get(0).getSignature());
    Signature signature = revisions.get(1).getSignature();
    assertEquals(PAdESPartType.BASIC, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
  }
}
