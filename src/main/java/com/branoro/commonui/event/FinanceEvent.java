package com.branoro.commonui.event;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Posted when a finance identity check (face liveness) has finished; also turns the check's
 * result into the JSON text handed back to the web page.
 */
public class FinanceEvent extends BaseEvent {

    /** Result extra of the liveness screen: the best face picture, JPEG bytes. */
    public static final String EXTRA_PICTURE = "picture";

    public static final int TYPE_BASE64 = 0;
    public static final int TYPE_URI = 1;

    /**
     * {"isSuccess":true,"errCode":0,"image":...} with the picture as Base64 text
     * ({@link #TYPE_BASE64}) or as the file URI of a copy in the cache dir ({@link #TYPE_URI});
     * {"isSuccess":false,"errCode":1,"message":...} when the result holds no picture.
     */
    public static String handleResult(Activity activity, Intent data, int returnType) {
        JSONObject result = new JSONObject();
        try {
            byte[] picture = data == null ? null : data.getByteArrayExtra(EXTRA_PICTURE);
            if (picture == null || picture.length == 0) {
                result.put("isSuccess", false);
                result.put("message", "no picture");
                result.put("errCode", 1);
                return result.toString();
            }
            String image;
            if (returnType == TYPE_URI) {
                File file = File.createTempFile("face_", ".jpg", activity.getCacheDir());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(picture);
                }
                image = Uri.fromFile(file).toString();
            } else {
                image = Base64.encodeToString(picture, Base64.NO_WRAP);
            }
            result.put("isSuccess", true);
            result.put("errCode", 0);
            result.put("image", image);
        } catch (JSONException | IOException e) {
            return "{\"isSuccess\":false,\"errCode\":1,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        return result.toString();
    }
}
