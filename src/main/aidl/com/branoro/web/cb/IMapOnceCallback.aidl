package com.branoro.web.cb;

/** The result of a one-shot location. */
interface IMapOnceCallback {
    void onResult(double lng, double lat, String address, String country, String province, String city,
            String cityCode, String district, String street);
    void onFail();
}
