/*
 * Checks the native cipher reached through Security.getInstance, under Robolectric. Text is
 * encrypted to Base64 and decrypted back, through both the string and the byte-array methods.
 * Equal input gives equal output, and Base64 with or without padding decrypts alike.
 */
package com.alvedex.android.jnilibs.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native "security" cipher: Base64 text out, the same plain bytes back. Runs in the
 * Robolectric sandbox, the class loader the app's own code loads the library in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private final Security security = Security.getInstance();

    @Test
    public void roundTripOfMessages() throws Exception {
        String[] messages = {"", "a", "12345678", "{\"content\":\"你好，世界\",\"type\":1}", "emoji \uD83D\uDE00 end"};
        for (String msg : messages) {
            String encrypted = security.encryptStr(msg);
            // Output must use only the Base64 alphabet with at most two "=" pads; the empty string
            // matches too.
            assertTrue(encrypted, encrypted.matches("[A-Za-z0-9+/]*={0,2}"));
            // An empty message may encrypt to an empty string, so the inequality is checked only
            // for non-empty input.
            if (msg.length() > 0) {
                assertNotEquals(msg, encrypted);
            }
            assertEquals(msg, security.decryptStr(encrypted));
            // EncryptMsg and EncryptPass return bytes, turned into a String, and DecryptMsg must
            // give back the message's UTF-8 bytes.
            assertArrayEquals(msg.getBytes("UTF-8"), security.DecryptMsg(new String(security.EncryptMsg(msg))));
            assertArrayEquals(msg.getBytes("UTF-8"), security.DecryptMsg(new String(security.EncryptPass(msg))));
        }
    }

    @Test
    public void sameTextGivesSameCipherText() {
        // The cipher is deterministic, so the same text gives the same output and different text
        // differs.
        assertEquals(security.encryptStr("zhangsan@oa.test"), security.encryptStr("zhangsan@oa.test"));
        assertNotEquals(security.encryptStr("zhangsan@oa.test"), security.encryptStr("lisi@oa.test"));
    }

    @Test
    public void anyBase64TextDecryptsWithoutFailing() {
        Random random = new Random(7);
        // Random bytes of lengths on and around 16 and 32 are Base64-encoded with and without
        // padding.
        for (int len : new int[]{1, 15, 16, 32, 33}) {
            byte[] bytes = new byte[len];
            random.nextBytes(bytes);
            String padded = Base64.getEncoder().encodeToString(bytes);
            String unpadded = Base64.getEncoder().withoutPadding().encodeToString(bytes);
            // Whatever DecryptMsg returns for these bytes, padded and unpadded input must give the
            // same result.
            assertArrayEquals(security.DecryptMsg(padded), security.DecryptMsg(unpadded));
        }
    }
}
