/*
 * Sorts URL strings into H5 light-app modules, ordinary web pages or unknown, reads the JSON
 * parameters of H5 module URLs, and assembles an Intent for opening a web view. getWebType builds
 * on isH5Module and isWebUrl, and getIdentifierByUrl reads the map that getExtraByUrl builds
 * through getQueryParam and truncateUrlPage. intent(context) creates a Builder whose setters
 * mostly write extras into one shared Intent and return the builder for chaining. One of the start
 * methods sends it, first handing any object given to extra() to CommonApplication and setting the
 * hasExtra flag.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebHelper {

    /**
     * Builder stores each value in the Intent under one of these keys, so editing a string changes
     * the key that gets written.
     */
    public static final String MINI = "mini";
    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    public static final String CONTENT_EXTRA = "content";
    public static final String IMAGE_URL_EXTRA = "imageUrl";
    public static final String SHARE_FLAG_EXTRA = "shareFlag";
    public static final String OWN_TOKEN = "ownToken";
    public static final String IS_NEED_LOGIN = "isNeedLogin";
    public static final String FROM_EXTRA = "from";
    public static final String H5_WALLET_INFO_EXTRA = "h5WalletInfo";
    public static final String AGENT_EXTRA = "userAgent";
    public static final String MIDEA_PAY = "mideaPay";
    public static final String IS_AUTO_LOGIN = "isAutoLogin";
    public static final String H5FILE_EXTRA = "h5File";
    public static final String DISABLE_TOOLBAR_ELEVATION = "disableToolbarElevation";
    public static final String IDENTIFIER_EXTRA = "identifier";
    public static final String UPDATE_CHECK = "updateCheck";
    public static final String EXTRA_H5_CALLBACK_FUNCTION = "H5CallBackFunction";//web与h5交互的function
    public static final String IS_FROM_CHAIN_WORK_EXTRA = "isFromChainWork";
    public static final String SID_EXTRA = "sid";
    public static final String DEF_TITLE_EXTRA = "defTitle";
    public static final String SHARE_RANGE_EXTRA = "shareRange";
    public static final String SHARE_PAGE_TITLE_EXTRA = "sharePageTitle";
    public static final String SKIP_INSTALL_DIALOG_EXTRA = "skipInstallDialog";
    public static final String HAS_EXTAR = "hasExtra";

    public static final String IDENTIFIER_TODO = "com.branoro.mip.todo";
    public static final String IDENTIFIER_MAIL = "com.branoro.mideaemail";
    public static final String IDENTIFIER_TASK = "com.branoro.msd.taskManagerNew";
    public static final String IDENTIFIER_SCHEDULE="com.branoro.mip.schedule";//日程

    public static Builder intent(Context context) {
        Intent intent = new Intent();
        return new Builder(context, intent);
    }

    public static WebType getWebType(String url) {
        if (isH5Module(url)) {
            return WebType.H5;
        } else if (isWebUrl(url)) {
            return WebType.WEB;
        } else {
            return WebType.UNKNOWN;
        }
    }

    public static boolean isH5Module(String url) {
        // The marker may appear anywhere, so both a query string and raw JSON text that contain it
        // count as H5.
        return url != null && url.contains("mc_widget_identifier");
    }

    public static boolean isWebUrl(String url) {
        // The "http" prefix also matches "https", and excluding the marker means WEB and H5 never
        // both apply.
        return (url != null && url.startsWith("http") && !url.contains("mc_widget_identifier"));
    }

    public static String getIdentifierByUrl(String url) {
        JSONObject json = getExtraByUrl(url);
        if (json != null) {
            // With a null fallback, a missing key gives null rather than an empty string.
            return json.optString("mc_widget_identifier", null);
        } else {
            return null;
        }
    }

    /**
     * Returns null for non-H5 input or when parsing throws, otherwise a JSONObject. An http URL
     * yields its query pairs, and any other string is parsed whole as JSON text.
     */
    public static JSONObject getExtraByUrl(String url) {
        if (!isH5Module(url)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            if (url.startsWith("http")) {
                jsonObject = new JSONObject(getQueryParam(url));
            } else {
                jsonObject = new JSONObject(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Returns an empty map when there is no query. Only the first two "=" pieces count, so "a=b=c"
     * maps a to b. A bare key maps to "", empty segments are skipped, and a repeated key keeps its
     * last value: "a=1&&b&a=2" gives {a:2, b:""}.
     */
    private static Map<String, String> getQueryParam(String url) {
        Map<String, String> map = new HashMap<String, String>();
        String p = truncateUrlPage(url);
        if(TextUtils.isEmpty(p)){
            return map;
        }
        // split takes a regex, so the character classes keep "&", "=" and "?" literal, where a
        // bare "?" would be a quantifier.
        String strs[] = p.split("[&]");
        for (String s : strs) {
            String q[] = s.split("[=]");

            if (q.length > 1) {
                map.put(q[0], q[1]);
            } else {
                if (!"".equals(q[0]))
                    map.put(q[0], "");
            }
        }
        return map;
    }

    /**
     * Returns the text between the first and second "?", or null. "h?a=1?x" gives "a=1", while "h"
     * or "h?" give null because split drops the trailing empty piece. A "#fragment" stays attached
     * to the last value.
     */
    private static String truncateUrlPage(String strURL) {
        String strAllParam = null;
        strURL = strURL.trim();
        String arrSplit[];
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {

            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * Every setter mutates the same Intent, so reusing a builder after launching carries the
     * earlier extras forward.
     */
    public static class Builder {

        private Context context;
        private Intent intent;
        private String identify;
        /**
         * Kept out of the Intent; start methods pass it to CommonApplication.createH5Extra when
         * launching.
         */
        private Object extra;

        public Builder(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public Builder from(From from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public Builder h5File(String h5File) {
            intent.putExtra(H5FILE_EXTRA, h5File);
            return this;
        }

        public Builder identifier(String identifier) {
            this.identify = identifier;
            intent.putExtra(IDENTIFIER_EXTRA, identifier);
            return this;
        }

        public Builder updateCheck(boolean isUpdateCheck) {
            intent.putExtra(UPDATE_CHECK, isUpdateCheck);
            return this;
        }

        /**
         * setFlags replaces all earlier flags instead of adding to them.
         */
        public Builder flags(int flags) {
            this.intent.setFlags(flags);
            return this;
        }

        public Builder url(String url) {
            intent.putExtra(URL_EXTRA, url);
            return this;
        }

        public Builder title(String title) {
            intent.putExtra(TITLE_EXTRA, title);
            return this;
        }

        public Builder content(String content) {
            intent.putExtra(CONTENT_EXTRA, content);
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            intent.putExtra(IMAGE_URL_EXTRA, imageUrl);
            return this;
        }

        public Builder ownToken(boolean ownToken) {
            intent.putExtra(OWN_TOKEN, ownToken);
            return this;
        }

        public Builder isNeedLogin(boolean isNeedLogin) {
            intent.putExtra(IS_NEED_LOGIN, isNeedLogin);
            return this;
        }

        public Builder isAutoLogin(boolean isAutoLogin) {
            intent.putExtra(IS_AUTO_LOGIN, isAutoLogin);
            return this;
        }

        public Builder defTitle(String defTitle) {
            intent.putExtra(DEF_TITLE_EXTRA, defTitle);
            return this;
        }

        public Builder shareRange(int shareRange) {
            intent.putExtra(SHARE_RANGE_EXTRA, shareRange);
            return this;
        }

        public Builder sid(Integer sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public Builder isFromChainWork(boolean isFromChainWork) {
            intent.putExtra(IS_FROM_CHAIN_WORK_EXTRA, isFromChainWork);
            return this;
        }

        public Builder shareFlag(boolean shareFlag) {
            intent.putExtra(SHARE_FLAG_EXTRA, shareFlag);
            return this;
        }

        public Builder sharePageTitle(String sharePageTitle) {
            intent.putExtra(SHARE_PAGE_TITLE_EXTRA, sharePageTitle);
            return this;
        }

        public Builder h5WalletInfo(H5WalletInfo info) {
            intent.putExtra(H5_WALLET_INFO_EXTRA, info);
            return this;
        }

        /**
         * Wraps the JSON in H5WalletInfo, so the key holds the same type whichever overload is
         * used.
         */
        public Builder h5WalletInfo(JSONObject info) {
            intent.putExtra(H5_WALLET_INFO_EXTRA, new H5WalletInfo(info));
            return this;
        }

        public Builder userAgent(UserAgentType userAgent) {
            intent.putExtra(AGENT_EXTRA, userAgent);
            return this;
        }

        public Builder mideaPay(boolean isEnableMideapay) {
            intent.putExtra(MIDEA_PAY, isEnableMideapay);
            return this;
        }

        /**
         * There is no way to store false; leaving this uncalled leaves the key absent.
         */
        public Builder disableToolbarElevation() {
            intent.putExtra(DISABLE_TOOLBAR_ELEVATION, true);
            return this;
        }

        public Builder mini(boolean mini) {
            intent.putExtra(MINI, mini);
            return this;
        }

        public Builder skipInstallDialog(boolean skipInstallDialog) {
            intent.putExtra(SKIP_INSTALL_DIALOG_EXTRA, skipInstallDialog);
            return this;
        }

        public Builder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        //开启WebActivity
        @WebHelperStartLimit
        public void start() {
            // Registers the extra object and marks hasExtra before the Bundle is taken, so the
            // flag travels with it.
            if (extra != null) {
                CommonApplication.getApp().createH5Extra(extra);
                intent.putExtra(HAS_EXTAR, true);
            }
            // The provider authority is the package name plus ".AppBrandContentProvider".
            Uri content_url = Uri.parse("content://" + context.getPackageName() + ".AppBrandContentProvider");
            if (intent.getExtras() != null)
                intent.getExtras().setClassLoader(this.getClass().getClassLoader());
            // Only the extras Bundle reaches the provider's "openWebview" method, so the flags and
            // action set on the Intent do not apply on this path.
            context.getContentResolver().call(content_url, "openWebview", null, intent.getExtras());
        }

        /**
         * The Activity parameter shadows the field: the field supplies the package name for the
         * action, and the parameter starts the activity.
         */
        public void startDirectly(Activity context) {
            if (extra != null) {
                CommonApplication.getApp().createH5Extra(extra);
                intent.putExtra(HAS_EXTAR, true);
            }
            // The implicit action "<package>.ModuleWebActivity" lets the system resolve the target
            // activity rather than naming a class.
            intent.setAction(this.context.getPackageName() + ".ModuleWebActivity");
            context.startActivity(intent);
        }

        /**
         * Calling this twice calls createH5Extra twice, since extra stays set.
         */
        public Intent startDirectlyIntent() {
            if (extra != null) {
                CommonApplication.getApp().createH5Extra(extra);
                intent.putExtra(HAS_EXTAR, true);
            }
            intent.setAction(this.context.getPackageName() + ".ModuleWebActivity");
            return intent;
        }

        public void startDirectlyForResult(Activity context, int requestCode) {
            // Going through startDirectlyIntent gives the same extra handling and action as
            // startDirectly.
            context.startActivityForResult(startDirectlyIntent(), requestCode);
        }

        /**
         * Returns the live Intent without setting the action or handling the extra object.
         */
        public Intent get() {
            return intent;
        }
    }
}
