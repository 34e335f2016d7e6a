/*
 * Drives the pay plugins from an order page opened with PageHarness over a bound WebService,
 * giving each call its own callback id. Where payment goes through another app or screen, exec
 * returns null and the answer arrives later through an entry activity or an activity result.
 * Otherwise exec returns the answer at once. PageHarness.answer builds the expected callback
 * script from the id, a success flag and a payload. The markPaid calls on the SDK classes turn an
 * order into a paid one.
 */
package com.branoro.ccs.plugin;

import static com.branoro.activity.PageHarness.answer;
import static com.branoro.activity.PageHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoro.activity.PageHarness;
import com.branoro.ccs.model.PaySDK;
import com.branoro.ccs.wxapi.WXPayEntryActivity;
import com.branoro.commonui.util.WebHelper;
import com.branoro.web.WebService;
import com.icbc.ndf.jft.PayNoActivity;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.constants.Constants;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayPluginsTest {
    private ServiceController<WebService> service;
    private PageHarness page;

    @Before
    public void setUp() {
        service = PageHarness.bindWebService();
        page = PageHarness.open(new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/order.html"));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void wxPayAnswersWithTheWxAppsResult() {
        String payInfo = "[{\"pay_info\":{\"appid\":\"wx2\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}]";
        // No wx app here: the request goes nowhere and the page waits.
        assertNull(page.exec("WXPayPlugin", "wxPay", "X1", payInfo));
        // The plugin keeps the order's appid in the PaySDK singleton.
        assertEquals("wx2", PaySDK.getInstance().getWeixinAppid());
        PayResp resp = new PayResp();
        // ERR_USER_CANCEL is -2, which the page receives as wechatPayretCode.
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // fromWx builds the intent from which the entry activity reads the response.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                PageHarness.fromWx(WXPayEntryActivity.class, resp)).setup().get();
        idle();
        // The entry activity finishes itself once the waiting page has its answer.
        assertTrue(entry.isFinishing());
        assertEquals(answer("X1", true, "{\"wechatPayretCode\":-2}"), page.lastAnswer());

        // The connect app's callback activity answers a payment too.
        page.exec("WXPayPlugin", "wxPay", "X2", payInfo);
        // ERR_OK is 0; this time the connect app's WXEntryActivity receives it and still answers
        // the page.
        resp.errCode = PayResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(com.branoro.connect.wxapi.WXEntryActivity.class,
                PageHarness.fromWx(com.branoro.connect.wxapi.WXEntryActivity.class, resp)).setup();
        idle();
        assertEquals(answer("X2", true, "{\"wechatPayretCode\":0}"), page.lastAnswer());
        // An unknown action fails with INVALID_ACTION, and its expected script has status 2 where
        // answer() writes 4.
        assertEquals(answer("X3", false, "\"INVALID_ACTION\"").replace(",4,", ",2,"), page.exec("WXPayPlugin", "pay", "X3", "[]"));
    }

    /** The union pay screen's answer, handed back to the page's activity as the system would. */
    private void unionPayScreenAnswers() {
        // The pay screen must be started for a result with UPPayAssistEx.REQUEST_CODE.
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(UPPayAssistEx.REQUEST_CODE, started.requestCode);
        UPPayActivity screen = Robolectric.buildActivity(UPPayActivity.class, started.intent).setup().get();
        // The screen finishes as soon as it is set up, so its result is ready to forward.
        assertTrue(screen.isFinishing());
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void unionPayAnswersWithThePayScreensResult() {
        // No screen result yet, so exec returns null and the answer follows unionPayScreenAnswers.
        assertNull(page.exec("UnionPayPlugin", "unionPay", "U1", "[{\"tn\":\"T1\"}]"));
        unionPayScreenAnswers();
        // An order number not marked paid gives code -2.
        assertEquals(answer("U1", true, "{\"wechatPayretCode\":-2}"), page.lastAnswer());

        // Marking T2 paid makes the pay screen answer code 0.
        UPPayAssistEx.markPaid("T2");
        page.exec("UnionPayPlugin", "unionPay", "U2", "[{\"tn\":\"T2\"}]");
        unionPayScreenAnswers();
        assertEquals(answer("U2", true, "{\"wechatPayretCode\":0}"), page.lastAnswer());
    }

    @Test
    public void bankAliPayAnswersWithTheSdksResult() {
        // Left without its closing brace so each call can append fields.
        String order = "{\"tranData\":\"D1\",\"merSignMsg\":\"m\",\"merCert\":\"c\"";
        // Without icbcPayIp the plugin answers "unpaid" at once and takes the pay address from the
        // icbc_ali_pay string resource.
        assertEquals(answer("I1", true, "\"unpaid\""), page.exec("ICBCALIPayPlugin", "icbcAliPay", "I1", "[" + order + "}]"));
        assertEquals(RuntimeEnvironment.getApplication().getString(com.branoro.ccs.R.string.icbc_ali_pay), Constants.PAY_LIST_IP);

        // With D1 marked paid the answer is "paid", and icbcPayIp replaces the pay address.
        AliPayAPI.getInstance().markPaid("D1");
        assertEquals(answer("I2", true, "\"paid\""),
                page.exec("ICBCALIPayPlugin", "icbcAliPay", "I2", "[" + order + ",\"icbcPayIp\":\"http://localhost:9\"}]"));
        assertEquals("http://localhost:9", Constants.PAY_LIST_IP);

        // Bad arguments: a toast, and the page gets the error.
        assertEquals(answer("I3", false, "\"参数错误\""), page.exec("ICBCALIPayPlugin", "icbcAliPay", "I3", "[{}]"));
        // The bad-argument failure comes with a toast of the same message.
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankCheckoutAnswersWithTheTransactionCode() {
        // The argument is a JSON string holding an object with type, param and method; type 0 with
        // an unpaid order fails with "unpaid".
        assertEquals(answer("J1", false, "\"unpaid\""),
                page.exec("ICBCJFTPayPlugin", "pay", "J1", "[\"{\\\"type\\\":0,\\\"param\\\":\\\"o1\\\",\\\"method\\\":\\\"m\\\"}\"]"));
        PayNoActivity.markPaid("o2");
        // Type 1 with an order marked paid succeeds with "paid".
        assertEquals(answer("J2", true, "\"paid\""),
                page.exec("ICBCJFTPayPlugin", "pay", "J2", "[\"{\\\"type\\\":1,\\\"param\\\":\\\"o2\\\",\\\"method\\\":\\\"m\\\"}\"]"));
        // Without param the call fails with its own message.
        assertEquals(answer("J3", false, "\"参数有误\""),
                page.exec("ICBCJFTPayPlugin", "pay", "J3", "[\"{\\\"type\\\":1,\\\"method\\\":\\\"m\\\"}\"]"));
        // refund is not an action of this plugin, so it gets INVALID_ACTION with status 2.
        assertEquals(answer("J4", false, "\"INVALID_ACTION\"").replace(",4,", ",2,"), page.exec("ICBCJFTPayPlugin", "refund", "J4", "[]"));
    }
}
