package dalravex.engine;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;
import dalravex.cardrec.Status;

/**
 * Results of a card scan on the capture screen ({@code RecCardManager.recognize}).
 */
public interface DataCallBack {

    void onRecSuccess(Status status, CardInfo cardInfo);

    /** The card's fields, for an ID card an {@code EXIDCardResult}. */
    void onRecParticularSuccess(Status status, Parcelable result);

    void onRecFailed(Status status, Bitmap bitmap);

    void onRecCanceled(Status status);

    /** No usable camera: the capture screen was not opened. */
    void onCameraDenied();
}
