package com.branoro.web.cb;

/** Whether the permissions asked for were all granted. */
interface IPermissionCallback {
    void onResult(boolean granted);
}
