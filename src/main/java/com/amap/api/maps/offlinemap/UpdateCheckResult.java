/*
 * Holds the outcome of an offline-map update check: whether an update exists, and the version
 * string.
 */
package com.amap.api.maps.offlinemap;

class UpdateCheckResult {

	boolean hasUpdate;
	String version;

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
