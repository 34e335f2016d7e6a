package com.branoro.map.sdk.plugin;

import java.util.HashMap;

/**
 * What the common plugins ask of the web container that hosts them (ModuleWebActivity).
 */
public interface MideaCommonListener {

    void exit();

    void showMenu();

    void showTitle();

    void hideTitle();

    /** True when the page has hidden the title bar itself. */
    void setFrom(boolean noTitle);

    void moveToHome();

    void goBack();

    void logout();

    void showFloat();

    void hideFloat();

    /** An analytics event of the page: its key/value pairs and duration. */
    void umengEvent(HashMap<String, String> map, int duration);

    /** The answer of a web login page. */
    void h5LoginCallBack(String result);
}
