/*
 * Computes the 32-bit MurmurHash3 of a byte range with a seed. Each full four-byte block is read
 * little-endian and mixed into the state. Then one to three trailing bytes are mixed in, and the
 * length and final avalanche steps are folded in.
 */
package util;

/**
 * 32-bit MurmurHash3 implementation for Java.
 */
public class Murmur3 {

    private static final int C1 = 0xcc9e2d51;
    private static final int C2 = 0x1b873593;

    public static int hash32(byte[] data, int offset, int length, int seed) {
        int h1 = seed;
        int i = 0;

        // body
        int roundedLen = offset + (length & 0xfffffffc);
        for (i = offset; i < roundedLen; ) {
            // The top byte needs no 0xff mask because shifting left by 24 pushes its
            // sign-extension bits out.
            int k1 = ((data[i] & 0xff) | ((data[i + 1] & 0xff) << 8) | ((data[i + 2] & 0xff) << 16)
                    | (data[i + 3] << 24)) * C1;
            k1 = ((k1 << 15) | (k1 >>> 17)) * C2;
            h1 ^= k1;
            h1 = ((h1 << 13) | (h1 >>> 19)) * 5 + 0xe6546b64;

            i += 4;
        }

        // tail
        int k1 = 0;
        // The cases fall through on purpose, so a tail of 3 gathers bytes i+2, i+1 and i. After
        // the loop, i points at the first tail byte, or at offset when length is below 4.
        switch (length & 3) {
            case 3:
                k1 = (data[i + 2] & 0xff) << 16;
            case 2:
                k1 |= (data[i + 1] & 0xff) << 8;
            case 1:
                k1 |= (data[i] & 0xff);
                k1 *= C1;
                k1 = ((k1 << 15) | (k1 >>> 17)) * C2;
                h1 ^= k1;
        }

        // finalize
        h1 ^= length;
        h1 = (h1 ^ (h1 >>> 16)) * 0x85ebca6b;
        h1 = (h1 ^ (h1 >>> 13)) * 0xc2b2ae35;
        h1 = (h1 ^ (h1 >>> 16));

        return h1;
    }
}
