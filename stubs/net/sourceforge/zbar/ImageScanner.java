/* Stand-in for ZBar's Java API (net.sourceforge.zbar, not served; its native decoder can't load
   here): scans the crop of a Y800 image for the enabled symbologies, handing the decoding to ZXing.
   Only QR codes are known to it, the one symbology the app enables. Called members only. */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    /** setConfig's symbology 0: every symbology. */
    private static final int ALL = 0;
    /** setConfig's config 0: enable. */
    private static final int ENABLE = 0;

    private final Set<Integer> enabled = new HashSet<>(Collections.singleton(Symbol.QRCODE));
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
        if (config != ENABLE) {
            return;
        }
        if (symbology == ALL) {
            if (value == 0) {
                enabled.clear();
            } else {
                enabled.add(Symbol.QRCODE);
            }
        } else if (value == 0) {
            enabled.remove(symbology);
        } else {
            enabled.add(symbology);
        }
    }

    /** The number of symbols found; they are then in {@link #getResults()}. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (!"Y800".equals(image.format) && !"GREY".equals(image.format)
                || image.data == null || image.cropWidth == 0 || image.cropHeight == 0
                || !enabled.contains(Symbol.QRCODE)) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            results.symbols.add(new Symbol(Symbol.QRCODE, text));
        } catch (ReaderException notFound) {
            return 0;
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
