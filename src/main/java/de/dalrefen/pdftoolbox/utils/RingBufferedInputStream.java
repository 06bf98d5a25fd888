/*
 * An InputStream that records each byte it passes on in a ring buffer of the given size, so rewind
 * can step back over recently read bytes. Those bytes are then served from the buffer before
 * reading from the wrapped stream resumes.
 */
package de.dalrefen.pdftoolbox.utils;

import java.io.IOException;
import java.io.InputStream;

public class RingBufferedInputStream extends InputStream {

	private InputStream stream;
	private RingBuffer<Integer> buffer;
	private int numBytesFromBufferToRead;

	public RingBufferedInputStream(InputStream is, int size) {
		this.stream = is;
		this.buffer = new RingBuffer<Integer>(new Integer[size]);
		this.numBytesFromBufferToRead = 0;
	}

	@Override
	public int read() throws IOException {

		if (numBytesFromBufferToRead > 0) {
			Integer read = buffer.read();
			numBytesFromBufferToRead--;
			return read;
		} else {
			int r = this.stream.read();
			// End of stream is passed through and nothing is recorded.
			if (r < 0) {
				return -1;
			} else {
				// Writing and then reading at once keeps the buffer's read pointer level with its
				// write pointer, so a later goBack lands on the byte just returned.
				buffer.write(r);
				buffer.read();
				return r;
			}
		}

	}

	@Override
	public void close() throws IOException {
		super.close();
		this.stream.close();
	}

	public boolean rewind() {
		if (!buffer.goBack()) {
			return false;
		}
		this.numBytesFromBufferToRead++;
		return true;
	}

}
