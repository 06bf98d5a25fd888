package de.dalrefen.pdftoolbox.utils;

import java.io.InputStream;

/**
 * Interface to resolve references.
 *
 */
public interface ReferenceResolver {

	/**
	 * Get the stream for a reference
	 * @param reference
	 * @return input stream of reference
	 */
	InputStream getReference(String reference);

	/**
	 * Checks if resolver can answer to given reference.
	 * @param reference
	 * @return true if input stream can be retrieved
	 */
	boolean canResolve(String reference);
}
