/*
 * Streams the file through an MD5 MessageDigest in 8 KB chunks, then formats the 16-byte digest as
 * 32 lowercase hex characters.
 */
package org.cocos2dx.javascript.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a file as lowercase hex, the form the version file's md5 uses.
 */
public class MD5CheckSum {

    public static String getMD5Checksum(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // Only the bytes actually read are hashed, since the last chunk usually fills just
                // part of the buffer.
                digest.update(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // "%02x" keeps leading zeros, so 0x0a gives "0a", and a negative byte such as -1 gives
            // "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
