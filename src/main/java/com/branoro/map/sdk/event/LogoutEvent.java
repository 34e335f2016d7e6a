package com.branoro.map.sdk.event;

/**
 * The user logged out: screens that need a login close.
 */
public class LogoutEvent {
}
