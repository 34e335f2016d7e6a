package com.branoro.events;

/**
 * Asks the open screens to show their loading dialog.
 */
public class ShowLoadingDialogEvent {
}
