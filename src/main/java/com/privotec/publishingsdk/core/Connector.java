/*
 * The contract for a downloader: start fetching a url into a folder, then poll its status and its
 * percentage.
 */
package com.privotec.publishingsdk.core;

public interface Connector {
    enum ConnectorStatus {
        NotInitialized, Ready, Failed
    }

    int getDownloadPercentage();
    ConnectorStatus getStatus();
    boolean startDownload(String url, String destinationFolder);
}
