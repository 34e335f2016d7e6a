/*
 * Drives QrcodeActivity, the page that shows a payment QR code and polls the order's status. Pay
 * API requests are answered by an OrderServer whose per-token status the test sets. open starts
 * the page the way the app does, by building the intent that QrcodeActivity.startActivity fired
 * from host. Network answers arrive from other threads, so checks go through await, which sleeps
 * and drains the main looper. pollFor instead moves the looper's clock so the page's timed polls
 * and time-out fall due. The tests cover waiting and time-out, a paid order, the back
 * confirmation, red packets and the WebViewEx script bridge.
 */
package com.minevio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.branoro.connect.BuildConfig;
import com.drarezo.http.StandIn;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minevio.pay.bean.OrderBena;
import com.minevio.pay.server.OrderServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {
    /**
     * The launching activity. Its shadow records the intents that QrcodeActivity.startActivity
     * sends.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds each token's status and the red-packet URLs marked paid. Its handle method answers the
     * page's requests.
     */
    private final OrderServer orders = new OrderServer();

    @Before
    public void setUp() {
        // Points the pay API base at a local server that passes each request URL to orders.handle,
        // so every test talks to this OrderServer.
        BuildConfig.PAY_API = StandIn.serve(r -> orders.handle(r.getRequestUrl()), "/pay/");
    }

    /**
     * The QR text embeds the token. The amount "1234" is in cents and the page shows it as ￥12.34.
     */
    private static OrderBena order(String tokenId) {
        OrderBena order = new OrderBena();
        order.setTokenId(tokenId);
        order.setMchId("m1");
        order.setMoeny("1234");
        order.setUuId("weixin://wxpay/bizpayurl?pr=" + tokenId);
        order.setService("pay.weixin.native");
        order.setTradeName("Coffee");
        return order;
    }

    /**
     * Takes the intent that startActivity sent from host and builds the started page from it.
     */
    private QrcodeActivity open(OrderBena order) {
        QrcodeActivity.startActivity(order, host);
        return Robolectric.buildActivity(QrcodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Requests run off the UI thread and answer on it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 10 ms, draining the main looper each round, then fails if done is
        // still false.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Advances the main looper's clock by time, running each delayed task that falls due, such as
     * the page's status polls.
     */
    private static void pollFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void unpaidOrderWaitsThenTimesOutAndPaidOrderShowsItsResult() throws Exception {
        QrcodeActivity page = open(order("t1"));
        assertEquals("￥12.34", ((TextView) page.findViewById(R.id.pay_tv_money)).getText().toString());
        // Reads the 430x430 bitmap back and decodes it as a pure barcode, so the check covers what
        // the page encoded, not just that an image exists.
        Bitmap code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.pay_img)).getDrawable()).getBitmap();
        int[] pixels = new int[430 * 430];
        code.getPixels(pixels, 0, 430, 0, 0, 430, 430);
        assertEquals("weixin://wxpay/bizpayurl?pr=t1", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(430, 430, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());

        TextView state = page.findViewById(R.id.pay_wx_state_info);
        // With status "8", a poll leaves the page waiting, showing the scan-prompt text.
        orders.setStatus("t1", "8");
        pollFor(Duration.ofSeconds(2));
        await(() -> page.getString(R.string.pay_zfb_scan_state_info).equals(state.getText().toString()));

        // Two more minutes without payment bring up the DialogInfoSdk time-out notice, while the
        // page itself stays open.
        pollFor(Duration.ofSeconds(120));
        await(() -> ShadowDialog.getLatestDialog() instanceof com.minevio.pay.utils.DialogInfoSdk);
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        assertFalse(page.isFinishing());
        // The notice ignores back; its button closes it, and the page with it.
        timeout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(timeout.isShowing());
        // findButton walks the dialog's view tree to its first button.
        findButton(timeout.getWindow().getDecorView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        QrcodeActivity paid = open(order("t2"));
        // Status "201" makes the next poll finish the page and start PayResultActivity, passing
        // the order with its status now "201".
        orders.setStatus("t2", "201");
        pollFor(Duration.ofSeconds(2));
        await(paid::isFinishing);
        Intent result = shadowOf(paid).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        OrderBena paidOrder = (OrderBena) result.getSerializableExtra("order");
        assertEquals("201", paidOrder.getStatus());
        assertEquals("Coffee", paidOrder.getTradeName());
        // The result page's first content child shows the trade name followed by the success text.
        ViewGroup shown = Robolectric.buildActivity(PayResultActivity.class, result).setup().get().findViewById(android.R.id.content);
        assertEquals("Coffee 支付成功", ((TextView) shown.getChildAt(0)).getText().toString());
    }

    /**
     * Depth-first search that returns the first Button in child order, or null when the tree has
     * none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void backAsksBeforeLeavingTheUnfinishedPayment() {
        // The back row and the back key both ask through an AlertDialog. The negative button only
        // closes the dialog; the positive one finishes the page.
        QrcodeActivity page = open(order("t3"));
        page.findViewById(R.id.pay_lay_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void redPacketIsSentOnlyForAPaidOrder() throws Exception {
        // Order t4 is unpaid, so the first request ends in the refusal toast. The second request
        // goes through PayPluginClickListener with a URL that the server has marked paid, and it
        // ends in the toast that the packet was sent.
        QrcodeActivity page = open(order("t4"));
        page.sendWxRedpack("http://localhost/redpack?o=t4");
        await(() -> "订单未支付，不能发放红包".equals(ShadowToast.getTextOfLatestToast()));
        orders.markRedpackPaid("http://localhost/redpack?o=t5");
        new PayPluginClickListener(new PayPlugin(page, "http://localhost/redpack?o=t5")).onClick(null);
        await(() -> "红包已发放".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Object exposed to pages. It echoes its arguments as "order:cents" so the test can see how
     * they arrived from the script.
     */
    public static class PayBridge {
        public String pay(String order, int cents) {
            return order + ":" + cents;
        }
    }

    @Test
    public void payWebViewHandsPageCallsToItsObjects() {
        WebViewEx view = new WebViewEx(host);
        view.addJavascriptInterface(new PayBridge(), "payBridge");
        // When a page finishes loading, the view loads a javascript: URL that defines
        // window.payBridge. Its pay function calls prompt with a message starting "WebViewEx:".
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://localhost/pay");
        String script = shadowOf(view).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("window.payBridge={pay:function(){return prompt('WebViewEx:'"));

        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = r.getResult() ? ((JsPromptResult) r).getStringResult() : "cancelled");
        // onJsPrompt reads the JSON after the prefix as object, method and arguments, then calls
        // payBridge.pay("o1", 250). It confirms the prompt with "o1:250", which the receiver
        // stores in answer.
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "http://localhost/pay",
                "WebViewEx:{\"obj\":\"payBridge\",\"func\":\"pay\",\"args\":[\"o1\",250]}", "", result));
        assertEquals("o1:250", answer[0]);
        // For a method the object lacks, onJsPrompt still returns true, but it cancels the prompt.
        JsPromptResult unknown = new JsPromptResult(r -> { });
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "http://localhost/pay",
                "WebViewEx:{\"obj\":\"payBridge\",\"func\":\"refund\",\"args\":[]}", "", unknown));
        assertTrue(shadowOf(unknown).wasCancelled());
    }
}
