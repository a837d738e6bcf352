package com.privotec.publishingsdk.services;

/**
 *
 * An interface defining the function that sends data to sync.
 *
 */
public interface UnitySyncDelegate {

    /**
     * Send a data for the given sync key.
     * @param syncKey the sync key
     * @param data the data, encoded to string.
     */
    void sendSyncMessage(String syncKey, String data);
}
