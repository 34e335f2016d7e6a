/*
 * Inherits all WeChat callback handling from the Umeng WXCallbackActivity base class without
 * changes.
 */
package com.branoro.ccs.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
