/*
 * Bridges Android NFC tag reading to Cordova JavaScript. The start action turns on foreground
 * dispatch so that tag intents reach this activity, and onNewIntent turns each intent into JSON
 * sent back through the saved start callback. The start and stop callbacks are static, so every
 * instance of the plugin shares them, and the start callback is kept open so one call can receive
 * many tag events. isStart records that start has replied; onResume uses it to enable dispatch
 * again and stopNfc clears it. Start must come before tag events can reach JavaScript, because
 * events are dropped while no start callback is stored.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.branoro.bean.NfcBean;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcPlugin extends CordovaPlugin {

    /**
     * Action names the JavaScript side passes to execute; any other action goes to the base
     * CordovaPlugin.execute.
     */
    private static final String ACTION_START = "start";
    private static final String ACTION_STOP = "stop";
    private static final String ACTION_STATUS = "status";

    /**
     * 当 tag 在最前面同时没有应用处理这个NFC的时候，会感知到这个TAG_DEFAULT。
     */
    private static final String TAG_DEFAULT = "tag";
    /**
     * 支持NFC 且有APP处理这个NFC时，会感知到这个NFC。
     */
    private static final String NDEF = "ndef";
    private static final String NDEF_MIME = "ndef-mime";
    /**
     * Label passed to NfcBean.tagToJSON for tech-discovered tags whose tech list names
     * NdefFormatable.
     */
    private static final String NDEF_FORMATABLE = "ndef-formatable";

    /**
     * Holds the most recent start callback, so a later start call replaces an earlier one; the
     * start reply, the permission error and every tag event go through it.
     */
    private static CallbackContext startContext;
    /**
     * Set by each stop action and answered with success by stopNfc.
     */
    private static CallbackContext stopContext;

    /**
     * Becomes true once the 'nfc started!' result has been sent, so the result is sent only once,
     * and onResume uses it to start dispatch again.
     */
    private boolean isStart = false;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Status answers at once with NfcBean's status value and never touches the adapter.
        if (TextUtils.equals(action, ACTION_STATUS)) {
            //获取NFC状态
            callbackContext.success(NfcBean.getStatus().value());
            return true;
        } else if (TextUtils.equals(action, ACTION_START)) {
            //开启
            startContext = callbackContext;
            // Only NFC_OK goes on to request permission and enable dispatch; NO_NFC and
            // NFC_DISABLED answer the start callback with an error right away.
            switch (NfcBean.getStatus()) {
                case NFC_OK:
                    startNfc();
                    break;
                case NO_NFC:
                    callbackContext.error(NfcBean.Status.NO_NFC.value());
                    break;
                case NFC_DISABLED:
                    callbackContext.error(NfcBean.Status.NFC_DISABLED.value());
                    break;
                default:
                    callbackContext.error("start error");
            }
            ;
            return true;
        } else if (TextUtils.equals(action, ACTION_STOP)) {
            stopContext = callbackContext;
            // Mirrors start: stop acts only on NFC_OK and otherwise returns the same error values.
            switch (NfcBean.getStatus()) {
                case NFC_OK:
                    stopNfc();
                    break;
                case NO_NFC:
                    callbackContext.error(NfcBean.Status.NO_NFC.value());
                    break;
                case NFC_DISABLED:
                    callbackContext.error(NfcBean.Status.NFC_DISABLED.value());
                    break;
                default:
                    callbackContext.error("stop error");
            }
            ;
            return true;
        }
        // The base implementation returns false by default, and Cordova reports that as an invalid
        // action.
        return super.execute(action, args, callbackContext);
    }

    /**
     * Targets the current activity class with SINGLE_TOP and CLEAR_TOP, so tag intents go to the
     * running activity through onNewIntent instead of starting a new copy.
     */
    private PendingIntent createPendingIntent() {
        FragmentActivity activity = cordova.getActivity();
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(activity, 0, intent, 0);
    }

    /**
     * Requests the NFC permission first; only when it is granted does it enable foreground
     * dispatch and reply to startContext, and a refusal answers with an error.
     */
    private void startNfc() {
        RxPermissionsUtils.request(cordova.getActivity(), Manifest.permission.NFC).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // subscribeOn the main thread makes enableForegroundDispatch run there, as
                    // Android requires; the adapter is looked up again on each call.
                    Observable.just(NfcAdapter.getDefaultAdapter(cordova.getActivity()))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Consumer<NfcAdapter>() {
                                @Override
                                public void accept(NfcAdapter adapter) throws Exception {
                                    PendingIntent pendingIntent = createPendingIntent();
                                    // With both the filters and the tech lists null, Android sends
                                    // every tag to this activity as ACTION_TAG_DISCOVERED while it
                                    // is in the foreground.
                                    adapter.enableForegroundDispatch(cordova.getActivity(), pendingIntent, null, null);
                                }
                            })
                            .subscribe(new Consumer<NfcAdapter>() {
                                @Override
                                public void accept(NfcAdapter adapter) throws Exception {
                                    // startNfc runs again on each resume, and this check keeps
                                    // JavaScript from getting 'nfc started!' a second time.
                                    if (!isStart) {
                                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "nfc started!");
                                        // The callback is kept open so that later tag events can
                                        // reuse the same startContext.
                                        pluginResult.setKeepCallback(true);
                                        startContext.sendPluginResult(pluginResult);
                                        isStart = true;
                                    }
                                }
                            });
                } else {
                    startContext.error("没开启NFC权限");
                }
            }
        });
    }

    /**
     * Turns off foreground dispatch when an adapter exists, answers the stored stop callback if
     * there is one, and clears isStart so onResume no longer starts dispatch again.
     */
    private void stopNfc() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(cordova.getActivity());
        if (adapter != null) {
            adapter.disableForegroundDispatch(cordova.getActivity());
        }
        if (stopContext != null) {
            stopContext.success("nfc stop");
        }
        isStart = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //界面销毁时，释放掉nfc监听。
        if (startContext != null) {
            stopNfc();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        parseMessage(intent);
    }

    private void parseMessage(Intent intent) {
        String action = intent.getAction();
        // An intent without an action has nothing to parse.
        if (action == null) {
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        // An NDEF-discovered intent gives one event; a tech-discovered intent gives one event per
        // matching tech entry, so a tag listing both NdefFormatable and Ndef gives two events.
        if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            fireNdefEvent(NDEF_MIME, Ndef.get(tag), messages);
        } else if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            for (String tagTech : tag.getTechList()) {
                if (tagTech.equals(NdefFormatable.class.getName())) {
                    fireNdefFormatableEvent(tag);
                } else if (tagTech.equals(Ndef.class.getName())) {
                    fireNdefEvent(NDEF, Ndef.get(tag), messages);
                }
            }
        }
        // This check stands apart from the chain above, but an intent has only one action, so at
        // most one branch fires.
        if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            fireTagEvent(tag);
        }
    }

    /**
     * 解析NDEF
     *
     * @param type 字段类型
     * @param ndef Ndef类型
     */
    private void fireNdefEvent(String type, Ndef ndef, Parcelable[] messages) {
        JSONObject tag = buildNdefJSON(ndef, messages);
        String json = tag.toString();
        // Events are sent only while a start callback exists, and they keep it open, so JavaScript
        // receives every tag on the same success handler.
        if (startContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            pluginResult.setKeepCallback(true);
            startContext.sendPluginResult(pluginResult);
        }
    }

    private void fireNdefFormatableEvent(Tag tag) {
        String json = NfcBean.tagToJSON(NDEF_FORMATABLE, tag).toString();
        if (startContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            pluginResult.setKeepCallback(true);
            startContext.sendPluginResult(pluginResult);
        }
    }

    private void fireTagEvent(Tag tag) {
        String json = NfcBean.tagToJSON(TAG_DEFAULT, tag).toString();
        if (startContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            pluginResult.setKeepCallback(true);
            startContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Starts from NfcBean.ndefToJSON(ndef). When ndef is null but the intent carried NDEF
     * messages, it adds the first message and the type 'NDEF Push Protocol'. With 2 messages, only
     * messages[0] is used and the count is logged; with an empty array the JSON comes back
     * unchanged.
     */
    JSONObject buildNdefJSON(Ndef ndef, Parcelable[] messages) {

        JSONObject json = NfcBean.ndefToJSON(ndef);

        // ndef is null for peer-to-peer
        if (ndef == null && messages != null) {
            try {

                if (messages.length > 0) {
                    // The cast relies on EXTRA_NDEF_MESSAGES holding NdefMessage elements, which
                    // is what Android puts there.
                    NdefMessage message = (NdefMessage) messages[0];
                    json.put("ndefMessage", NfcBean.messageToJSON(message));
                    // guessing type, would prefer a more definitive way to determine type
                    json.put("type", "NDEF Push Protocol");
                }

                if (messages.length > 1) {
                    MLog.e("Expected one ndefMessage but found " + messages.length);
                }

            } catch (JSONException e) {
                // shouldn't happen unless Parcelable is broken
                MLog.e("Failed to convert ndefMessage into json");
            }
        }
        return json;
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        // Dispatch is turned on again only if start has replied and stop has not cleared the flag
        // since.
        if (isStart) {
            startNfc();
        }
    }
}
