package com.branoro.web.cb;

/** The result of a POI search, as JSON. */
interface IPoiCallback {
    void onResult(String poisJson);
}
