/*
 * Runs ProcessPicUtil and PgpUtil on Robolectric with native graphics, so NV21 frames really
 * become JPEG files. Picture pools filled with synthetic grey frames go through processPic5ik,
 * which writes one folder under DCIM and keeps the JPEG bytes in a result map until clearPicPool
 * empties the pools. Whether that folder stays depends on the save flag in ValueUtils. The
 * remaining tests check the sizes that doPgp and the PgpUtil helpers produce, and the photo
 * container that encPhotoInfo writes and decodePhotoInfo splits back into its parts.
 */
package com.garrador.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.garrador.data.ValueUtils;
import com.hisign.FaceSDK.QueuePicturePool;
import com.hisign.FaceSDK.SortedPicturePool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The face pictures saved and encrypted, and the encryption and photo-container helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureAndCipherTest {

    /** A grey NV21 preview frame of the size the liveness check takes. */
    private static byte[] frame(int grey) {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter each, so 480
        // × 640 × 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[480 * 640 * 3 / 2];
        Arrays.fill(nv21, 0, 480 * 640, (byte) grey);
        // Chroma 128 is neutral, so the frame is a flat grey at the given luma.
        Arrays.fill(nv21, 480 * 640, nv21.length, (byte) 128);
        return nv21;
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void actionFramesAreSavedAndTheEngineRefusesEveryFrontFrame() {
        ValueUtils.setSaveSdcard(true);
        SortedPicturePool front = new SortedPicturePool();
        // Front frames go into the sorted pool under float scores, here 0.9 and 0.4.
        front.getPictruePool().put(0.9f, frame(200));
        front.getPictruePool().put(0.4f, frame(100));
        QueuePicturePool shake = new QueuePicturePool();
        shake.getPictruePool().addAll(Arrays.asList(frame(10), frame(20), frame(30)));
        QueuePicturePool nod = new QueuePicturePool();
        nod.getPictruePool().add(frame(40));

        ProcessPicUtil util = ProcessPicUtil.getInstance();
        // A null result is expected for these synthetic front frames, yet the action frames are
        // still written.
        assertNull(util.processPic5ik(front, shake, nod, new MediaScanner(RuntimeEnvironment.getApplication())));
        File[] folders = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, folders.length);
        // Of the three shake frames only two are written, as shake_0 and shake_1, next to one nod
        // file and one best picture.
        assertEquals("[bestPic2.jpg, nod_0.jpg, shake_0.jpg, shake_1.jpg]", Arrays.toString(sorted(folders[0].list())));
        Bitmap saved = FileUtils.getBitmapByPath(new File(folders[0], "shake_1.jpg").getPath());
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        // Luma 30 converts to (30 − 16) × 1.164 ≈ 16.3 per colour channel, allowed to be off by 3
        // after JPEG compression.
        assertEquals((30 - 16) * 1.164, saved.getPixel(10, 10) & 0xff, 3);
        Map<String, byte[]> result = util.getPicResult();
        // The result map holds the exact bytes of the saved files, shake_0 under SHAKE_1 and
        // shake_1 under SHAKE_2.
        assertArrayEquals(FileUtils.imageToByte(new File(folders[0], "shake_0.jpg").getPath()), result.get(ProcessPicUtil.PIC_BYTE_SHAKE_1));
        assertArrayEquals(FileUtils.imageToByte(new File(folders[0], "shake_1.jpg").getPath()), result.get(ProcessPicUtil.PIC_BYTE_SHAKE_2));
        assertTrue(result.get(ProcessPicUtil.PIC_BYTE_NOD).length > 0);

        // clearPicPool empties the very pools that were passed in, as the check on the caller's
        // objects shows.
        util.clearPicPool();
        assertTrue(front.getPictruePool().isEmpty() && shake.getPictruePool().isEmpty() && nod.getPictruePool().isEmpty());
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void unlessKeptTheFolderOfPicturesIsDeleted() {
        // With saving off, the picture folder is removed after processing; the flag is restored
        // before asserting so a failure does not leave it off for other tests.
        ValueUtils.setSaveSdcard(false);
        QueuePicturePool shake = new QueuePicturePool();
        shake.getPictruePool().add(frame(10));
        ProcessPicUtil.getInstance().processPic5ik(new SortedPicturePool(), shake, new QueuePicturePool(),
                new MediaScanner(RuntimeEnvironment.getApplication()));
        ValueUtils.setSaveSdcard(true);
        // DCIM must still exist, since list would otherwise return null, but it must hold no
        // folder.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "DCIM").list().length);
    }

    @Test
    public void theBestPictureIsEncryptedInPlaceAndAnnounced() throws Exception {
        byte[] jpeg = new byte[1000];
        Arrays.fill(jpeg, (byte) 7);
        File picture = write("best.jpg", jpeg);
        // doPgp overwrites the file with its encrypted form and hands the path to the media
        // scanner.
        assertTrue(ProcessPicUtil.getInstance().doPgp(picture.getPath(), new MediaScanner(RuntimeEnvironment.getApplication())));
        byte[] encrypted = FileUtils.imageToByte(picture.getPath());
        // 1000 bytes become 16 leading bytes plus the data padded to whole 16-byte blocks: 63 × 16
        // = 1008.
        assertEquals(16 + 1008, encrypted.length);
        // The bytes after the 16-byte prefix differ from the plain start, so the data is not
        // copied through unchanged.
        assertFalse(Arrays.equals(Arrays.copyOf(jpeg, 16), Arrays.copyOfRange(encrypted, 16, 32)));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));
        // A missing file yields false, even with a null scanner.
        assertFalse(ProcessPicUtil.getInstance().doPgp(new File(picture.getParent(), "none.jpg").getPath(), null));
    }

    @Test
    public void pgpHelpersEncryptFilesStreamsAndTextAndReadKeysAndDigests() throws Exception {
        File in = write("plain.bin", new byte[40]);
        File out = new File(in.getParent(), "plain.pgp");
        PgpUtil.buildPGPFile(in.getPath(), out.getPath(), "KEY");
        // 40 bytes pad to 48, the next multiple of 16, after the same 16-byte prefix.
        assertEquals(16 + 48, out.length());
        ByteArrayOutputStream shortRead = new ByteArrayOutputStream();
        // The stream holds 10 bytes but 20 are declared, so nothing reaches the output.
        PgpUtil.buildPGPFromStream(new ByteArrayInputStream(new byte[10]), shortRead, 20, "KEY");
        assertEquals(0, shortRead.size());

        // The six-character text pads to 32 bytes, plus the 16-byte prefix, and comes back as
        // Base64 text.
        assertEquals(16 + 32, Base64.decode(PgpUtil.EncHardwareInfo("身份证号码一", "KEY"), Base64.DEFAULT).length);
        // The BEGIN and END lines are dropped and each body line ends with a carriage return.
        assertEquals("AAA\rBBB\r", PgpUtil.readPublicKeyString(new ByteArrayInputStream(
                "-----BEGIN KEY-----\nAAA\nBBB\n-----END KEY-----\n".getBytes())));
        // getSHA gives a SHA-1 digest; the expected hex is the SHA-1 of abc.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(PgpUtil.getSHA("abc".getBytes())));
    }

    /**
     * Writes two lower-case hex digits per byte; %02x prints a negative byte as its unsigned
     * value, so 0xff comes out as ff.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void aPhotoGoesIntoTheContainerAfterItsHeaderAndComesBackOut() throws Exception {
        byte[] source = new byte[30];
        // Source bytes 0 to 29 make any shift or loss visible on the way back.
        for (int i = 0; i < source.length; i++) {
            source[i] = (byte) i;
        }
        byte[] photo = new byte[300];
        Arrays.fill(photo, (byte) 9);
        File container = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.dat");
        PgpUtil.encPhotoInfo(new ByteArrayInputStream(source), photo, container.getPath());
        // The container is the 30 source bytes, a 4-byte field, then the 300 photo bytes: 334 in
        // all.
        assertEquals(30 + 4 + 300, container.length());

        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        ByteArrayOutputStream face = new ByteArrayOutputStream();
        // Decoding returns 0 and writes the photo and the leading source bytes to separate
        // streams.
        assertEquals(0, PgpUtil.decodePhotoInfo(new FileInputStream(container), rest, face));
        assertArrayEquals(photo, face.toByteArray());
        assertArrayEquals(source, rest.toByteArray());
        // A stream holding only the source bytes, with no photo part, returns -1.
        assertEquals(-1, PgpUtil.decodePhotoInfo(new ByteArrayInputStream(source), new ByteArrayOutputStream(), face));
    }
}
