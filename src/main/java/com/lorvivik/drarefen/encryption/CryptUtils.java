package com.lorvivik.drarefen.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the values (and the key names) the app stores in its preferences: AES under a key made from a
 * per-install base key. The same text always encodes to the same string under one key, so an encoded key
 * name finds its entry again.
 */
public class CryptUtils {

    /**
     * ECB uses no IV, so one text under one key always gives the same cipher text. The class
     * relies on this to look up encoded key names.
     */
    private static final String CIPHER = "AES/ECB/PKCS5Padding";
    /**
     * No '+', '/' or line breaks in the stored strings. Decoding must use these same flags.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    /** A new random base key (stored once per install). */
    public static String generateBaseKey() {
        // 32 bytes encode to 44 characters, the last one being "=".
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, FLAGS);
    }

    /** The key that encode/decode use, made from a base key. */
    public static String createKey(String baseKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(baseKey.getBytes(StandardCharsets.UTF_8));
            // The first 16 bytes of the SHA-256 digest make an AES-128 key, and one base key
            // always gives the same key.
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, key.length);
            return Base64.encodeToString(key, FLAGS);
        } catch (Exception e) {
            // A null base key ends here too, as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            // PKCS5 pads up to whole 16-byte blocks. A 5-byte text gives 16 bytes, which is 24
            // characters.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), FLAGS);
        } catch (Exception e) {
            // Unlike decode, a failure here throws instead of returning null.
            throw new IllegalStateException(e);
        }
    }

    /** The text that encode gave this cipher text, or null when it was not encoded under this key. */
    public static String decode(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            return new String(cipher.doFinal(Base64.decode(cipherText, FLAGS)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Text that is not valid Base64 under these flags also lands here and gives null.
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) {
        return new SecretKeySpec(Base64.decode(key, FLAGS), "AES");
    }
}
