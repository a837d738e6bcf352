package com.privotec.publishingsdk.core;

import android.app.Activity;

import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;

import java.util.Map;

/**
 * Service Manager parameters (common to all services)
 */
public class ServiceManager$GlobalParams {
    // owning service manager
    final ServiceManager serviceManager;
    Activity activity;

    String store;
    String language;
    String orientation;
    long sessionTime;
    long restartTime;
    public long psdkReadyTimeout;
    String sdkVersion;
    String gameEngine;
    public PublishingSDKAppInfo appInfo;


    public ServiceManager$GlobalParams(ServiceManager _manager, Activity _activity, Map _config) {
        this.serviceManager = _manager;
        this.activity = _activity;
        ConfigurationFetcherHelper _params = new ConfigurationFetcherHelper(_config, null, null);
        this.store = _params.getString("store");
        this.language = _params.getString("language");
        this.orientation = _params.getString("orientation");
        this.sessionTime = _params.getLong("sessionTime", 300);
        this.restartTime = _params.getLong("restartTime", 3600);
        this.psdkReadyTimeout = _params.getLong("psdkReadyTimeout", 8);
        this.sdkVersion = _params.getString("sdkVersion");
        this.gameEngine = _params.getString("gameEngine");
        this.appInfo = new PublishingSDKAppInfo(_activity);
    }
}
