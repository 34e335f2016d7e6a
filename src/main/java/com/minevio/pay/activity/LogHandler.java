/*
 * Handler that logs the message object under the "paydebug" tag when what is 0 or -1, and ignores
 * every other code.
 */
package com.minevio.pay.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class LogHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// log 信息
			// Concatenating with "" turns a null obj into the text "null" instead of throwing.
			Log.i("paydebug", msg.obj + "");

			break;
		case -1:// log 信息
			Log.i("paydebug", msg.obj + "");

			break;
		}
	}
}
