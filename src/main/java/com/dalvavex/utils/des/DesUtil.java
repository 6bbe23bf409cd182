/*
 * Encrypts and decrypts strings with DES, using the raw bytes of a key string and carrying the
 * ciphertext as URL-safe, unwrapped Base64. encryptKey wraps a DES key string with RsaUtil and
 * encodes the result the same way. generateKey makes a random 8-character hex key that can serve
 * as the key for encrypt, decrypt and encryptKey. The class keeps no state between calls.
 */
package com.dalvavex.utils.des;

import android.text.TextUtils;
import android.util.Base64;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.file.FileUtils2;
import com.dalvavex.utils.rsa.RsaUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    private static final String TAG = DesUtil.class.getSimpleName();
	
	public static String encrypt(String key, String value) throws Exception {
		// The key is the string's bytes in the platform charset; a key from generateKey is 8 ASCII
		// hex characters, so 8 key bytes.
		SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");// 根据密钥，对Cipher进行初始化，ENCRYPT_MODE表示加密模式
		// A bare "DES" transformation leaves the mode and padding to the provider's default, so
		// decrypt must also ask for bare "DES" to match.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key2);
		byte[] result = cipher.doFinal(value.getBytes());
		// URL_SAFE writes '-' and '_' instead of '+' and '/', and NO_WRAP adds no line breaks;
		// decrypt decodes with the same flags.
		return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP);
	}

    public static String decrypt(String key, String value) throws DESException {
        try {
            SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key2);
            // Bad Base64, a wrong key or bad padding all throw here and end up as the same
            // DESException.
            byte[] result = cipher.doFinal(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP));
            // Decodes with the platform charset, matching the getBytes call in encrypt.
            return new String(result);
        } catch (Exception e) {
            throw new DESException("des decode error");
        }
    }


    /**
     * Returns "" both for an empty key and for any RSA failure. If RsaUtil.encrypt returns null,
     * Base64.encode throws, the catch logs it, and "" is returned.
     */
    public static String encryptKey(String desKey) {
        if (TextUtils.isEmpty(desKey)) {
            Logger2.debug(TAG, "desKey is null");
            return "";
        }

        String rsaDesKey = "";
        try {
            byte[] retByte = RsaUtil.encrypt(desKey.getBytes());
            rsaDesKey = new String(Base64.encode(retByte, Base64.URL_SAFE | Base64.NO_WRAP));
            Logger2.debug(TAG, "getPlayLinkUrl rsaDesKey:" + rsaDesKey);
        } catch (Exception e) {
            Logger2.error(TAG, "get rsa des key error", e);
        }
        return rsaDesKey;
    }
    
    private static final String ALGORITHM = "SHA1PRNG";
    
    /**
     * Keeps the first 8 of the 32 hex characters, for example "3fa9c01b" from "3fa9c01b…".
     */
    public static String generateKey(){
        return generateRandomHex().substring(0, 8);
    }

    /**
     * Returns 16 random bytes as 32 lowercase hex characters, falling back to the default
     * SecureRandom if SHA1PRNG cannot be obtained.
     */
    private static String generateRandomHex() {
        try {
            SecureRandom localSecureRandom = SecureRandom.getInstance(ALGORITHM);
            byte[] bytes_key = new byte[16];
            localSecureRandom.nextBytes(bytes_key);
            return FileUtils2.bytesToHex(bytes_key).toLowerCase();
        } catch (Exception e) {
            // 指定算法不可用时使用默认的安全随机数
            byte[] bytes_key = new byte[16];
            new SecureRandom().nextBytes(bytes_key);
            return FileUtils2.bytesToHex(bytes_key).toLowerCase();
        }
    }
}
