/*
 * A Document backed by a file: name and content type come from its FileDataSource, the id is
 * whatever the caller passes, and references resolve relative to the file's parent folder.
 */
package de.dalrefen.pdftoolbox.utils;

import java.io.File;

public class FileDocumentImpl extends FileStreamProvider implements Document {

	private String id;
	private FileReferenceResolver referenceResolver;


	public FileDocumentImpl(File file,String id) {
		super(file);
		this.id = id;
		this.referenceResolver = new FileReferenceResolver(file.getParentFile());
	}



	@Override
	public String getName() {
		return dataSource.getName();
	}

	@Override
	public String getContentType() {		
		return dataSource.getContentType();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public ReferenceResolver getReferenceResolver() {
		return this.referenceResolver;
	}

}
