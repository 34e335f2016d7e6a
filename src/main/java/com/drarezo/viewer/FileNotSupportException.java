package com.drarezo.viewer;

/** No viewer can show files of this extension. */
public class FileNotSupportException extends Exception {
    public FileNotSupportException(String extension) {
        super("File not supported: " + extension);
    }
}
