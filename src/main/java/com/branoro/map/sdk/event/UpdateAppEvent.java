package com.branoro.map.sdk.event;

/**
 * A new version of the app is to be offered.
 */
public class UpdateAppEvent {
}
