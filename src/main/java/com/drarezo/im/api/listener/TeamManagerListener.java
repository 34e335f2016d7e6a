/*
 * Both callbacks are empty defaults, so an implementer overrides only the change it handles.
 */
package com.drarezo.im.api.listener;

/**
 * Team managers added or removed.
 */
public interface TeamManagerListener {

    default void add(String teamId, String from, String[] accounts) {
    }

    default void remove(String teamId, String from, String[] accounts) {
    }
}
