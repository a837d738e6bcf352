/*
 * Builds one shared set of SDK services from a JSON configuration, read from the asset psdk.json
 * by start or passed as text to unityStart. setup checks the "global" section and creates the
 * single instance, then parses each service section into a small params object, and wire loads the
 * matching implementation classes by reflection. Callers must register delegates through the
 * static setters before starting: several sections are skipped when their delegate or the banners
 * layout is null, and wire hands the delegates to DelegateSyncMgr. The configurationFetcher
 * section is parsed first because several other parsers throw when its params are missing.
 * LocationMgr is built before the app shelf, interstitial and chartboost services that attach to
 * it. Afterwards the getters expose whatever was built; analytics falls back to a no-op
 * implementation.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PSDKTimeManager;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.ConfigurationDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.DynamicAppExpansion;
import com.privotec.publishingsdk.services.DynamicAppExpansionDelegate;
import com.privotec.publishingsdk.services.ExternalConfigurationService;
import com.privotec.publishingsdk.services.GameLevelData;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;
import com.privotec.publishingsdk.services.Splash;
import com.privotec.publishingsdk.services.SplashDelegate;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance lives in mServiceManager. The constructor is protected, so instances come only
 * from setup(activity, params), and callers reach them through instance() or the value start and
 * unityStart return.
 */
public class ServiceManager {
    public static final String PSDK_VERSION_KEY = "psdk_version";
    /**
     * setup writes this to the log as the SDK version each time a configuration's global section
     * is accepted.
     */
    public static final String PSDK_VERSION_VALUE = "2.0.0";
    /**
     * wire sets this before building any service, so a second wire call on the same instance
     * returns true at once and builds nothing again.
     */
    private boolean mWired = false;
    private static final String TAG = ServiceManager.class.getSimpleName();

    /**
     * The one shared instance. setup(activity, params) fills it only when it is null, so a second
     * start reuses the first instance together with the params objects it already parsed.
     */
    protected static ServiceManager mServiceManager;

    /**
     * This field and the delegate fields below are static so they can be set before any instance
     * exists. The setup parsers read them and wire copies them into DelegateSyncMgr, so they must
     * be registered before start or unityStart to have any effect.
     */
    private static ViewGroup mBannersLayout;
    private static BannersDelegate mBannersDelegate;
    private static AppshelfDelegate mAppshelfDelegate;
    private static RewardedAdsDelegate mRewardedAdsDelegate;
    private static SocialGameDelegate mSocialGameDelegate;
    private static SplashDelegate mSplashDelegate;
    private static LocationMgrDelegate mLocationMgrDelegate;
    private static DynamicAppExpansionDelegate mDynamicAppExpansionDelegate;
    private static ConfigurationDelegate mConfigurationDelegate;

    private YouTubeWebView mYouTubeService;
    protected ConfigurationFetcher mConfigurationFetcher;
    /**
     * Starts as the no-op AnalyticsFake, so getAnalytics returns a usable object even when no
     * analytics section is configured or its creation fails. Only a successful createAnalytics
     * replaces it.
     */
    private Analytics mAnalytics = new AnalyticsFake(this);
    private AppLifeCycleMgr mAppLifeCycleMgr;
    private LocationMgr mLocationMgr;
    private ExternalConfigurationService mExtConfiguration;
    private AppShelfService mAppShelfService;
    private AppsFlyer mAppsFlyer;

    private Splash mSplash;
    private Banners mBanners;
    private RewardedAdsService mRewardedAdsService;
    private RuntimeConfig mRuntimeConfig;
    private GameLevelData mGameLevelData;
    private SocialGameService mSocialGameService;
    private DynamicAppExpansion mDynamicAppExpansion;
    private GlobalData mGlobalData;
    /**
     * The raw "global" section. setup stores it after the instance exists and wire hands it to
     * GlobalData.
     */
    private JSONObject mGlobalJSON;
    private PSDKTimeManager mPsdkTimeManager;

    /**
     * Built by the constructor from the map createServiceManager assembles. Most service
     * constructors read store, language, orientation, appInfo or the timeouts from here.
     */
    protected GlobalParams mGlobalParams;
    /**
     * Each params field stays null while its section is absent, disabled or missing a needed
     * delegate. wire creates a service only for non-null params. Each parser fills its field only
     * when it is null, so parsing again later leaves an existing field unchanged.
     */
    private SplashParams mSplashParams;
    private GameLevelDataParams mGameLevelDataParams;
    private RuntimeConfigParams mRuntimeConfigParams;
    private BannersParams mBannersParams;
    private RewardedAdsParams mRewardedAdsParams;
    private SocialGameParams mSocialGameParams;
    private ConfigurationFetcherParams mConfigurationFetcherParams;
    private LocationMgrParams mLocationMgrParams;
    private AnalyticsParams mAnalyticsParams;
    private AppShelfParams mAppShelfParams;
    private InterstitialParams mInterstitialParams;
    private ChartboostParams mChartboostParams;
    private ReferralsParams mReferralsParams;
    private DynamicAppExpansionParams mDynamicAppExpansionParams;
    private AppsFlyerParams mAppsFlyerParams;

    /**
     * Built by wire from the startup delegate and the static delegates. It is passed in place of
     * the individual delegates to the banners, location manager, rewarded ads, social game and
     * dynamic app expansion implementations.
     */
    private DelegateSyncMgr mDelegateSyncMgr;
    /**
     * Created by wire at level 0. Before wiring it is null, and setLogLevel then has nothing to
     * change.
     */
    protected PublishingSDKAppLogger mLogger;

    /**
     * These are the top-level keys of the configuration JSON. Each parser looks for its section
     * under one of these names, and setup stops unless "global" is present.
     */
    private final static String PSDK_SERVICE_PARAM_GLOBAL = "global";
    private final static String PSDK_SERVICE_PARAM_RUNTIME_CONFIG = "runtimeConfig";
    private final static String PSDK_SERVICE_PARAM_SPLASH = "splash";
    private final static String PSDK_SERVICE_PARAM_INTERSTITIAL = "interstitial";
    private final static String PSDK_SERVICE_PARAM_CHARTBOOST = "chartboost";
    private final static String PSDK_SERVICE_PARAM_BANNERS = "banners";
    private final static String PSDK_SERVICE_PARAM_GAME_LEVEL_DATA = "gameLevelData";
    private final static String PSDK_SERVICE_PARAM_LOCATION_MGR = "locationMgr";
    private final static String PSDK_SERVICE_PARAM_EXT_CONFIGURATION = "externalConfiguration";
    private final static String PSDK_SERVICE_PARAM_REWARDEDADS = "rewardedAds";
    private final static String PSDK_SERVICE_PARAM_SOCIALGAME = "socialGame";
    private final static String PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER = "configurationFetcher";
    private final static String PSDK_SERVICE_PARAM_ANALYTICS = "analytics";
    private final static String PSDK_SERVICE_PARAM_APP_SHELF = "appShelf";
    private final static String PSDK_SERVICE_PARAM_REFERRALS = "referrals";
    private final static String PSDK_SERVICE_PARAM_DYNAMIC_APP_EXPANSION = "dynamicAppExpansion";
    private final static String PSDK_SERVICE_PARAM_APPSFLYER = "appsFlyer";

    /**
     * Reached only through setup(activity, params). GlobalParams reads the map, so the map must
     * carry the keys createServiceManager puts in it.
     */
    protected ServiceManager(Activity activity, Map<String, Object> configurationParams) {
        mGlobalParams = new GlobalParams(this, activity, configurationParams);
    }

