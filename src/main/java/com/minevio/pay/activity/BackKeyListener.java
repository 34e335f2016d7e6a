/*
 * Dialog key listener that consumes the Back key so a dialog cannot be closed with it.
 */
package com.minevio.pay.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns true for both the down and up Back events; every other key gets the dialog's
			// default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				return true;
			}
			return false;
		}
	}
