/*
 * A stream source with a name, content type, id and reference resolver.
 */
package de.dalrefen.pdftoolbox.utils;

public interface Document extends StreamProvider {
	public String getName();
	public String getContentType();
	public String getId();
	public ReferenceResolver getReferenceResolver();
}
