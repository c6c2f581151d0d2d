package com.uc.tudoo.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values sent to the app's server (the /setup device ids, the /log batches).
 * AES-128 in CBC mode with PKCS#5 padding; the key is the 16 ASCII bytes of AES_KEY. Each call
 * draws a random 16-byte IV, and the result is Base64 (standard alphabet, no line breaks) of
 * IV followed by the ciphertext, so the server needs only AES_KEY to read it.
 */
public class AesUtils {

    /** The shared key; the server decrypts with the same 16 bytes. */
    public static final String AES_KEY = "YOUR_AES_KEY_16B";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom random = new SecureRandom();

    /** The encrypted UTF-8 text as described above; null for null. */
    public static String encryptAes(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
