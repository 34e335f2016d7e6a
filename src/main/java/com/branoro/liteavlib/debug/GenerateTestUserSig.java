package com.branoro.liteavlib.debug;

import android.util.Base64;

import com.branoro.liteavlib.LiteAV;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a user in to the video SDK's call service on the device, for debugging: an HMAC-SHA256 of
 * the user, the app id and the validity with the SDK's secret key, sent as base64 JSON. The secret
 * key stays a placeholder; a released app gets the signature from its server.
 */
public final class GenerateTestUserSig {

    /** Validity of a signature in seconds. */
    public static final int EXPIRETIME = 7 * 24 * 3600;
    public static final String SECRETKEY = "YOUR_SECRET_KEY";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private GenerateTestUserSig() {
    }

    public static String genTestUserSig(String userId) {
        long time = System.currentTimeMillis() / 1000;
        String content = userId + ":" + LiteAV.SDK_APP_ID + ":" + time + ":" + EXPIRETIME;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRETKEY.getBytes(UTF8), "HmacSHA256"));
            JSONObject sig = new JSONObject();
            sig.put("identifier", userId);
            sig.put("sdkappid", LiteAV.SDK_APP_ID);
            sig.put("time", time);
            sig.put("expire", EXPIRETIME);
            sig.put("sig", Base64.encodeToString(mac.doFinal(content.getBytes(UTF8)), Base64.NO_WRAP));
            return Base64.encodeToString(sig.toString().getBytes(UTF8), Base64.NO_WRAP);
        } catch (JSONException | java.security.GeneralSecurityException e) {
            return "";
        }
    }
}
