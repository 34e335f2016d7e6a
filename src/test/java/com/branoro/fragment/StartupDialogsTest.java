/*
 * Robolectric tests for the startup dialogs. They cover StartupDialogManager attaching itself at
 * most once and registering the screenshot observer only when enabled and storage is readable, and
 * PermissionSettingDialog showing a message for each permission and opening the app's settings
 * page. They also cover PrivacyDialogFragment writing its flag and calling back only after
 * confirmation. tearDown unregisters the screenshot observer, so a registration made in one test
 * never stays on the content resolver.
 */
package com.branoro.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.drarezo.biz.MxScreenshotObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {

    /**
     * JUnit creates a new instance for each test method, so this field gives every test its own
     * resumed activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @After
    public void tearDown() {
        MxScreenshotObserver.unRegisterObserver(activity);
    }

    /**
     * Counts content observers on the external images URI; this shows whether the screenshot
     * observer is currently registered.
     */
    private int mediaObservers() {
        return shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
    }

    @Test
    public void startupStepRegistersTheScreenshotObserverOnceStorageIsGrantedAndOnlyWhenEnabled() {
        // Storage is readable, but the observer is disabled, so attaching must register nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MxScreenshotObserver.setEnable(false);
        StartupDialogManager.attach(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mediaObservers());

        // The enabled case uses a second activity, so its fragment manager starts without a
        // manager fragment.
        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MxScreenshotObserver.setEnable(true);
        StartupDialogManager.attach(next);
        shadowOf(Looper.getMainLooper()).idle();
        // A second attach on the same activity must be ignored: the assertions below expect one
        // manager fragment and one observer, not two.
        StartupDialogManager.attach(next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, next.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof StartupDialogManager).count());
        assertEquals(1, mediaObservers());
    }

    @Test
    public void permissionSettingDialogExplainsThePermissionAndOpensTheAppsSettings() {
        // showDialog takes the permission name, and the message text is chosen from it; CAMERA
        // maps to the mc_request_camera_permission string.
        new PermissionSettingDialog().showDialog(activity.getSupportFragmentManager(), Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.mc_request_camera_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the button click finish before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets the app by its package, as a "package:" data URI.
        assertEquals("package:com.branoro.ccs", settings.getDataString());
    }

    @Test
    public void permissionSettingDialogKeepsItsMessageWhenTheScreenIsRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new PermissionSettingDialog().showDialog(screen.get().getSupportFragmentManager(), Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() tears the activity down and rebuilds it, so the restored dialog must rebuild
        // its message from saved state. The expected string is taken from the other activity,
        // which shares the same resources.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.mc_request_camera_permission),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void privacyDialogRecordsAgreementAndRefusalOnlyAfterItsConfirmation() {
        List<String> answers = new ArrayList<>();
        PrivacyDialogFragment.PrivacyDialogCallBack callBack = new PrivacyDialogFragment.PrivacyDialogCallBack() {
            @Override
            public void onAgress() {
                answers.add("agree");
            }

            @Override
            public void onDisAgress() {
                answers.add("disagree");
            }
        };
        // The flag lives in the "connect_app" preferences under "privacy_policy_agreed".
        SharedPreferences flags = activity.getSharedPreferences("connect_app", Context.MODE_PRIVATE);
        PrivacyDialogFragment.start(activity.getSupportFragmentManager(), callBack);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String tips = ((TextView) dialog.findViewById(R.id.tv_protocol)).getText().toString();
        // Both document titles must appear in the tips, each wrapped in the bracket characters;
        // the text is passed as the assertion message so a failure shows it.
        assertTrue(tips, tips.contains("\u300AService Agreement\u300B") && tips.contains("\u300APrivacy Policy\u300B"));
        dialog.findViewById(R.id.btnAgree).performClick();
        // Agreement is written synchronously by the click, because no looper idle comes between
        // the click and this read.
        assertTrue(flags.getBoolean("privacy_policy_agreed", false));

        PrivacyDialogFragment.start(activity.getSupportFragmentManager(), callBack);
        shadowOf(Looper.getMainLooper()).idle();
        // Disagreeing first opens a confirmation, so the callback list must still read "[agree]"
        // at this point.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDisagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[agree]", answers.toString());
        // Only the confirmation's positive button reports the refusal and clears the flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals("[agree, disagree]", answers.toString());
        // The default of true means this passes only if false was actually written, not merely if
        // the key is missing.
        assertFalse(flags.getBoolean("privacy_policy_agreed", true));
    }
}
