/*
 * Supplies the content it stands for as an input stream on request.
 */
package de.dalrefen.pdftoolbox.utils;

import java.io.IOException;
import java.io.InputStream;

public interface StreamProvider {

	public InputStream getInputStream() throws IOException;
}
