/*
 * Declares two entry points that take a PDF file and return a VerifyResult, one of them also
 * taking a Certificate; both may throw IOException.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.pdftoolbox.schema.ecardpades.VerifyResult;

import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;

public interface VerifyInterface {

    VerifyResult verify(File pdf) throws IOException;

    VerifyResult revalidate(Certificate certificate, File pdf) throws IOException;
}
