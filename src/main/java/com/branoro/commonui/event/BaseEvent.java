package com.branoro.commonui.event;

/**
 * Base of the app's EventBus events; pay screens take any of them as a sticky event.
 */
public class BaseEvent {
}
