package dalravex.engine;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;

/**
 * Results of reading a card from a photo ({@code RecCardManager.recPhoto} and {@code recPhotoAsync}).
 */
public interface PhotoCallBack {

    void onPhotoRecSuccess(CardInfo cardInfo);

    /** The card's fields, for an ID card an {@code EXIDCardResult}. */
    void onPhotoRecParticularSuccess(Parcelable result);

    void onPhotoRecFailed(Bitmap bitmap);
}
