/*
 * Encrypts a string with RSA PKCS#1 v1.5 under an embedded public key and returns the ciphertext
 * as Base64, or "" on any failure. UcParams uses it for the IMEI value.
 */
package com.uc.base.params.codec;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    /**
     * Base64 of an X.509-encoded RSA public key, decoded again on every encrypt call.
     */
    private static final String publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAL/3wCy3gaX0qbBh5yn67/PefSPRYisJAcJauicgm23HvEdXWC9I+8/nytbHy++kDjkEZqYTBerC3t9VtY+nSD8CAwEAAQ==";

    public static String encrypt(String content) {
        try {
            byte[] encodedKey = Base64Util.decode(publicKey);
            RSAPublicKey pubkey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, pubkey);
            // Input too long for one RSA block makes doFinal throw, which ends in "".
            return Base64Util.encode(c.doFinal(content.getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
