package com.privotec.publishingsdk.services;

/**
 *
 * LocationMgr internal functions
 *
 */
@SuppressWarnings("unused")
public interface LocationMgrInternal extends LocationMgr {

    /**
     * query if a location is ready
     * will not wait for psdk.ready state
     * @param locationName the location name
     */
    long isLocationReadyIgnorePsdkReadyness(final String locationName);

    /**
     * called when PSDK is ready
     */
    void onPsdkReady();

    /**
     * Called when PSDK is not ready
     */
    void onPsdkNotReady();
}
