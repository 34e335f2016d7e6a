package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.ccs.R;
import com.branoro.commonui.CommonApplication;
import com.drarezo.http.error.McHttpException;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.util.StringUtils;

import java.io.IOException;

/**
 * Texts shown for errors: a server error code has its own text when the app has a string
 * "util_error_code_&lt;code&gt;"; network failures and IM states have fixed texts.
 */
public final class ErrorTipBean {

    private ErrorTipBean() {
    }

    /** The text of the server error code, else defMsg. */
    public static String getErrorMsg(String code, String defMsg) {
        String text = TextUtils.isEmpty(code) ? ""
                : StringUtils.getStringByName(CommonApplication.getAppContext(), "util_error_code_" + code);
        return TextUtils.isEmpty(text) ? defMsg : text;
    }

    /** Text of a failed request: by server code, network failure, or the error's own message. */
    public static String getErrorMsg(Throwable e) {
        Context context = CommonApplication.getAppContext();
        String unknown = context.getString(R.string.util_error_unknown);
        if (e instanceof McHttpException) {
            String message = e.getMessage();
            return getErrorMsg(String.valueOf(((McHttpException) e).getErrorCode()),
                    TextUtils.isEmpty(message) ? unknown : message);
        }
        if (e instanceof IOException) {
            return context.getString(R.string.util_error_network);
        }
        return e == null || TextUtils.isEmpty(e.getMessage()) ? unknown : e.getMessage();
    }

    /** Text of an IM connection state. */
    public static String getErrMsg(Context context, StatusCode statusCode) {
        if (StatusCode.KICKED.equals(statusCode)) {
            return context.getString(R.string.util_error_kicked);
        }
        if (StatusCode.DISCONNECT.equals(statusCode)) {
            return context.getString(R.string.util_error_network);
        }
        return getErrorMsg(String.valueOf(statusCode.getCode()), context.getString(R.string.util_error_login_failed));
    }
}
