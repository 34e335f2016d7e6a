package com.branoro.web;

/** The app icon's badge. */
interface INotification {
    void setBadge(int count);
}
