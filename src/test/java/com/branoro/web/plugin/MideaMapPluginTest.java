/*
 * Exercises the map plugin's location, navigation, place search and continuous-update actions.
 * setUp points the static IMapImpl.POI_API at this test's PoiServer, grants location permissions
 * and enables the shadowed GPS provider. Each test then feeds fixes with simulateLocation and
 * reads the answers PluginPage captures. JUnit builds a new instance per test, so places stored in
 * one test never reach another.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.branoro.ccs.R;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.web.impl.IMapImpl;
import com.branoro.web.map.server.PoiServer;
import com.drarezo.http.StandIn;
import com.drarezo.util.GPSUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MideaMapPluginTest {
    private PluginPage page;
    private ShadowLocationManager gps;
    private final PoiServer places = new PoiServer();

    @Before
    public void setUp() {
        IMapImpl.POI_API = StandIn.serve(r -> places.handle(r.getRequestUrl()), "/place/");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        page = new PluginPage();
        // The shadow wraps the activity's LocationManager, so simulated fixes reach whatever
        // listener the plugin registers there.
        gps = shadowOf((LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void locationComesWithItsAddressInTheAskedCoordinates() throws Exception {
        // The stored place carries the map's GCJ-02 coordinates while the fix below is WGS-84, so
        // the point is converted first; gcj[1] then gcj[0] form its location string.
        double[] gcj = GPSUtils.gps84_To_Gcj02(22.5, 113.9);
        places.putPlace("{\"name\":\"HQ\",\"address\":\"1 Main Rd\",\"location\":\"" + gcj[1] + "," + gcj[0]
                + "\",\"country\":\"CN\",\"province\":\"GD\",\"city\":\"SZ\",\"citycode\":\"0755\",\"district\":\"NS\",\"street\":\"Main Rd\"}");
        // The request goes out before the fix so the plugin is already listening; its "1" argument
        // selects the WGS-84 answer checked below.
        page.exec("MideaMapPlugin", "location", "[\"1\"]");
        gps.simulateLocation(at(22.5, 113.9));
        JSONObject place = new JSONObject(PluginPage.message(page.await("citycode")));
        // WGS-84 asked: the map's GCJ-02 point converted back.
        assertEquals(22.5, place.getDouble("latitude"), 1e-4);
        assertEquals(113.9, place.getDouble("longitude"), 1e-4);
        assertEquals("1 Main Rd|SZ|0755|Main Rd", place.getString("address") + "|" + place.getString("city")
                + "|" + place.getString("citycode") + "|" + place.getString("street"));
    }

    @Test
    public void aPlaceWithoutAnAddressIsNoLocation() throws Exception {
        page.exec("MideaMapPlugin", "location", "[\"0\"]");
        // No place is stored in this test, so the address lookup for (-40, -40) finds nothing and
        // the call fails with the location-failed tip as a quoted JSON string.
        gps.simulateLocation(at(-40, -40));
        String failed = JSONObject.quote(page.activity.getString(R.string.tips_plugin_location_fail));
        assertEquals(answer("MideaMapPlugin1", false, failed, false), page.await("MideaMapPlugin1"));
    }

    @Test
    public void navigationOpensTheMapAppOrOffersToInstallIt() throws Exception {
        // Arguments are longitude, latitude, name, as the lat=22.5&lon=113.9 in the URI shows.
        page.exec("MideaMapPlugin", "navTo", "[113.9, 22.5, \"HQ\"]");
        Intent nav = page.started();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString().startsWith("androidamap://viewMap?sourceApplication=Connect&poiname=HQ&lat=22.5&lon=113.9"));
        // No map app: the user is offered to install one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.exec("MideaMapPlugin", "navToWithFrom", "[113.9, 22.5, 113.8, 22.4]");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void placesAroundAPointComeNearestFirst() throws Exception {
        // The far cafe is stored first, so the near one leading the answer shows results are
        // ordered by distance; the shop fails the keyword, giving count 2.
        places.putPlace("{\"name\":\"Cafe far\",\"address\":\"x\",\"location\":\"10.0,50.01\"}");
        places.putPlace("{\"name\":\"Cafe near\",\"address\":\"y\",\"location\":\"10.0,50.001\"}");
        places.putPlace("{\"name\":\"Shop\",\"address\":\"z\",\"location\":\"10.0,50.0\"}");
        page.exec("MideaMapPlugin", "getPois", "[\"Cafe\", 1, 1, 50.0, 10.0, \"5000\"]");
        // The message is a JSON string holding the result object, so it is wrapped in brackets and
        // read back as element 0 before parsing.
        JSONObject pois = new JSONObject(new JSONArray("[" + PluginPage.message(page.await("count")) + "]").getString(0));
        assertEquals(2, pois.getInt("count"));
        assertEquals("Cafe near", pois.getJSONArray("pois").getJSONObject(0).getString("name"));

        // A search that can't reach the place server answers with an error.
        MockWebServer down = new MockWebServer();
        // Starting then shutting down the server leaves a URL whose port has no listener, so the
        // search fails to connect.
        down.start();
        IMapImpl.POI_API = down.url("/place/").toString();
        down.shutdown();
        page.exec("MideaMapPlugin", "getPois", "[\"Cafe\", 1, 1, 50.0, 10.0, \"5000\"]");
        assertTrue(page.await("MideaMapPlugin2").startsWith("cordova.callbackFromNative(\"MideaMapPlugin2\",false,"));
    }

    public static class Updates {
        int count;

        @Subscribe
        public void onEvent(UpdatingMapLocationEvent event) {
            count++;
        }
    }

    @Test
    public void continuousLocationPostsUpdatesUntilStopped() throws Exception {
        Updates updates = new Updates();
        EventBus.getDefault().register(updates);
        try {
            // The start call answers OK at once; updates then come as events, not answers.
            assertEquals(answer("MideaMapPlugin1", true, "\"OK\"", false), page.exec("MideaMapPlugin", "startUpdatingLocation", "[1000]"));
            gps.simulateLocation(at(1, 1));
            // idle lets pending work run so the event has been delivered before the count is read.
            PluginPage.idle();
            assertEquals(1, updates.count);
            page.exec("MideaMapPlugin", "stopUpdatingLocation", "[]");
            // A fix after stopUpdatingLocation leaves the count at 1, showing the listener is
            // gone.
            gps.simulateLocation(at(2, 2));
            PluginPage.idle();
            assertEquals(1, updates.count);
        } finally {
            // EventBus.getDefault is process-wide, so unregistering in finally keeps this
            // subscriber out of later tests even when an assertion fails.
            EventBus.getDefault().unregister(updates);
        }
    }
}
