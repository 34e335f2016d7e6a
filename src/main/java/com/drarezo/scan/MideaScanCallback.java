/*
 * Turns decoded codes from the camera, a picked image or typed text into actions, and wires up the
 * scanner screen's buttons. onAnalyzeSuccess and onAnalyzeText parse the text into a ParsedResult,
 * pick a ResultHandler by its type, and pass both to handleDecode. handleDecode then routes on the
 * handler's type to a handle* method that opens a screen, a web page or a contact, or returns the
 * text to the caller. mFromType is read once from the launching intent in the constructor and
 * decides, in most handlers, whether the text is sent back with setResult or acted on here.
 * onViewCreated must run before a camera result so that mStartScanTimestamp holds the scan start
 * for the duration report.
 */
package com.drarezo.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.drarezo.log.MLog;
import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.mop.api.model.CustomActionMsg;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.activity.ResultActivity;
import com.branoro.brcode.activity.ScanFragment;
import com.branoro.brcode.result.DefaultAnalyzeCallback;
import com.branoro.brcode.result.MideaAddressBookParsedResult;
import com.branoro.brcode.result.MideaAddressBookResultHandler;
import com.branoro.brcode.result.MideaDefaultResultHandler;
import com.branoro.brcode.result.MideaParsedResult;
import com.branoro.brcode.result.ParsedResult;
import com.branoro.brcode.result.ResultHandler;
import com.branoro.brcode.result.ResultParser;
import com.branoro.brcode.result.SiGeCodeResultHandler;
import com.branoro.brcode.util.ImageUtil;
import com.branoro.ccs.R;
import com.branoro.commonui.fragment.McDialogFragment;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.PermissionSettingDialog;
import com.branoro.utils.PluginUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MideaScanCallback extends DefaultAnalyzeCallback {
    /**
     * Key under which the scanned text is returned; it holds the same string as SCAN_RESULT, so
     * either name reads the same extra.
     */
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    public static final String EXTRA_SCAN_TYPE = "SCAN_RESULT_TYPE";
    //from type
    public static int FROM_TYPE_APP = 0;
    /**
     * mFromType is compared against this value; when it matches, handlers send the text back to
     * the calling activity instead of opening anything.
     */
    public static int FROM_TYPE_H5 = 1;
    public static int FROM_TYPE_QR_CODE = 2;
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    /**
     * Request code for a plain image pick whose Uri is resolved to a path in onActivityResult; it
     * is kept apart from REQUEST_CODE_ALBUM because the two results arrive in different shapes.
     */
    public static final int REQUEST_IMAGE = 112;
    /**
     * 开启从相册识别图片
     */
    public static final int REQUEST_CODE_ALBUM = 113;
    /**
     * Read from the launching intent's "from" extra in handleFrom; it stays FROM_TYPE_APP when the
     * extra is absent.
     */
    protected int mFromType = FROM_TYPE_APP;
    public static final String EXTRA_SCAN_FROM = "EXTRA_SCAN_FROM";
    public static final String EXTRA_FROM = "from";

    /**
     * Start times for the camera scan and the album pick; onAnalyzeSuccess subtracts one of them
     * from the current time to report how long decoding took.
     */
    private long mStartScanTimestamp, mStartAlbumScanTimestamp;

    /**
     * The hosting activity, used to start screens, set results, run work on the UI thread and
     * finish.
     */
    protected FragmentActivity activity;


    /**
     * The context must be a FragmentActivity; any other context fails the cast with a
     * ClassCastException before handleFrom runs.
     */
    public MideaScanCallback(@NonNull Context context) {
        super(context);
        activity = (FragmentActivity) context;
        handleFrom(activity);
    }

    private void handleFrom(Activity activity) {
        Intent intent = activity.getIntent();
        // The hasExtra check keeps the default when the key is missing; with it present,
        // getIntExtra's fallback is never used.
        if (intent.hasExtra(EXTRA_FROM)) {
            mFromType = intent.getIntExtra(EXTRA_FROM, FROM_TYPE_APP);
        }
    }

    /**
     * Handles text that did not come from an image: it is wrapped in a Result with no raw bytes,
     * points or barcode format and then takes the same path as a camera result.
     */
    public void onAnalyzeText(String code) {
        ResultHandler handler = null;
        Result result = new Result(code, null, null, null);
        ParsedResult parsedResult = parseResult(result);
        // Chooses the handler class by parsed type: 1 gets the address-book handler, 14 to 17 and
        // 19 the default handler, 20 and 21 SiGeCodeResultHandler, and every other type the base
        // ResultHandler.
        switch (parsedResult.getType()) {
            case 1:
                handler = new MideaAddressBookResultHandler(activity, parsedResult);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
                handler = new MideaDefaultResultHandler(activity, parsedResult);
                break;
            case 20:
            case 21:
                handler = new SiGeCodeResultHandler(activity, parsedResult);
                break;
            default:
                handler = new ResultHandler(activity, parsedResult);
                break;
        }
        handleDecode(handler, result);
    }

    @Override
    public void onAnalyzeSuccess(@Nullable Bitmap mBitmap, @NonNull Result result) {
        // A null bitmap marks a live camera frame; an album decode supplies the bitmap, so the two
        // are reported as separate actions.
        final boolean isFromCamera = mBitmap == null;
        // The duration is the current time minus the matching start time; for example, a scan
        // started at 10000 ms and decoded at 12500 ms reports 2500.
        report(isFromCamera ? "scan_success" : "scan_album_success", isFromCamera ? (System.currentTimeMillis() - mStartScanTimestamp) : (System.currentTimeMillis() - mStartAlbumScanTimestamp));
        ResultHandler handler = null;
        ParsedResult parsedResult = parseResult(result);
        switch (parsedResult.getType()) {
            case 1:
                handler = new MideaAddressBookResultHandler(activity, parsedResult);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
                handler = new MideaDefaultResultHandler(activity, parsedResult);
                break;
            case 20:
            case 21:
                handler = new SiGeCodeResultHandler(activity, parsedResult);
                break;
            default:
                handler = new ResultHandler(activity, parsedResult);
                break;
        }
        handleDecode(handler, result);
    }

    @Override
    public void onAnalyzeFailed(@Nullable Bitmap mBitmap) {
        // Decoding may finish off the main thread, so the toast is posted to the UI thread.
        activity.runOnUiThread(() -> {
            ToastUtils.showShort(activity, R.string.scan_fail);
        });
    }

    private static ParsedResult parseResult(Result mResult) {
        return ResultParser.parseResult(mResult);
    }

    /**
     * handle the scan decode result.
     *
     * @param handler result handler.
     * @param result  {@link Result}.
     */
    private void handleDecode(ResultHandler handler, Result result) {
        // No case above leaves the handler null, so this guard only matters for other callers.
        if (handler == null) {
            return;
        }
        try {
            // Routing uses the handler's own type, not the parsed type used to build it.
            switch (handler.getType()) {
                case 1:
                    handleMideaAddressBookResult(handler, result);
                    break;
                case 5:
                    handleUri(handler, result);
                    break;
                case 14:
                    handleMxpResult(handler, result);
                    break;
                case 15:
                    handleMideaResult(handler, result);
                    break;
                case 18:
                    handleMideaKitQrCode(handler, result);
                    break;
                case 19:
                    handleMideaJson(handler, result);
                    break;
                default:
                    handleDefault(handler, result);
                    break;
            }
        } catch (final Exception e) {
            activity.runOnUiThread(() -> {
                ToastUtils.showShort(activity, R.string.mc_err_format);
            });
            MLog.e(e);
        }
    }

    private boolean isPresent(String fullyQualifiedName) {
        try {
            Class.forName(fullyQualifiedName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fills a new contact from the vCard fields; only the first address and its first type are
     * passed on, and a null or empty array gives null for each.
     */
    private void handleDefaultVcard(@NonNull ResultHandler handler) {
        MideaAddressBookParsedResult addressResult = (MideaAddressBookParsedResult) handler.getResult();
        String[] addresses = addressResult.getAddresses();
        String address1 = (addresses != null && addresses.length >= 1) ? addresses[0] : null;
        String[] addressTypes = addressResult.getAddressTypes();
        String addressType1 = (addressTypes != null && addressTypes.length >= 1) ? addressTypes[0] : null;
        handler.addContact(addressResult.getNames(),
                addressResult.getNicknames(),
                addressResult.getPronunciation(),
                addressResult.getPhoneNumbers(),
                addressResult.getPhoneTypes(),
                addressResult.getEmails(),
                addressResult.getEmailTypes(),
                addressResult.getNote(),
                addressResult.getInstantMessenger(),
                address1,
                addressType1,
                addressResult.getOrg(),
                addressResult.getTitle(),
                addressResult.getURLs(),
                addressResult.getBirthday(),
                addressResult.getGeo());
    }

    /**
     * Closes the scanner when forced, or when the launching intent's finish_after_scan extra is
     * true or absent; an intent with finish_after_scan set to false keeps the scanner open after a
     * result.
     */
    void finishActivity(boolean force) {
        if (force || activity.getIntent().getBooleanExtra("finish_after_scan", true)) {
            activity.finish();
        }
    }

    public static final String EXTRA_FINISH_AFTER_SCAN = "finish_after_scan";

    @Override
    public boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data) {
        // The parent's handling runs first; this method then claims the two request codes it
        // knows.
        super.onActivityResult(fragment, requestCode, resultCode, data);
        switch (requestCode) {
            // The picked Uri is turned into a file path on an io thread, since resolving it may
            // query the content provider, and that path is decoded by the fragment.
            case REQUEST_IMAGE:
                if (data != null) {
                    Uri uri = data.getData();
                    Observable.fromCallable(() -> ImageUtil.getImageAbsolutePath(activity, uri))
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String absolutePath) throws Exception {
                                    fragment.decodeFile(activity, absolutePath);
                                }
                            }, MLog::e);
                }
                // True is returned even when data is null, so the result counts as handled and no
                // decode starts.
                return true;
            case REQUEST_CODE_ALBUM:
                // Only a successful album pick is decoded; a cancel returns true with nothing
                // done.
                if (resultCode == Activity.RESULT_OK) {
                    // The picker allows one selection, so only the first path is decoded; an empty
                    // list emits nothing and no decode starts.
                    Observable.fromIterable(Matisse.obtainPathResult(data))
                            .firstElement()
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String absolutePath) throws Exception {
                                    fragment.decodeFile(activity, absolutePath);
                                }
                            }, MLog::e
                            );
                }
                return true;
        }
        return false;
    }

    @Override
    public void onClick(@NonNull View v, @Nullable Fragment fragment) {
        if (v.getId() == R.id.btn_input) {
            // The container and text field built here are not attached to any window; the dialog
            // shown comes from showInputDialog's own inflated layout.
            FrameLayout container = new FrameLayout(v.getContext());
            int padding = SizeUtils.dp2px(v.getContext(), 15);
            container.setPadding(padding, padding, padding, padding);
            TextInputLayout textInputLayout = new TextInputLayout(v.getContext());
            container.addView(textInputLayout);
            TextInputEditText editText = new TextInputEditText(v.getContext());
            textInputLayout.addView(editText);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setHint(R.string.scan_manual_input_hint);
            if (activity != null) {
                showInputDialog();
            }
        } else if (v.getId() == R.id.btn_album) {
            FragmentActivity hostActivity = fragment.getActivity();
            // Read permission is requested before the picker opens, because the picked image is
            // later read from a file path.
            new RxPermissions(hostActivity)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                // The album start time is set only here, once permission is
                                // granted, so album durations cover the pick and the decode
                                // together.
                                mStartAlbumScanTimestamp = System.currentTimeMillis();
                                report("enter_scan_album", 0);
                                Matisse.from(fragment)
                                        .choose(MimeType.ofImageWithoutGif(), false)
                                        .countable(true)
                                        .maxSelectable(1)
                                        .thumbnailScale(0.85f)
                                        .showSingleMediaType(true)
                                        .actionText(v.getContext().getString(android.R.string.ok))
                                        .countable(false)
                                        .originalEnable(false)
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                        .forResult(REQUEST_CODE_ALBUM);
                            } else if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                new PermissionSettingDialog().showDialog(fragment.getFragmentManager(), Manifest.permission.READ_EXTERNAL_STORAGE);

                            }
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(@NonNull Fragment fragment, @NonNull View rootView) {
        // Views are looked up from the window's root, so these buttons can sit outside the
        // fragment's own layout.
        View parent = rootView.getRootView();
        View btnAlbum = parent.findViewById(R.id.btn_album);
        if (btnAlbum != null) {
            btnAlbum.setOnClickListener((v) -> {
                onClick(v, fragment);
            });
        }

        CheckBox btnMode = parent.findViewById(R.id.btn_mode);
        TextView modeLabel = parent.findViewById(R.id.mode_label);

        // The mode toggle exists in only some layouts; without it the label is not touched either.
        if (btnMode != null) {
            boolean showBarcodeButton = rootView.getContext().getResources().getBoolean(R.bool.show_barcode_button);
            ((View) btnMode.getParent()).setVisibility(showBarcodeButton ? View.VISIBLE : View.GONE);

            modeLabel.setText(R.string.scan_barcode_mode_title);
            // The listener is attached before setChecked so that, when the box starts unchecked,
            // setChecked(true) calls setScanMode(true) and sets the label at once.
            btnMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
                ((ScanFragment) fragment).setScanMode(isChecked);
                if (isChecked) {
                    modeLabel.setText(R.string.scan_normal_mode_title);
                } else {
                    modeLabel.setText(R.string.scan_barcode_mode_title);
                }
            });
            btnMode.setChecked(true);
        }

        // The flash box has no null check, so every layout that uses this callback must contain
        // R.id.btn_flash.
        CheckBox btnLight = parent.findViewById(R.id.btn_flash);
        btnLight.setOnCheckedChangeListener((v, isChecked)
                -> {
            ((ScanFragment) fragment).flashAction(isChecked);
        });

        View btnInput = parent.findViewById(R.id.btn_input);
        if (btnInput != null) {
            // The input button's container is always made visible.
            boolean showInputButton = true;
            ((View) btnInput.getParent()).setVisibility(showInputButton ? View.VISIBLE : View.GONE);
            btnInput.setOnClickListener((v) -> {
                onClick(btnInput, fragment);
            });
        }
        // Callers from the web side get the torch button on at all times through the fragment's
        // arguments, which must already exist.
        if (mFromType == FROM_TYPE_H5) {
            Bundle bundle = fragment.getArguments();
            bundle.putBoolean("alwaysShowTorch", true);
        }

        // The camera scan's start time and the enter event are recorded here, so onAnalyzeSuccess
        // measures from the moment the view is ready.
        mStartScanTimestamp = System.currentTimeMillis();
        report("enter_scan", 0);

        // The mode row is hidden last, whatever the toggle setup above did.
        parent.findViewById(R.id.ll_mode).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        report("exit_scan", 0);
    }

    /**
     * Events are sent only when hosted by CaptureActivity; under any other activity this method
     * does nothing.
     */
    private void report(String actionType, long duration) {
        if (activity instanceof CaptureActivity) {
            CustomActionMsg customActionMsg =
                    new CustomActionMsg.Builder()
                            .withActionType(actionType)
                            .withIdentifier("com.drarezo.scan")
                            .withWidget_name("scan")
                            .withDuration(duration)
                            .build();

            // The message is passed to the SDK as its string form, tagged with a fixed identifier
            // and widget name.
            MopSdk.getInstance().onCustomReport(customActionMsg.toString());
        }
    }

    /**
     * Handles JSON codes with target, action and param fields: scan login with one fixed target,
     * scan login through a URL, or opening a web page; any other action does nothing.
     */
    private void handleMideaJson(@NonNull ResultHandler handler, @NonNull Result result) {
        String texts = result.getText();
        try {
            PluginUtil plugin = PluginUtil.getInstance(activity);
            JSONObject json = new JSONObject(texts);
            String target = json.optString("target");
            String action = json.optString("action");
            JSONObject param = json.optJSONObject("param");

            // The fixed target opens the native login screen with the uuid and forces the scanner
            // closed, whatever finish_after_scan says.
            if (param != null && TextUtils.equals(action, "scan_login") && TextUtils.equals(target, "com.branoro.msd.taskScanLogin")) {
                String uuid = param.optString("uuid");
                Intent intent = new Intent();
                intent.putExtra("uuid", uuid);
                intent.setClassName(activity, "com.branoro.activity.ScanLoginActivity");
                activity.startActivity(intent);
                finishActivity(true);
                return;
            }

            // Any other scan_login target goes through the plugin, which turns param.url into the
            // login page URL.
            if (param != null && TextUtils.equals(action, "scan_login")) {
                String url = plugin.getScanLoginUrl(param.optString("url"));
                WebHelper.intent(activity).from(From.WEB).url(url).shareFlag(false).start();
                return;
            }

            // For web-side callers the whole JSON text is returned; otherwise the text is stored
            // in the plugin for the page to read, and the page is opened by its target identifier.
            if (TextUtils.equals(action, "open_h5") || TextUtils.equals(action, "scan_open_h5")) {
                if (mFromType == FROM_TYPE_H5) {
                    Intent intent = new Intent();
                    intent.putExtra(SCAN_RESULT, texts);
                    activity.setResult(Activity.RESULT_OK, intent);
                    finishActivity(false);
                } else {
                    plugin.setScanExtras(texts);
                    WebHelper.intent(activity)
                            .from(From.MAIN)
                            .identifier(target)
                            .skipInstallDialog(true)
                            .shareFlag(false)
                            .start();
                    finishActivity(false);
                }
                return;
            }

        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // The finally block calls finishActivity(false) on every exit, including the returns
            // above and a caught exception.
            finishActivity(false);
        }
    }

    /**
     * Acts only on text containing "ServiceNumber" and an open_detail action; all other text
     * leaves the scanner open without feedback.
     */
    private void handleMxpResult(@NonNull ResultHandler handler, @NonNull Result result) {
        String text = result.getText();
        if (text.contains("ServiceNumber")) {
            try {
                JSONObject object = new JSONObject(text);
                String action = object.optString("action");
                if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "open_detail")) {
                    // Param can be a nested object or a JSON string, since optString returns the
                    // object's text; a missing param gives "", which fails to parse and shows the
                    // format toast.
                    String param = object.optString("param");
                    JSONObject paramO = new JSONObject(param);
                    String serviceNumber = paramO.optString("service_id");
                    if (!TextUtils.isEmpty(serviceNumber)) {
                        Intent intent = new Intent();
                        // A non-numeric service_id throws NumberFormatException, which this catch
                        // does not take; it reaches handleDecode's catch instead.
                        intent.putExtra("sid", Integer.parseInt(serviceNumber));
                        intent.putExtra("from_scan", true);
                        intent.setClassName(activity, "com.branoro.serviceno" + ".ServiceDetailActivity");
                        activity.startActivity(intent);
                        finishActivity(false);
                    }
                }
            } catch (JSONException e) {
                activity.runOnUiThread(() -> {
                    ToastUtils.showShort(activity, R.string.mc_err_format);
                });
                MLog.e(e);
            }
        }
    }

    private void handleMideaAddressBookResult(@NonNull ResultHandler handler, @NonNull Result result) {
        // The handler's result is cast to the address-book type; a null result does nothing.
        MideaAddressBookParsedResult addressResult = ((MideaAddressBookParsedResult) handler.getResult());
        if (addressResult != null) {
            String xIdentity = addressResult.getXIdentify();
            // The identity field is split on '#' into bean, message type, id and app key; for
            // "b#chat#42#k" that gives chat with id 42 and key k, while "b#chat" leaves id and key
            // null.
            String[] xIdentitys = xIdentity.split("#");

            String bean = null, msg_type = null, id = null, appkey = null;

            if (xIdentitys.length > 0) {
                bean = xIdentitys[0];
            }

            if (xIdentitys.length > 1) {
                msg_type = xIdentitys[1];
            }

            if (xIdentitys.length > 2) {
                id = xIdentitys[2];
            }

            if (xIdentitys.length > 3) {
                appkey = xIdentitys[3];
            }

            // With no second segment, for example "b" or "b#" since split drops trailing empty
            // parts, the card is just added as a contact.
            if (msg_type == null) {
                handleDefaultVcard(handler);
                return;
            }
            switch (msg_type) {
                case "chat":
                    try {
                        // The action string is built from the app's package name, so it only
                        // resolves inside this app; if no activity matches, the start throws and
                        // the card is saved as a contact instead.
                        Intent intent = new Intent(activity.getPackageName() + ".vcard");
                        intent.putExtra("uid", id);
                        intent.putExtra("appkey", appkey);
                        activity.startActivity(intent);
                        finishActivity(false);
                    } catch (Exception e) {
                        handleDefaultVcard(handler);
                    }
                    break;
                case "groupchat":
                    try {
                        // Group join passes the id as "sid"; like chat, a failed start falls back
                        // to adding the contact.
                        Intent intent = new Intent(activity.getPackageName() + ".group.join");
                        intent.putExtra("sid", id);
                        activity.startActivity(intent);
                        finishActivity(false);
                    } catch (Exception e) {
                        handleDefaultVcard(handler);
                    }
                    break;
                default:
                    handleDefaultVcard(handler);
                    break;
            }
        }
    }

    /**
     * Acts only on results whose option is "ow"; other options and a null result do nothing and
     * leave the scanner open.
     */
    private void handleMideaResult(@NonNull ResultHandler handler, @NonNull Result result) {
        MideaParsedResult midea = (MideaParsedResult) handler.getResult();

        if (midea != null && midea.getOption().equals("ow")) {
            // Web-side callers get the raw text back with an empty type.
            if (mFromType == FROM_TYPE_H5) {
                Intent intent = new Intent();
                intent.putExtra(SCAN_RESULT, midea.getText());
                intent.putExtra(SCAN_RESULT_TYPE, "");
                activity.setResult(Activity.RESULT_OK, intent);
                finishActivity(false);
                return;
            }
            // The w_id entry picks the page to open; the whole value map is handed to the plugin
            // first so the page can read it, and an empty id leaves the scanner open.
            String id = (String) midea.getValue().get("w_id");
            if (!TextUtils.isEmpty(id)) {
                PluginUtil plugin = PluginUtil.getInstance(activity);
                if (plugin != null) {
                    plugin.createExtra(midea.getValue());
                }
                WebHelper.intent(activity)
                        .from(From.MAIN)
                        .identifier(id)
                        .title("")
                        .url("")
                        .defTitle("")
                        .shareFlag(false)
                        .start();
                finishActivity(false);
            }
        }
    }

    private void handleMideaKitQrCode(@NonNull ResultHandler handler, @NonNull Result result) {
        // Web-side callers get the handler's display text plus the barcode format name; all others
        // are handled as a URI.
        if (mFromType == FROM_TYPE_H5) {
            CharSequence displayContents = handler.getDisplayContents();
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT, displayContents);
            intent.putExtra(SCAN_RESULT_TYPE, result.getBarcodeFormat().toString());
            activity.setResult(Activity.RESULT_OK, intent);
            finishActivity(false);
        } else {
            handleUri(handler, result);
        }
    }

    private void handleUri(@NonNull ResultHandler handler, @NonNull Result result) {
        String texts = result.getText();
        if (!texts.contains("http://") && !texts.contains("https://") && !texts.contains("ftp://")) {
            texts = "http://" + texts;
        }
        // Web-side callers get the original text, not the prefixed one, with an empty type.
        if (mFromType == FROM_TYPE_H5) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT, result.getText());
            intent.putExtra(SCAN_RESULT_TYPE, "");
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            WebHelper.intent(activity)
                    .url(texts)
                    .from(From.WEB)
                    .start();
        }
        finishActivity(false);
    }

    /**
     * The fallback for every type not routed above, and protected so subclasses can replace it:
     * web-side callers get the display text and format name, others see it in ResultActivity.
     */
    protected void handleDefault(@NonNull ResultHandler handler, @NonNull Result result) {
        if (mFromType == FROM_TYPE_H5) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT, handler.getDisplayContents());
            intent.putExtra(SCAN_RESULT_TYPE, result.getBarcodeFormat().toString());
            activity.setResult(Activity.RESULT_OK, intent);
            finishActivity(false);
        } else {
            Intent intent = new Intent(activity, ResultActivity.class);
            intent.putExtra("result", handler.getDisplayContents());
            activity.startActivity(intent);
            finishActivity(false);
        }
    }

    /**
     * Builds the manual entry dialog from R.layout.input_dialog and shows it through
     * McDialogFragment so it is managed by the activity's fragment manager.
     */
    private void showInputDialog() {
        View inputLayout = LayoutInflater.from(activity).inflate(R.layout.input_dialog, null);
        TextView cancel = inputLayout.findViewById(R.id.dialog_cancel);
        TextView confirm = inputLayout.findViewById(R.id.dialog_confirm);
        final EditText etInput = inputLayout.findViewById(R.id.dialog_ed);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.InputDialog)
                .setView(inputLayout).create();
        McDialogFragment fragment = McDialogFragment.newInstance(dialog);

        cancel.setOnClickListener((v)->{
            fragment.dismiss();
        });
        // Hiding the keyboard on dismiss stops it staying up after either button closes the
        // dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideSoftInput(etInput);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The keyboard request waits 100 ms after the dialog shows, giving the field time
                // to be attached and focusable.
                etInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) activity
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(etInput, 1);
                    }
                }, 100);
            }
        });
        // The dialog is dismissed before the text is handed on, so the keyboard is hidden before
        // the activity finishes.
        confirm.setOnClickListener((v)->{
            fragment.dismiss();
            inputCodeConfirm(etInput.getText() != null ? etInput.getText().toString() : null);
        });
        fragment.show(activity.getSupportFragmentManager());
    }

    /**
     * Returns the typed text with an empty type and finishes directly, so unlike finishActivity it
     * ignores finish_after_scan; the text is not parsed or routed through handleDecode.
     */
    protected void inputCodeConfirm(String barcode) {
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, barcode);
        intent.putExtra(SCAN_RESULT_TYPE, "");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
