/*
 * Encrypts byte arrays with RSA, using a public key embedded as a Base64 constant. On first use
 * one RsaOperator is built from the decoded key under double-checked locking, and every later call
 * reuses it. Failures are logged rather than thrown, and the caller gets null.
 */
package com.dalvavex.utils.rsa;

import com.dalvavex.utils.Base64Utils;
import com.dalvavex.utils.Logger2;

public class RsaUtil {
    private static final String TAG = "RSAUtil";
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnGEa5KBgY93GSNexXsqja3F6/iNYpsRLNhGaU+cQWrc8ytiU3sY/+AZj2H+bvoq7IMUSpNall9YjKYWTdH/fiE5Y0N4RYnmVeJfxB32odtUz4nSDoF66ZwTyuzD1l39DWqVGvPnhEqECxdShk5bF8uvyj0jWjIeCEvmK4piaE5QIDAQAB";
    /**
     * volatile lets threads that skip the lock see a fully constructed operator.
     */
    private static volatile RsaOperator rsaOperator = null;

    public static byte[] encrypt(byte[] data) {
        if (rsaOperator == null) {
            synchronized (RsaUtil.class) {
                if (rsaOperator == null) {
                    try {
                        byte[] publicKey = Base64Utils.decode(PUBLIC_KEY);
                        rsaOperator = new RsaOperator(publicKey);
                    } catch (Exception e) {
                        Logger2.error(TAG, "new RSAOperator error: ", e);
                    }
                }
            }
        }
        
        try {
            // A null operator throws NullPointerException here, which the catch below turns into a
            // null result.
            return rsaOperator.encrypt(data);
        } catch (Exception e) {
            Logger2.error(TAG, "rsaOperator encrypt error: ", e);
            return null;
        }
    }
}
