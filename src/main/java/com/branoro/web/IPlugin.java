package com.branoro.web;

/** Minimal plugin state until helper web's AIDL IPlugin lands: the extra handed to the next page. */
public interface IPlugin {
    void setExtra(String extra);
}
