/*
 * Serves the barcode and QR calls of a Cordova web page. The two scan actions ask for the camera,
 * then open a capture activity through an implicit intent, and onActivityResult turns its answer
 * into JSON for the callback saved in mCallbackContext. The flag field is set when a capture
 * screen opens and cleared on any result; while it is set, no new capture opens and the saved
 * callback is kept. The other actions need no screen: building a QR image under DCIM, detecting or
 * reading a QR code in a base64 image, and handing scan text to MideaScanCallback.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.drarezo.log.MLog;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.util.ConvertUtils;
import com.drarezo.util.FileProvider7;
import com.branoro.brcode.activity.CodeUtils;
import com.branoro.brcode.activity.ScanFragment;
import com.branoro.brcode.result.AnalyzeCallback;
import com.branoro.ccs.R;
import com.branoro.rest.result.GetCommodityByBarCodeResult;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.QRCodeUtil;
import com.branoro.web.IPlugin;
import com.branoro.web.WebAidlManger;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美的二维码插件
 */
public class MideaBarcodePlugin extends PermissionPlugin {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * plain scan from an order scan.
     */
    private static final int FLAG_SCAN = 1;
    private static final int FLAG_SCAN_CREATE_ORDER = 2;
    /**
     * Overwritten by every execute call made while no capture screen is open, so a scan result
     * goes to the call that opened the screen.
     */
    CallbackContext mCallbackContext;
    /**
     * True from the launch of a capture screen until onActivityResult runs. execute reads it to
     * keep the saved callback and to refuse a second scan.
     */
    public AtomicBoolean flag = new AtomicBoolean();

