package com.branoro.web.events;

/**
 * Posted when a page tells the web container that it is ready, so that the container's wait view closes.
 */
public class OpenWebviewEvent {
}
