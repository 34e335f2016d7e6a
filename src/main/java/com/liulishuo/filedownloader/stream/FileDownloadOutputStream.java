/*
 * Declares the operations an output target must supply: writing an array slice, closing, flushing
 * with sync, resizing and seeking. Resizing and seeking may also throw IllegalAccessException.
 */
package com.liulishuo.filedownloader.stream;

import java.io.IOException;

public interface FileDownloadOutputStream {

    void write(final byte[] b, final int off, final int len) throws IOException;

    void close() throws IOException;

    void flushAndSync() throws IOException;

    void setLength(long newLength) throws IOException, IllegalAccessException;

    void seek(long offset) throws IOException, IllegalAccessException;
}
