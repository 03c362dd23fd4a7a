/*
 * Hashes a file with SHA-1 while streaming it through an 8 KB buffer, so the whole file is never
 * held in memory. The 20-byte digest is returned as a 40-character lowercase hex string.
 */
package com.galtenor.kxqp.platform.gameplugin.packageparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a file's content as a lowercase hex string.
 */
public final class FileDigest {
    public static String digest(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // The missing-algorithm case is wrapped, so that callers handle a single checked
            // exception type.
            throw new IOException(e);
        }
        byte[] buffer = new byte[8192];
        try (InputStream stream = new FileInputStream(file)) {
            int count;
            while ((count = stream.read(buffer)) != -1) {
                // Only the bytes this read actually returned are hashed; the last chunk is usually
                // shorter than the buffer.
                digest.update(buffer, 0, count);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking gives a value from 0 to 255, and %02x pads it to two digits. For example,
            // byte -1 becomes "ff" and byte 10 becomes "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
