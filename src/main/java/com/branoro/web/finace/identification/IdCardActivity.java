/*
 * Scans an ID card with the RecCardManager recognizer as soon as the activity is created, and this
 * activity receives the scan callbacks as the DataCallBack. After a successful scan, a background
 * Task turns the card image into Base64 PNG text or a cache-file URI string, as the returnType
 * extra asks. It builds a JSON object of front-side or back-side fields and writes it to a fixed
 * file under URL.CACHE_PATH. A non-cancelable dialog is shown while that work runs. Each handled
 * outcome finishes with RESULT_OK and an empty Intent, so the recognized data reaches others only
 * through that file.
 */
package com.branoro.web.finace.identification;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.exmidea.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.DialogUtil;

import dalravex.cardrec.CardInfo;
import dalravex.cardrec.RecCardManager;
import dalravex.cardrec.Status;
import dalravex.engine.DataCallBack;
import dalravex.engine.EngineManager;
import dalravex.exocrengine.EXIDCardResult;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class IdCardActivity extends AppCompatActivity implements DataCallBack {

    /**
     * Set only when a scan succeeds; a non-null value means a background save has been started.
     */
    private Task task;
    /**
     * Progress dialog shown while Task runs; cancelDialog resets it to null so later dismiss calls
     * do nothing.
     */
    private Dialog dialog;

    /**
     * Intent extra read by Task to choose how the card image is returned; when it is absent,
     * TYPE_BASE64 is used.
     */
    public static final String EXTRA_RETURN_TYPE = "returnType";
    public static final int TYPE_BASE64 = 0;
    public static final int TYPE_URI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecCardManager.getInstance().setPackageName("com.exmidea");
        setContentView(R.layout.activity_fmain);
        // Engine setup runs once per process, because the flag is static and later instances or
        // recreated activities skip it.
        if (!init) {
            init = true;
            EngineManager.getInstance().initEngine(this);
        }

        RecCardManager.getInstance().setScanMode(RecCardManager.scanMode.IMAGEMODE_HIGH, 10);

        RecCardManager.getInstance().setShowLogo(false);

        // Recognition starts at once; this activity is passed both as the Context and as the
        // callback, so results arrive through the on* methods below.
        RecCardManager.getInstance().recognize(this, this, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null)
            cancelDialog();
        // Dismisses any dialog still showing so it is not left attached to a destroyed window.
        cancelDialog();
    }

    /**
     * FileWriter without append truncates the file, so the whole string replaces any earlier
     * contents; I/O errors are only printed, so callers get no sign that the write failed.
     */
    public void saveFile(File file, String input) {
        try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
            output.write(input);
            output.close();//没有外面的try–catch，这里就会报错
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public static String saveImage(Context context, Bitmap image) throws IOException {
        File dir = context.getCacheDir();
        File file = File.createTempFile("tmp_", ".jpg", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Left empty; this activity handles ID-card results in onRecParticularSuccess.
     */
    @Override
    public void onRecSuccess(Status status, CardInfo cardInfo) {

    }

    /**
     * The lint suppression covers the inner non-static AsyncTask, which holds a reference to this
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onRecParticularSuccess(Status status, Parcelable parcelable) {
        // Only SCAN_SUCCESS starts a Task; any other status is ignored and the activity stays
        // open.
        if (status == Status.SCAN_SUCCESS) {
            task = new Task((EXIDCardResult) parcelable);
            task.execute();
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground encodes the image and writes
     * the JSON file, and onPostExecute dismisses the dialog and finishes, in that order.
     */
    private class Task extends AsyncTask<Void, Void, Void> {
        private EXIDCardResult result;
        /**
         * Holds the Base64 text or the URI string, or null when there is no image or the return
         * type is unrecognized.
         */
        private String picResult;

        Task(EXIDCardResult result) {
            this.result = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Reset so that a missing image, or a type other than 0 or 1, leaves null;
                // org.json's put with a null value removes the key, so the image key is then
                // absent from the JSON.
                picResult = null;
                if (result.stdCardIm != null) {
                    int type = getIntent().getIntExtra(EXTRA_RETURN_TYPE, TYPE_BASE64);
                    if (type == TYPE_BASE64) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument has no effect; Base64.DEFAULT
                        // wraps lines every 76 characters.
                        result.stdCardIm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        picResult = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    } else if (type == TYPE_URI) {
                        picResult = saveImage(getApplicationContext(), result.stdCardIm);
                    }
                }
                JSONObject jsonObject = new JSONObject();
                // Type 1 is written as the front side with personal fields; any other value is
                // written as the back side with issuing office and validity.
                if (result.type == 1) {
                    jsonObject.put("name", result.name);
                    jsonObject.put("gender", result.sex);
                    jsonObject.put("nation", result.nation);
                    jsonObject.put("birth", result.birth);
                    jsonObject.put("address", result.address);
                    jsonObject.put("code", result.cardnum);
                    jsonObject.put("frontFullImg", picResult);
                } else {
                    jsonObject.put("issue", result.office);
                    jsonObject.put("valid", result.validdate);
                    jsonObject.put("backFullImg", picResult);
                }
                // Written in both branches so a reader of the file can tell which set of keys is
                // present.
                jsonObject.put("type", result.type);
                // A fixed name means each scan replaces the previous result; deleting first means
                // a write that cannot open the file leaves no earlier scan behind.
                File file = new File(URL.CACHE_PATH + File.separator + "EXIDCardResult");
                if (file.exists()) {
                    file.delete();
                }
                saveFile(file, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cancelDialog();
            // The result Intent carries no data; callers must read the EXIDCardResult file.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onRecFailed(Status status, Bitmap bitmap) {
        // Only SCAN_FAILED closes the activity; any other status leaves it open.
        if (status == Status.SCAN_FAILED) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onRecCanceled(Status status) {
        if (status == Status.SCAN_CANCEL) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Camera denial also returns RESULT_OK, so the result code alone does not distinguish it from
     * a successful scan.
     */
    @Override
    public void onCameraDenied() {
        setResult(RESULT_OK, new Intent());
        finish();
    }


    /**
     * The back key and outside touches cannot dismiss the dialog while Task writes; it is kept in
     * the field so cancelDialog can dismiss it later.
     */
    private void showDialog() {
        dialog = DialogUtil.showDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The null check and reset make repeated calls do nothing after the first one.
     */
    private void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Per-process flag; nothing in this class resets it, so the engine is not initialized again
     * while the process lives.
     */
    private static boolean init;
}
