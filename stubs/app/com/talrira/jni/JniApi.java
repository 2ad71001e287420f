/*
 * Stand-in for the app's native AES library, which can't be had here. It does the same three calls
 * in Java with real AES (AES/ECB/PKCS5Padding, the key being the first 16 bytes of the SHA-256 of
 * the key material): encodeAES encrypts under key and salt together, decodeAES decrypts under the
 * key it is given, so a server decrypts encodeAES(key, salt, data) with decodeAES(key + salt, ...).
 */
package com.talrira.jni;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.device.AppConfig;

public class JniApi {

    public byte[] encodeAES(byte[] key, byte[] salt, byte[] data) {
        byte[] material = Arrays.copyOf(key, key.length + salt.length);
        System.arraycopy(salt, 0, material, key.length, salt.length);
        return aes(Cipher.ENCRYPT_MODE, material, data);
    }

    public byte[] decodeAES(byte[] key, byte[] data) {
        return aes(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * This device's id (AppConfig.DeviceInfo.CPUID), encrypted under the salt alone.
     */
    public byte[] get_dev(Object ctx, byte[] salt) {
        return encodeAES(new byte[0], salt, AppConfig.DeviceInfo.CPUID.getBytes());
    }

    public static byte[] aes(int mode, byte[] material, byte[] data) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(material), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
