package com.drarezo.mop.api;

/**
 * Gives {@link MopSdk} the user and device that its reports name.
 */
public interface MopFetcher {

    String fetchEmpId();

    String fetchDeviceId();
}
