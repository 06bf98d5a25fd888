package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.pdftoolbox.utils.RingBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

class KMPPatternMatch {

	/**
	 * Searches ending index of a given pattern inside a PDF file.
	 * 
	 * @param raf a RandomAccessFile on the PDF file to search in
	 * @param start a start offset in bytes inside the file
	 * @param pattern as a byte array to search for
	 * @return the index of the pattern end inside the file, or -1 if not found
	 * @throws IOException if any IO error occur
	 */
    static long endIndexOf(RandomAccessFile raf, long start, byte[] pattern) throws IOException {

        raf.seek(start);

        // Pre-compute partial match table
    	int[] failure = computeFailure(pattern);

    	// Find the pattern end index in the file
    	int j = 0;
    	for (long i = 0; i < raf.length() - start; i++) {
    		byte dataI = raf.readByte();

    		// check if the current byte of data is different from the current indexed pattern byte
			while (j > 0 && pattern[j] != dataI) {
    			j = failure[j-1];
    		}
    		if (pattern[j] == dataI) {
    			j++;
    		}
    		if (j == pattern.length) {
    			// the pattern ends after the current data byte
    			return (i+1+start);
    		}
    	}
        return -1;
    }

    /**
     * Computes the failure function (also known as partial match table) of the pattern.
     */
    static int[] computeFailure(byte[] pattern) {

    	int[] failure = new int[pattern.length];

    	int j = 0;
    	for (int i = 1; i < pattern.length; i++) {
    		while (j > 0 && pattern[j] != pattern[i]) {
    			j = failure[j - 1];
    		}
    		if (pattern[j] == pattern[i]) {
    			j++;
    		}
    		failure[i] = j;
    	}
    	return failure;
    }

    /*
     * Skips all whitespace bytes starting at offset.
     * Returns the offset of the first real data.
     * 
     * Whitespace definition: (what is whitespace in PDF)
     * null 	 0x00
     * tab		 0x09
     * new line  0x0A
     * form feed 0x0C
     * carriage return 0x0D
     * space 	 0x20
     */
	public static long skipWhiteSpace(long offset, RandomAccessFile raf) throws IOException {
		long position = offset;

		raf.seek(position);

		while (raf.length() > position) {
			byte readByte = raf.readByte();
			if (readByte != 0x00
					&& readByte != 0x09
					&& readByte != 0x0A
					&& readByte != 0x0C
					&& readByte != 0x0D
					&& readByte != 0x20
					) {
				return position;
			}
			position++;
		}
		
		return position;
	}

	public static int skipWhiteSpace(RingBufferedInputStream stream) throws IOException {
		
		int read = 0;
		int ctr = 0;

		while ((read = stream.read()) >= 0) {
			byte readByte = (byte) read;
			if (readByte != 0x00
					&& readByte != 0x09
					&& readByte != 0x0A
					&& readByte != 0x0C
					&& readByte != 0x0D
					&& readByte != 0x20
					) {
				stream.rewind();
				break;
			}
			ctr++;
		}
		
		return ctr;
	}
	
	/**
	 * Finds all occurrences (end index) of a pattern inside the given InputStream using the KMP algorithm.
	 * 
	 * @param stream
	 *            The input stream to search in.
	 * @param pattern
	 *            The pattern to search for.
	 * @return A list of end indices of the found occurrences.
	 * @throws IOException
	 *             If the stream cannot be read.
	 */
	public static List<Long> endIndexOf(InputStream stream, byte[] pattern) throws IOException {

        // Pre-compute partial Match table
    	int[] failure = computeFailure(pattern);

    	long i = 0;
    	// Searching
    	int j = 0;
    		
		int r = 0;
		List<Long> result = new ArrayList<Long>();

		while ((r = stream.read()) >= 0) {
			byte dataI = (byte) r;

    		// as long as the current byte of data is different from the current indexed pattern byte
			while (j > 0 && pattern[j] != dataI) {
    			j = failure[j-1];
    		}
    		if (pattern[j] == dataI) {
    			j++;
    		}
    		if (j == pattern.length) {
    			// we found the pattern in the data stream
                result.add(i + 1);
    			// reset the pattern index for searching again
    			j = 0;
    		}
			i++;
		}
		return result;
	}
	
}
