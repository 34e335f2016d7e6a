package com.branoro.type;

/**
 * How the main screen was reached; entries from the splash or the guide pages ask for the unlock
 * page.
 */
public enum MainFromType {
    SPLASH,
    GUIDE
}
