package dalravex.cardrec;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A card read by the engine: the card image, the engine's working image, whether the card was
 * whole, and its fields.
 */
public class CardInfo {
    public Bitmap cardImg;
    public Bitmap kernelImg;
    public boolean hasShadow;
    public List<RecoItem> itemArray = new ArrayList<>();
}
