package com.branoro.commonui.type;

/**
 * Where the web container is opened from, which decides its chrome: a module (MAIN), a web page with or
 * without the title bar, or a wallet page.
 */
public enum From {
    MAIN, WEB, WEB_NO_TITLE, WEB_WALLET
}
