/*
 * Checks Murmur3.hash32 against Guava's murmur3_32_fixed for two seeds, offsets 0 and 3, and
 * lengths 0 to 8. Together these cover every tail of 0 to 3 bytes after zero, one or two whole
 * 4-byte blocks.
 */
package util;

import static org.junit.Assert.assertEquals;

import com.google.common.hash.Hashing;
import org.junit.Test;

public class Murmur3Test {

  @Test
  public void hash32MatchesGuavaForEveryTailLengthSeedAndOffset() {
    byte[] data = new byte[12];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (0x71 * (i + 1)); // high bits set on some bytes
    }
    for (int seed : new int[] {0, 0x9747b28c}) {
      for (int offset : new int[] {0, 3}) {
        for (int length = 0; length <= 8; length++) {
          int expected = Hashing.murmur3_32_fixed(seed).hashBytes(data, offset, length).asInt();
          assertEquals("seed " + seed + " offset " + offset + " length " + length,
              expected, Murmur3.hash32(data, offset, length, seed));
        }
      }
    }
  }

}
