package com.branoro.utils;

import android.content.Context;

import com.branoro.common.sdk.util.URLParser;
import com.branoro.web.IPlugin;
import com.branoro.web.IWebInterface;
import com.branoro.web.WebAidlManger;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Hands scan results to the web container: the extras that the next web page reads
 * (getScanExtra / getExtra), and the scan-to-login page address with the user's sign-in.
 */
public final class PluginUtil {

    private static PluginUtil instance;

    private PluginUtil() {
    }

    public static synchronized PluginUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PluginUtil();
        }
        return instance;
    }

    /** The raw scanned text, for the web page's getScanExtra. */
    public void setScanExtras(String texts) {
        IPlugin plugin = plugin();
        try {
            if (plugin != null) {
                plugin.setScanExtras(texts);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /** The scanned code's values as JSON, for the opened module's getExtra. */
    public void createExtra(Map<String, Object> value) {
        IPlugin plugin = plugin();
        try {
            if (plugin != null) {
                plugin.setExtra(new JSONObject(value).toString());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /** The login page address with the signed-in user's uid and token added. */
    public String getScanLoginUrl(String url) {
        try {
            URLParser parser = new URLParser(url);
            parser.updateParams("uid", MucSdk.uid());
            parser.updateParams("token", MucSdk.accessToken());
            return parser.toStringWithOutEncode();
        } catch (Exception e) {
            MLog.e(e);
            return url;
        }
    }

    private static IPlugin plugin() {
        IWebInterface web = WebAidlManger.getInterface();
        try {
            return web == null ? null : web.getIPlugin();
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }
}
