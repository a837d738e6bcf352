/*
 * Callbacks on a list of pack names: loaded, failed with a LoadingStatus, or progress as a
 * percentage.
 */
package com.privotec.publishingsdk.services;

import java.util.List;

public interface DynamicAppExpansionDelegate {
    void contentDidLoad(List<String> packsNames);
    void contentFailedToLoad(List<String> packsNames, LoadingStatus status);
    void contentLoadProgressUpdate(List<String> packsNames, int progressPercentage);
}
