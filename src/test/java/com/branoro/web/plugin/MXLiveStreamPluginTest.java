/*
 * Signs in as u8 on a mock MUC server for each test, then drives MXLiveStreamPlugin through
 * PluginPage. The tests cover caching user info into IMManager and MMKV, IM login and logout, and
 * refusing args without an object. They also cover entering a room, which starts LiveAVActivity
 * for result and reports its close, and a denied microphone, which ends in an error and a settings
 * dialog.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.branoro.fragment.PermissionSettingDialog;
import com.branoro.liteavlib.im.IMManager;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.MMKVExtension;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MXLiveStreamPluginTest {
    private final MockWebServer muc = new MockWebServer();
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        muc.start();
        PluginPage.signIn(muc, "u8");
        page = new PluginPage();
    }

    @After
    public void tearDown() throws Exception {
        muc.shutdown();
    }

    @Test
    public void pageSetsUpTheLiveImSession() {
        // Callback numbers rise with each call on the page, 1, 2 and 3, and each call is answered
        // "OK" at once.
        assertEquals(answer("MXLiveStreamPlugin1", true, "\"OK\"", false), page.exec("MXLiveStreamPlugin", "cacheUserInfo",
                "[{\"userId\":\"u8\",\"userName\":\"\",\"userAvatar\":\"a.png\",\"dept\":\"Sales\"}]"));
        // No name: the user id stands for it.
        assertEquals("u8", IMManager.getInstance().getNickname());
        assertEquals("u8", MMKVExtension.Companion.defaultMMKV().getString("LoginUserName", null));
        assertEquals(answer("MXLiveStreamPlugin2", true, "\"OK\"", false), page.exec("MXLiveStreamPlugin", "loginIM", "[]"));
        assertEquals(answer("MXLiveStreamPlugin3", true, "\"OK\"", false), page.exec("MXLiveStreamPlugin", "logoutIM", "[]"));
    }

    @Test
    public void userInfoWithoutAnObjectIsRefused() {
        // Empty args give a failure answer of -1.
        assertEquals(answer("MXLiveStreamPlugin1", false, "-1", false), page.exec("MXLiveStreamPlugin", "cacheUserInfo", "[]"));
    }

    @Test
    public void enteringARoomOpensItAndTheCloseReachesThePage() throws Exception {
        // With RECORD_AUDIO granted, enterRoom goes straight to the room screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.exec("MXLiveStreamPlugin", "enterRoom", "[\"L1\"]");
        ShadowActivity.IntentForResult room = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("com.branoro.liteavlib.LiveAVActivity", room.intent.getComponent().getClassName());
        // liveId comes from the first arg, and channel is set to "ccs".
        assertEquals("L1|ccs", room.intent.getStringExtra("liveId") + "|" + room.intent.getStringExtra("channel"));
        // The MUC access token is copied into MMKV under MucToken.
        assertEquals(MucSdk.accessToken(), MMKVExtension.Companion.defaultMMKV().getString("MucToken", null));
        shadowOf(page.activity).receiveResult(room.intent, Activity.RESULT_OK, new Intent());
        PluginPage.idle();
        // RESULT_OK from the room reaches the enterRoom callback as {"close":true}.
        assertEquals(answer("MXLiveStreamPlugin1", true, "{\"close\":true}", false), page.last());
    }

    @Test
    public void aMicrophoneRefusedForGoodSendsTheUserToSettings() {
        // RECORD_AUDIO is not granted here, so RxPermissions adds its request fragment.
        page.exec("MXLiveStreamPlugin", "enterRoom", "[\"L1\"]");
        // The system answers the request: refused, and no rationale to show any more.
        RxPermissions.PermissionFragment request = (RxPermissions.PermissionFragment) page.activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // The denial is fed straight into the fragment in place of the system's answer.
        request.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        PluginPage.idle();
        assertEquals(answer("MXLiveStreamPlugin1", false, "-1", false), page.last());
        // The dialog is found under its class's simple name as the fragment tag.
        assertNotNull(page.activity.getSupportFragmentManager().findFragmentByTag(PermissionSettingDialog.class.getSimpleName()));
    }
}
