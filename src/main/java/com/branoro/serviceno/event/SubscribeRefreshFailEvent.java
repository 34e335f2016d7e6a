package com.branoro.serviceno.event;

/**
 * Reloading the subscribed service numbers failed.
 */
public class SubscribeRefreshFailEvent {
}
