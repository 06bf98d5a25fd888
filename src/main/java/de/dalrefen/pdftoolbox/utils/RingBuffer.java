/*
 * A fixed-size circular buffer over a caller-supplied array, whose read pointer can also step back
 * over elements already read. Writing never blocks: when the write pointer catches the read
 * pointer, the read pointer is pushed forward. completelyWritten records that the write pointer
 * has wrapped once, which goBack needs before it steps from index 0 to the array's end.
 */
package de.dalrefen.pdftoolbox.utils;

public class RingBuffer<T> {

	private T[] buffer;
	private int readPtr = 0;
	private int writePtr = 0;
	private int maxIndex;
	private int dataToRead = 0;
	private boolean completelyWritten = false;

	public RingBuffer(T[] buffer) {
		this.maxIndex = buffer.length - 1;
		this.buffer = buffer;
	}

	public T read() {
		// Returns null when nothing is left to read, leaving both pointers unchanged.
		if (writePtr == readPtr || dataToRead == 0) {
			return null;
		}

		T t = buffer[readPtr];
		readPtr = incrementPtr(readPtr);
		dataToRead--;
		return t;

	}

	public void write(T t) {

		buffer[writePtr] = t;
		writePtr = incrementPtr(writePtr);
		dataToRead++;

		if (writePtr == 0) {
			completelyWritten = true;
		}

		if (writePtr == readPtr) {
			readPtr = incrementPtr(readPtr);
			dataToRead = this.maxIndex + 1;
		}
	}

	public boolean goBack() {
		if (readPtr == 0 && !completelyWritten) {
			return false;
		}

		int r = decrementPtr(readPtr);
		if (r < 0 && !completelyWritten) {
			return false;
		}

		// Stepping back onto the write pointer is refused, so a rewind cannot reach the slot that
		// the next write will overwrite.
		if (r == writePtr) {
			return false;
		}
		readPtr = r;
		dataToRead++;
		return true;
	}

	private int incrementPtr(int ptr) {
		int r = ptr + 1;
		if (r > maxIndex) {
			return 0;
		} else {
			return r;
		}
	}

	private int decrementPtr(int ptr) {
		int r = ptr - 1;
		if (r < 0) {
			return maxIndex;
		} else {
			return r;
		}
	}
}
