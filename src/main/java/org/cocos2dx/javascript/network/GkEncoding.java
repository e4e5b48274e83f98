package org.cocos2dx.javascript.network;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the messages the game stores through AppActivity.encryptMessage and reads
 * back through decryptMessage. encrypt returns Base64 text (random IV followed by the cipher
 * text), so the result survives the String/bytes round trip the callers make; decrypt inverts it.
 * Both return null if the input cannot be processed.
 */
public class GkEncoding {

    private static final String TAG = "GkEncoding";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    // 16 bytes: AES-128.
    private static final byte[] KEY = "gkRummyNativeKey".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 16;

    public String encrypt(String message) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "Error in encrypting message. " + e.getMessage(), e);
            return null;
        }
    }

    public String decrypt(String encryptedMessage) {
        try {
            byte[] in = Base64.decode(encryptedMessage, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "Error in decrypting message. " + e.getMessage(), e);
            return null;
        }
    }
}
