package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers of the IM client.
 */
public class FileManager {

    private FileManager() {
    }

    public static FileManager get() {
        return MIMClient.getManager(FileManager.class);
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or null when it can't be read.
     */
    public String md5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
