/*
 * Drives OfflineMapManager through its public calls on Robolectric. A MockWebServer serves the
 * city list built from a bundled asset, and download records and map files are written into the
 * manager's folders before it is built. The listener turns each callback into a line in events, in
 * arrival order, and the tests compare those lines. Work the manager does off the test thread is
 * awaited through waitFor, which keeps idling the main looper, or by a single idle where the
 * callbacks are only posted.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Looper;

import com.amap.api.mapcore.MapCoreConfig;
import com.amap.api.mapcore.util.MapCoreUtil;
import com.amap.api.maps.AMapException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The offline-map jobs through OfflineMapManager's public calls, with the map data server on MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapManagerTest {
    /**
     * Each line is "download status code name", "remove success name describe" or "update hasNew
     * name".
     */
    private final List<String> events = new ArrayList<>();
    private final OfflineMapManager.OfflineMapDownloadListener listener = new OfflineMapManager.OfflineMapDownloadListener() {
        @Override
        public void onDownload(int status, int completeCode, String name) {
            events.add("download " + status + " " + completeCode + " " + name);
        }

        @Override
        public void onRemove(boolean success, String name, String describe) {
            events.add("remove " + success + " " + name + " " + describe);
        }

        @Override
        public void onCheckUpdate(boolean hasNew, String name) {
            events.add("update " + hasNew + " " + name);
        }
    };
    private Context context;
    private MockWebServer server;
    /**
     * Read on the server's dispatch thread and changed by the update test, hence volatile.
     */
    private volatile String serverData;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the list path is answered. Any other path, including the /maps/ zip URLs
                // written into the list, gets a 404.
                return request.getPath().equals("/offlinemap") ? new MockResponse().setBody(serverData) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The manager fetches its list from this URL; tearDown clears it, so no later test reaches
        // a shut-down server.
        MapCoreConfig.offlineDataUrl = server.url("/offlinemap").toString();
        // the server's data: version 2, each city with its zip on the server
        serverData = IOUtils.toString(context.getAssets().open("offlinemap3.png"), "UTF-8")
                .replace("\"version\": \"1\"", "\"version\": \"2\"")
                .replaceAll("\"adcode\": \"(\\d+)\"", "\"adcode\": \"$1\", \"url\": \"" + server.url("/maps/") + "$1.zip\"");
    }

    @After
    public void tearDown() throws IOException {
        // Cleared before shutdown so no setting points at the stopped server.
        MapCoreConfig.offlineDataUrl = "";
        server.shutdown();
    }

    /** A download record as the manager leaves it in the offline folder. */
    private void record(String adcode, String title, int state, String files) throws IOException {
        // The record is named adcode + ".zip.tmp.dt" in the offline folder and holds version 1, a
        // state and a file list, which the manager reads back on construction.
        FileUtils.writeStringToFile(new File(MapCoreUtil.getOfflineMapDir(context), adcode + ".zip.tmp.dt"),
                "{\"title\": \"" + title + "\", \"adcode\": \"" + adcode + "\", \"version\": \"1\", \"state\": " + state
                        + ", \"files\": [" + files + "]}", "UTF-8");
    }

    /** A downloaded city map: its file under vmap/ and its record. */
    private File place(String adcode, String title) throws IOException {
        // The map file is placed under vmap/ and paired with a state 4 record that lists it, so
        // removal can be checked against a real file.
        File map = new File(MapCoreUtil.getMapBaseDir(context) + "vmap/" + adcode + ".dat");
        FileUtils.writeStringToFile(map, "map " + title, "UTF-8");
        record(adcode, title, 4, "\"" + adcode + ".dat\"");
        return map;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s. The main looper is idled before each check so posted
        // callbacks have run; the test fails once the time is up.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    private static List<String> names(List<OfflineMapCity> cities) {
        List<String> names = new ArrayList<>();
        for (OfflineMapCity city : cities) {
            names.add(city.getCity());
        }
        return names;
    }

    @Test
    public void managerLoadsProvincesRestoresQueuePausedAndMergesServerList() throws Exception {
        // A saved record with state 0 and no files.
        record("320100", "南京", 0, "");
        OfflineMapManager manager = new OfflineMapManager(context, listener);

        // the tree's manager: the provinces of offlinemap3.png
        assertEquals(3, manager.getOfflineMapProvinceList().size());
        // The saved state 0 comes back as 3, so the restored entry is paused and not restarted.
        assertEquals(3, manager.getItemByCityName("南京").getState());
        // The local list is version 1, so seeing 2 shows the server list was fetched and merged,
        // including its URLs.
        waitFor(() -> "2".equals(manager.getItemByCityName("苏州").getVersion()));
        assertEquals(server.url("/maps/320500.zip").toString(), manager.getItemByCityName("苏州").getUrl());
    }

    @Test
    public void downloadsAreQueuedAndTheLicenceCheckRefusesTheFetch() throws Exception {
        OfflineMapManager manager = new OfflineMapManager(context, listener);
        // Downloads start only after the server list has given 苏州 a URL.
        waitFor(() -> !manager.getItemByCityName("苏州").getUrl().isEmpty());

        manager.downloadByCityName("苏州");
        // A first download request puts the city at state 0.
        assertEquals(0, manager.getItemByCityName("苏州").getState());
        // 0512 is 苏州's city code (see the lookup test), so this asks again for a queued city.
        manager.downloadByCityCode("0512");
        manager.downloadByProvinceName("广东");
        shadowOf(Looper.getMainLooper()).idle();

        // One event in all: the call by code, named by the code as passed, with status 1002 and
        // code -1.
        assertEquals(asList("download 1002 -1 0512"), events);
        // 苏州 is queued once, then the province call adds 广州 and 深圳 in that order.
        assertEquals(asList("苏州", "广州", "深圳"), names(manager.getDownloadingCityList()));
        // While 苏州 holds state 0, a later city waits at state 2.
        assertEquals(2, manager.getItemByCityName("深圳").getState());
        // Drains requests, waiting up to 500 ms each, to check that only the list was fetched and
        // no zip was asked for.
        for (RecordedRequest request; (request = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null; ) {
            assertEquals("/offlinemap", request.getPath());
        }
    }

    @Test
    public void listsShowTheDownloadedAndDownloadingMaps() throws Exception {
        place("320500", "苏州");
        place("110000", "北京");
        OfflineMapManager manager = new OfflineMapManager(context, listener);

        // Five cities in the whole list.
        assertEquals(5, manager.getOfflineMapCityList().size());
        assertEquals("苏州", manager.getItemByCityCode("0512").getCity());
        // The lookup by province name ignores the spaces around it.
        assertEquals("320000", manager.getItemByProvinceName(" 江苏 ").getProvinceCode());
        // The order is 北京 then 苏州, not the order the maps were placed.
        assertEquals(asList("北京", "苏州"), names(manager.getDownloadOfflineMapCityList()));
        // 江苏, with 苏州 placed, is not listed; only 北京 counts as a downloaded province.
        assertEquals(1, manager.getDownloadOfflineMapProvinceList().size());
        assertEquals("北京", manager.getDownloadOfflineMapProvinceList().get(0).getProvinceName());
        assertTrue(manager.getDownloadingCityList().isEmpty());

        manager.downloadByCityName("广州");
        assertEquals(asList("广州"), names(manager.getDownloadingCityList()));
        // One queued city does not list its province as downloading.
        assertTrue(manager.getDownloadingProvinceList().isEmpty());
    }

    @Test
    public void updateCheckComparesWithTheMapDataServer() throws Exception {
        place("320500", "苏州");
        OfflineMapManager manager = new OfflineMapManager(context, listener);
        waitFor(() -> "2".equals(manager.getItemByCityName("苏州").getVersion()));

        // The server now reports version 3; the volatile field makes the next dispatch see it.
        serverData = serverData.replace("\"version\": \"2\"", "\"version\": \"3\"");
        manager.updateOfflineCityByName("苏州");
        waitFor(() -> events.size() == 1);
        // A newer server version reports hasNew true and copies version 3 onto the local item.
        assertEquals("update true 苏州", events.get(0));
        assertEquals("3", manager.getItemByCityName("苏州").getVersion());

        manager.updateOfflineCityByCode("0512");
        waitFor(() -> events.size() == 2);
        // Checking again by code finds the versions equal.
        assertEquals("update false 苏州", events.get(1));
        try {
            // A province absent from the list throws AMapException.
            manager.updateOfflineMapProvinceByName("西藏");
            fail();
        } catch (AMapException expected) {
        }
    }

    @Test
    public void removeDeletesAPlacedMap() throws Exception {
        File map = place("320500", "苏州");
        OfflineMapManager manager = new OfflineMapManager(context, listener);

        manager.remove("苏州");
        waitFor(() -> events.size() == 1);
        // Success carries an empty description, hence the trailing space.
        assertEquals("remove true 苏州 ", events.get(0));
        assertFalse(map.exists());
        assertTrue(manager.getDownloadOfflineMapCityList().isEmpty());
        // A new manager reading the same folder finds none, so the record went with the file.
        assertTrue(new OfflineMapManager(context, listener).getDownloadOfflineMapCityList().isEmpty());

        manager.remove("苏州");
        waitFor(() -> events.size() == 2);
        // Removing again fails and gives a description instead.
        assertEquals("remove false 苏州 本地无数据", events.get(1));
    }

    @Test
    public void pauseRestartStopAndDestroyControlTheQueue() throws Exception {
        OfflineMapManager manager = new OfflineMapManager(context, listener);
        manager.downloadByCityName("广州");
        manager.downloadByCityName("深圳");

        // Pausing reports only 广州, the first queued, with status 3 and code 0; 深圳 stays waiting at
        // 2.
        manager.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("download 3 0 广州"), events);
        assertEquals(2, manager.getItemByCityName("深圳").getState());

        manager.restart();
        manager.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Restart then stop adds one event, for 深圳.
        assertEquals(asList("download 3 0 广州", "download 3 0 深圳"), events);

        manager.downloadByCityName("广州");
        assertEquals(0, manager.getItemByCityName("广州").getState());
        manager.destroy();
        manager.restart();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy and restart the list has exactly one more event, for 广州.
        assertEquals(asList("download 3 0 广州", "download 3 0 深圳", "download 3 0 广州"), events);
    }
}