    /**
     * Validates the "global" section and turns it into the parameter map for the singleton. It
     * returns false without creating anything when "global", "store", "orientation" or a usable
     * language is missing. The do/while(false) block lets each failed check break out to the
     * shared return. A value that getString or getLong cannot read throws JSONException, which the
     * caller's catch handles.
     */
    private static boolean createServiceManager(JSONObject configJson, Activity activity, String language) throws JSONException {
        boolean rc = false;
        do {
            if (!configJson.has(PSDK_SERVICE_PARAM_GLOBAL)) {
                Log.e(TAG, "failed to get global paramters from psdk.json, can't create ServiceManager");
                break;
            }

            // The presence of the section was checked just above, so getJSONObject fails here only
            // when "global" is not an object.
            JSONObject globalJSON = configJson.getJSONObject(PSDK_SERVICE_PARAM_GLOBAL);

            Map<String, Object> configurationParams = new HashMap<String, Object>();

            // "store" is required and passed on unchanged; GlobalParams later hands it to the
            // runtime config, app shelf, banners, configuration fetcher and dynamic app expansion
            // services.
            if (!globalJSON.has("store")) {
                Log.e(TAG, "'store' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
                break;
            }
            configurationParams.put("store", globalJSON.getString("store"));

            // A non-empty language argument wins over the JSON, and only a null or empty one falls
            // back to the section's "language", which is then required. For example, passing "fr"
            // ignores a section value of "en", while passing "" with no "language" key fails
            // creation.
            if (language == null || language.isEmpty()) {
                if (!globalJSON.has("language")) {
                    Log.e(TAG, "'language' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
                    break;
                }
                language = globalJSON.getString("language");
            }
            configurationParams.put("language", language);

            if (!globalJSON.has("orientation")) {
                Log.e(TAG, "'orientation' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
                break;
            }
            configurationParams.put("orientation", globalJSON.getString("orientation"));

            // GlobalParams repeats these defaults, but this method always puts each key into the
            // map, so the values chosen here are the ones that take effect. For example, a section
            // without "sessionTime" yields 300 in the map.
            long sessionTime = 300;
            if (globalJSON.has("sessionTime")) {
                sessionTime = globalJSON.getLong("sessionTime");
            }
            configurationParams.put("sessionTime", sessionTime);

            long restartTime = 3600;
            if (globalJSON.has("restartTime")) {
                restartTime = globalJSON.getLong("restartTime");
            }
            configurationParams.put("restartTime", restartTime);

            String sdkVersion = "unknown";
            if (globalJSON.has("sdkVersion")) {
                sdkVersion = globalJSON.getString("sdkVersion");
            }
            configurationParams.put("sdkVersion", sdkVersion);


            // gameEngine goes into the map even when absent, as a null value, and reaches the
            // configuration fetcher constructor that way.
            String gameEngine = null;
            if (globalJSON.has("gameEngine")) {
                gameEngine = globalJSON.getString("gameEngine");
            }
            configurationParams.put("gameEngine", gameEngine);

            // psdkReadyTimeout later caps the runtime config and game level data timeouts and is
            // also handed to the lifecycle manager.
            long psdkReadyTimeout = 8;
            if (globalJSON.has("psdkReadyTimeout")) {
                psdkReadyTimeout = globalJSON.getLong("psdkReadyTimeout");
            }
            configurationParams.put("psdkReadyTimeout", psdkReadyTimeout);

            // This creates the singleton only when none exists. A later call with a different
            // configuration keeps the first instance and its GlobalParams, and only the return
            // value here signals success.
            ServiceManager.setup(activity, configurationParams);
            rc = true;

        } while (false);

        return rc;
    }

    /**
     * Clears the singleton, the banners layout and five of the static delegates. After it runs,
     * instance() returns null and setup(activity, params) would build a fresh instance.
     */
    private void onDestroy() {
        mServiceManager = null;
        mBannersLayout = null;
        mBannersDelegate = null;
        mAppshelfDelegate = null;
        mRewardedAdsDelegate = null;
        mSocialGameDelegate = null;
        mLocationMgrDelegate = null;
    }


    /**
     * Only stores the delegate. setup and wire read these static fields once, so a delegate set
     * after start does not reach DelegateSyncMgr or the services.
     */
    public static void setAppshelfDelegate(AppshelfDelegate appshelfDelegate) {
        mAppshelfDelegate = appshelfDelegate;
    }

    /**
     * The banners section is parsed only when both the layout and the delegate are non-null.
     * unityStart substitutes the activity's content view when only the delegate was set.
     */
    public static void setBannersDelegateAndLayout(ViewGroup bannersLayout, BannersDelegate bannersDelegate) {
        mBannersLayout = bannersLayout;
        mBannersDelegate = bannersDelegate;
    }

    /**
     * Passed straight to the configuration fetcher constructor during wiring. Unlike most
     * delegates, it does not decide whether a section is parsed, so it may still be null there.
     */
    public static void setConfigurationDelegate(ConfigurationDelegate configurationDelegate) {
        mConfigurationDelegate = configurationDelegate;
    }

    /**
     * While this is null, setupDynamicAppExpansion ignores the dynamicAppExpansion section
     * entirely.
     */
    public static void setDynamicAppExpansionDelegate(DynamicAppExpansionDelegate dynamicAppExpansionDelegate) {
        mDynamicAppExpansionDelegate = dynamicAppExpansionDelegate;
    }

    /**
     * isLocationMgrServiceIncluded requires this delegate, so without it no location manager is
     * set up, and neither are the app shelf, interstitial and chartboost sections that depend on
     * it.
     */
    public static void setLocationMgrDelegate(LocationMgrDelegate locationMgrDelegate) {
        mLocationMgrDelegate = locationMgrDelegate;
    }

    /**
     * While this is null, the rewardedAds section is skipped.
     */
    public static void setRewardedAdsDelegate(RewardedAdsDelegate rewardedAdsDelegate) {
        mRewardedAdsDelegate = rewardedAdsDelegate;
    }

    /**
     * While this is null, the socialGame section is skipped.
     */
    public static void setSocialGameDelegate(SocialGameDelegate socialGameDelegate) {
        mSocialGameDelegate = socialGameDelegate;
    }

    /**
     * Handed straight to the splash implementation's constructor. The splash section is parsed
     * whether or not this is set, so the constructor may receive null.
     */
    public static void setSplashDelegate(SplashDelegate splashDelegate) {
        mSplashDelegate = splashDelegate;

    }

    /**
     * Lazily creates the singleton. The params argument is ignored once an instance exists.
     */
    private static ServiceManager setup(Activity activity, Map<String, Object> params) {
        if (mServiceManager == null) {
            mServiceManager = new ServiceManager(activity, params);
        }
        return mServiceManager;
    }

    /**
     * Returns null until setup has created the instance, including when createServiceManager
     * rejected the global section. An instance whose parsing or wiring then failed is still
     * returned here, even though start returned null.
     */
    public static ServiceManager instance() {
        return mServiceManager;
    }

    /**
     * True only when the location manager delegate is registered, the locationMgr section exists,
     * and its "included" flag is true. A section that cannot be read as an object counts as not
     * included. setupLocationMgrService and the three location-dependent parsers use it to decide.
     */
    private boolean isLocationMgrServiceIncluded(JSONObject serviceJSON) {
        boolean rc = false;
        do  {
            if (mLocationMgrDelegate == null) {
                break;
            }

            if (!serviceJSON.has(PSDK_SERVICE_PARAM_LOCATION_MGR)) {
                break;
            }

            try {
                JSONObject locationMgrJSON = serviceJSON.getJSONObject(PSDK_SERVICE_PARAM_LOCATION_MGR);
                if (!isServiceIncluded(locationMgrJSON)) {
                    Log.d(TAG, "LocationMgr is disabled");
                    break;
                }
                rc = true;
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse location manager config, setting included flag as false - " + e.toString());
            }
        } while (false);

        return rc;
    }

    /**
     * Reads the optional boolean "included". A missing key, or a value getBoolean cannot read,
     * yields false, so every section that calls this must opt in with "included": true to be
     * enabled.
     */
    private boolean isServiceIncluded(JSONObject serviceJSON) {
        boolean rc = false;
        do {

            if (serviceJSON.has("included"))
            {
                try {
                    rc = serviceJSON.getBoolean("included");

                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse included flag, setting to false - " + e.toString());
                }
            }
        } while (false);
        return rc;
    }

    /**
     * This is the entry point shared by start and unityStart: it parses the text, creates the
     * singleton, fills the params objects, then wires the services. It returns the instance only
     * when wiring succeeds; a JSON error, a rejected global section or a failed wire gives null. A
     * RuntimeException thrown by a section that needs the configuration fetcher is not caught here
     * and reaches the caller.
     */
    static ServiceManager setup(String configuration, Activity activity,
            StartupDelegate startupDelegate, String language) {
        ServiceManager rc = null;
        do {
            JSONObject configJSON;
            try {
                configJSON = new JSONObject(configuration);
                if (!ServiceManager.createServiceManager(configJSON, activity, language)) {
                    break;
                }
                // optJSONObject suffices because createServiceManager already required the
                // section. The object is kept for GlobalData in wire.
                mServiceManager.mGlobalJSON = configJSON.optJSONObject(PSDK_SERVICE_PARAM_GLOBAL);

                Log.i(TAG, "PSDK VERSION " + PSDK_VERSION_VALUE);

                // The configuration fetcher goes first because the analytics, location manager,
                // rewarded ads, social game, banners and appsFlyer parsers throw when
                // mConfigurationFetcherParams is still null. Splash, runtime config, game level
                // data, referrals and dynamic app expansion do not depend on it.
                mServiceManager.setupConfigurationFetcher(configJSON);
                mServiceManager.setupAnalytics(configJSON);
                // The location manager check is repeated inside the app shelf, interstitial and
                // chartboost parsers that follow, so their parsing does not rely on this call
                // having filled mLocationMgrParams.
                mServiceManager.setupLocationMgrService(configJSON);
                mServiceManager.setupAppShelfService(configJSON);
                mServiceManager.setupInterstitialService(configJSON);
                mServiceManager.setupChartboostService(configJSON);
                mServiceManager.setupRewardedAdsDelegate(configJSON);
                mServiceManager.setupSocialGameService(configJSON);
                mServiceManager.setupSplash(configJSON);
                mServiceManager.setupRuntimeConfig(configJSON);
                mServiceManager.setupGameLevelData(configJSON);
                mServiceManager.setupBanners(configJSON);
                mServiceManager.setupAppsFlyer(configJSON);
                mServiceManager.setupReferrals(configJSON);
                mServiceManager.setupDynamicAppExpansion(configJSON);

            } catch (JSONException e) {
                Log.e(TAG, "failed to parse the file psdk.json, exception: " + e.getMessage());
                break;
            }

            // Reached only when every parser ran without a JSONException. On a repeated setup,
            // wire returns true at once because mWired is already set.
            if (mServiceManager.wire(startupDelegate)) {
                rc = mServiceManager;
            }
        } while (false);

        return rc;
    }

    /**
     * Copies the configurationFetcher section into a map, and the externalConfiguration section
     * into extConfig when it exists. There is no "included" check here, so the mere presence of
     * the section creates the params object that the dependent parsers require. If the external
     * section is absent, extConfig stays null and later reaches the ExternalConfiguration
     * constructor as null.
     */
    private void setupConfigurationFetcher(JSONObject psdkJSON)
    {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER);

                if (mConfigurationFetcherParams == null) {
                    mConfigurationFetcherParams = new ConfigurationFetcherParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mConfigurationFetcherParams.config = configJSon.getMap();
                }

                JSONObject extConfigurationJSON    = psdkJSON.optJSONObject(PSDK_SERVICE_PARAM_EXT_CONFIGURATION);
                if (extConfigurationJSON == null) {
                    Log.v(TAG, "No External configuration section in configuration");
                }
                else
                {
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(extConfigurationJSON, null, null);
                    // This assignment sits outside the null guard above, so a repeated parse
                    // overwrites extConfig while config keeps its first value.
                    mConfigurationFetcherParams.extConfig = configJSon.getMap();
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse configuration fetcher config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Parses the referrals section only when it is included, keeping just the "trackingId" that
     * createReferrals passes, along with the activity, to the referrals constructor.
     */
    private void setupReferrals(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_REFERRALS)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_REFERRALS);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "Referrals is disabled");
                    break;
                }

                if (mReferralsParams == null) {
                    mReferralsParams = new ReferralsParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mReferralsParams.trackingId = configJSon.getString("trackingId");
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse refferals config - " + e.toString());
            }
        } while (false);

    }

    /**
     * Parses the analytics section into a key read from "flurryKey" and a crash-report flag that
     * defaults to true. The fetcher check runs before the "included" check, so even a disabled
     * analytics section throws unless a configurationFetcher section exists.
     */
    private void setupAnalytics(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_ANALYTICS)) {
                Log.d(TAG, "do not setup Analytics, psdk do not contain the key " + PSDK_SERVICE_PARAM_ANALYTICS);
                break;
            }

            if (mConfigurationFetcherParams == null) {
                throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and Analytics is depended on it");
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_ANALYTICS);
                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "Analytics is disabled");
                    break;
                }
                if (mAnalyticsParams == null) {
                    mAnalyticsParams = new AnalyticsParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mAnalyticsParams.key = configJSon.getString("flurryKey");
                    mAnalyticsParams.enableFlurryCrashReports = configJSon.getBool("enableFlurryCrashReports", true);
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse analytics config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Reads "appsFlyerKey" and a purchase-tracking flag that defaults to true. As with analytics,
     * the fetcher check comes before the "included" check, so a present but disabled appsFlyer
     * section still needs the configurationFetcher section.
     */
    private void setupAppsFlyer(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_APPSFLYER)) {
                Log.d(TAG, "do not setup AppsFlyer, psdk do not contain the key " + PSDK_SERVICE_PARAM_APPSFLYER);
                break;
            }

            if (mConfigurationFetcherParams == null) {
                throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and AppsFlyer is depended on it");
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_APPSFLYER);
                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "AppsFlyer is disabled");
                    break;
                }
                ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);
                if (mAppsFlyerParams == null) {
                    mAppsFlyerParams = new AppsFlyerParams(this);
                    mAppsFlyerParams.key = configJSon.getString("appsFlyerKey");
                    mAppsFlyerParams.enablePurchaseTracking = configJSon.getBool("enablePurchaseTracking", true);
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse appsflyer config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Copies the top-level keys of a JSON object into a new HashMap, leaving nested objects and
     * arrays as JSON values. JsonObjectToMap, by contrast, recurses into nested objects.
     */
    private Map<String, Object> jsonKeyValueToMap(JSONObject jsonObj) throws JSONException {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        Iterator<String> keys = jsonObj.keys();
        while( keys.hasNext() ){
            String key = keys.next();
            valueMap.put(key, jsonObj.get(key));
        }
        return valueMap;
    }

    /**
     * Here the fetcher check runs only after isLocationMgrServiceIncluded has passed, so a
     * disabled or delegate-less location manager needs no fetcher section. The whole section
     * becomes the config map for the LocationMgrImpl constructor.
     */
    private void setupLocationMgrService(JSONObject psdkJSON) {
        do {
            if (!isLocationMgrServiceIncluded(psdkJSON)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_LOCATION_MGR);

                if (mConfigurationFetcherParams == null) {
                    throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and LocationMgr is depended on it");
                }
                if (mLocationMgrParams == null) {
                    mLocationMgrParams = new LocationMgrParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);
                    mLocationMgrParams.config = configJSon.getMap();
                }

            } catch (JSONException e) {
                Log.e(TAG, "failed to parse location manager config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Requires the section's own "included" flag and an included location manager, because the app
     * shelf service is built with mLocationMgr and registers with it. The app shelf's own flag is
     * checked first, so a disabled app shelf is logged as disabled whatever the location manager
     * state.
     */
    private void setupAppShelfService(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_APP_SHELF)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_APP_SHELF);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "appShelf is disabled");
                    break;
                }
                if (!isLocationMgrServiceIncluded(psdkJSON)) {
                    Log.d(TAG, "do not setup appShelf, because LocationMgr is disabled");
                    break;
                }
                if (mAppShelfParams == null) {
                    mAppShelfParams = new AppShelfParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mAppShelfParams.config = configJSon.getMap();
                }

            } catch (JSONException e) {
                Log.e(TAG, "falied to parse appshelf config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Same pattern as the app shelf: both its own "included" flag and an included location manager
     * are needed, because the interstitial service is created with mLocationMgr and added to it as
     * a source.
     */
    private void setupInterstitialService(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_INTERSTITIAL)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_INTERSTITIAL);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "interstitial is disabled");
                    break;
                }
                if (!isLocationMgrServiceIncluded(psdkJSON)) {
                    Log.d(TAG, "do not setup interstitial, because LocationMgr is disabled");
                    break;
                }

                if (mInterstitialParams == null) {
                    mInterstitialParams = new InterstitialParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mInterstitialParams.config = configJSon.getMap();
                }
            } catch (JSONException e) {
                Log.e(TAG, "falied to parse interstital config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Follows the same two checks as the interstitial parser. The chartboost service is later
     * built with mLocationMgr and added to it, so it cannot exist without the location manager.
     */
    private void setupChartboostService(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_CHARTBOOST)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_CHARTBOOST);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "chartboost is disabled");
                    break;
                }
                if (!isLocationMgrServiceIncluded(psdkJSON)) {
                    Log.d(TAG, "do not setup chartboost, because LocationMgr is disabled");
                    break;
                }

                if (mChartboostParams == null) {
                    mChartboostParams = new ChartboostParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mChartboostParams.config = configJSon.getMap();
                }
            } catch (JSONException e) {
                Log.e(TAG, "falied to parse chartboost config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Skipped quietly when no dynamic app expansion delegate is registered. The config map later
     * also feeds getDynamicAppExpansionContentMap through its "expansions" entry.
     */
    private void setupDynamicAppExpansion(JSONObject psdkJSON) {
        do {
            if (mDynamicAppExpansionDelegate == null || !psdkJSON.has(PSDK_SERVICE_PARAM_DYNAMIC_APP_EXPANSION)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_DYNAMIC_APP_EXPANSION);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "Dynamic App Expansion is disabled");
                    break;
                }

                if (mDynamicAppExpansionParams == null) {
                    mDynamicAppExpansionParams = new DynamicAppExpansionParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mDynamicAppExpansionParams.config = configJSon.getMap();
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse dynamic app expansion config - " + e.toString());
            }
        } while (false);

    }

    /**
     * Needs both the banners layout and the banners delegate. The fetcher check runs after the
     * "included" flag, so a disabled banners section does not require the fetcher section.
     */
    private void setupBanners(JSONObject psdkJSON) {
        do {
            if (mBannersLayout == null || mBannersDelegate == null || !psdkJSON.has(PSDK_SERVICE_PARAM_BANNERS)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_BANNERS);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "Banners is disabled");
                    break;
                }

                if (mConfigurationFetcherParams == null) {
                    throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and Banners is depended on it");
                }

                if (mBannersParams == null) {
                    mBannersParams = new BannersParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mBannersParams.config = configJSon.getMap();
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse banner config - " + e.toString());
            }
        } while (false);

    }

    /**
     * Skipped when no social game delegate is set. The leaderboard and achievement id maps come
     * from "leaderboardsIds" and "achievementsIds", and the fetcher check follows the "included"
     * check.
     */
    private void setupSocialGameService(JSONObject psdkJSON) {
        do {
            if (mSocialGameDelegate == null || !psdkJSON.has(PSDK_SERVICE_PARAM_SOCIALGAME)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_SOCIALGAME);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "SocialGame is disabled");
                    break;
                }

                if (mConfigurationFetcherParams == null) {
                    throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and SocialGame is depended on it");
                }

                if (mSocialGameParams == null) {
                    mSocialGameParams = new SocialGameParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mSocialGameParams.mLeaderboard = configJSon.getMap("leaderboardsIds");
                    mSocialGameParams.mAchievement = configJSon.getMap("achievementsIds");

                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse social game config - " + e.toString());
            }
        } while (false);

    }

    /**
     * Builds the map for the rewarded ads constructor. The cast to HashMap requires
     * ConfigurationFetcherHelper.getMap to return that class. "store" and "appVersion" are then
     * added from GlobalParams, replacing any keys of those names in the JSON section.
     */
    private void setupRewardedAdsDelegate(JSONObject psdkJSON) {
        do {
            if (mRewardedAdsDelegate == null || !psdkJSON.has(PSDK_SERVICE_PARAM_REWARDEDADS)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_REWARDEDADS);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "RewardedAds is disabled");
                    break;
                }

                if (mConfigurationFetcherParams == null) {
                    throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and RewardedAds is depended on it");
                }

                if (mRewardedAdsParams == null) {
                    mRewardedAdsParams = new RewardedAdsParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);
                    HashMap<String, Object> mapData = (HashMap<String, Object>) configJSon.getMap();
                    mapData.put("store", mGlobalParams.store);
                    mapData.put("appVersion", mGlobalParams.appInfo.getAppVer());

                    mRewardedAdsParams.keys = mapData;
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse rewarded ads config - " + e.toString());
            }
        } while (false);

    }

    /**
     * Reads "domain" and "timeout" when the runtimeConfig section is included. These params are
     * used by wire only when no gameLevelData params exist.
     */
    private void setupRuntimeConfig(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_RUNTIME_CONFIG)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_RUNTIME_CONFIG);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "Runtime Config is disabled");
                    break;
                }
                if (mRuntimeConfigParams == null) {
                    mRuntimeConfigParams = new RuntimeConfigParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mRuntimeConfigParams.domain = configJSon.getString("domain");

                    long timeout = configJSon.getInt("timeout", -1);
                    // Caps the timeout at psdkReadyTimeout. For example, timeout 20 with
                    // psdkReadyTimeout 8 gives 8, timeout 3 stays 3, and a missing timeout gives
                    // min(-1, 8) = -1.
                    mRuntimeConfigParams.timeout = Math.min(timeout, mGlobalParams.psdkReadyTimeout);
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse runtimeconfig config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Fills a GameLevelDataParams, which extends RuntimeConfigParams, so wire builds the runtime
     * config from it and then the game level data. When both sections are present, wire uses these
     * params and leaves the runtimeConfig params unused.
     */
    private void setupGameLevelData(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_GAME_LEVEL_DATA)) {
                break;
            }

            try {
                JSONObject serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_GAME_LEVEL_DATA);

                if (!isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "GameLevelData is disabled");
                    break;
                }
                if (mGameLevelDataParams == null) {
                    mGameLevelDataParams = new GameLevelDataParams(this);
                    ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                    mGameLevelDataParams.domain = configJSon.getString("domain");
                    long timeout = configJSon.getInt("timeout", -1);
                    // Same capping as the runtime config: a missing timeout yields -1, while 12
                    // with psdkReadyTimeout 8 yields 8.
                    mGameLevelDataParams.timeout = Math.min(timeout, mGlobalParams.psdkReadyTimeout);
                    mGameLevelDataParams.localBaseDir = configJSon.getString("localBaseDir");
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse gld config - " + e.toString());
            }
        } while (false);
    }

    /**
     * Builds the list of splash images as pairs of path and mintime multiplied by 1000, in the
     * order they appear in the "images" array.
     */
    private void setupSplash(JSONObject psdkJSON) {
        do {
            if (!psdkJSON.has(PSDK_SERVICE_PARAM_SPLASH)) {
                break;
            }

            JSONObject serviceJSON = null;

            // The section is read in its own try so that a bad section ends parsing here. Errors
            // in single images below only skip that image or leave it partly read.
            try {
                serviceJSON    = psdkJSON.getJSONObject(PSDK_SERVICE_PARAM_SPLASH);
                if (serviceJSON == null || !isServiceIncluded(serviceJSON)) {
                    Log.d(TAG, "Splash is disabled");
                    break;
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse splash params - " + e.toString());
                break;
            }

            if (mSplashParams == null) {
                mSplashParams = new SplashParams(this);
                ConfigurationFetcherHelper configJSon = new ConfigurationFetcherHelper(serviceJSON, null, null);

                List<Pair<String, Long>> splashScreen = new ArrayList<Pair<String,Long>>();

                JSONArray imagesArray = configJSon.getJSONArray("images");

                if (imagesArray != null) {
                    for (int i = 0; i < imagesArray.length(); i++) {
                        JSONObject imageJSON = null;
                        try {
                            imageJSON = imagesArray.getJSONObject(i);
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to parse splash json image info - " + e.toString());
                        }
                        // Entries that are not objects, or that lack either "imagepath" or
                        // "mintime", are skipped without stopping the loop.
                        if (imageJSON == null || !imageJSON.has("imagepath") || !imageJSON.has("mintime")) {
                            continue;
                        }

                        String        imagepath = null;
                        // If getLong fails after getString succeeded, mintime keeps 1, so the
                        // entry is still added with 1000. If getString fails, imagepath stays null
                        // and the entry is dropped.
                        long        mintime   = 1;

                        try {
                            imagepath    = imageJSON.getString("imagepath");
                            mintime        = imageJSON.getLong("mintime");
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to parse splash json image info - " + e.toString());
                        }

                        if (imagepath != null) {
                            // Scales mintime by 1000: a JSON mintime of 2 becomes 2000 in the
                            // pair, and 0 stays 0.
                            mintime *= 1000;
                            splashScreen.add(new Pair<String, Long>(imagepath, mintime));
                        }
                    }
                }

                // With no usable entries, the list falls back to one "Default.png" pair with 1000,
                // the same value a mintime of 1 produces. createSplash therefore always receives
                // at least one screen.
                if (splashScreen.isEmpty()) {
                    splashScreen.add(new Pair<String, Long>("Default.png", 1000L));
                }

                mSplashParams.splashScreens = splashScreen;

            }
        } while (false);
    }

    /**
     * Same as start with a null language, so the language must then come from the global section.
     */
    @Deprecated
    public static ServiceManager start(Activity activity, StartupDelegate startupDelegate) {
        return start(activity, startupDelegate, null);
    }

    /**
     * Reads psdk.json from the activity's assets and passes its text to setup. A file that cannot
     * be opened or read is logged, and null is returned before any instance is created.
     */
    public static ServiceManager start(Activity activity, StartupDelegate startupDelegate, String language) {

        AssetManager assetManager = activity.getAssets();
        String configuration = null;

        try {
            InputStream jsonInputStream = assetManager.open("psdk.json");
            configuration = new PublishingSDKFileUtils().convertStreamToString(jsonInputStream);
        } catch (IOException e) {
            Log.e(TAG, "start: failed to get InputStrem for psdk.json (is the file missing from assets?), exception: " + e.getMessage());
            return null;
        }

        return ServiceManager.setup(configuration, activity, startupDelegate, language);
    }

    /**
     * Same as unityStart with a null language, so the global section must supply "language".
     */
    @Deprecated
    public static ServiceManager unityStart(String configuration, Activity activity,  StartupDelegate startupDelegate) {
        return unityStart(configuration, activity,null,  startupDelegate);
    }

    /**
     * Runs setup on the UI thread and blocks the calling thread until it finishes, then returns
     * setup's result. A null activity returns null at once. The single-element list is a mutable
     * slot into which the task writes the result.
     */
    public static ServiceManager unityStart(String configuration, Activity activity, String language, StartupDelegate startupDelegate) {
        ServiceManager rc = null;
        do {
            if (activity == null) {
                Log.e(TAG, "unityStart:: null activity !!");
                break;
            }

            if (mBannersDelegate != null) {
                if (mBannersLayout == null) {
                    // android.R.id.content is the frame that holds the activity's content. Setting
                    // it before setup lets the banners section pass its layout check when only the
                    // delegate was registered.
                    mBannersLayout= (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                }
            }
            List<ServiceManager> list = new ArrayList<ServiceManager>();
            list.add(rc);

            // The caller takes the task's monitor before posting it, and wait releases it. The
            // task's synchronized run therefore cannot set mDone and notify until the caller is
            // waiting, or else the loop finds mDone already true. When called on the UI thread,
            // runOnUiThread runs the task at once, the monitor is simply re-entered, and mDone is
            // true before the loop checks it.
            UnityStartTask startTask = new UnityStartTask(list, configuration, activity, startupDelegate, language);
            synchronized(startTask) {
                activity.runOnUiThread(startTask);
                try {
                    // Looping on mDone guards against a wake-up without notify; the method leaves
                    // only once the task has finished or the wait is interrupted.
                    while (!startTask.mDone) {
                        startTask.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt gives up waiting and reports null, even though the posted task
                    // may still run setup afterwards on the UI thread.
                    list.set(0, null);
                }
            }
            rc = list.get(0);
            Log.d(TAG, "unityStart return with " + rc);
        } while (false);
        return rc;
    }

    /**
     * Builds the shared managers, then each configured service in a fixed order: splash, runtime
     * config and game level data, configuration fetcher, GlobalData, analytics, banners, the
     * location manager with the services attached to it, rewarded ads, social game, appsFlyer,
     * referrals and dynamic app expansion. Any exception from a create method is caught and
     * logged, and the result is false; services built before it stay assigned.
     */
    private boolean wire(StartupDelegate startupDelegate) {
        boolean rc = false;
        do {
            if (mWired != false) {
                rc = true;
                break;
            }
            mWired = true;

            // DelegateSyncMgr receives the delegates as they are at this moment. Later calls to
            // the static setters change only the static fields, not what was passed here.
            mDelegateSyncMgr = new DelegateSyncMgr(startupDelegate,
                    mBannersDelegate, mAppshelfDelegate, mRewardedAdsDelegate, mSocialGameDelegate, mLocationMgrDelegate, mDynamicAppExpansionDelegate);

            mAppLifeCycleMgr = new AppLifeCycleMgr(mDelegateSyncMgr, mGlobalParams.activity);
            // The session, restart and ready timeout values from GlobalParams reach the lifecycle
            // manager before the logger, time manager or any service registers with it.
            mAppLifeCycleMgr.setConfigParams(mGlobalParams.sessionTime, mGlobalParams.restartTime, mGlobalParams.psdkReadyTimeout);

            mLogger = new PublishingSDKAppLogger(mGlobalParams.store, mGlobalParams.appInfo);
            // The logger starts at level 0; setLogLevel can raise it to at most 3 afterwards.
            mLogger.mLogLevel = 0;
            // The logger and time manager are registered with the lifecycle manager on every
            // wiring, even when no service section is configured.
            mAppLifeCycleMgr.register(mLogger);

            mPsdkTimeManager = new PSDKTimeManager();
            mAppLifeCycleMgr.register(mPsdkTimeManager);

            try {
                if (mSplashParams != null) {
                    Log.d(TAG, "create and initialize Splash object");
                    createSplash();
                    // The lifecycle manager receives the splash object only after createSplash has
                    // set its screens. A failure inside createSplash throws before this line.
                    mAppLifeCycleMgr.setSplash(mSplash);
                }

                // GameLevelDataParams is a RuntimeConfigParams, so it can drive
                // createRuntimeConfig. When game level data is configured, its domain and timeout
                // are used and mRuntimeConfigParams is ignored. Only in that branch is
                // GameLevelDataImpl created.
                if  (mGameLevelDataParams != null) {
                    Log.d(TAG, "create and initialize GameLevelData and RuntimeConfig objects");
                    createRuntimeConfig(mGameLevelDataParams);
                    initializeGameLevelData();
                } else if  (mRuntimeConfigParams != null) {
                    Log.d(TAG, "create and initialize RuntimeConfig object");
                    createRuntimeConfig(mRuntimeConfigParams);
                }

                if (mConfigurationFetcherParams != null) {
                    Log.d(TAG, "create and initialize ConfigurationFetcher object");
                    // If this throws, the catch below ends wiring, so GlobalData and every later
                    // service are not created.
                    createConfigurationFetcherService();
                }
                // GlobalData exists only if every create call above succeeded, since a throw skips
                // straight to the catch.
                mGlobalData = new GlobalData(mGlobalParams.appInfo, mGlobalParams.orientation, mAppLifeCycleMgr, null, mGlobalJSON);

                if (mAnalyticsParams != null) {
                    Log.d(TAG, "create and initialize Analytics object");
                    createAnalytics();
                }

                if (mBannersParams != null) {
                    Log.d(TAG, "create and initialize Banners object");
                    createBannersService();
                }

                // The app shelf, interstitial and chartboost services are built only inside this
                // block, because they take mLocationMgr and are added to it through
                // addSourceToLocationMgr. Their params are also only created when the location
                // manager is included.
                if (mLocationMgrParams != null) {
                    Log.d(TAG, "create and initialize LocationMgr object");
                    createLocationMgr();

                    if (mAppShelfParams != null) {
                        Log.d(TAG, "create and initialize AppShelfService object");
                        createAppShelfService();
                    }

                    if (mInterstitialParams != null) {
                        Log.d(TAG, "create and initialize Interstitials object");
                        createInterstitialService();
                    }

                    if (mChartboostParams != null) {
                        Log.d(TAG, "create and initialize Interstitials object");
                        createChartboostService();
                    }
                }

                if (mRewardedAdsParams != null) {
                    Log.d(TAG, "create and initialize Rewarded Ads object");
                    createRewardedAdsService();
                }

                if (mSocialGameParams != null) {
                    Log.d(TAG, "create and initialize Social Game object");
                    createSocialGameService();
                }
                if (mAppsFlyerParams != null) {
                    createAppsFlyer();
                }

                if (mReferralsParams != null) {
                    createReferrals();
                }

                if (mDynamicAppExpansionParams != null) {
                    createDynamicAppExpansion();
                }

                // Reached only when every configured service was created without an exception.
                rc = true;
            } catch (Exception e) {
                // Only the exception text is logged. The method then returns false and setup
                // returns null, although the instance and any services built so far remain.
                Log.e(TAG, e.toString());
            }
        } while (false);

        return rc;
    }

    /**
     * Loads the referrals implementation by name and constructs it with the activity and tracking
     * id. The instance is not kept in a field, so whatever it does must start in its constructor.
     * Each reflection failure is logged and rethrown so that wire stops.
     */
    private void createReferrals() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        do {
            Class<?> referralsClass;
            try {
                referralsClass = Class.forName("com.privotec.publishingsdk.googleanalytics.Referrals");
            } catch (ClassNotFoundException e) {
                // The logged method name is taken from the current thread's stack trace. The
                // exception is rethrown so wire's catch ends wiring.
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkgoogleanalytics.jar included in the project?");
                throw e;
            }

            // getDeclaredConstructor needs exactly these parameter types in this order; any
            // difference throws NoSuchMethodException.
            Class[] types = new Class[]{Activity.class, String.class};

            Constructor<?> referralsConstructor;
            try {
                referralsConstructor = referralsClass.getDeclaredConstructor(types);
                // setAccessible allows a constructor that is not public to be called from this
                // package.
                referralsConstructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
                throw e;
            } catch (SecurityException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
                throw e;
            }

            try {
                // The activity here comes from appInfo rather than GlobalParams.activity.
                referralsConstructor.newInstance(mGlobalParams.appInfo.getActivity(), mReferralsParams.trackingId);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
                throw e;
            } catch (InvocationTargetException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
                e.printStackTrace();
                throw e;
            } catch (InstantiationException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
                throw e;
            } catch (IllegalAccessException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
                throw e;
            }
        } while (false);
    }


    /**
     * Works in two reflective steps. The constructor takes the activity, the lifecycle manager,
     * the orientation and the splash delegate; then setSplashScreens is invoked with the parsed
     * list, which setupSplash never leaves empty. mSplash is assigned only after both steps
     * succeed.
     */
    private void createSplash() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> splashClass;
        try {
            splashClass = Class.forName("com.privotec.publishingsdk.splash.SplashImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file splash.jar included in the project?");
            throw e;
        }


        Class[] types = new Class[]{Activity.class, AppLifeCycleMgr.class, String.class, SplashDelegate.class};

        Constructor<?> splashConstructor;
        try {
            splashConstructor = splashClass.getDeclaredConstructor(types);
            splashConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object splash;
        try {
            // newInstance checks each argument against the declared types. A null mSplashDelegate
            // is accepted for the SplashDelegate parameter.
            splash = splashConstructor.newInstance(mGlobalParams.activity, mAppLifeCycleMgr, mGlobalParams.orientation, mSplashDelegate);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }


        Method setSplashScreensMethod;
        try {
            // getDeclaredMethod finds only methods declared on SplashImpl itself, so
            // setSplashScreens must be declared there rather than inherited.
            setSplashScreensMethod = splashClass.getDeclaredMethod("setSplashScreens", new Class[]{List.class});
            setSplashScreensMethod.setAccessible(true);
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        }

        try {
            setSplashScreensMethod.invoke(splash, mSplashParams.splashScreens);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        // The cast requires SplashImpl to implement Splash. A ClassCastException here is a
        // RuntimeException, which wire's catch also turns into a failed wiring.
        mSplash = (Splash) splash;
    }

    /**
     * Builds RuntimeConfigImpl with the lifecycle manager, then calls its initialize with an
     * HttpConnector for the params' domain, the store, appInfo and a timeout. The argument may be
     * RuntimeConfigParams or GameLevelDataParams; either way the result lands in mRuntimeConfig.
     */
    private void createRuntimeConfig(RuntimeConfigParams configParams) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> runtimeConfigClass;
        try {
            runtimeConfigClass = Class.forName("com.privotec.publishingsdk.runtimeconfig.RuntimeConfigImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file runtimeconfig.jar included in the project?");
            throw e;
        }


        Class[] types = new Class[]{AppLifeCycleMgr.class};

        Constructor<?> runtimeConfigConstructor;
        try {
            runtimeConfigConstructor = runtimeConfigClass.getDeclaredConstructor(types);
            runtimeConfigConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object runtimeConfig;
        try {
            runtimeConfig = runtimeConfigConstructor.newInstance(mAppLifeCycleMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }

        Method initializeMethod;
        try {
            // long.class matches a primitive long parameter; invoke unboxes the Long that Math.min
            // produces below.
            initializeMethod = runtimeConfigClass.getDeclaredMethod("initialize", new Class[]{Connector.class, String.class, PublishingSDKAppInfo.class, long.class});
            initializeMethod.setAccessible(true);
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        }

        try {
            // Caps the timeout at psdkReadyTimeout a second time. Because the parsers already took
            // the minimum, parsed values pass through unchanged: 8 stays 8 and -1 stays -1.
            initializeMethod.invoke(runtimeConfig, new HttpConnector(configParams.domain), mGlobalParams.store, mGlobalParams.appInfo, Math.min(configParams.timeout, mGlobalParams.psdkReadyTimeout));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        mRuntimeConfig = (RuntimeConfig) runtimeConfig;
    }

    /**
     * Constructs GameLevelDataImpl with the activity as its Context and calls init with the
     * language and local base directory. wire calls it after createRuntimeConfig, so a runtime
     * config failure means no game level data is built.
     */
    private void initializeGameLevelData() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> gameLevelDataClass;
        try {
            gameLevelDataClass = Class.forName("com.privotec.publishingsdk.gld.GameLevelDataImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file gameleveldata.jar included in the project?");
            throw e;
        }

        Class[] types = new Class[]{Context.class};

        Constructor<?> gameLevelDataConstructor;
        try {
            gameLevelDataConstructor = gameLevelDataClass.getDeclaredConstructor(types);
            gameLevelDataConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object gameLevelData;
        try {
            gameLevelData = gameLevelDataConstructor.newInstance(mGlobalParams.activity);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }

        Method initMethod;
        try {
            // Unlike the getDeclaredMethod lookups elsewhere, getMethod finds only public methods,
            // inherited ones included, so init must be public and needs no setAccessible.
            initMethod = gameLevelDataClass.getMethod("init", new Class[]{String.class, String.class});
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        }

        try {
            // Uses the language captured at start. setLanguage later updates this object directly
            // through the Language interface.
            initMethod.invoke(gameLevelData, mGlobalParams.language, mGameLevelDataParams.localBaseDir);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        }
        mGameLevelData = (GameLevelData) gameLevelData;
    }

    /**
     * Constructs BannersImpl with eight arguments. mDelegateSyncMgr fills the BannersDelegate
     * parameter, so newInstance requires DelegateSyncMgr to be assignable to BannersDelegate, or
     * it throws IllegalArgumentException.
     */
    private void createBannersService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> bannersClass;
        try {
            bannersClass = Class.forName("com.privotec.publishingsdk.banners.BannersImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file banners.jar included in the project?");
            throw e;
        }

        // The order here must match the argument order in newInstance below: appInfo, config,
        // lifecycle manager, layout, language, orientation, store, delegate.
        Class params[] = new Class[]{PublishingSDKAppInfo.class, Map.class, AppLifeCycleMgr.class, ViewGroup.class, String.class, String.class, String.class, BannersDelegate.class};
        Constructor<?> bannersConstructor;

        try {
            bannersConstructor = bannersClass.getDeclaredConstructor(params);
            bannersConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object banners;
        try {
            banners = bannersConstructor.newInstance(mGlobalParams.appInfo, mBannersParams.config, mAppLifeCycleMgr, mBannersLayout, mGlobalParams.language, mGlobalParams.orientation, mGlobalParams.store, mDelegateSyncMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            // InvocationTargetException wraps what the constructor itself threw; the printed stack
            // trace includes that cause.
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mBanners = (Banners) banners;
    }

    /**
     * Unlike the other services, this uses a no-argument constructor and passes everything to
     * initialize, with mDelegateSyncMgr in the DynamicAppExpansionDelegate slot.
     * mDynamicAppExpansion is set only when initialize returns normally.
     */
    private void createDynamicAppExpansion() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> dynamicAppExpansionClass;
        try {
            dynamicAppExpansionClass = Class.forName("com.privotec.publishingsdk.dynamicappexpansion.DynamicAppExpansionImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file dynamicappexpansion.jar included in the project?");
            throw e;
        }

        Constructor<?> dynamicAppExpansionConstructor;
        try {
            dynamicAppExpansionConstructor = dynamicAppExpansionClass.getDeclaredConstructor();
            dynamicAppExpansionConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }
        Object dynamicAppExpansion;
        try {
            dynamicAppExpansion = dynamicAppExpansionConstructor.newInstance();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }

        Class<?>[] types = new Class[]{String.class, PublishingSDKAppInfo.class, Map.class, DynamicAppExpansionDelegate.class};

        Method initializeMethod;
        try {
            initializeMethod = dynamicAppExpansionClass.getDeclaredMethod("initialize", types);
            initializeMethod.setAccessible(true);
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        }

        try {
            initializeMethod.invoke(dynamicAppExpansion, mGlobalParams.store, mGlobalParams.appInfo, mDynamicAppExpansionParams.config, mDelegateSyncMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        }

        mDynamicAppExpansion = (DynamicAppExpansion) dynamicAppExpansion;
    }

    /**
     * Builds LocationMgrImpl from its config map, the lifecycle manager and mDelegateSyncMgr in
     * the LocationMgrDelegate slot. The field must be set before the app shelf, interstitial and
     * chartboost services are created, because they receive mLocationMgr and
     * addSourceToLocationMgr invokes methods on it.
     */
    private void createLocationMgr() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> locationMgrClass;
        try {
            locationMgrClass = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }

        Class[] types = new Class[]{PublishingSDKAppInfo.class, Map.class, AppLifeCycleMgr.class, LocationMgrDelegate.class};

        Constructor<?> locationMgrConstructor;
        try {
            locationMgrConstructor = locationMgrClass.getDeclaredConstructor(types);
            locationMgrConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object locationMgr;
        try {
            locationMgr = locationMgrConstructor.newInstance(mGlobalParams.appInfo, mLocationMgrParams.config, mAppLifeCycleMgr, mDelegateSyncMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mLocationMgr = (LocationMgr) locationMgr;
    }

    /**
     * mLocationMgr fills the LocationInternalDelegate parameter, so the LocationMgrImpl object
     * must implement that interface for newInstance to accept it. This service gets the app shelf
     * delegate directly rather than mDelegateSyncMgr.
     */
    private void createAppShelfService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> appShelfServiceClass;
        try {
            appShelfServiceClass = Class.forName("com.privotec.publishingsdk.monetization.appshelf.AppShelfServiceImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }

        Class[] types = new Class[]{AppLifeCycleMgr.class, String.class, Map.class, String.class, String.class, PublishingSDKAppInfo.class, LocationInternalDelegate.class, AppshelfDelegate.class};

        Constructor<?> appShelfServiceConstructor;
        try {
            appShelfServiceConstructor = appShelfServiceClass.getDeclaredConstructor(types);
            appShelfServiceConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object appShelfService;
        try {
            appShelfService = appShelfServiceConstructor.newInstance(mAppLifeCycleMgr, mGlobalParams.store, mAppShelfParams.config, mGlobalParams.language, mGlobalParams.orientation, mGlobalParams.appInfo, mLocationMgr, mAppshelfDelegate);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mAppShelfService = (AppShelfService) appShelfService;
        // Registration happens after mAppShelfService is assigned. If registration throws, the
        // field still holds the service while wire reports failure.
        addSourceToLocationMgr("appShelf", mAppShelfService);
    }

    /**
     * Constructs InterstitialsImpl with the language and mLocationMgr. The object is not stored in
     * a field of this class; the location manager receives it under the key "interstitial".
     */
    private void createInterstitialService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> interstitialServiceClass;
        try {
            interstitialServiceClass = Class.forName("com.privotec.publishingsdk.monetization.interstitials.InterstitialsImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }

        Class[] types = new Class[]{PublishingSDKAppInfo.class, Map.class, AppLifeCycleMgr.class, String.class, LocationInternalDelegate.class};

        Constructor<?> interstitialServiceConstructor;
        try {
            interstitialServiceConstructor = interstitialServiceClass.getDeclaredConstructor(types);
            interstitialServiceConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object interstitialService;
        try {
            interstitialService = interstitialServiceConstructor.newInstance(mGlobalParams.appInfo, mInterstitialParams.config, mAppLifeCycleMgr, mGlobalParams.language, mLocationMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        addSourceToLocationMgr("interstitial", interstitialService);
    }

    /**
     * After being added to the location manager under "chartboost", the service is also registered
     * with the lifecycle manager. ChartboostImpl must therefore implement AppLifeCycleDelegate, or
     * the cast throws and wiring fails.
     */
    private void createChartboostService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> chartboostServiceClass;
        try {
            chartboostServiceClass = Class.forName("com.privotec.publishingsdk.monetization.chartboost.ChartboostImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }

        Class[] types = new Class[]{PublishingSDKAppInfo.class, Map.class, LocationInternalDelegate.class};

        Constructor<?> chartboostServiceConstructor;
        try {
            chartboostServiceConstructor = chartboostServiceClass.getDeclaredConstructor(types);
            chartboostServiceConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object chartboostService;
        try {
            chartboostService = chartboostServiceConstructor.newInstance(mGlobalParams.appInfo, mChartboostParams.config, mLocationMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        addSourceToLocationMgr("chartboost", chartboostService);
        mAppLifeCycleMgr.register((AppLifeCycleDelegate)chartboostService);
    }

    /**
     * mDelegateSyncMgr fills the RewardedAdsDelegate slot. The keys map already includes "store"
     * and "appVersion", added during parsing.
     */
    private void createRewardedAdsService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> rewardedAdsClass;
        try {
            rewardedAdsClass = Class.forName("com.privotec.publishingsdk.rewardedads.RewardedAdsServiceImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
            throw e;
        }


        Class[] types = new Class[]{RewardedAdsDelegate.class, Map.class, Activity.class, AppLifeCycleMgr.class};

        Constructor<?> rewardedAdsConstructor;
        try {
            rewardedAdsConstructor = rewardedAdsClass.getDeclaredConstructor(types);
            rewardedAdsConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object rewardedAds;
        try {
            rewardedAds = rewardedAdsConstructor.newInstance(mDelegateSyncMgr, mRewardedAdsParams.keys, mGlobalParams.activity, mAppLifeCycleMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mRewardedAdsService = (RewardedAdsService) rewardedAds;
    }

    /**
     * The two Map parameters receive the leaderboard map and then the achievement map, in the
     * order the types array declares them.
     */
    private void createSocialGameService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> socialGameClass;
        try {
            socialGameClass = Class.forName("com.privotec.publishingsdk.socialgame.SocialGameServiceImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file socialgame.jar included in the project?");
            throw e;
        }


        Class[] types = new Class[]{SocialGameDelegate.class, Map.class, Map.class, Activity.class};

        Constructor<?> socialGameConstructor;
        try {
            socialGameConstructor = socialGameClass.getDeclaredConstructor(types);
            socialGameConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object socialGame;

        try {
            socialGame = socialGameConstructor.newInstance(mDelegateSyncMgr, mSocialGameParams.mLeaderboard, mSocialGameParams.mAchievement, mGlobalParams.activity);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mSocialGameService = (SocialGameService) socialGame;
    }

    /**
     * Builds two objects: ConfigurationFetcherImpl with nine arguments, then ExternalConfiguration
     * from extConfig, which is null when the externalConfiguration section is absent.
     * mConfigurationFetcher is assigned before the second step, so it stays set even if
     * ExternalConfiguration fails and wire reports failure.
     */
    private void createConfigurationFetcherService() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> configurationFetcherClass;
        try {
            configurationFetcherClass = Class.forName("com.privotec.publishingsdk.configurationfetcher.ConfigurationFetcherImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file configurationfetcher.jar included in the project?");
            throw e;
        }

        // The five String slots are filled by language, store, sdkVersion, gameEngine and
        // orientation, in that order. Swapping any two still compiles and constructs, but passes
        // the wrong values.
        Class[] types = new Class[]{PublishingSDKAppInfo.class, AppLifeCycleMgr.class, String.class, String.class, Map.class, String.class, String.class, String.class, ConfigurationDelegate.class};

        Constructor<?> configurationFetcherConstructor;
        try {
            configurationFetcherConstructor = configurationFetcherClass.getDeclaredConstructor(types);
            configurationFetcherConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object configurationFetcher;
        try {
            configurationFetcher = configurationFetcherConstructor.newInstance(mGlobalParams.appInfo, mAppLifeCycleMgr, mGlobalParams.language, mGlobalParams.store, mConfigurationFetcherParams.config, mGlobalParams.sdkVersion, mGlobalParams.gameEngine, mGlobalParams.orientation, mConfigurationDelegate);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mConfigurationFetcher = (ConfigurationFetcher)configurationFetcher;

        Class<?> externalConfigurationClass;
        try {
            externalConfigurationClass = Class.forName("com.privotec.publishingsdk.configurationfetcher.ExternalConfiguration");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file configurationfetcher.jar included in the project?");
            throw e;
        }

        Class[] extTypes = new Class[]{Map.class};

        Constructor<?> externalConfigurationConstructor;
        try {
            externalConfigurationConstructor = externalConfigurationClass.getDeclaredConstructor(extTypes);
            externalConfigurationConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object externalConfiguration;
        try {
            externalConfiguration = externalConfigurationConstructor.newInstance(mConfigurationFetcherParams.extConfig);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mExtConfiguration = (ExternalConfigurationService) externalConfiguration;
    }

	/**
	 * Replaces AnalyticsFake only on success. Any failure before the assignment leaves the fake in
	 * place, while wire still reports false.
	 */
	private void createAnalytics() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
	    Class<?> analyticsClass;
        try {
            analyticsClass = Class.forName("com.privotec.publishingsdk.analytics.AnalyticsImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkanalytics.jar included in the project?");
            throw e;
        }

        // boolean.class is the primitive type, so newInstance unboxes the crash-report flag to
        // match it.
        Class[] paramTypes = new Class[]{PublishingSDKAppInfo.class, String.class, boolean.class, AppLifeCycleMgr.class};

        Constructor<?> analyticsConstructor;
        try {
            analyticsConstructor = analyticsClass.getDeclaredConstructor(paramTypes);
            analyticsConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object analytics;
        try {
            analytics = analyticsConstructor.newInstance(mGlobalParams.appInfo, mAnalyticsParams.key, mAnalyticsParams.enableFlurryCrashReports, mAppLifeCycleMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mAnalytics = (Analytics) analytics;

	}

    /**
     * Has the same parameter shape as the analytics constructor: appInfo, key, a primitive boolean
     * flag for purchase tracking, and the lifecycle manager. mAppsFlyer is assigned only on
     * success.
     */
    private void createAppsFlyer() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> appsFlyerClass;
        try {
            appsFlyerClass = Class.forName("com.privotec.publishingsdk.appsflyer.AppsFlyerImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkappsflyer.jar included in the project?");
            throw e;
        }

        Class[] paramTypes = new Class[]{PublishingSDKAppInfo.class, String.class, boolean.class, AppLifeCycleMgr.class};

        Constructor<?> appsFlyerConstructor;
        try {
            appsFlyerConstructor = appsFlyerClass.getDeclaredConstructor(paramTypes);
            appsFlyerConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            throw e;
        }

        Object appsFlyer;
        try {
            appsFlyer = appsFlyerConstructor.newInstance(mGlobalParams.appInfo, mAppsFlyerParams.key, mAppsFlyerParams.enablePurchaseTracking, mAppLifeCycleMgr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        mAppsFlyer = (AppsFlyer) appsFlyer;

    }

    /**
     * Calls LocationMgrImpl.addSource(key, source) on mLocationMgr by reflection. mLocationMgr
     * must already hold a LocationMgrImpl, which wire ensures by calling this only inside the
     * location manager block. Failures are logged and rethrown.
     */
    private void addSourceToLocationMgr(String key, Object source) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        do {
            Class<?> locationMgrClass;
            try {
                locationMgrClass = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
                throw e;
            }

            Method addServiceMethod;
            try {
                addServiceMethod = locationMgrClass.getDeclaredMethod("addSource", new Class[]{String.class, Object.class});
                addServiceMethod.setAccessible(true);
            } catch (SecurityException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
                throw e;
            } catch (NoSuchMethodException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
                throw e;
            }

            try {
                addServiceMethod.invoke(mLocationMgr, key, source);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
                throw e;
            } catch (IllegalAccessException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
                throw e;
            } catch (InvocationTargetException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
                throw e;
            }
        } while (false);
    }

    /**
     * Recursively turns nested JSON objects into maps; arrays and all other values are stored
     * unchanged. For example {"a":{"b":1},"c":[1]} gives a map whose "a" is a map holding "b"=1
     * and whose "c" is still a JSONArray.
     */
    public Map<String, Object> JsonObjectToMap(JSONObject object) throws JSONException {
        Iterator<String> keysItr = object.keys();
        Map<String, Object> map = new HashMap<String, Object>();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONObject) {
                value = JsonObjectToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Invokes purchaseAd on the location manager through reflection and does nothing when no
     * location manager was created. Unlike the create methods, it logs reflection failures and
     * does not rethrow them.
     */
    @SuppressWarnings("unchecked")
    public void purchaseAd() {
        do {
            if (mLocationMgr == null) {
                break;
            }
            Class<?> locationMgrClass;
            try {
                locationMgrClass = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file monetization.jar included in the project?");
                locationMgrClass = null;
            }


            Method purchaseAdMethod = null;
            try {
                purchaseAdMethod = locationMgrClass.getDeclaredMethod("purchaseAd", new Class[]{});
                purchaseAdMethod.setAccessible(true);
            } catch (SecurityException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            }

            try {
                purchaseAdMethod.invoke(mLocationMgr, new Object[]{});
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            }
        } while (false);
    }
	/**
	 * @return the Analytics service
	 */
	public Analytics getAnalytics() {
		// Returns the AnalyticsFake when analytics is not configured or failed to load, so the
		// result is never null.
		return mAnalytics;
	}

	/**
	 * @return the App Life Cycle Manager
	 */
	public AppLifeCycleMgr getAppLifeCycleMgr() {
		// Null until wire has run.
		return mAppLifeCycleMgr;
	}

	/**
	 * @return the App Shelf service
	 */
	public AppShelfService getAppShelfService() {
		// Null unless the appShelf and locationMgr sections were both included and the location
		// manager delegate was set before start.
		return mAppShelfService;
	}

	/**
     * @return the AppsFlyer service
     */
    public AppsFlyer getAppsFlyer() {
        // Null unless an included appsFlyer section was parsed and its implementation was built.
        return mAppsFlyer;
    }

	/**
	 * @return the Banners service
	 */
	public Banners getBanners() {
		// Null unless the banners layout and delegate were set before start and the section is
		// included.
		return mBanners;
	}

	/**
	 * @return the Configuration Fetcher service
	 */
	public ConfigurationFetcher getConfigurationFetcher() {
		// Null when there is no configurationFetcher section, or when wiring failed before it was
		// built.
		return mConfigurationFetcher;
	}

    /**
     * @return the Dynamic App Expansion service
     */
    public DynamicAppExpansion getDynamicAppExpansion() {
        // Null unless a dynamic app expansion delegate was set before start and the section is
        // included.
        return mDynamicAppExpansion;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getDynamicAppExpansionContentMap() {
        // Returns the "expansions" entry of the parsed dynamic app expansion section, cast
        // unchecked to a String map, or null when that section was not parsed. Generic types are
        // not checked at runtime, so a non-string value shows up only when a caller reads it.
        return mDynamicAppExpansionParams == null ? null : (Map<String, String>) mDynamicAppExpansionParams.config.get("expansions");
    }

	/**
	 * @return the External Configuration service
	 */
	public ExternalConfigurationService getExtConfiguration() {
		// Set only after the configuration fetcher itself was built, so it is null whenever
		// getConfigurationFetcher is.
		return mExtConfiguration;
	}

	/**
	 * @return the global data (audience, experiment, level)
	 */
	public GlobalData getGlobalData() {
		// Null until wire reaches GlobalData's creation, which needs every earlier service to have
		// been built.
		return mGlobalData;
	}

	/**
	 * @return the session and game time keeper
	 */
	public PSDKTimeManager getPsdkTimeManager() {
		// Created by wire on every wiring and registered with the lifecycle manager; null only
		// before wiring.
		return mPsdkTimeManager;
	}

	/**
	 * @return the Game Level Data service
	 */
	public GameLevelData getGameLevelData() {
		// Null unless the gameLevelData section is included; its runtime config must also have
		// been built first.
		return mGameLevelData;
	}

	/**
	 * @return the Location Manager service
	 */
	public LocationMgr getLocationMgr() {
		// Null unless the location manager delegate was set and the locationMgr section is
		// included.
		return mLocationMgr;
	}

	/**
	 * @return the Logger service
	 */
	public PublishingSDKAppLogger getLogger() {
		// Null before wiring.
		return mLogger;
	}

	/**
	 * @return the Rewarded Ads service
	 */
	public RewardedAdsService getRewardedAdsService() {
		return mRewardedAdsService;
	}

	/**
	 * @return the Runtime Config service
	 */
	public RuntimeConfig getRuntimeConfig() {
		// Set from either the gameLevelData section or the runtimeConfig section, with
		// gameLevelData taking precedence.
		return mRuntimeConfig;
	}

	/**
	 * @return the Social Game service
	 */
	public SocialGameService getSocialGameService() {
		return mSocialGameService;
	}


	/**
	 * @return the YouTube service
	 */
	public YouTubeWebView getYouTubeService() {
	    // Null until a createYouTubeWebView call has built the service.
	    return mYouTubeService;
	}

	/**
	 * @return is youtube supported in this sdk build
	 */
	public boolean isYoutubeSupported() {
	    // Returns false in every case; createYouTubeWebView does not consult it.
	    boolean rc = false;
	    return rc;
	}

    /**
     * Builds a view object by reflection and adds it to the YouTube service, which is created on
     * first use. Returns false if either step fails. Unlike wiring, these failures are logged and
     * reported through the return value rather than thrown.
     */
    public boolean createYouTubeWebView(int x, int y, int width, int height, YouTubeWebViewDelegate youTubeWebViewDelegate) {
        boolean rc = false;
        do {
            YouTubeWebView youTubeWebView = createYouTubeWebViewImpl(x, y, width, height, youTubeWebViewDelegate);
            if (youTubeWebView == null) {
                break;
            }
            rc = addYouTubeViewToService(youTubeWebView, youTubeWebViewDelegate);
        } while (false);
        return rc;
    }

    /**
     * Returns null when the class, constructor or instantiation fails. newInstance boxes the int
     * arguments and unboxes them to the int.class parameters.
     */
    private YouTubeWebView createYouTubeWebViewImpl(int x, int y, int width, int height, YouTubeWebViewDelegate youTubeWebViewDelegate) {
        YouTubeWebView rc = null;
        do {

            Class<?> youTubeWebViewClass;
            try {
                youTubeWebViewClass = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewImpl");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");
                break;
            }

            Class[] types = new Class[]{Activity.class, int.class, int.class, int.class, int.class, YouTubeWebViewDelegate.class};

            Constructor<?> youTubeWebViewConstructor;
            try {
                youTubeWebViewConstructor = youTubeWebViewClass.getDeclaredConstructor(types);
                youTubeWebViewConstructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
                break;
            } catch (SecurityException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
                break;
            }

            Object youTubeWebView;
            try {
                youTubeWebView = youTubeWebViewConstructor.newInstance(mGlobalParams.activity, x, y, width, height, youTubeWebViewDelegate);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
                break;
            } catch (InvocationTargetException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
                break;
            } catch (InstantiationException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
                break;
            } catch (IllegalAccessException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
                break;
            }

            rc = (YouTubeWebView)youTubeWebView;
        } while (false);
        return rc;
    }

    private boolean addYouTubeViewToService(YouTubeWebView youTubeWebView, YouTubeWebViewDelegate youTubeWebViewDelegate) {
        boolean rc = false;
        do {
            // The service is created once, with the first caller's delegate. Later views join the
            // same service, and their delegates go only to the views.
            if (mYouTubeService == null) {
                mYouTubeService = createYouTubeService(youTubeWebViewDelegate);
                if (mYouTubeService == null) {
                    break;
                }
            }

            Class<?> youTubeWebViewServiceClass;
            try {
                youTubeWebViewServiceClass = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewService");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");
                break;
            }


            Method addYouTubeViewMethod;
            try {
                // addView is looked up on YouTubeWebViewService and invoked on mYouTubeService, so
                // that field must hold a YouTubeWebViewService instance.
                addYouTubeViewMethod = youTubeWebViewServiceClass.getDeclaredMethod("addView", new Class[]{YouTubeWebView.class});
                addYouTubeViewMethod.setAccessible(true);
            } catch (SecurityException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
                break;
            } catch (NoSuchMethodException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
                break;
            }

            try {
                addYouTubeViewMethod.invoke(mYouTubeService, youTubeWebView);
                // rc becomes true only if addView returns without throwing.
                rc = true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            }
        } while (false);
        return rc;
    }

	/**
	 * Builds YouTubeWebViewService with the given delegate. The result is cast to YouTubeWebView,
	 * so the service class must implement that interface too.
	 */
	private YouTubeWebView createYouTubeService(YouTubeWebViewDelegate youTubeWebViewDelegate) {
        YouTubeWebView rc = null;
        do {

            Class<?> youTubeWebViewServiceClass;
            try {
                youTubeWebViewServiceClass = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewService");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() + ". is the file psdkyoutube.jar included in the project?");
                break;
            }

            Class[] types = new Class[]{YouTubeWebViewDelegate.class};

            Constructor<?> youTubeWebViewServiceConstructor;
            try {
                youTubeWebViewServiceConstructor = youTubeWebViewServiceClass.getDeclaredConstructor(types);
                youTubeWebViewServiceConstructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
                break;
            } catch (SecurityException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
                break;
            }

            Object youTubeWebViewService;
            try {
                youTubeWebViewService = youTubeWebViewServiceConstructor.newInstance(youTubeWebViewDelegate);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
                break;
            } catch (InvocationTargetException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
                break;
            } catch (InstantiationException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
                break;
            } catch (IllegalAccessException e) {
                Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
                break;
            }
            rc = (YouTubeWebView)youTubeWebViewService;
        } while (false);
        return rc;
    }

	/**
	 * Set the language of the service manager's sub-services.
	 * @param language the new language
	 */
	public void setLanguage (String language) {
		// Forwards the language to each of the app shelf, game level data, configuration fetcher
		// and banners services that exist, casting each to Language, so each must implement that
		// interface. GlobalParams.language keeps the value from start.
		if (mAppShelfService != null) {
		    ((Language)mAppShelfService).setLanguage(language);
		}
		if (mGameLevelData != null) {
		    ((Language)mGameLevelData).setLanguage(language);
		}
		if (mConfigurationFetcher != null) {
		    ((Language)mConfigurationFetcher).setLanguage(language);
		}
		if (mBanners != null) {
		    ((Language)mBanners).setLanguage(language);
		}
	}

	public void setLogLevel(int logLevel) {
	    if (mLogger != null) {
	        // Values outside 0 to 3 reset to 0: setLogLevel(5) and setLogLevel(-1) both give 0,
	        // while setLogLevel(2) gives 2. Before wiring mLogger is null, so the call does
	        // nothing.
	        if ((logLevel >= 0) && (logLevel <= 3)) {
	            mLogger.mLogLevel = logLevel;
	        } else {
	            mLogger.mLogLevel = 0;
	        }
	    }
	}

    /**
     * Service Manager parameters (common to all services)
     */
    public static class GlobalParams {
        // owning service manager
        final ServiceManager serviceManager;
        /**
         * The activity given to start; it is passed to the splash, game level data, rewarded ads,
         * social game and YouTube constructors.
         */
        Activity activity;

        /**
         * store, language and orientation come from the global section, with language possibly
         * overridden by the start argument. createServiceManager ensures all three were present.
         */
        String store;
        String language;
        String orientation;
        /**
         * Passed to the lifecycle manager together with restartTime and psdkReadyTimeout by wire.
         */
        long sessionTime;
        long restartTime;
        /**
         * Upper bound for the runtime config and game level data timeouts, also handed to the
         * lifecycle manager.
         */
        public long psdkReadyTimeout;
        /**
         * "unknown" when the global section has no "sdkVersion"; passed to the configuration
         * fetcher.
         */
        String sdkVersion;
        String gameEngine;
        /**
         * Created from the activity and shared by most service constructors; rewardedAds parsing
         * reads its app version.
         */
        public PublishingSDKAppInfo appInfo;


        /**
         * Reads the map assembled by createServiceManager through ConfigurationFetcherHelper. The
         * defaults 300, 3600 and 8 apply only when a key is missing, which that method never
         * allows.
         */
        public GlobalParams(ServiceManager _manager, Activity _activity, Map _config) {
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

    /**
     * Initialization params for Analytics service (Flurry)
     */
    static class AnalyticsParams {
        /**
         * Read from the "flurryKey" entry of the analytics section.
         */
        String key;
        /**
         * Defaults to true when the section lacks "enableFlurryCrashReports".
         */
        boolean enableFlurryCrashReports;
        // owning service manager
        final ServiceManager serviceManager;

        AnalyticsParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Parameters for AppShelf
     */
    static class AppShelfParams {
        /**
         * The whole appShelf section as a map, handed to the app shelf constructor.
         */
        Map<String, Object> config;
        // owning service manager
        final ServiceManager serviceManager;

        AppShelfParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for AppsFlyer tracker
     */
    static class AppsFlyerParams {
        /**
         * Read from the "appsFlyerKey" entry.
         */
        String key;
        /**
         * Defaults to true when the section lacks "enablePurchaseTracking".
         */
        public boolean enablePurchaseTracking;
        // owning service manager
        final ServiceManager serviceManager;

        AppsFlyerParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for banners
     */
    static class BannersParams {
        /**
         * The whole banners section as a map, passed second to the BannersImpl constructor.
         */
        Map<String, Object> config;
        // owning service manager
        final ServiceManager serviceManager;

        BannersParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Parameters for Chartboost library
     */
    static class ChartboostParams {
        /**
         * The whole chartboost section as a map, passed to the ChartboostImpl constructor.
         */
        Map<String, Object> config;
        // owning service manager
        final ServiceManager serviceManager;

        ChartboostParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Its existence is what the dependent parsers check. It is created whenever a
     * configurationFetcher section exists, with no "included" flag involved.
     */
    static class ConfigurationFetcherParams {
        /**
         * The configurationFetcher section as a map, passed to the ConfigurationFetcherImpl
         * constructor.
         */
        Map<String, Object> config;

        /**
         * The externalConfiguration section as a map, or null when that section is absent.
         */
        Map<String, Object> extConfig;
        // owning service manager
        final ServiceManager serviceManager;

        ConfigurationFetcherParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    static class DynamicAppExpansionParams {
        /**
         * Holds the whole section, including the "expansions" entry that
         * getDynamicAppExpansionContentMap returns.
         */
        Map<String, Object> config;
        // owning service manager
        final ServiceManager serviceManager;

        DynamicAppExpansionParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for interstitials
     */
    static class InterstitialParams {
        /**
         * The whole interstitial section as a map.
         */
        Map<String, Object> config;
        // owning service manager
        final ServiceManager serviceManager;

        InterstitialParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for LocationMgr
     */
    static class LocationMgrParams {
        /**
         * The whole locationMgr section as a map.
         */
        Map<String, Object> config;
        // owning service manager
        final ServiceManager serviceManager;

        LocationMgrParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for rewarded ads
     */
    static class RewardedAdsParams {
        /**
         * The rewardedAds section plus "store" and "appVersion" taken from GlobalParams.
         */
        Map<String, Object> keys;
        // owning service manager
        final ServiceManager serviceManager;

        RewardedAdsParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for social game
     */
    static class SocialGameParams {
        /**
         * Read from "leaderboardsIds".
         */
        Map<String, Object> mLeaderboard;

        /**
         * Read from "achievementsIds".
         */
        Map<String, Object> mAchievement;
        // owning service manager
        final ServiceManager serviceManager;

        SocialGameParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for splash screens
     */
    static class SplashParams {
        /**
         * Pairs of image path and mintime multiplied by 1000; never empty once setupSplash has
         * filled it.
         */
        List<Pair<String, Long>> splashScreens;
        // owning service manager
        final ServiceManager serviceManager;

        SplashParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for runtime config
     */
    static class RuntimeConfigParams {
        /**
         * Passed to HttpConnector when the runtime config is initialized.
         */
        String domain;
        /**
         * Already the smaller of the section's timeout and psdkReadyTimeout, or -1 when the
         * section gave none.
         */
        long timeout;
        // owning service manager
        final ServiceManager serviceManager;

        RuntimeConfigParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Initialization params for game level data (runtime config with a local base dir)
     */
    static class GameLevelDataParams extends RuntimeConfigParams {
        /**
         * Passed to GameLevelDataImpl.init together with the language.
         */
        String localBaseDir;

        GameLevelDataParams(ServiceManager manager) {
            super(manager);
        }
    }

    /**
     * Initialization params for referrals
     */
    static class ReferralsParams {
        /**
         * Read from "trackingId" and passed to the referrals constructor.
         */
        String trackingId;
        // owning service manager
        final ServiceManager serviceManager;

        ReferralsParams(ServiceManager manager) {
            serviceManager = manager;
        }
    }

    /**
     * Runs setup on the UI thread for unityStart, which waits on it
     */
    static class UnityStartTask implements Runnable {
        /**
         * Single-slot list shared with unityStart; run writes setup's result into index 0.
         */
        private final List<ServiceManager> mResult;
        private final String mConfiguration;
        private final Activity mActivity;
        private final StartupDelegate mStartupDelegate;
        private final String mLanguage;
        /**
         * Written and read only while holding the task's monitor, which is what lets the waiting
         * caller see the change.
         */
        boolean mDone;

        UnityStartTask(List<ServiceManager> result, String configuration, Activity activity, StartupDelegate startupDelegate, String language) {
            mResult = result;
            mConfiguration = configuration;
            mActivity = activity;
            mStartupDelegate = startupDelegate;
            mLanguage = language;
        }

        @Override
        public void run() {
            synchronized (this) {
                // setup runs on the UI thread while this monitor is held. The caller can be inside
                // the monitor at the same time only while it is waiting.
                mResult.set(0, setup(mConfiguration, mActivity, mStartupDelegate, mLanguage));
                mDone = true;
                // mDone is set before notify, so the woken caller's loop exits instead of waiting
                // again.
                notify();
            }
        }
    }

    /**
     * The Analytics in use while no analytics service is configured: it logs nothing
     */
    static class AnalyticsFake implements Analytics {
        // owning service manager
        final ServiceManager serviceManager;

        AnalyticsFake(ServiceManager manager) {
            serviceManager = manager;
        }

        /**
         * Accepts and drops every event, so callers can log without checking whether analytics is
         * configured.
         */
        @Override
        public void logEvent(String eventName, Map<String, String> params, boolean pairWithStartTime) {
        }

        @Override
        public void endLogEvent(String eventName, Map<String, String> params) {
        }

        @Override
        public void logEvent(long targets, String eventName, JSONObject params, boolean timed) {
        }
    }
}
