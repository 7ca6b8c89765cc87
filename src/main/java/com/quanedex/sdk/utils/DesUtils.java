/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding and carries the ciphertext
 * as unwrapped Base64. The key is built once in the constructor from the seed's UTF-8 bytes and is
 * shared by both directions.
 */
package com.quanedex.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with a key built from a seed, for values kept on the device such as the saved password.
 */
public class DesUtils {
    private final SecretKey key;

    public DesUtils(String seed) {
        try {
            // DESKeySpec uses the first 8 bytes and throws if the seed has fewer; that failure
            // surfaces here as IllegalArgumentException.
            key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(seed.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot build a DES key from the seed", e);
        }
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }
}
