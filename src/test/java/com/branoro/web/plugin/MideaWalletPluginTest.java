/*
 * Tests the wallet plugin across pages: a shop page opens wallet and payment pages, and when those
 * report a result the shop's waiting call receives it, read through shop.lastAnswer. Each test
 * binds WebService in setUp and destroys it in tearDown. PageHarness opens pages from intents and
 * runs plugin calls under explicit callback IDs. Native wallet screens, retired functions, the WX
 * pay entry activity and result broadcasts for app payment are covered too.
 */
package com.branoro.web.plugin;

import static com.branoro.activity.PageHarness.answer;
import static com.branoro.activity.PageHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.branoro.activity.PageHarness;
import com.branoro.ccs.wxapi.WXPayEntryActivity;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.util.WebHelper;
import com.branoro.web.WebService;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MideaWalletPluginTest {
    private static final String WALLET = "MideaWalletPlugin";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WebService> service;
    private PageHarness shop;

    @Before
    public void setUp() {
        service = PageHarness.bindWebService();
        shop = PageHarness.open(new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/shop.html"));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * getNextStartedActivity takes the launch off the shadow's queue, so each call returns the
     * next one.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void walletPageAnswersItsOpenerAndCloses() {
        // The params string {"order":"7"} reaches the wallet page form-encoded as order=7.
        shop.exec(WALLET, "openH5Wallet", "W1",
                "[{\"url\":\"http://localhost/wallet\",\"method\":\"post\",\"params\":\"{\\\"order\\\":\\\"7\\\"}\"}]");
        Intent intent = started();
        H5WalletInfo info = intent.getParcelableExtra(WebHelper.H5_WALLET_INFO_EXTRA);
        assertEquals("http://localhost/wallet", info.getUrl());
        assertEquals("order=7", info.getParams());

        PageHarness wallet = PageHarness.open(intent);
        // h5WalletResult answers its own call OK, hands its argument object to the shop's W1 call,
        // and finishes the wallet activity.
        assertEquals(answer("W2", true, "\"OK\""), wallet.exec(WALLET, "h5WalletResult", "W2", "[{\"paid\":false}]"));
        assertEquals(answer("W1", true, "{\"paid\":false}"), shop.lastAnswer());
        assertTrue(wallet.activity.isFinishing());
    }

    @Test
    public void ecardPaymentAnswersWithTheWalletPagesResult() {
        // payEcard builds the URL from the ecard pay endpoint, the access token and the amount,
        // here 1250.
        shop.exec(WALLET, "payEcard", "E1", "[1250]");
        Intent intent = started();
        String url = ((H5WalletInfo) intent.getParcelableExtra(WebHelper.H5_WALLET_INFO_EXTRA)).getUrl();
        assertTrue(url, url.startsWith("https://api.example/wallet/ecard/pay?accessToken="));
        assertTrue(url, url.endsWith("&amount=1250"));
        PageHarness payPage = PageHarness.open(intent);
        // The payResult argument is a JSON string; a non-zero result fails the shop's call with
        // [result]retinfo, here [1]not paid, and the pay page finishes.
        payPage.exec(WALLET, "payResult", "E2", "[\"{\\\"result\\\":\\\"1\\\",\\\"retinfo\\\":\\\"not paid\\\"}\"]");
        assertEquals(answer("E1", false, "\"[1]not paid\""), shop.lastAnswer());
        assertTrue(payPage.activity.isFinishing());

        shop.exec(WALLET, "payEcardUrl", "E3", "[99, \"https://api.example/ecard\"]");
        intent = started();
        assertTrue(((H5WalletInfo) intent.getParcelableExtra(WebHelper.H5_WALLET_INFO_EXTRA)).getUrl()
                .startsWith("https://api.example/ecard?accessToken="));
        // A result of 0 answers the shop's call with OK, not with the result object.
        PageHarness.open(intent).exec(WALLET, "payResult", "E4", "[\"{\\\"result\\\":\\\"0\\\"}\"]");
        assertEquals(answer("E3", true, "\"OK\""), shop.lastAnswer());

        // Another host gets the amount but not the user's access token.
        shop.exec(WALLET, "payEcardUrl", "E5", "[5, \"http://localhost/ecard\"]");
        assertEquals("http://localhost/ecard?amount=5",
                ((H5WalletInfo) started().getParcelableExtra(WebHelper.H5_WALLET_INFO_EXTRA)).getUrl());
    }

    @Test
    public void nativeWalletScreensOpenAndRetiredFunctionsRefuse() {
        // openAppLuckyMoney answers OK and starts a named activity class, while openAppEcard
        // passes an identifier extra instead.
        assertEquals(answer("N1", true, "\"OK\""), shop.exec(WALLET, "openAppLuckyMoney", "N1", "[]"));
        assertEquals("com.branoro.luckymoney.activity.MainActivity", started().getComponent().getClassName());
        shop.exec(WALLET, "openAppEcard", "N2", "[]");
        assertEquals("com.branoro.wallet.ecard", started().getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        // The receipt answers success once; its false return is a second answer, which is dropped.
        assertEquals(answer("N3", true, "\"OK\""), shop.exec(WALLET, "openAppReceipt", "N3", "[]"));

        // Retired functions refuse in two ways: balance fails with status 4 and a message
        // containing H5插件接口, while transfer fails with INVALID_ACTION at status 2, so answer's ,4,
        // is swapped for ,2,.
        String refused = shop.exec(WALLET, "balance", "N4", "[]");
        assertTrue(refused, refused.startsWith("cordova.callbackFromNative(\"N4\",false,4,") && refused.contains("H5插件接口"));
        assertEquals(answer("N5", false, "\"INVALID_ACTION\"").replace(",4,", ",2,"), shop.exec(WALLET, "transfer", "N5", "[]"));
    }

    @Test
    public void wxPaymentAnswersWithTheWxAppsResult() {
        String payInfo = "[{\"pay_info\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}]";
        // wechatPay gives no immediate answer; the result comes later from the entry activity.
        assertNull(shop.exec(WALLET, "wechatPay", "P1", payInfo));
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // fromWx builds the intent carrying resp that the entry activity is started with; the
        // activity relays the code and finishes.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                PageHarness.fromWx(WXPayEntryActivity.class, resp)).setup().get();
        idle();
        assertTrue(entry.isFinishing());
        // ERR_USER_CANCEL reaches the page as wechatPayretCode -2, still sent as a success answer.
        assertEquals(answer("P1", true, "{\"wechatPayretCode\":-2}"), shop.lastAnswer());

        shop.exec(WALLET, "wechatPay", "P2", payInfo);
        // The same resp is reused with ERR_OK, which reaches P2 as 0.
        resp.errCode = PayResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class, PageHarness.fromWx(WXPayEntryActivity.class, resp)).setup();
        idle();
        assertEquals(answer("P2", true, "{\"wechatPayretCode\":0}"), shop.lastAnswer());
    }

    @Test
    public void aliAppPaymentGoesToItsHostAndAnswersWithItsResult() {
        shop.exec(WALLET, "alipayAuth", "A1", "[\"scope=auth\"]");
        Intent auth = started();
        assertEquals("com.branoro.ccs.alipay.auth", auth.getAction());
        assertEquals("scope=auth", auth.getStringExtra("query"));
        shop.exec(WALLET, "aliPay", "A2", "[{\"pay_info\":\"order=1\"}]");
        Intent pay = started();
        assertEquals("com.branoro.ccs.alipay.pay", pay.getAction());
        assertEquals("order=1", pay.getStringExtra("payInfo"));
        // The pay intent carries FLAG_ACTIVITY_NEW_TASK; the auth intent's flags are not checked.
        assertTrue((pay.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The hosts answer in turn by broadcast; the oldest waiting call gets each answer.
        HashMap<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        app.sendBroadcast(new Intent("com.branoro.ccs.alipayResult").putExtra("result", result));
        idle();
        // The first broadcast's result map goes to A1, the older call, as a JSON object.
        assertEquals(answer("A1", true, "{\"resultStatus\":\"6001\"}"), shop.lastAnswer());
        app.sendBroadcast(new Intent("com.branoro.ccs.alipayResult"));
        idle();
        // A broadcast with no result extra fails A2 with "result is null".
        assertEquals(answer("A2", false, "\"result is null\""), shop.lastAnswer());
    }
}
