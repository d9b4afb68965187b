// Stand-in server (not the real one): Java port of the app's native "security" message cipher (src/main/jni/security.c).
package stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** XTEA (32 cycles) in CBC mode with a zero IV, zero padding, Base64 text: the encoding of IM message bodies. */
public final class Cipher {
    static final int[] KEY = {0x5ec27a19, 0x83d04b6e, 0x2f9c61a5, 0xc4178e3b};
    static final int DELTA = 0x9E3779B9;

    private Cipher() {
    }

    static int get(byte[] b, int o) {
        return (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
    }

    static void put(byte[] b, int o, int v) {
        b[o] = (byte) (v >>> 24);
        b[o + 1] = (byte) (v >>> 16);
        b[o + 2] = (byte) (v >>> 8);
        b[o + 3] = (byte) v;
    }

    /** The Base64 text the app's Security.EncryptMsg gives for this text. */
    public static String encrypt(String plain) {
        byte[] p = plain.getBytes(StandardCharsets.UTF_8);
        byte[] buf = Arrays.copyOf(p, (p.length + 7) / 8 * 8);
        int c0 = 0, c1 = 0;
        for (int off = 0; off < buf.length; off += 8) {
            int v0 = get(buf, off) ^ c0, v1 = get(buf, off + 4) ^ c1, sum = 0;
            for (int i = 0; i < 32; i++) {
                v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + KEY[sum & 3]);
                sum += DELTA;
                v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + KEY[(sum >>> 11) & 3]);
            }
            put(buf, off, c0 = v0);
            put(buf, off + 4, c1 = v1);
        }
        return Base64.getEncoder().encodeToString(buf);
    }
}
