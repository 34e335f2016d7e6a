package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.os.Bundle;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * See-through screen that asks for the permissions of one {@link RxPermissionsUtils} request made
 * without an activity, hands the answer back and closes.
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_ID = "rx_permission_id";
    static final String EXTRA_PERMISSIONS = "rx_permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        new RxPermissions(this).request(permissions == null ? new String[0] : permissions)
                .subscribe(granted -> {
                    RxPermissionsUtils.deliver(id, granted);
                    finish();
                });
    }
}
