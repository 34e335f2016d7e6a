/*
 * Entry activity whose behaviour comes entirely from the Umeng WXCallbackActivity base class.
 */
package com.branoro.ccs.test.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
