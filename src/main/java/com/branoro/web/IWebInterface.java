package com.branoro.web;

/** Minimal service interfaces until helper web's AIDL IWebInterface lands. */
public interface IWebInterface {
    IPlugin getIPlugin();
}
