package com.drarezo.base;

/**
 * The app's registered lifecycle provider (authority {@code <package>.McLifecycleProvider}): the
 * process-wide memory store of {@link com.drarezo.lifecycle.McLifecycleProvider}, handed to code
 * that needs its context.
 */
public class McLifecycleProvider extends com.drarezo.lifecycle.McLifecycleProvider {
}
