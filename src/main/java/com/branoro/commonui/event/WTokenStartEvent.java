package com.branoro.commonui.event;

/**
 * Asks for a security token; answered by a {@link WTokenEvent}.
 */
public class WTokenStartEvent extends BaseEvent {
}
