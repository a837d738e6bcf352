/*
 * Enables or disables location handling, and checks, shows or looks up the configuration of
 * locations by name.
 */
package com.privotec.publishingsdk.services;

public interface LocationMgr {
	public void enable(boolean enabled);
	public long isLocationReady(String locationName);
	public long show(String locationName);
	public boolean isLocationConfigured(String locationName);
}
