/*
 * The key string's US-ASCII bytes serve as both the key and the IV, so the IV always matches the
 * key. Any failure is wrapped in an IllegalStateException, so callers get no checked exception.
 */
package com.zalmero.app.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key's 16 ASCII bytes as key and IV; the result is Base64 text.
 */
public class AESOperator {

    /**
     * Each key must be exactly 16 ASCII characters, because its bytes are also used as the IV,
     * which must be 16 bytes for AES.
     */
    public static final String KEY_AEXVERIFY = "ZlmVerify2026Key";
    public static final String KEY_AEXSENDMS = "ZlmSendSms2026Ky";
    public static final String KEY_AEXSETPASSWORD = "ZlzQidBka7942Rsw";
    public static final String KEY_AEXPWDLOGIN = "ZlmPwdLogin2026K";

    public static String encrypt(String plain, String key) {
        try {
            byte[] raw = key.getBytes(StandardCharsets.US_ASCII);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
            // The UTF-8 bytes are padded up to the next multiple of 16 bytes. For example, 13
            // bytes become 16 bytes of ciphertext, which is 24 Base64 characters; 16 bytes gain a
            // full padding block and become 32 bytes, which is 44 characters.
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
