package com.drarezo.im.api.events;

/**
 * EventBus event of the IM file transfer, named by the app's subscriber index.
 */
public class FileErrorEvent {
}
