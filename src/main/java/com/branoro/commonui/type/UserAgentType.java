package com.branoro.commonui.type;

/**
 * The user agent flavour the web container announces: a module of the app store or a service
 * number page.
 */
public enum UserAgentType {
    AppStore,
    ServiceNo
}
