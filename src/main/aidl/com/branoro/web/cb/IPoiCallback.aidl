package com.branoro.web.cb;

/** The result of a POI search, as JSON, or why the search failed. */
interface IPoiCallback {
    void onResult(String poisJson);
    void onFail(String error);
}
