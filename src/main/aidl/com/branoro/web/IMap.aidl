package com.branoro.web;

import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

/** Location and POI search of the pages. */
interface IMap {
    void startUpdatingLocation(long interval);
    void stopUpdatingLocation();
    void poiSearch(String query, int pageNum, int pageSize, double lat, double lng, String radius, IPoiCallback callback);
    void location(IMapOnceCallback callback);
}
