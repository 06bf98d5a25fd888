/*
 * Tests RingBufferedInputStream, which wraps a stream with a ring buffer of a given size (4 bytes
 * here). rewind steps back over bytes that were already read, and the next read returns them
 * again.
 */
package de.dalrefen.pdftoolbox.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class RingBufferedInputStreamTest {

  @Test
  void rewindGivesBackByteJustRead() throws Exception {
    try (RingBufferedInputStream in = new RingBufferedInputStream(new ByteArrayInputStream(new byte[] {'a', 'b', 'c'}), 4)) {
      assertEquals('a', in.read());
      assertEquals('b', in.read());
      // After a and b have been read, one rewind makes the next read return b again before moving
      // on to c.
      in.rewind();
      assertEquals('b', in.read());
      assertEquals('c', in.read());
    }
  }

  @Test
  void rewindStopsAtFirstByteRead() throws Exception {
    try (RingBufferedInputStream in = new RingBufferedInputStream(new ByteArrayInputStream(new byte[] {'a', 'b', 'c'}), 4)) {
      in.read();
      in.read();
      assertTrue(in.rewind());
      assertTrue(in.rewind());
      // Only two bytes were read, so only two rewinds succeed. The third returns false and leaves
      // the position at the first byte, and reading then runs a, b, c and ends with -1.
      assertFalse(in.rewind());
      assertEquals('a', in.read());
      assertEquals('b', in.read());
      assertEquals('c', in.read());
      assertEquals(-1, in.read());
    }
  }
}
