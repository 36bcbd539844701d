package com.selvavik.hotel.utility;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding. A key string of 16 bytes (UTF-8) is used as is; any other key string is
 * turned into 16 bytes by MD5. The Hex pair encrypts text stored on the device with the app's own
 * key.
 */
public class AESCoder {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    // the app's local key: the MD5 of its package name
    private static final String LOCAL_KEY = MD5.getMD5("com.selvavik.hotel");

    public static byte[] encryptTobyte(byte[] data, String key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptByte(byte[] data, String key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * The text's UTF-8 bytes encrypted with the local key, as lowercase hex.
     */
    public static String encryptToHex(String text) throws Exception {
        byte[] enc = encryptTobyte(text.getBytes("UTF-8"), LOCAL_KEY);
        StringBuilder sb = new StringBuilder(enc.length * 2);
        for (byte b : enc) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * The inverse of encryptToHex.
     *
     * @throws Exception when hex is not the hex of data encrypted with the local key
     */
    public static String decryptHex(String hex) throws Exception {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        return new String(decryptByte(data, LOCAL_KEY), "UTF-8");
    }

    private static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
        byte[] raw = key.getBytes("UTF-8");
        if (raw.length != 16) {
            raw = MessageDigest.getInstance("MD5").digest(raw);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher.doFinal(data);
    }
}
