/*
 * Checks the request key helpers: an 8-character random key, and its encryption into one 128-byte
 * RSA block written as URL-safe Base64 without line breaks.
 */
package com.dalvavex.utils.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesUtilTest {

    @Test
    public void requestKeyIsRsaEncryptedUrlSafe() {
        String des = DesUtil.generateKey();
        assertEquals(8, des.length());

        String psw = DesUtil.encryptKey(des);
        // one RSA-1024 block, URL-safe Base64 with no wrapping
        assertEquals(128, Base64.decode(psw, Base64.URL_SAFE | Base64.NO_WRAP).length);
        // URL-safe Base64 uses - and _ in place of + and /, so neither appears.
        assertEquals(-1, psw.indexOf('+'));
        assertEquals(-1, psw.indexOf('/'));
        assertEquals(-1, psw.indexOf('\n'));
        // random padding: the same key encrypts differently each time
        assertNotEquals(psw, DesUtil.encryptKey(des));

        // An empty key gives an empty result.
        assertEquals("", DesUtil.encryptKey(""));
    }
}
