/*
 * Adds a "compress" action on top of ConnectCommonPlugin. Each argument is parsed as an image URI,
 * and the images are compressed with Luban on an io thread into a sketch folder under
 * URL.PACKAGE_PATH. The resulting file URIs go back to the page as a JSON array on the main
 * thread. Any other action is passed to the superclass.
 */
package com.branoro.ccs.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.branoro.common.sdk.util.URL;
import com.branoro.web.plugin.ConnectCommonPlugin;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

import top.zibin.luban.Luban;

public class OutCommonPlugin extends ConnectCommonPlugin {
    private static final String ACTION_NAME = "compress";
    /**
     * Appended directly to URL.PACKAGE_PATH, so the leading slash serves as the path separator.
     */
    private static final String SAVE_DIR = "/sketch";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_NAME)) {
            // With null arguments, the action is still reported as handled, but nothing runs and
            // no callback is sent.
            if (args != null) {
                String dirPath = URL.PACKAGE_PATH + SAVE_DIR + File.separator;
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    // mkdir creates only the last directory level, so URL.PACKAGE_PATH must
                    // already exist; the result is not checked.
                    dir.mkdir();
                }
                int size = args.length();
                List<Uri> uris = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // optString turns non-string entries into their text, and missing ones into an
                    // empty string, before parsing.
                    uris.add(Uri.parse(args.optString(i)));
                }
                Observable.just(uris)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<List<Uri>, List<String>>() {
                            @Override
                            public List<String> apply(List<Uri> uris) throws Exception {
                                // ignoreBy(200) sets Luban's size threshold, in kilobytes, below
                                // which an image is left uncompressed. get() runs synchronously,
                                // which is why this whole map step sits on the io scheduler.
                                List<File> results = Luban.with(context)
                                        .load(uris)
                                        .ignoreBy(200)
                                        .setTargetDir(dirPath)
                                        .get();
                                List<String> results2 = new ArrayList<>();
                                for (File result : results) {
                                    results2.add(Uri.fromFile(result).toString());
                                }
                                return results2;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                callbackContext.error(throwable.getMessage());
                            }
                        })
                        .subscribe(new Consumer<List<String>>() {
                            @Override
                            public void accept(List<String> strings) throws Exception {
                                JSONArray jsonArray = new JSONArray();
                                for (String string : strings) {
                                    jsonArray.put(string);
                                }
                                callbackContext.success(jsonArray);
                            }
                        }, throwable -> { });
            }
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

}
