/*
 * Shares images to a social platform through the Umeng share API. Each image is cached in the
 * app's external cache directory under its source string's hash plus .png. Both share methods
 * decode, download and write on a new background thread, then post the share call to the
 * activity's UI thread. When the cached file already exists, they reuse it. One instance is
 * reached through getInstance, and static helpers download a bitmap or write one to a file.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.branoro.ConnectApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MCShareDownloadBean {
    public static final int TYPE_MEIXIN = 13800;
    public static final int TYPE_OTHER = 10010;

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still get
     * one object.
     */
    public static MCShareDownloadBean getInstance() {
        synchronized (MCShareDownloadBean.class) {
            if(instance == null) {
                instance = new MCShareDownloadBean();
            }
            return instance;
        }
    }

    /**
     * Downloads and decodes on the calling thread, blocking it. Returns null when an IOException
     * occurs or the bytes are not a decodable image.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            try (InputStream in = conn.getInputStream()) {
                map = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Decodes a Base64 image string to a cached file and shares that file. The first 22 characters
     * are dropped before decoding, so the input must carry exactly that much leading text.
     */
    public void shareBase64Image(final Activity activity, final String base64Image, final SHARE_MEDIA type){
        new Thread(() -> {
            String base64ImageReal = base64Image.substring(22);
            int base64Hash = base64ImageReal.hashCode();
            String fileNema = base64Hash + ".png";
            final File newImageFile = new File(ConnectApplication.getAppContext().getExternalCacheDir(), fileNema);
            FileOutputStream fos = null;
            try {
                // An existing file of the same name means this string was shared before, so
                // decoding and writing are skipped.
                if(!newImageFile.exists()) {
                    byte []bytes = Base64.decode(base64ImageReal,Base64.DEFAULT);
                    newImageFile.createNewFile();
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    fos = new FileOutputStream(newImageFile);
                    while((len = bais.read(buffer)) !=-1){
                        fos.write(buffer, 0, len);
                    }
                    showShareAction (activity,newImageFile,type);
                } else {
                    showShareAction (activity,newImageFile,type);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                if(fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }



    /**
     * Shares an image by URL. A cached copy is decoded at reduced size; otherwise the image is
     * downloaded, saved and shared at full size.
     */
    public void shareImage(final Activity activity, final String url, final SHARE_MEDIA type){
        new Thread(() -> {
            int urlHash = url.hashCode();
            String fileNema = urlHash + ".png";
            final File newImageFile = new File(ConnectApplication.getAppContext().getExternalCacheDir(), fileNema);
                if (newImageFile.exists()) {
                    fileIsExists(fileNema);
                    // inSampleSize 2 halves each dimension, so a cached 1080x1920 image is shared
                    // as 540x960.
                    Bitmap bitmap = BitmapFactory.decodeFile(newImageFile.getAbsolutePath(), getBitmapOption(2));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ShareAction(activity).setPlatform(type).withMedia(new UMImage(activity, bitmap)).share();
                        }
                    });
                    return;
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    // Only the read is limited to 2 seconds. A non-200 response ends the thread
                    // without sharing.
                    conn.setReadTimeout(2 * 1000);
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        byte[] result = baos.toByteArray();
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                        // Bytes that do not decode as an image stop here, so nothing is saved or
                        // shared.
                        if (bitmap == null) {
                            return;
                        }
                        // Saved as JPEG at quality 100 under the .png name; the in-memory bitmap
                        // is then shared rather than the file.
                        saveBitmap(bitmap,url,newImageFile);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ShareAction(activity).setPlatform(type).withMedia(new UMImage(activity, bitmap)).share();
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }).start();
    }

    /**
     * Returns true only when a file exists at the given path, resolved against the working
     * directory when relative; any exception counts as absent.
     */
    public boolean fileIsExists(String filePath) {
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Requests a garbage collection, then builds decode options with the given sample size and
     * inPurgeable set.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Creates missing parent directories and the file, then overwrites its contents. Returns the
     * absolute path, or null on any IOException.
     */
    public static String saveBitmap(final Bitmap bitmap,final String url,File file) {

        try {
            if(!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void shareImageToMeixin(final Activity activity, final String path)
    {
    }

    /**
     * Posts the share of the file to the activity's UI thread so background threads can call it.
     */
    private void showShareAction (final Activity activity,File newImageFile, final SHARE_MEDIA type){
        activity.runOnUiThread(() -> new ShareAction(activity).setPlatform(type).withMedia(new UMImage(activity, newImageFile)).share());
    }
    /**
     * Holds the instance made by getInstance; it stays null until the first call.
     */
    public static MCShareDownloadBean instance;
}
