/* Stand-in for the dalravex OCR engine's ID-card result (native struct, not served): the fields the app
   reads, the card images, and parcelling. Called members only. */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class EXIDCardResult implements Parcelable {

    public boolean isComplete;
    /** 1 front side, 2 back side. */
    public int type;
    public String name, sex, nation, address, cardnum, birth, office, validdate;
    public Rect rtName, rtSex, rtNation, rtAddress, rtIDNum, rtFace, rtOffice, rtValid;
    /** The card, cut out and straightened. */
    public Bitmap stdCardIm;
    /** The engine's working image of the card. */
    public Bitmap kernelIm;

    public EXIDCardResult() {
    }

    public void setBitmap(Bitmap card, Bitmap kernel) {
        stdCardIm = card;
        kernelIm = kernel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isComplete ? 1 : 0);
        out.writeInt(type);
        out.writeStringArray(new String[]{name, sex, nation, address, cardnum, birth, office, validdate});
        out.writeTypedArray(new Rect[]{rtName, rtSex, rtNation, rtAddress, rtIDNum, rtFace, rtOffice, rtValid}, flags);
        out.writeParcelable(stdCardIm, flags);
        out.writeParcelable(kernelIm, flags);
    }

    public static final Creator<EXIDCardResult> CREATOR = new Creator<EXIDCardResult>() {
        @Override
        public EXIDCardResult createFromParcel(Parcel in) {
            EXIDCardResult r = new EXIDCardResult();
            r.isComplete = in.readInt() == 1;
            r.type = in.readInt();
            String[] s = in.createStringArray();
            r.name = s[0]; r.sex = s[1]; r.nation = s[2]; r.address = s[3];
            r.cardnum = s[4]; r.birth = s[5]; r.office = s[6]; r.validdate = s[7];
            Rect[] t = in.createTypedArray(Rect.CREATOR);
            r.rtName = t[0]; r.rtSex = t[1]; r.rtNation = t[2]; r.rtAddress = t[3];
            r.rtIDNum = t[4]; r.rtFace = t[5]; r.rtOffice = t[6]; r.rtValid = t[7];
            r.stdCardIm = in.readParcelable(Bitmap.class.getClassLoader());
            r.kernelIm = in.readParcelable(Bitmap.class.getClassLoader());
            return r;
        }

        @Override
        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };
}
