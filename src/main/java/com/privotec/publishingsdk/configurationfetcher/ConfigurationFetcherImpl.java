/*
 * Fetches a remote key-value configuration on each new session or app restart and serves it to the
 * rest of the SDK. On construction it registers for life-cycle callbacks and network broadcasts,
 * then loads the last saved configuration.json from the cache directory so lookups work before any
 * download. onResume builds a query URL from the store, package, language, requested types, device
 * data and engine, then downloads JSON and flattens its top-level keys into a string map. That map
 * becomes the current configuration and is written back to the cache five seconds later on a
 * Timer. Nested values are kept as JSON text and parsed on demand by getDictionary into a cache
 * that is cleared whenever a download succeeds. Registered delegates learn after each attempt
 * whether any configuration is usable, and fetch timing and connection type go to analytics.
 */
package com.privotec.publishingsdk.configurationfetcher;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.ConfigurationDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcherImpl extends AppLifeCycleDelegate implements Language, ConfigurationFetcher
{
    final static String TAG = ConfigurationFetcherImpl.class.getSimpleName();
    private static final String CONFIGURATION_FILE_NAME = "configuration.json";
    /**
     * Set by onResume to the session state when a fetch is skipped because mConnectivity is false.
     */
    AppLifeCycleResumeState mPendingUpdate;
    PublishingSDKAppInfo mAppInfo;
    PublishingSDKFileUtils mFileUtils;
    private final static String CONFIG_KEY_SERVER_DOMAIN = "serverDomain";
    public static final String DEFAULT_SERVER_DOMAIN = "gateway.ttpsdk.info";
    private final static String CONFIG_KEY_CONFIG_PATH = "configPath";
    private final static String CONFIG_KEY_BUCKET = "bucket";
    private String mSdkVersion;
    private String mGameEngine;
    /**
     * Optional settings from the caller; when null, no bucket or configPath is sent and the
     * default domain is used.
     */
    private final Map<String, Object> mConfigurationFetcherConfig;
    private List<ConfigurationFetcherDelegate> mConfigurationFetcherDelegates;
    /**
     * Network availability, set in the constructor and refreshed by the connectivity broadcast
     * receiver; onResume reads it to decide whether to try a download.
     */
    boolean mConnectivity;
    /**
     * Comma-separated list built by addConfigurationType; it starts empty so the first type is
     * stored without a leading comma, and it is sent as the type query parameter.
     */
    private String mConfigurationType;
    private String mLanguage;
    private String mStore;
    private String mOrientation;
    /**
     * Current flat configuration, where each top-level JSON key maps to its value as text. It is
     * null until a cached file or a download parses, and getString and getDictionary return null
     * while it is.
     */
    private HashMap<String, String> mConfiguration;
    /**
     * Cache of getDictionary results keyed by top-level key, so each nested value is parsed once
     * per configuration; cleared when a new download succeeds.
     */
    private Map<String, Map<String, Object>> mDictionaries;
    private ConfigurationDelegate mDelegate;

    // ---------------------------------------------------------------------------------------------

    public ConfigurationFetcherImpl(PublishingSDKAppInfo appInfo, AppLifeCycleMgr appLifeCycleMgr, String language, String store, Map<String, Object> configurationFetcherConfig, String sdkVersion,
                                    String gameEngine, String orientation, ConfigurationDelegate delegate)
    {
        mStore = store;
        mAppInfo = appInfo;
        mLanguage = language;
        mOrientation = orientation;
        mSdkVersion = sdkVersion;
        mGameEngine = gameEngine;
        mConnectivity = Utils.isNetworkAvailable(mAppInfo.getActivity());
        mConfigurationType = "";
        mConfigurationFetcherConfig = configurationFetcherConfig;

        mFileUtils = new PublishingSDKFileUtils();

        mConfigurationFetcherDelegates = new ArrayList<>();
        mDictionaries = new HashMap<>();

        appLifeCycleMgr.register(this);

        // Needs mAppInfo set above, since the receiver is registered on its activity.
        initConnectivityManager();

        // Runs after mFileUtils is created because loading reads the cached file; it gives lookups
        // the previous run's values, or null if no file is readable.
        mConfiguration = loadPreviousConfiguration();

        mDelegate = delegate;
    }

    // ---------------------------------------------------------------------------------------------

    private JSONObject createJsonObject(String configJson)
    {
        // Returns null instead of throwing on malformed text, which jsonToDictionary treats as a
        // parse failure.
        JSONObject json;

        try
        {
            json = new JSONObject(configJson);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "failed to parse json, exception: " + e.getMessage());
            json = null;
        }
        return json;
    }

    //----------------------------------------------------------------------------------------------

    final String dictionaryToJson(Map<String, String> dictionary)
    {
        // Writes every entry as a string value, the inverse of jsonToDictionary, so a nested
        // object stored as text is saved as a quoted JSON string and read back as the same text.
        JSONObject json = new JSONObject();

        for (Entry<String, String> entry : dictionary.entrySet())
        {
            try
            {
                // A JSONException here is logged and only that key is skipped; the remaining
                // entries are still written.
                json.put(entry.getKey(), entry.getValue());
            }
            catch (JSONException e)
            {
                Log.e(TAG, "dictionaryToJson to convert configuration to json, exception: " + e.getMessage());
            }
        }
        return json.toString();
    }

    //----------------------------------------------------------------------------------------------

    private String getConnectionType()
    {
        // Checked first so an offline device reports none even if a wifi or mobile check would
        // pass; the result is one of none, wifi, mobile or unknown and goes into the fetch URL and
        // analytics.
        if (!Utils.isNetworkAvailable(mAppInfo.getActivity()))
        {
            return "none";
        }
        else
        if (Utils.isConnectedWifi(mAppInfo.getActivity()))
        {
            return "wifi";
        }
        else
        if (Utils.isConnectedMobile(mAppInfo.getActivity()))
        {
            return "mobile";
        }
        return "unknown";
    }

    private void initConnectivityManager()
    {
        BroadcastReceiver networkStateReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {

                // Re-reads availability on every connectivity broadcast instead of reading the
                // intent, so mConnectivity reflects the state when the broadcast is handled.
                mConnectivity = Utils.isNetworkAvailable(mAppInfo.getActivity());
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mAppInfo.getActivity().registerReceiver(networkStateReceiver, filter);
    }

    // ---------------------------------------------------------------------------------------------

    private boolean jsonToDictionary(String configJson, Map<String, String> dictionary)
    {
        // Fills the caller's map and returns false on any failure. Entries added before a failure
        // stay in the map, so both callers discard the map when the result is false.
        boolean result = true;
        JSONObject json = createJsonObject(configJson);

        if (json == null)
        {
            result = false;
        }
        else
        {
            Iterator<String> iter;
            iter = json.keys();
            try
            {
                while ((iter != null) && iter.hasNext())
                {
                    String key = iter.next();
                    String val;
                    try
                    {
                        // getString yields a value as text, so a nested object such as
                        // {"logLevel":3} is stored as that JSON text for getDictionary to parse
                        // later; a value it cannot return throws and stops the loop.
                        val = json.getString(key);
                    }
                    catch (JSONException e)
                    {
                        result = false;
                        Log.e(TAG, "jsonToDictionary to parse json configuration to json, exception: " + e.getMessage());
                        break;
                    }
                    dictionary.put(key, val);
                }
            }
            catch (NoSuchElementException e)
            {
                // An iterator failure counts as a parse failure, the same as a bad value.
                result = false;
            }
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------

    private HashMap<String, String> loadPreviousConfiguration()
    {
        HashMap<String, String> configuration = null;

        // Same path saveConfiguration writes, so the file from the last successful download is
        // read here.
        String filePath = mAppInfo.getCacheDir() + "/ttpsdk/" + CONFIGURATION_FILE_NAME;
        if (!mFileUtils.isFileExist(filePath))
        {
            Log.d(TAG, "loadPreviousConfiguration previous config file not exist " + filePath);
        }
        else
        {
            String configurationContent = mFileUtils.getStringFromFile(filePath);

            // An empty or unreadable file leaves the result null, the same as having no file.
            if (configurationContent == null || configurationContent.isEmpty())
            {
                Log.e(TAG, "loadPreviousConfiguration failed to read previous configuration file " + filePath);
            }
            else
            {
                configuration = new HashMap<>();

                if (!jsonToDictionary(configurationContent, configuration))
                {
                    Log.e(TAG, "loadPreviousConfiguration failed to parse previous configuration file %@" + filePath);
                    // A partly parsed map is dropped, so the loaded configuration is either
                    // complete or null.
                    configuration = null;
                }
            }
        }

        return configuration;
    }

    // ---------------------------------------------------------------------------------------------

    private boolean loadServerConfiguration(HashMap<String, String> configuration)
    {
        // Downloads into the caller's map and returns whether it parsed; mConfiguration is not
        // changed here, and onResume swaps it in only on success.
        boolean result = true;
        String packageName = mAppInfo.getAppId();
        String configPath = null;
        String bucket = null;
        String serverDomain = null;

        if (mConfigurationFetcherConfig != null)
        {
            // Any of the three keys may be absent; an absent or empty value leaves that parameter
            // off the URL, and for the domain it falls back to DEFAULT_SERVER_DOMAIN below.
            ConfigurationFetcherHelper config = new ConfigurationFetcherHelper(mConfigurationFetcherConfig, null, null);
            bucket = config.getString(CONFIG_KEY_BUCKET);
            configPath = config.getString(CONFIG_KEY_CONFIG_PATH);
            serverDomain = config.getString(CONFIG_KEY_SERVER_DOMAIN);
        }

        if (serverDomain == null || serverDomain.isEmpty())
        {
            serverDomain = DEFAULT_SERVER_DOMAIN;
        }

        // Available memory at fetch time is sent as availMem, in bytes as
        // ActivityManager.MemoryInfo reports it.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
         ActivityManager activityManager = (ActivityManager) mAppInfo.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
         activityManager.getMemoryInfo(memoryInfo);
        String connectionType = getConnectionType();

        HttpConnector connector= new HttpConnector(null);
        StringBuilder url = new StringBuilder();

        url.append("https://").append(serverDomain);
        url.append("/remote-config/v2/").append(mStore);
        url.append("/").append(packageName);
        url.append("?language=").append(mLanguage);
        url.append("&type=").append(mConfigurationType);
        url.append("&psdkVersion=").append(ServiceManager.PSDK_VERSION_VALUE);
        url.append("&sdkVersion=").append(mSdkVersion);
        url.append("&manufacturer=").append(Build.MANUFACTURER);
        url.append("&deviceModel=").append(Build.MODEL);
        url.append("&os=").append("Android");
        url.append("&osVersion=").append(Build.VERSION.RELEASE);
        url.append("&orientation=").append(mOrientation);
        url.append("&availMem=").append(memoryInfo.availMem);
        url.append("&connectionType=").append(connectionType);

        if (configPath != null && !configPath.isEmpty())
        {
            url.append("&configPath=").append(configPath);
        }
        if (bucket != null && !bucket.isEmpty())
        {
            url.append("&bucket=").append(bucket);
        }
        if (mGameEngine != null && !mGameEngine.isEmpty())
        {
            url.append("&gameEngine=").append(mGameEngine);
        }
        // Only spaces are escaped, so for example a device model of AB 12 is sent as AB%2012.
        replaceAll(url, " ", "%20");
        // A blocking download on the calling thread; a null result counts as failure and leaves
        // both mDictionaries and the cached file unchanged.
        String configJson = connector.startDownload(url.toString());
        if (configJson == null)
        {
            result = false;
            Log.e(TAG, "BannersConfiguration loadServerConfiguration failed to download configuration from server, url: %s" + url.toString());
        }
        else
        {
            result = jsonToDictionary(configJson, configuration);

            if (result == true)
            {
                // Clears parsed dictionaries so getDictionary re-parses from the new values once
                // onResume installs them; the file is written only for a configuration that parsed
                // fully.
                mDictionaries.clear();
                saveConfiguration(configuration);
            }
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------

    public static void replaceAll(final StringBuilder builder, final String from, final String to) {
        // Scanning resumes after the inserted text, so a replacement that contains from is not
        // matched again; for example, replacing a space with %20 turns "a b c" into "a%20b%20c" in
        // two passes.
        int index = builder.indexOf(from);
        while (index != -1)
        {
            builder.replace(index, index + from.length(), to);
            index += to.length(); // Move to the end of the replacement
            index = builder.indexOf(from, index);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void saveConfiguration(
            final HashMap<String, String> configuration)
    {
        // Writes on a Timer thread after a 5000 ms delay, off the caller's thread. The task reads
        // the map when it runs, and onResume installs that same map as mConfiguration, so the file
        // holds the map's contents at write time.
        Timer timer = new Timer();
        timer.schedule( new TimerTask()
        {
            @Override
            public void run()
            {

                String configurationContent = dictionaryToJson(configuration);
                String filePath = mAppInfo.getCacheDir() + "/ttpsdk/" + CONFIGURATION_FILE_NAME;

                if (configurationContent == null)
                {
                    Log.e(TAG, "failed to convert configuration to string");
                }
                else
                {
                    if (!mFileUtils.saveStringToFile(filePath, configurationContent))
                    {
                        Log.e(TAG, "failed to save configuration file to cash %@" + filePath);
                    }
                }
            }

        }, 5000/* amount of time in milliseconds */);
    }

    // ---------------------------------------------------------------------------------------------

    private void sendAnalytics(long deltaTime)
    {
        // Buckets whole seconds into labels: 0 gives 1, 1 gives 2 and so on up to 4 giving 5; 5 to
        // 9 give 5-10, 10 to 14 give 10-15, and 15 or more keep 15+. deltaTime comes from two
        // truncated second counts, so a fetch from 10.9 s to 11.1 s measures 1 and is reported as
        // 2.
        String connection;
        String strDeltaTime = "15+";
        if (deltaTime < 1L)
        {
            strDeltaTime = "1";
        }
        else
            if (deltaTime < 2L)
            {
                strDeltaTime = "2";
            }
            else
                if (deltaTime < 3L)
                {
                    strDeltaTime = "3";
                }
                else
                    if (deltaTime < 4L)
                    {
                        strDeltaTime = "4";
                    }
                    else if (deltaTime < 5L)
                    {
                        strDeltaTime = "5";
                    }
                    else if (deltaTime < 10L)
                    {
                        strDeltaTime = "5-10";
                    }
                    else
                        if (deltaTime < 15L)
                        {
                            strDeltaTime = "10-15";
                        }
        // Connection type is read again after the fetch, so it reflects the network at report
        // time.
        connection = getConnectionType();

        Map<String,String> parameters = new HashMap<>();
        parameters.put(Analytics.ANALYTICS_CONFIGURATION_FETCHER_TIME, strDeltaTime);
        parameters.put(Analytics.ANALYTICS_CONFIGURATION_FETCHER_CONNECTION, connection);
        parameters.put(Analytics.ANALYTICS_OS, Build.VERSION.RELEASE);
        parameters.put(Analytics.ANALYTICS_DEVICE_MODEL, Build.MODEL);

        ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_CONFIGURATION_FETCHER_REPORT, parameters, false);
    }

    // ---------------------------------------------------------------------------------------------

    private void updateLogLevel()
    {

        // -1 marks no usable value. Only an Integer logLevel in the global dictionary is used, so
        // {"logLevel":3} sets 3. A string "3", a value of -1, a missing key or a missing global
        // dictionary all set 0.
        int logLevel = -1;

        Map<String, Object> globalDic = getDictionary(CONFIG_GLOBAL);
        if (globalDic != null)
        {
            Object obj = globalDic.get(CONFIG_LOG_LEVEL);
            if ( obj != null && obj instanceof Integer)
            {
                logLevel = (int) obj;
            }

        }

        if (logLevel != -1)
        {
            ServiceManager.instance().setLogLevel(logLevel);
        } else{
            ServiceManager.instance().setLogLevel(0);
        }


    }

    // ---------------------------------------------------------------------------------------------
    // ConfigurationFetcher Implementation
    // ---------------------------------------------------------------------------------------------
    private final static String CONFIG_GLOBAL = "global";
    private final static String CONFIG_LOG_LEVEL = "logLevel";
    @Override
    public Map<String, Object> getDictionary(String key)
    {
        Map<String, Object> dic = null;

        // Returns null when no configuration is loaded, when the key is absent, or when its text
        // is not a JSON object.
        if (mConfiguration == null)
        {
            return null;
        }

        // A cached map is returned as the same object on each call, so changes one caller makes
        // are seen by later callers until the cache is cleared.
        dic = mDictionaries.get(key);

        if (dic != null)
        {
            return dic;
        }

        String dicJson = mConfiguration.get(key);
        if (dicJson == null)
        {
            return null;
        }

        try
        {
            JSONObject json = new JSONObject(dicJson);
            if (json != null)
            {
                dic = new HashMap<String, Object>();
                Iterator<String> iter = json.keys();

                while (iter.hasNext())
                {
                    String innerKey = iter.next();

                    // Values keep their org.json types, such as Integer, String, JSONObject or
                    // JSONArray, which is why updateLogLevel checks for Integer.
                    Object val = json.get(innerKey);
                    dic.put(innerKey, val);
                }
                mDictionaries.put(key, dic);
                return dic;
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "failed to parse dictionary, exception: " + e.getMessage());
        }

        return null;
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public String getString(String key)
    {
        // Returns the raw text of a top-level key, so for an object value this is JSON text rather
        // than a map.
        if(mConfiguration != null)
        {
            return mConfiguration.get(key);
        }
        return null;

    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate)
    {
        // Delegates are kept in registration order and duplicates are allowed; each one is called
        // on every handled resume in onResume.
        mConfigurationFetcherDelegates.add(delegate);
    }

    // ---------------------------------------------------------------------------------------------
    // Language Implementation
    // ---------------------------------------------------------------------------------------------

    @Override
    public void setLanguage(String language)
    {
        // Takes effect on the next fetch URL; the configuration already loaded is not fetched
        // again here.
        mLanguage = language;
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void addConfigurationType(String configurationType)
    {
        // For example, adding a then b gives a,b, which is sent as type=a,b on the next fetch;
        // repeated types are not filtered.
        if(mConfigurationType.isEmpty())
        {
            mConfigurationType = configurationType;
        }
        else
        {
            mConfigurationType += ","+configurationType;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // AppLifeCycleDelegate override methods
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onResume(AppLifeCycleResumeState state)
    {
        boolean success = false;
        long deltaTime = 0;

        // Only a new session or an app restart triggers work; other resume states do nothing.
        if(state == AppLifeCycleResumeState.ALCRS_NEW_SESSION || state == AppLifeCycleResumeState.ALCRS_RESTART_APP)
        {

            HashMap<String, String> configuration = new HashMap<String, String>();

            // send session analytics
            String connection  = getConnectionType();
            // The session-start event reports the connection type and a US-locale weekday and
            // hour, such as Monday : 14, and is logged before any fetch.
            Map<String,String> parameters = new HashMap<>();
            parameters.put("Online Connection Status",connection);
            SimpleDateFormat df = new SimpleDateFormat("EEEE : HH", Locale.US);
            parameters.put("Local Time",df.format(new Date()));
            ServiceManager.instance().getAnalytics().logEvent("PSDK On Session Start", parameters, false);

            // When no network is recorded, no download is tried and success stays false.
            if(mConnectivity)
            {
                // Times the blocking fetch in whole seconds for sendAnalytics.
                long start = (new Date().getTime())/1000;

                success = loadServerConfiguration(configuration);

                long now = (new Date().getTime())/1000;
                deltaTime = now - start;
                sendAnalytics(deltaTime);

                if(success == true)
                {
                    // The configuration is replaced only on success, so a failed fetch keeps the
                    // cached or previous map; the log level is then refreshed from the new global
                    // dictionary.
                    mConfiguration = configuration;
                    updateLogLevel();
                }
            }
            else
            {
                // Records the state that would have triggered a fetch while offline.
                mPendingUpdate = state;
            }
            // call all registered delegates, also when no new configuration was fetched
            for (ConfigurationFetcherDelegate delegate : mConfigurationFetcherDelegates)
            {
                // Passes true when the fetch succeeded or an earlier configuration is still
                // loaded, so an offline start with a cached file still reports true.
                delegate.onConfigurationFetched(success || mConfiguration != null);
            }
            if(mDelegate != null)
            {
                // Called after the fetcher delegates, once per handled resume, whether or not a
                // fetch succeeded.
                mDelegate.onConfigurationLoaded();
            }
            Log.w(TAG,"------ > LOG onConfigrationLoaded FOR TESTING - SHUOLD BE REMOVED IN FINAL VERSION :");
            Log.w(TAG,"isRateMePopupEnabled() returns - "+ServiceManager.instance().getExtConfiguration().isBuyMePopupEnabled());
            Log.w(TAG,"isRateMePopupEnabled() returns - "+ServiceManager.instance().getExtConfiguration().isRateMePopupEnabled());


        }
    }
}
