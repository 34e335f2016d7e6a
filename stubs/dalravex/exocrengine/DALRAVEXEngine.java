/* Stand-in for the dalravex OCR engine's native kernel (not served): it keeps the extraction mode and
   names its kernel; without its dictionary (see DictManager) it recognises nothing. Called members only. */
package dalravex.exocrengine;

import android.graphics.Bitmap;

import dalravex.cardrec.CardInfo;

public final class DALRAVEXEngine {

    /** Kernel name and licence date (after the field's five-letter tag): this stand-in has no licence, so its date is long past. */
    private static final String KERNEL_VERSION = "DALRAVEX-stand-in;licen1970-01-01";

    private static int extractMode = 2;
    private static int extractMargin = 10;

    private DALRAVEXEngine() {
    }

    public static String nativeGetKernelVersion() {
        return KERNEL_VERSION;
    }

    public static int nativeSetExtractImageMode(int mode) {
        extractMode = mode;
        return 0;
    }

    public static int nativeSetExtractImageMode2(int mode, int margin) {
        extractMode = mode;
        extractMargin = margin;
        return 0;
    }

    /** Reads a card in an NV21 preview frame: null, as nothing is recognised without the dictionary. */
    public static CardInfo nativeRecoStreamNV21(byte[] nv21, int width, int height) {
        return null;
    }

    /** Reads a card in a photo: null, as nothing is recognised without the dictionary. */
    public static CardInfo nativeRecoBitmap(Bitmap bitmap) {
        return null;
    }
}
