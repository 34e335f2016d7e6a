/*
 * Converts points between the three coordinate systems. Both WGS-84/GCJ-02 directions rest on
 * offset, which computes the shift at a point from polynomial-and-sine terms in coordinates
 * centred on 105°E, 35°N, then turns that shift into degrees through the ellipsoid's curvature.
 * Only constants are shared, so calls are independent.
 */
package com.drarezo.util;

/**
 * Conversions between the GCJ-02 (China), WGS-84 (GPS) and BD-09 coordinate systems.
 * Each returns {lat, lng}.
 */
public final class GPSUtils {

    private static final double PI = Math.PI;
    private static final double X_PI = PI * 3000.0 / 180.0;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private GPSUtils() {
    }

    /** GCJ-02 to WGS-84, by subtracting the offset computed at the point. */
    public static double[] gcj02_To_Gps84(double lat, double lng) {
        double[] offset = offset(lat, lng);
        // Inverts by mirroring: with the forward point f = offset(p), it returns p - (f - p). The
        // shift found at the GCJ-02 point stands in for the shift at the unknown WGS-84 point.
        return new double[]{lat * 2 - offset[0], lng * 2 - offset[1]};
    }

    /** WGS-84 to GCJ-02. */
    public static double[] gps84_To_Gcj02(double lat, double lng) {
        return offset(lat, lng);
    }

    /** GCJ-02 to BD-09. */
    public static double[] gcj02_To_Bd09(double lat, double lng) {
        // Treats (lng, lat) as a plane vector and nudges its length and angle by small sine and
        // cosine terms. It then converts back and adds a fixed shift to each axis.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** WGS-84 point moved to GCJ-02. */
    private static double[] offset(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius of curvature a(1-e²)/(1-e²sin²φ)^1.5 turns
        // transformLat's arc length into degrees. The next line does the same with the parallel
        // radius a·cosφ/√(1-e²sin²φ).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
