/*
 * Writes through the sink that FileDownloadRandomAccessFile.Creator makes, then checks the bytes
 * on disk to show that seek and setLength act on the file.
 */
package com.liulishuo.filedownloader.stream;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
/** The downloader's own file sink, reached through this interface, writes where it seeks. */
public class FileDownloadOutputStreamTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSinkWritesAtTheSoughtPlaceOfAFileOfTheSetLength() throws Exception {
        File file = folder.newFile("part");
        FileDownloadOutputStream out = new FileDownloadRandomAccessFile.Creator().create(file);
        // Sizing the file to 6 bytes, seeking to 2 and writing "abc" (offset 1, length 3 of
        // "xabc") gives 0,0,a,b,c,0. The bytes before and after the write stay zero.
        out.setLength(6);
        out.seek(2);
        out.write("xabc".getBytes(), 1, 3);
        out.flushAndSync();
        out.close();
        assertArrayEquals(new byte[]{0, 0, 'a', 'b', 'c', 0}, Files.readAllBytes(file.toPath()));
    }
}
