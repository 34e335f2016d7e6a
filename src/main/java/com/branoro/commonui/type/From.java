package com.branoro.commonui.type;

/**
 * Where the web container is opened from, which decides its chrome: the app's main module, a plain
 * web page (with or without a title bar) or a wallet page.
 */
public enum From {
    MAIN,
    WEB,
    WEB_NO_TITLE,
    WEB_WALLET
}
