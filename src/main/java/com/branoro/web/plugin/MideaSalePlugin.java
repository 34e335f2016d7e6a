/*
 * Serves web-page actions for encoding local files or content URIs as base64, decoding a scanned
 * device QR code, and starting Wi-Fi setup. snDecode pulls the SSID and serial out of the QR text
 * with regexes and runs 40-character serials through SNCDecryptor. scanWifi calls checkSn, which
 * checks the serial on the io scheduler and, when the status is accepted, calls buildWifiAp.
 * buildWifiAp then starts a setup activity on the main looper. Activities are started through
 * implicit actions built as the package name plus a class-like suffix.
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.branoro.ccs.R;
import com.branoro.web.sncode.SnCodeBean;
import com.branoro.web.sncode.decoder.SNCDecryptor;
import com.branoro.web.sncode.rest.result.SnRequestResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaSalePlugin extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false for a null callback or empty action lets Cordova treat the call as
        // unhandled.
        if (callbackContext == null || TextUtils.isEmpty(action)) return false;
        if (action.equals("getBase64s")) {
            // With null args no callback is made, though the action still counts as handled.
            if (args != null) {
                JSONObject obj = new JSONObject();
                try {
                    // An IOException from any single file aborts the whole batch and sends its
                    // message as the error.
                    obj.put("base64", getBase64s(args));
                    callbackContext.success(obj);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            }
            return true;
        } else if (action.equals("showFeedback")) {
            // An implicit action formed from the package name, so the call only succeeds if an
            // activity declares that action.
            Intent it = new Intent(cordova.getActivity().getPackageName()+".FeedbackActiviy");
            cordova.getActivity().startActivity(it);
            return true;
        } else if (TextUtils.equals("snDecode", action)) {
            if (args != null) {
                String qrCode = args.optString(0);
                String ssid = "";
                // A QR text that fails validation is returned unchanged, upper-cased, with an
                // empty SSID.
                if (isQRCodeValid(qrCode)) {
                    ssid = getSsidFromQRCode(qrCode);
                    qrCode = getSnFromQRCode(qrCode);
                    // Only 40-character serials are decrypted; a 22-character serial is passed
                    // through as extracted.
                    if (qrCode.length() == 40) {
                        SNCDecryptor decryptor = new SNCDecryptor();
                        qrCode = decryptor.Decode(qrCode, true).getValue();
                    }
                }
                JSONObject obj = new JSONObject();
                obj.put("ssid", ssid);
                obj.put("sn", qrCode.toUpperCase());
                callbackContext.success(obj);
            } else {
                callbackContext.error("");
            }
            return true;
        } else if (action.equals("scanWifi")) {
            if(args!=null){
                String sn = args.optString(0);
                boolean isHasWifi = args.optBoolean(1);
                String password = args.optString(2);
                // An empty or missing password is replaced by a fixed default before the check.
                password=!TextUtils.isEmpty(password)?password:"123456";
                checkSn(callbackContext,sn,password,isHasWifi);
            }else{
                callbackContext.error("缺少必要参数");
            }
            return true;
        }
        return false;
    }

    /**
     * Results keep the order of the input paths, one base64 string per path.
     */
    private JSONArray getBase64s(JSONArray args) throws IOException {
        int length = args.length();
        JSONArray pictures = new JSONArray();
        for (int i = 0; i < length; i++) {
            String path = args.optString(i);
            String pic = readFile(cordova.getActivity(), path);
            pictures.put(pic);
        }

        return pictures;
    }

    /**
     * An existing filesystem path is read directly; anything else is parsed as a URI and opened
     * through the ContentResolver. NO_WRAP keeps the base64 output on one line.
     */
    private static String readFile(Context context, String path) throws IOException {
        File file = new File(path);
        byte[] bytes;
        if (!file.exists()) {
            Uri uri = Uri.parse(path);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            try {
                bytes = IOUtils.toByteArray(inputStream);
            } finally {
                inputStream.close();
            }
        } else {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                // The buffer is sized from the file length cast to int.
                bytes = new byte[(int) file.length()];
                fileInputStream.read(bytes);
            } finally {
                fileInputStream.close();
            }
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private boolean isQRCodeValid(String qrcode) {
        if (TextUtils.isEmpty(qrcode)) return false;
        if (qrcode.indexOf("http://") >= 0) {
            return qrcode.indexOf("cd=") >= 0 || qrcode.indexOf("id=info") >= 0;
        } else if (qrcode.length() == 22) {
            return true;
        }
        return false;
    }

    /**
     * Takes the SSID parameter value, matched case-insensitively, up to the next & or ?. Otherwise
     * it builds a name from a fixed prefix and the last four characters of the whole text.
     * Validated input is always at least seven characters long, so the substring is in range.
     */
    private String getSsidFromQRCode(String qrcode) {
        Pattern p = Pattern.compile("SSID=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(qrcode);
        String ret = null;
        if (m.find()) {
            ret = m.group(1);
        } else {
            ret = String.format("midea_ac_%1$s", qrcode.substring(qrcode.length() - 4));
        }
        return ret;
    }

    /**
     * Prefers the cd= value, then the last 22 characters of an id=info URL, and otherwise the
     * whole text, which covers the plain 22-character form.
     */
    private String getSnFromQRCode(String qrcode) {
        Pattern p = Pattern.compile("cd=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(qrcode);
        String ret = qrcode;
        if (m.find()) {
            ret = m.group(1);
        } else if (qrcode.indexOf("id=info") >= 0) {
            ret = qrcode.substring(qrcode.length() - 22);
        }
        return ret;
    }

    /**
     * doOnError sends the scan-failure message, and the empty error consumer in subscribe stops
     * the error from reaching RxJava's global handler. Statuses "1" and "3" proceed to buildWifiAp
     * without completing the callback. "2" gets its own message, and anything else, including a
     * null result, gets the generic failure.
     */
    public void checkSn(CallbackContext callbackContext,String sn,String password,boolean hasWifi) {
        SnCodeBean.instance().getClient(cordova.getActivity()).getSn("checkSN",sn,password).subscribeOn(Schedulers.io()).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SnRequestResult>() {
            @Override
            public void accept(SnRequestResult snCodeReturnBean) throws Exception {
                if (snCodeReturnBean == null) {
                    callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                } else if (!"3".equals(snCodeReturnBean.getCallbackStatus()) && !"1".equals(snCodeReturnBean.getCallbackStatus())) {
                    if ("2".equals(snCodeReturnBean.getCallbackStatus())) {
                        callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_more));
                    } else if ("1".equals(snCodeReturnBean.getCallbackStatus())) {
                        callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                    } else {
                        callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                    }
                } else {
                    buildWifiAp(sn,hasWifi);
                }
            }
        }, throwable -> { });
    }

    /**
     * Posted to the main looper because checkSn's success consumer may be running elsewhere;
     * hasWifi picks between the two setup activities, and the serial travels as the "sn_code"
     * extra.
     */
    public void buildWifiAp(final String sn,final boolean hasWifi) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (hasWifi)
                    intent = new Intent(cordova.getActivity().getPackageName()+".WifiapActivity");
                else
                    intent = new Intent(cordova.getActivity().getPackageName()+".StampWifiapActivity");

                intent.putExtra("sn_code", sn);
                cordova.getWebActivity().startActivity(intent);
            }
        });
    }

    /**
     * Activity results are ignored by this plugin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

}
