package com.branoro.map.sdk.rest.interceptor;

import com.drarezo.muc.api.interceptor.MucRestInterceptor;

/**
 * Sends the logged-in user's session to the app platform's servers (the same headers as the auth
 * server takes).
 */
public class MapRestInterceptor extends MucRestInterceptor {
}
