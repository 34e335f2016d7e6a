package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.VersionInfo;

/**
 * The update-check reply: the latest released version.
 */
public class CheckUpdate {

    private VersionInfo latestVersion;

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }
}
