package com.zalnotor.utils;

public abstract class EncryptionUtils {

    public static final byte[] ENCRYPTION_KEYS = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();

    /**
     * XOR with the repeating key is its own inverse, so encrypt and decrypt do the same thing. The
     * array is changed in place and returned as is.
     */
    public static byte[] decrypt(byte[] encryptedBytes) {
        try {
            int keyLength= ENCRYPTION_KEYS.length;
            int b;
            for (int i = 0, len = encryptedBytes.length; i < len; i++) {
                // Using % length cycles through the key over and over.
                b = ENCRYPTION_KEYS[i % keyLength];
                // Works on encrypt and decrypt.
                encryptedBytes[i] = (byte) (encryptedBytes[i] ^ b);
            }

        }catch (Exception e){
            Utils.show(e);
        }
        return encryptedBytes;
    }

    /**
     * Same in-place XOR as decrypt, so applying both restores the input. A null array is reported,
     * and null is returned.
     */
    public static byte[] encrypt(byte[] bytes){
        try {
            int keyLength= ENCRYPTION_KEYS.length;
            int b;
            for (int i = 0, len = bytes.length; i < len; i++) {
                // Using % length cycles through the key over and over.
                b = ENCRYPTION_KEYS[i % keyLength];
                // Works on encrypt and decrypt.
                bytes[i] = (byte) (bytes[i] ^ b);
            }

        }catch (Exception e){
            Utils.show(e);
        }
        return bytes;
    }
}
