/*
 * Runs a real ModuleWebActivity with a bound WebService and calls the WebView's Cordova bridge
 * directly, as a page's cordova.exec would, reading each answer as the last JavaScript evaluated.
 * Scan tests take the started intent and build the scan screen themselves. They feed its camera
 * preview a frame rendered from a code, then pass the screen's result back to the container.
 * GoodsServer answers goods lookups behind SCAN_API. Other tests cover handleQrScanResult, scan
 * extras, finding and reading codes in images, and building QR pictures. Native graphics mode
 * gives bitmaps real pixels to encode and decode.
 */
package com.branoro.web.plugin;

import static com.branoro.brcode.ScanImages.camera;
import static com.branoro.brcode.ScanImages.frame;
import static com.branoro.brcode.ScanImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoro.activity.McCaptureActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.brcode.ScanImages;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.okbar.decoder.ZXingDecoder;
import com.branoro.ccs.R;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.branoro.scanserver.GoodsServer;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebService;
import com.drarezo.http.StandIn;
import com.google.zxing.common.BitMatrix;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The barcode plugin as a page calls it through the bridge of the web container. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MideaBarcodePluginTest {

    private Application app;
    private ModuleWebActivity activity;
    private WebView webView;
    private final GoodsServer goods = new GoodsServer();

    @Before
    public void setUp() {
        // SCAN_API is set before the container starts, and every request to it goes to the goods
        // store.
        BuildConfig.SCAN_API = StandIn.serve(r -> goods.handle(r.getPath(), StandIn.body(r)), "/scan/");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the service's binder so the container's bind succeeds without a real service
        // start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                Robolectric.setupService(WebService.class).onBind(null));
        activity = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup().get();
        // Runs posted work so the WebView and its bridge are in place before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        // find is given a class, so it returns the first WebView in the window's view tree.
        webView = find(activity.getWindow().getDecorView(), WebView.class);
    }

    /** The answer the page receives for its cordova.exec call. */
    private String exec(String action, String callbackId, String args) {
        SystemWebViewEngine.Bridge bridge =
                (SystemWebViewEngine.Bridge) shadowOf(webView).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME);
        bridge.exec("MideaBarcodePlugin", action, callbackId, args);
        // Idles the main looper so answers posted there are evaluated before the last script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static String answer(String id, String json) {
        // Builds a success answer with status 0 and no kept callback. For example,
        // answer("B6","1") gives cordova.callbackFromNative("B6",true,0,[1],false);.
        return "cordova.callbackFromNative(\"" + id + "\",true,0,[" + json + "],false);";
    }

    /** The started screen runs and shows a camera frame; its result goes back to the web container. */
    private <T extends Activity> T scan(Class<T> screen, Intent started, BitMatrix code) {
        // The test starts the screen itself, so it first checks that the intent would resolve to
        // this class.
        assertEquals(screen.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        T scanScreen = Robolectric.buildActivity(screen, new Intent(started)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Sends one frame rendered from the code to the screen's camera preview callback.
        shadowOf(camera(scanScreen.findViewById(R.id.capture_view))).invokePreviewCallback(frame(code, 200));
        return scanScreen;
    }

    private void returnResult(Intent started, Activity scanScreen) {
        ShadowActivity result = shadowOf(scanScreen);
        // Passes the scan screen's result code and intent back to the container as the result for
        // the same intent.
        shadowOf(activity).receiveResult(started, result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanAnswersThePageWithTheCodeTheCameraSaw() throws Exception {
        exec("scan", "Barcode1", "[]");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The plain scan marks its request with from=1.
        assertEquals(1, started.getIntExtra("from", 0));
        CaptureActivity scanScreen = scan(CaptureActivity.class, started, ScanImages.qr("hello scan"));
        // The screen finishes itself once it has decoded a code; its result is read only after
        // that.
        waitFor(scanScreen::isFinishing);
        returnResult(started, scanScreen);
        assertEquals(answer("Barcode1", "{\"text\":\"hello scan\",\"format\":\"QR_CODE\"}"),
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void scanForCreateOrderCollectsGoodsOnceEach() throws Exception {
        // Registers the EAN so the lookup finds the goods named Soy sauce.
        goods.putGoods("6901234567892", "I-1", "Soy sauce");
        exec("scanForCreateOrder", "Barcode2", "[]");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        McCaptureActivity scanScreen = scan(McCaptureActivity.class, started, ScanImages.ean13("6901234567892"));
        TextView count = scanScreen.findViewById(R.id.tv_scan_result);
        waitFor(() -> "1 scanned".equals(count.getText().toString()));
        // The success tip closes after a second and spotting starts again: the same code is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(camera(scanScreen.findViewById(R.id.capture_view)))
                .invokePreviewCallback(frame(ScanImages.ean13("6901234567892"), 200));
        // The repeated code gets the "Already scanned" tip, and the count stays at one.
        waitFor(() -> shownText(scanScreen, "Already scanned"));
        assertEquals("1 scanned", count.getText().toString());

        // Finish hands the collected goods back as the screen's result.
        scanScreen.findViewById(R.id.tv_scan_finish).performClick();
        returnResult(started, scanScreen);
        JSONObject reply = new JSONObject(shadowOf(webView).getLastEvaluatedJavascript()
                .replaceAll("^.*?,\\[(.*)\\],false\\);$", "$1"));
        // applyCode is false when the goods were found.
        assertEquals(false, reply.getBoolean("applyCode"));
        assertEquals("Soy sauce", reply.getJSONArray("scanResult").getJSONObject(0).getString("itemName"));
    }

    @Test
    public void aScanScreenWhoseViewIsMadeAgainStillReportsCodes() throws Exception {
        goods.putGoods("6901234567892", "I-1", "Soy sauce");
        exec("scanForCreateOrder", "Barcode4", "[]");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        McCaptureActivity scanScreen = Robolectric.buildActivity(McCaptureActivity.class, new Intent(started)).setup().get();
        FragmentManager fragments = scanScreen.getSupportFragmentManager();
        Fragment scanner = fragments.findFragmentById(R.id.fl_zxing_container);
        // Detaching and then attaching the fragment makes its view again; commitNow applies each
        // step at once.
        fragments.beginTransaction().detach(scanner).commitNow();
        fragments.beginTransaction().attach(scanner).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera(scanScreen.findViewById(R.id.capture_view)))
                .invokePreviewCallback(frame(ScanImages.ean13("6901234567892"), 200));
        TextView count = scanScreen.findViewById(R.id.tv_scan_result);
        waitFor(() -> "1 scanned".equals(count.getText().toString()));
    }

    @Test
    public void unknownGoodsOfferTheUniversalCode() throws Exception {
        // No goods are registered here, so the lookup for 4006381333931 finds nothing.
        exec("scanForCreateOrder", "Barcode3", "[]");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        McCaptureActivity scanScreen = scan(McCaptureActivity.class, started, ScanImages.ean13("4006381333931"));
        waitFor(() -> shownText(scanScreen, "Universal code"));
        // The universal-code choice is the tv_all_powerful view in the most recent dialog.
        View universal = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_all_powerful);
        universal.performClick();
        returnResult(started, scanScreen);
        // Choosing the universal code answers the page with applyCode true and no goods list.
        assertEquals(answer("Barcode3", "{\"applyCode\":true}"), shadowOf(webView).getLastEvaluatedJavascript());
    }

    private static boolean shownText(Activity screen, String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // True only when the latest dialog is showing and its tree holds a TextView with exactly
        // this text.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The first view in the tree that is of the type, or a TextView showing the text. */
    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Object what) {
        // The one parameter serves both searches. A Class matches by isInstance; anything else
        // matches a TextView whose text equals it. A view is tested before its children.
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return (T) view;
        }
        // The loop condition also checks for a ViewGroup, so leaf views skip the loop.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        // Null when no view in this subtree matches.
        return null;
    }

    @Test
    public void handleQrScanResultActsOnTheTextForThePage() {
        // A URL given as the text opens a new web screen with that URL, and the current container
        // finishes.
        exec("handleQrScanResult", "Barcode4", "[\"https://example.com/offer\"]");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/offer", opened.getStringExtra(WebHelper.URL_EXTRA));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getScanExtraHandsTheExtrasOverOnce() throws Exception {
        WebAidlManger.getInterface().getIPlugin().setScanExtras("{\"action\":\"open_h5\"}");
        // The stored extras reach the page as one JSON string.
        assertEquals("cordova.callbackFromNative(\"Barcode5\",true,0,[\"{\\\"action\\\":\\\"open_h5\\\"}\"],false);",
                exec("getScanExtra", "Barcode5", "[]"));
        // After getScanExtra the stored extras read null, so they are handed over only once.
        assertEquals(null, WebAidlManger.getInterface().getIPlugin().getScanExtras());
    }

    private static String base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value. NO_WRAP keeps the Base64 on one line, so it can sit
        // inside a JSON string arg.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void imagesAreSearchedAndReadForCodes() throws Exception {
        String code = base64(ScanImages.bitmap(ScanImages.qr("in a picture")));
        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A white 200 by 200 picture with no code in it.
        plain.eraseColor(0xffffffff);
        String noCode = base64(plain);
        // containsQRCodeInImage answers 1 or 0, and recognizeQRCodeImage answers the text or an
        // empty string.
        assertEquals(answer("B6", "1"), exec("containsQRCodeInImage", "B6", "[\"" + code + "\"]"));
        assertEquals(answer("B7", "0"), exec("containsQRCodeInImage", "B7", "[\"" + noCode + "\"]"));
        assertEquals(answer("B8", "\"in a picture\""), exec("recognizeQRCodeImage", "B8", "[\"" + code + "\"]"));
        assertEquals(answer("B9", "\"\""), exec("recognizeQRCodeImage", "B9", "[\"" + noCode + "\"]"));
    }

    @Test
    public void buildQRcodeImageMakesAPictureThatReadsBack() throws Exception {
        // A blank 20 by 20 logo, sent inline as Base64.
        String logo = base64(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertEquals("made here", readBack(exec("buildQRcodeImage", "B10", "[{\"content\":\"made here\",\"logo\":\"" + logo + "\"}]")));

        // A logo by URL is fetched off the main thread, where the permission answer arrives.
        MockWebServer logos = new MockWebServer();
        // Serves the logo's decoded PNG bytes as the body of /logo.png.
        logos.enqueue(new MockResponse().setBody(new Buffer().write(Base64.decode(logo, Base64.DEFAULT))));
        logos.start();
        exec("buildQRcodeImage", "B11", "[{\"content\":\"logo by url\",\"logo\":\"" + logos.url("/logo.png") + "\"}]");
        // The fetch runs off the main thread, so the test waits for an answer naming B11 before
        // reading it.
        waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript().contains("B11"));
        logos.shutdown();
        assertEquals("logo by url", readBack(shadowOf(webView).getLastEvaluatedJavascript()));
    }

    /** The text of the QR picture that the page's answer names. */
    private static String readBack(String js) throws Exception {
        JSONObject reply = new JSONObject(js.replaceAll("^.*?,\\[(.*)\\],false\\);$", "$1"));
        assertTrue(reply.getString("uri").startsWith("content://com.branoro.ccs.fileProvider/"));
        byte[] png = Base64.decode(reply.getString("base64"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Built pictures are 480 pixels wide, with or without a logo.
        assertEquals(480, image.getWidth());
        return ZXingDecoder.syncDecodeQRCode(image);
    }
}
