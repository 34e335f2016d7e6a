package com.minevio.pay.activity;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pay SDK's web view. Objects given to addJavascriptInterface reach its pages through JS
 * prompts: on every page event (WebViewClientImpl, WebChromeClientImpl) a script defines each
 * object in the page, whose methods call prompt() with the call as JSON; handleJsPrompt runs the
 * object's public method of that name and arity and answers with its return value as text.
 */
public class WebViewEx extends WebView {
    private static final String PROMPT_PREFIX = "WebViewEx:";
    private final Map<String, Object> jsObjects = new LinkedHashMap<>();
    /** The objects' script, made once after the last object was added. */
    private String script;

    public WebViewEx(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClientImpl(this, (byte) 0));
        setWebChromeClient(new WebChromeClientImpl(this, (byte) 0));
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        jsObjects.put(name, object);
        script = null;
    }

    /** A page event of the view: the page gets the objects' script. */
    static void access$8500(WebViewEx webViewEx, WebView view) {
        webViewEx.injectJavascriptInterfaces(view);
    }

    private void injectJavascriptInterfaces(WebView view) {
        if (jsObjects.isEmpty()) {
            return;
        }
        if (script == null) {
            script = script();
        }
        view.loadUrl(script);
    }

    private String script() {
        StringBuilder js = new StringBuilder("javascript:(function(){");
        for (Map.Entry<String, Object> entry : jsObjects.entrySet()) {
            String name = entry.getKey();
            js.append("if(!window.").append(name).append("){window.").append(name).append("={");
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.getDeclaringClass() != Object.class) {
                    js.append(method.getName()).append(":function(){return prompt('").append(PROMPT_PREFIX)
                            .append("'+JSON.stringify({obj:'").append(name).append("',func:'").append(method.getName())
                            .append("',args:Array.prototype.slice.call(arguments)}));},");
                }
            }
            js.append("};}");
        }
        return js.append("})()").toString();
    }

    /** Runs a page's call of an object; false for a prompt that is not one. */
    boolean handleJsPrompt(String message, JsPromptResult result) {
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        try {
            JSONObject call = new JSONObject(message.substring(PROMPT_PREFIX.length()));
            Object target = jsObjects.get(call.getString("obj"));
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(call.getString("func")) && types.length == count) {
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        values[i] = argument(args.get(i), types[i]);
                    }
                    Object value = method.invoke(target, values);
                    result.confirm(value == null ? "" : String.valueOf(value));
                    return true;
                }
            }
        } catch (Exception e) {
            // an unknown object or method, or arguments it doesn't take: the call fails
        }
        result.cancel();
        return true;
    }

    private static Object argument(Object value, Class<?> type) {
        if (type == String.class) {
            return value == JSONObject.NULL ? null : String.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
