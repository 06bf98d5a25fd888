/*
 * Serves a file's content through a FileDataSource; each getInputStream call returns a new stream
 * that the caller must close, and the file itself stays reachable through getFile.
 */
package de.dalrefen.pdftoolbox.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.FileDataSource;

public class FileStreamProvider implements StreamProvider {

	protected File file;
	protected FileDataSource dataSource;

	public FileStreamProvider(File file) {
		this.file=file;
		this.dataSource = new FileDataSource(file);
	}

	@Override
	public InputStream getInputStream() throws IOException{
		return dataSource.getInputStream();
	}

	public File getFile(){
		return file;
	}
}
