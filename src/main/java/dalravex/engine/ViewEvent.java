package dalravex.engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;

/**
 * Events of the capture screen in custom-view mode ({@code RecCardManager.setView}): the caller's view
 * draws the scan and drives it with the manager's controls.
 */
public interface ViewEvent {

    enum ErrorType {
        IMAGE_AREA_ERROR, IMAGE_POINT_ERROR, IMAGE_ANGLE_ERROR, IMAGE_NO_ERROR
    }

    void onBack();

    /** The card's fields (for an ID card an {@code EXIDCardResult}), null when nothing was read. */
    void onRecoCompleted(Parcelable result);

    void onRecoCompletedCommon(CardInfo cardInfo);

    void onLightChange(float lux);

    void imageOnErrorWithOrientation(ErrorType errorType, int orientation);

    void onRecoTimeOut(Bitmap bitmap);

    void onDrawRect(PointF corner0, PointF corner1, PointF corner2, PointF corner3);

    void refreshScanViewByRecoContinue();

    void refreshScanViewByRecoPause();

    void onCameraDenied();
}
