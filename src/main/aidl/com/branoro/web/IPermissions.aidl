package com.branoro.web;

import com.branoro.web.cb.IPermissionCallback;

/** Runtime permissions asked for by the pages. */
interface IPermissions {
    void request(in String[] permissions, IPermissionCallback callback);
}
