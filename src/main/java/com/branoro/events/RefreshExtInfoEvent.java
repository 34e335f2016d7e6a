package com.branoro.events;

/**
 * The user's extended profile information (such as the signature) changed.
 */
public class RefreshExtInfoEvent {
}
