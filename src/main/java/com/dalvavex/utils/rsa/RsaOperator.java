/*
 * Encrypts data under one RSA public key, decoded once from X.509 bytes. Each encrypt call builds
 * a new Cipher, so calls share only the key.
 */
package com.dalvavex.utils.rsa;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with an X.509 public key, PKCS#1 v1.5 padding.
 */
public class RsaOperator {
    private final PublicKey publicKey;

    public RsaOperator(byte[] x509PublicKey) throws Exception {
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509PublicKey));
    }

    public byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits input to the key size minus 11 bytes, for example 245 bytes
        // for a 2048-bit key; longer data makes doFinal throw.
        return cipher.doFinal(data);
    }
}
