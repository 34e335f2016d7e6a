package com.minevio.pay.activity;

import android.app.Activity;

/** Base of the pay SDK's result screens. */
public class BasePayActivity extends Activity {
}
