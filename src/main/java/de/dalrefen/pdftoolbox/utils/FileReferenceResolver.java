/*
 * Resolves references as file paths: absolute paths are used as they are, and relative ones are
 * taken against a base folder.
 */
package de.dalrefen.pdftoolbox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileReferenceResolver implements ReferenceResolver {

	private File baseFolder;

	private static final Logger LOGGER = LoggerFactory.getLogger(FileReferenceResolver.class);

	public FileReferenceResolver(File baseFolder) {
		this.baseFolder = baseFolder;
	}

	/* (non-Javadoc)
	 * @see de.dalrefen.pdftoolbox.utils.ReferenceResolver#getReference(java.lang.String)
	 */
	@Override
	public InputStream getReference(String uri) {
		// Returns null, after logging a warning, when the file cannot be opened; otherwise the
		// caller owns the stream and must close it.
		File f = getFile(uri);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			LOGGER.warn("Could not get reference.", e);
		}
		return fis;
	}

	public File getFile(String uri){
		File f = new File(uri);
		if (!f.isAbsolute()) {
			// With a null base folder, the File constructor treats the reference as a plain
			// relative path, so it resolves against the working directory.
			f = new File(baseFolder, uri);
		}
		return f;
	}

	/* (non-Javadoc)
	 * @see de.dalrefen.pdftoolbox.utils.ReferenceResolver#canResolve(java.lang.String)
	 */
	@Override
	public boolean canResolve(String uri) {
		// Only an existing regular file counts, so directories and missing paths give false.
		if(uri == null){
			return false;
		}

		File f = getFile(uri);
		return f.exists() && f.isFile();
	}

}