    /**
     * 文件转base64
     */
    private static String file2Base64(Context context, String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            Uri uri = Uri.parse(path);
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                return ConvertUtils.inputStream2Base64(inputStream);
            }
        } else {

            return ConvertUtils.file2Base64(file);
        }
    }

    /**
     * Builds a fresh PNG path under DCIM/qrcode, named "mc" plus the current time in milliseconds.
     * Each call gets its own file unless two calls fall in the same millisecond.
     */
    private String getQrCodePath() {
        File parent;
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim.exists()) {
            parent = new File(dcim.getPath() + File.separator + "qrcode");
        } else {
            // When DCIM does not exist, "/sdcard/" in its path is swapped for "/sdcard-ext/"; a
            // path without that part is used unchanged.
            parent = new File(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + File.separator + "qrcode");
        }
        parent.mkdirs();
        return parent.getPath() + File.separator + "mc" + System.currentTimeMillis() + ".png";
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Bytes that are not an image make decodeByteArray return null, and malformed base64 makes
        // Base64.decode throw IllegalArgumentException.
        byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A plain scan answers only on RESULT_OK, with the text and format extras. Any other
        // result code for it falls to the last branch and becomes an error.
        if (requestCode == FLAG_SCAN && resultCode == Activity.RESULT_OK) {
            String scanResult = intent.getStringExtra("SCAN_RESULT");
            String scanType = intent.getStringExtra("SCAN_RESULT_TYPE");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", scanResult);
                jsonObject.put("format", scanType);
                if (mCallbackContext != null) {
                    mCallbackContext.success(jsonObject);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        } else if (requestCode == FLAG_SCAN_CREATE_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<GetCommodityByBarCodeResult.Data> resultData = (ArrayList<GetCommodityByBarCodeResult.Data>) intent.getSerializableExtra("SCAN_RESULT");
                JSONArray array = new JSONArray();
                JSONObject result = new JSONObject();
                try {
                    for (GetCommodityByBarCodeResult.Data single : resultData) {
                        // Each record's toString output is parsed as JSON, so it must be a JSON
                        // object string. A parse failure skips the rest, and the callback then
                        // gets an object with neither scanResult nor applyCode.
                        array.put(new JSONObject(single.toString()));
                    }
                    result.put("scanResult", array);
                    result.put("applyCode", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.success(result);
            } else if (resultCode == 2) {//点击申请溯源码
                JSONObject result = new JSONObject();
                try {
                    result.put("applyCode", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.success(result);
            } else if (mCallbackContext != null) {
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_barcode_fail));
            }
        } else {
            if (mCallbackContext != null) {
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_barcode_fail));
            }
        }
        // Cleared after every result, whatever the request code. The next execute call then saves
        // its callback again and may open a new capture screen.
        flag.set(false);

    }

    /**
     * Packs the URI with its content as base64. On any failure the object holds uri and, in place
     * of base64, the exception message under error.
     */
    private JSONObject parseUri(String uri) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uri", uri);
            jsonObject.put("base64", file2Base64(cordova.getActivity(), uri));
        } catch (Exception e) {
            try {
                jsonObject.put("error", e.getMessage());
            } catch (JSONException e1) {
                // ignore
            }
        }
        return jsonObject;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {


        // While a capture screen is open, the callback from that launch stays saved, so a later
        // call cannot take over the scan result.
        if (!flag.get()) {
            this.mCallbackContext = callbackContext;
        }
        final Context context = this.cordova.getActivity().getBaseContext();
        // With a capture screen already open, scan skips this block, matches no later action and
        // returns false.
        if (action.equals("scan") && !flag.get()) {

            // doOnTerminate runs once the permission stream completes or fails, so the capture
            // screen opens even without the camera permission. On a denial the subscriber shows a
            // toast, then the terminate action shows a second one and still launches.
            requestPermissions(Manifest.permission.CAMERA).doOnTerminate(new Action() {
                @Override
                public void run() throws Exception {
                    if (!AppUtil.hasCameraPermission(context)) {
                        Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                    }
                    // The capture screen is found by an action string built from the package name;
                    // a package a.b gives a.b.CaptureActivity.
                    Intent intent = new Intent(context.getPackageName() + ".CaptureActivity");
                    intent.putExtra("from", MideaScanCallback.FROM_TYPE_H5);
                    intent.putExtra("show_manual_input", true);
                    MideaBarcodePlugin.this.cordova.startActivityForResult(MideaBarcodePlugin.this, intent, FLAG_SCAN);
                    // Set only after the launch, so until onActivityResult clears it the saved
                    // callback stays in place.
                    flag.set(true);
                }
            }).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (!granted) {
                        Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return true;
        }
        if (action.equals("getScanExtra")) {
            try {
                // Hands back the scan extras held by the plugin interface and then clears them, so
                // a second call returns null. A NullPointerException or RemoteException becomes an
                // error with its message, or the text "null" when the exception has none.
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                callbackContext.success(iPlugin.getScanExtras());
                iPlugin.setScanExtras(null);
            } catch (NullPointerException | RemoteException e) {
                MLog.e(e);
                callbackContext.error(String.valueOf(e.getMessage()));
            }
            return true;
        }
        if ("buildQRcodeImage".equals(action)) {
            // Storage permission is asked first because the image is written under public DCIM; a
            // denial answers with the generation failure message.
            requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            try {
                                String content = "";
                                String logoBase64 = null;
                                // This true default only survives when args[0] is not a JSON
                                // object. Once args[0] parses, optBoolean gives false for a
                                // missing applogo, and optString gives "" for a missing logo or
                                // content.
                                boolean useAppIcon = true;
                                try {
                                    JSONObject jsonObject = args.getJSONObject(0);
                                    content = jsonObject.optString("content");
                                    logoBase64 = jsonObject.optString("logo");
                                    useAppIcon = jsonObject.optBoolean("applogo");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The path is chosen once, before the logo branches, so each
                                // branch writes and reports the same file.
                                String path = getQrCodePath();
                                // A logo starting with "http" is fetched, and any other non-empty
                                // logo is decoded as base64. An empty logo falls back to the app
                                // icon when applogo is true and to no logo otherwise; every branch
                                // draws a 480x480 image.
                                if (!TextUtils.isEmpty(logoBase64)) {
                                    if (logoBase64.startsWith("http")) {
                                        // Glide's get() waits on an io thread (it refuses the main
                                        // one, where the permission answer arrives) until it has
                                        // fetched the logo at 100x100.
                                        String text = content;
                                        // Passing a scheduler to fromFuture subscribes on io, so
                                        // the callback is answered from that thread. A load
                                        // failure reaches the error handler and is reported like a
                                        // failed draw.
                                        Observable.fromFuture(Glide.with(cordova.getActivity())
                                                .load(logoBase64)
                                                .downloadOnly(100, 100), Schedulers.io())
                                                .subscribe(file -> {
                                            // The downloaded file is decoded with loadBitmap to
                                            // give the logo. content is reached through text
                                            // because a lambda may only capture effectively final
                                            // locals.
                                            if (QRCodeUtil.createQRImage(text, 480, 480,
                                                    BitmapUtil.loadBitmap(new FileInputStream(file)), path)) {
                                                // The reply is the parseUri object for the
                                                // FileProvider URI of the new image, so it holds
                                                // both the uri and the image as base64.
                                                callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                                            } else {
                                                callbackContext.error("生成失败");
                                            }
                                        }, throwable -> {
                                            MLog.e(throwable);
                                            callbackContext.error("生成失败");
                                        });
                                    } else {
                                        // base64ToBitmap gives null for bytes that are not an
                                        // image, so such a logo is passed on as null. Malformed
                                        // base64 throws, and the outer catch turns that into the
                                        // failure message.
                                        if (QRCodeUtil.createQRImage(content, 480, 480,
                                                base64ToBitmap(logoBase64), path)) {
                                            callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                                        } else {
                                            callbackContext.error("生成失败");
                                        }
                                    }
                                } else {
                                    if (useAppIcon) {
                                        if (QRCodeUtil.createQRImage(content, 480, 480, BitmapFactory.decodeResource(cordova.getActivity().getResources(), com.branoro.ccs.R.drawable.ic_launcher), path)) {
                                            callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                                        } else {
                                            callbackContext.error("生成失败");
                                        }
                                    } else {
                                        if (QRCodeUtil.createQRImage(content, 480, 480, null, path)) {
                                            callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                                        } else {
                                            callbackContext.error("生成失败");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                MLog.e(e);
                                callbackContext.error("生成失败");
                            }
                        } else {
                            callbackContext.error("生成失败");
                        }
                    });
            return true;
        }
        if (TextUtils.equals(action, "containsQRCodeInImage")) {
            // optString gives "" when args[0] is missing, which decodes to no bytes and a null
            // bitmap, so the reply is 0.
            final String base64 = args.optString(0);
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                callbackContext.success(0);
            } else {
                // The reply is a number: 1 when a code is found, and 0 when analysis fails or the
                // data is not an image.
                CodeUtils.analyzeBitmap(context, bitmap, new AnalyzeCallback() {
                    public void onAnalyzeSuccess(@Nullable Bitmap mBitmap, @NonNull Result result) {
                        callbackContext.success(1);
                    }

                    public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
                        callbackContext.success(0);
                    }

                    public boolean onActivityResult(@NonNull ScanFragment scanFragment, int requestCode, int resultCode, @Nullable Intent data) {
                        return false;
                    }
                });
            }

            return true;
        }
        if (TextUtils.equals(action, "recognizeQRCodeImage")) {
            final String base64 = args.optString(0);
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                // Undecodable image data answers the number 0, while a failed analysis answers an
                // empty string, so the page may get either type.
                callbackContext.success(0);
            } else {
                CodeUtils.analyzeBitmap(context, bitmap, new AnalyzeCallback() {
                    public void onAnalyzeSuccess(@Nullable Bitmap mBitmap, @NonNull Result result) {
                        // Only the decoded text is sent; the format in the result is not passed
                        // on.
                        callbackContext.success(result.getText());
                    }

                    public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
                        callbackContext.success("");
                    }

                    public boolean onActivityResult(@NonNull ScanFragment scanFragment, int requestCode, int resultCode, @Nullable Intent data) {
                        return false;
                    }
                });
            }
            return true;
        }
        // handleQrScanResult replies success once the text is handed to the scan callback.
        if (TextUtils.equals(action, "handleQrScanResult")) {
            final String result = args.optString(0);
            MideaScanCallback callback = new MideaScanCallback(cordova.getActivity());
            callback.onAnalyzeText(result);
            callbackContext.success();
            return true;
        } else if (TextUtils.equals(action, "scanForCreateOrder")) {
            // When a capture screen is open, this falls through and returns false, as scan does.
            if (!flag.get()) {
                createOrderByScan(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as the scan action, but it targets the McCaptureActivity action with
     * FLAG_SCAN_CREATE_ORDER. onActivityResult then answers with the commodity list or the
     * apply-code flag.
     */
    private void createOrderByScan(final Context context) {
        requestPermissions(Manifest.permission.CAMERA).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (!AppUtil.hasCameraPermission(context)) {
                    Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(context.getPackageName() + ".McCaptureActivity");
                intent.putExtra("from", MideaScanCallback.FROM_TYPE_H5);
                intent.putExtra("show_manual_input", true);
                MideaBarcodePlugin.this.cordova.startActivityForResult(MideaBarcodePlugin.this, intent, FLAG_SCAN_CREATE_ORDER);
                // The callback was already saved by execute before this call, and the flag now
                // keeps it until the result arrives.
                flag.set(true);
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted) {
                    Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
