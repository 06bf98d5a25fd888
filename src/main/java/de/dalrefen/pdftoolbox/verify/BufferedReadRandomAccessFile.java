package de.dalrefen.pdftoolbox.verify;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only file that serves single-byte reads from a 32 KB buffer aligned to multiples of its
 * size. Only the file pointer, seek and single-byte read go through the buffer.
 */
public class BufferedReadRandomAccessFile
  extends RandomAccessFile {

    /**
     * Must stay a power of two, because bufferSeek aligns offsets with a bit mask.
     */
    static final int BUFFER_SIZE = 1 << 15;

    byte[] buffer = new byte[BUFFER_SIZE];

    long bufferOffset = -1;

    int bufferLength = -1;

    int bufferPosition = -1;

    long length;


    public BufferedReadRandomAccessFile(File file, String mode) throws IOException {
        super(file, mode);
        // Closes the file before throwing, so a rejected mode does not leave it open.
        if (!"r".equals(mode)) {
            close();
            throw new IOException("only read supported!");
        }
        // The length is read once, so the file must not change while it is open.
        length = super.length();
        bufferSeek(0);
    }


    public BufferedReadRandomAccessFile(String path, String mode) throws IOException {
        super(path, mode);
        if (!"r".equals(mode)) {
            close();
            throw new IOException("only read supported!");
        }
        length = super.length();
        bufferSeek(0);
    }


    @Override
    public long getFilePointer() {
        return bufferOffset + bufferPosition;
    }


    @Override
    public long length() throws IOException {
        return length;
    }


    @Override
    public void seek(long pos) throws IOException {
        bufferSeek(pos);
    }


    /**
     * Seeking to 40000 loads the block at 32768 and sets the position to 7232. A later seek within
     * 32768..65535 only moves the position.
     */
    private void bufferSeek(long seekOffset) throws IOException {

        // align the position to a multiple of BUFFER_SIZE
        long newOffset = seekOffset - (seekOffset & (BUFFER_SIZE - 1));

        if (newOffset == bufferOffset) {
            // use the Buffer
            bufferPosition = (int) (seekOffset - bufferOffset);
            return;
        }
        // reload the Buffer
        bufferOffset = newOffset;
        bufferLength = (int) Math.min(BUFFER_SIZE, length() - bufferOffset);
        // A seek past the end leaves an empty buffer, so read then reports EOF.
        if (bufferLength < 0) {
            bufferLength = 0;
        }
        bufferPosition = (int) (seekOffset - bufferOffset);
        super.seek(bufferOffset);
        super.readFully(buffer, 0, bufferLength);
    }


    /**
     * This will read a single byte from the file.
     *
     * @return The byte that was read.
     *
     * @throws EOFException Throws if the end of file has been reached.
     * @throws IOException Throws if an error occurs while reading the data.
     */
    @Override
    public final int read() throws IOException {
        // Checked before any reload, so reading at the end throws EOFException instead of
        // refilling.
        if (bufferOffset + bufferPosition >= length()) {
            throw new EOFException("EOF");
        }
        if (bufferPosition >= bufferLength) {
            bufferSeek(bufferOffset + bufferPosition);
        }

        return buffer[bufferPosition++] & 0xFF;
    }
}
