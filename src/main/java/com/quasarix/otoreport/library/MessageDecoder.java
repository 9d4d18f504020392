package com.quasarix.otoreport.library;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's cipher, shared by the app and the server: AES-CBC under the SHA-256 of the key
 * text, a random IV in front of the cipher text, and Base64 for form fields.
 */
public class MessageDecoder {
    private static final int IV_LENGTH = 16;

    /**
     * A null text is encrypted as an empty one.
     */
    public byte[] encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv)
                .doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    public static String toText(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Gives back the bytes that encrypt sealed under the same key; another key throws or gives
     * other bytes.
     */
    public byte[] decrypt(String text, String key) throws Exception {
        byte[] data = Base64.getDecoder().decode(text);
        return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH))
                .doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
