package com.branoro.brcode.core;

/**
 * The text decoded from a picture handed to the scan view (null when none was found).
 */
public class ScanResult {
    public final String result;

    public ScanResult(String result) {
        this.result = result;
    }
}
