/* Stand-in for the map search service (not reachable here): answers from the places it holds (JSON objects with
 * name, address, location "lng,lat" in GCJ-02, and country, province, city, citycode, district, street):
 * GET .../around (keywords, location, radius in metres, page from 1, offset = page size): the places whose name or
 * address holds the keywords, within the radius, nearest first, as {"count", "pois": [place + distance]};
 * GET .../regeo (location): the nearest place within 1 km as {"regeocode": place}, else {}.
 * A host (a test's local web server, which IMapImpl.POI_API points at) hands it each request's URL. */
package com.branoro.web.map.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

public final class PoiServer {

    private final List<JsonObject> places = new CopyOnWriteArrayList<>();

    public void putPlace(String placeJson) {
        places.add(new JsonParser().parse(placeJson).getAsJsonObject());
    }

    /** The reply to a GET of .../regeo or .../around; null for another path. */
    public String handle(HttpUrl url) {
        double[] at = point(url.queryParameter("location"));
        if (url.encodedPath().endsWith("/regeo")) {
            JsonObject body = new JsonObject();
            double nearest = 1000;
            for (JsonObject place : places) {
                double distance = distance(at, point(place.get("location").getAsString()));
                if (distance <= nearest) {
                    nearest = distance;
                    body.add("regeocode", place);
                }
            }
            return body.toString();
        } else if (!url.encodedPath().endsWith("/around")) {
            return null;
        }
        String keywords = url.queryParameter("keywords") == null ? "" : url.queryParameter("keywords");
        double radius = parse(url.queryParameter("radius"), 3000);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            double distance = distance(at, point(place.get("location").getAsString()));
            if (distance <= radius && (place.get("name").getAsString().contains(keywords)
                    || place.get("address").getAsString().contains(keywords))) {
                JsonObject poi = place.deepCopy();
                poi.addProperty("distance", Math.round(distance));
                found.add(poi);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
        int size = (int) Math.max(1, parse(url.queryParameter("offset"), 20));
        int page = (int) Math.max(1, parse(url.queryParameter("page"), 1));
        JsonArray pois = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            pois.add(found.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", found.size());
        body.add("pois", pois);
        return body.toString();
    }

    private static double parse(String value, double otherwise) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** {lng, lat} of "lng,lat". */
    private static double[] point(String location) {
        String[] parts = String.valueOf(location).split(",");
        return new double[]{parse(parts[0], 0), parse(parts.length > 1 ? parts[1] : null, 0)};
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
