package com.branoro.commonui.type;

/**
 * Kind of page that the web container opens, handed to it as an extra.
 */
public enum UserAgentType {
    AppStore, ServiceNo
}
