/*
 * Decides whether a named ad location may be shown and routes it to a configured Source.
 * initConfiguration parses intervals, per-source limits and location-to-source lists into
 * mTimeIntervalSequence, mSources and mLocations, at construction and again on each fetch. Callers
 * query isLocationReady or call show; show re-runs the readiness checks, then marks a popup
 * visible, hides an open banner, advances the interval index and stores the attributes. Sources
 * report back through the loaded, failed, shown and closed callbacks, which forward to the
 * delegate, restore banners and stamp the display time that spaces later popups. The session start
 * location is shown at most once per session unless forced, and its load or failure calls notify
 * on this object.
 */
package com.privotec.publishingsdk.monetization.locationmgr;

import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.monetization.None;
import com.privotec.publishingsdk.monetization.Source;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrAttributes;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationMgrImpl implements LocationInternalDelegate, ConfigurationFetcherDelegate, LocationMgr {
    /**
     * Location name with special handling: it is announced once per configuration cycle, it is
     * ready at most once per session unless forced, and its load or failure calls notify on this
     * object.
     */
    public static final String LOCATION_SESSION_START = "sessionStart";
    public static final String TAG = LocationMgrImpl.class.getSimpleName();
    private Map<String, Source> mSources;
    private Map<String, LocationData> mLocations;
    /**
     * Minimum gaps between popups, in Utils.now() units. Entry 0 is always 0, and the entries
     * after it come from configuration or default to 15 and 30.
     */
    private List<Integer> mTimeIntervalSequence;
    /**
     * Points at the gap that applies to the next popup. It advances after each unforced show and
     * stops at the last entry.
     */
    private int mTimeIntervalSequenceIndex;
    /**
     * Set when an unforced popup closes; -1 means none has closed yet, which skips the gap check.
     */
    private long mLastDisplayTime;
    /**
     * Session number in which sessionStart was last shown; -1 means never.
     */
    private long mLastSessionStartSeenSessionNumber;
    private PublishingSDKAppInfo mAppInfo;
    private LocationMgrDelegate mDelegate;
    private AppLifeCycleMgr mAppLifeCycleMgr;
    /**
     * True from a successful show until close or show failure; while true, every location reports
     * not ready.
     */
    private boolean mIsLocationVisible;
    /**
     * True while sessionStart has not yet been announced to the delegate in the current
     * configuration cycle.
     */
    private boolean mNotifyWhenSessionStartIsReady;
    /**
     * Attributes of the location currently on screen. The delegate receives them in the shown,
     * closed and show-failed callbacks, and they reset to NO_SOURCE after close or failure.
     */
    private long mAttributes;
    private boolean mEnable = true;
    /**
     * Construction time, used once to log how long sessionStart took to load, then set to -1.
     */
    private long mStartTime;
    /**
     * Once set by purchaseAd, enable() no longer changes anything.
     */
    private boolean mPurchaseAd = false;
    /**
     * Force flag of the location currently on screen. Forced displays skip analytics and do not
     * stamp the display time.
     */
    private boolean mForced;
    private Banners mBanners;
    /**
     * Whether a banner was visible when the popup opened, so it can be shown again afterwards.
     */
    private boolean mBannerIsShown;

    private ConfigurationFetcherHelper mConfigurationFetcher;

    private LocationMgrImpl(PublishingSDKAppInfo appInfo, Map<String, Object> configuration, AppLifeCycleMgr appLifeCycleMgr, LocationMgrDelegate delegate) {
        mAppInfo = appInfo;
        mDelegate = delegate;
        mBannerIsShown = false;

        mSources = new HashMap<String, Source>();
        mLocations = new HashMap<String, LocationData>();
        mTimeIntervalSequence = new ArrayList<Integer>();
        mAttributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;

        mConfigurationFetcher = new ConfigurationFetcherHelper(configuration, "locationMgr", this);

        mAppLifeCycleMgr = appLifeCycleMgr;
        mIsLocationVisible = false;
        mNotifyWhenSessionStartIsReady = true;

        mBanners = ServiceManager.instance().getBanners();

        mStartTime = Utils.now();
        // -1 marks that no popup has been displayed yet; isLocationReady tests for it.
        mLastDisplayTime = -1;
        mLastSessionStartSeenSessionNumber = -1;

        // The fallback source is registered before configuration is parsed, so locations can list
        // "none".
        addSource("none", new None(appInfo));

        // Must run after the maps and list above exist, since it clears and fills them.
        initConfiguration();

    }

    /**
     * The cast throws ClassCastException if the object is not a Source.
     */
    private void addSource(String name, Object source) {
        mSources.put(name, (Source) source);
    }

    /**
     * Maps a source name to attribute bits. For example, "interstitial" gives SOURCE_EXIST |
     * PLAYING_MUSIC, while "none" and unknown names give NO_SOURCE, which show and its callers
     * treat as not ready. The name must be non-null.
     */
    private long getAttributes(String source) {
        long attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;

        if (source.compareTo("appShelf") == 0) {
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_SOURCE_EXIST;
        } else if (source.compareTo("chartboost") == 0) {
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_SOURCE_EXIST;
        } else if (source.compareTo("interstitial") == 0) {
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_SOURCE_EXIST | LocationMgrAttributes.LOCATION_MGR_ATTR_PLAYING_MUSIC;
        } else if (source.compareTo("campaign") == 0) {
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_SOURCE_EXIST;
        }
        return attributes;
    }

    /**
     * Maps an implementation by its simple class name to an analytics parameter name. It returns
     * null for null and for any other class, including None.
     */
    private String getSourceName(Object source) {
        String sourceName = null;
        if (source != null) {
            String className = source.getClass().getSimpleName();
            if (className.compareTo("AppShelfServiceImpl") == 0) {
                sourceName = Analytics.ANALYTICS_LOCATION_MGR_PARAM_APPSHELF;
            } else if (className.compareTo("ChartboostImpl") == 0) {
                sourceName = Analytics.ANALYTICS_LOCATION_MGR_PARAM_CHARTBOOST;
            } else if (className.compareTo("InterstitialsImpl") == 0) {
                sourceName = Analytics.ANALYTICS_LOCATION_MGR_PARAM_INTERSTITIAL;
            } else if (className.compareTo("CampaignImpl") == 0) {
                sourceName = Analytics.ANALYTICS_LOCATION_MGR_PARAM_CAMPAIGN;
            }
        }
        return sourceName;
    }

    private void initConfiguration() {
        // Resets the sequence so that a refetch starts the gap progression over.
        mTimeIntervalSequenceIndex = 0;

        mTimeIntervalSequence.clear();
        // Entry 0 is 0, so the gap check cannot block the first popup.
        mTimeIntervalSequence.add(0);

        JSONArray timeIntervalSequence = mConfigurationFetcher.getJSONArray("timeIntervalSequence");
        if (timeIntervalSequence != null) {
            for (int i = 0; i < timeIntervalSequence.length(); i++) {
                try {
                    int timeInterval = timeIntervalSequence.getInt(i);
                    // Clamps each configured gap to at least 5. For example, [2, 20] becomes [0,
                    // 5, 20].
                    mTimeIntervalSequence.add(Math.max(timeInterval, 5));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse timeIntervalSequence at index: " + i+e.getMessage());

                }
            }
        }
        // Only the leading 0 is present when nothing parsed, so the defaults [0, 15, 30] apply.
        if(mTimeIntervalSequence.size() == 1) {
            mTimeIntervalSequence.add(15);
            mTimeIntervalSequence.add(30);
        }

        JSONObject sourceJSON = mConfigurationFetcher.getJSONObject("sources");
        JSONObject locationsJSON =  mConfigurationFetcher.getJSONObject("locations");
        // Sources and locations are rebuilt only when both objects exist; otherwise the previous
        // mappings stay as they were.
        if(sourceJSON != null && locationsJSON != null) {
            Set<Map.Entry<String, Source>> set = mSources.entrySet();
            for (Map.Entry<String, Source> entry : set) {
                JSONObject oneSourceJSON = null;
                Source source = entry.getValue();
                // Every registered source loses its locations and its appearance count, even when
                // the configuration has no entry for it.
                source.clearLocations();
                source.resetTotalNumOfAppearancesInSession();
                try {
                    // getJSONObject throws when the key is missing, so an unconfigured source is
                    // only logged and keeps its cleared state.
                    oneSourceJSON = sourceJSON.getJSONObject(entry.getKey());
                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse source configuration, exception: "+e.getMessage());
                }
                if(oneSourceJSON != null) {
                    if(oneSourceJSON.has("firstDisplayAtSession")) {
                        try {
                            int firstDisplayAtSession = oneSourceJSON.getInt("firstDisplayAtSession");
                            source.setFirstDisplayAtSession(firstDisplayAtSession);
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to parse firstDisplayAtSession, exception: " + e.getMessage());
                        }
                    }

                    if(oneSourceJSON.has("numOfAppearancesInSession")) {
                        try {
                            int configuredNumOfAppearancesInSession = oneSourceJSON.getInt("numOfAppearancesInSession");
                            source.setConfiguredNumOfAppearancesInSession(configuredNumOfAppearancesInSession);
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to parse numOfAppearancesInSession, exception: " + e.getMessage());
                        }
                    }




                }
            }

            mLocations.clear();
            Iterator<String>it = locationsJSON.keys();
            while(it.hasNext()) {
                try {
                    String key = it.next();
                    JSONObject dataJSON = locationsJSON.getJSONObject(key);
                    // Defaults to 1 when the location does not set its own first session.
                    int firstDisplayAtSession = 1;
                    JSONArray source = null;
                    boolean force = false;

                    if(dataJSON.has("firstDisplayAtSession")) {
                        try {
                            firstDisplayAtSession = dataJSON.getInt("firstDisplayAtSession");
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to parse firstDisplayAtSession, exception: "+e.getMessage());
                        }
                    }
                    if(dataJSON.has("source")) {
                        try {
                            source = dataJSON.getJSONArray("source");
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to parse source, exception: "+e.getMessage());
                        }
                    }
                    if(dataJSON.has("forceShow")){
                        try {
                            force = dataJSON.getBoolean("forceShow");
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to parse force, exception: "+e.getMessage());
                        }
                    }




                    // A location without a source array is not added, so isLocationReady treats it
                    // as unknown.
                    if(source != null) {
                        mLocations.put(key, new LocationData(this, source, firstDisplayAtSession,force));

                        // Each registered source named in the list is told about this location.
                        // Unregistered names are ignored here but remain in LocationData, where a
                        // lookup for them finds nothing.
                        for (int i = 0; i < source.length(); i++) {
                            try {
                                Source locationSource = mSources.get(source.getString(i));
                                if(locationSource != null) {
                                    locationSource.setLocation(key);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "failed to parse source name for location, exception: "+e.getMessage());
                            }
                        }

                    }

                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse location name, exception: "+e.getMessage());
                }
            }
        }

    }


    /**
     * Logs an event with a single parameter and does nothing when analytics is unavailable.
     */
    private void logAnalytics(String paramName, String paramValue, String eventName) {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put(paramName, paramValue);
        if(ServiceManager.instance().getAnalytics() != null) {
            ServiceManager.instance().getAnalytics().logEvent(eventName, params, false);
        }
    }

    private void logSessionStartCacheTime(String name) {
        // Only the first call logs, because mStartTime is set to -1 right after. For example, 45
        // elapsed gives "45" and 300 gives "120+".
        if(mStartTime > 0) {
            String sCaching;
            long caching = Utils.now() - mStartTime;
            mStartTime = -1;
            if(caching <= 120) {
                sCaching = Long.toString(caching);
            } else {
                sCaching = "120+";
            }
            logAnalytics(name, sCaching, Analytics.ANALYTICS_LOCATION_MGR_EVENT_LOCATION_SESSION_START_CACHE_TIME);

        }
    }

    private void purchaseAd() {
        // Must run before the flag is set, because enable() returns early once mPurchaseAd is
        // true.
        enable(false);
        mPurchaseAd = true;
    }

    //get Configuration callback
    public void onConfigurationFetched(boolean firstTime) {
        // Re-parsing clears every source's locations and session counts before the enable flag is
        // applied.
        initConfiguration();
        // The configuration's enable flag defaults to true when absent.
        enable(mConfigurationFetcher.getBool("enable", true));
        //check if there is an waiting location
        Set<Map.Entry<String, Source>> set = mSources.entrySet();
        for (Map.Entry<String, Source> entry : set) {
            Source source = entry.getValue();
            // The first source that already has sessionStart ready announces it, and the return
            // keeps the flag false so the location is not announced twice.
            if(mEnable && mNotifyWhenSessionStartIsReady && source.isLocationReady(LocationMgrImpl.LOCATION_SESSION_START)) {
                logSessionStartCacheTime(entry.getKey());
                mNotifyWhenSessionStartIsReady = false;
                mDelegate.onLocationLoaded(LocationMgrImpl.LOCATION_SESSION_START, getAttributes(entry.getKey()));
                return;
            }
        }
        // No source is ready yet, so a later onLocationLoaded for sessionStart will announce it.
        mNotifyWhenSessionStartIsReady = true;
    }



    public void enable(boolean enable) {
        // After purchaseAd the manager and its sources stay disabled no matter what is passed in.
        if(!mPurchaseAd) {
            mEnable = enable;
            Set<Map.Entry<String, Source>> set = mSources.entrySet();
            for (Map.Entry<String, Source> entry : set) {
                Source source = entry.getValue();
                source.enable(enable);
            }
        }
    }

    /**
     * True only when the manager is enabled, the location exists, and its current head source is
     * registered and enabled. Unlike isLocationReady, the force flag does not matter here.
     */
    public boolean isLocationConfigured(String name) {
        boolean isConfigured = false;
        if(!mEnable) {
            isConfigured = false;

        } else {

            LocationData locationData = mLocations.get(name);

            if (locationData != null) {
                Source source = mSources.get(locationData.getSource());
                if (source != null) {
                    isConfigured = source.isEnabled();
                }

            }
        }
        return isConfigured;

    }








    /**
     * Runs a chain of gates, and the first one that fails returns NO_SOURCE: unknown location,
     * manager disabled, popup visible, sessionStart already shown this session, gap since last
     * close, the location's then the source's first session, the per-session appearance cap, and
     * finally the source's own readiness. Force bypasses every gate except the unknown location,
     * the visible popup and the source's readiness.
     */
    public long isLocationReady(String name) {
        long attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;

        LocationData locationData = mLocations.get(name);

        if (locationData == null) {
            Log.d(TAG, "isLocationReady: location is not ready because no source is configured to location: " + name);
            //not exist or ready
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
        } else if (!mEnable && !locationData.force) {
            Log.d(TAG, "isLocationReady: location " + name + " is not ready because LocationMgr is disable");
            //not enabled
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
        } else if (mIsLocationVisible) {
            Log.d(TAG, "isLocationReady: location " + name + " is not ready because mIsLocationVisible is true");
            //location is visible
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
        } else {
            boolean isSessionStart = (name.compareTo(LOCATION_SESSION_START) == 0);
            // Compares against the session number recorded by show for sessionStart.
            boolean seenThisSession = mLastSessionStartSeenSessionNumber == ServiceManager.instance().getAppLifeCycleMgr().getSessionNumber();
            //to show session start only once per session
            if (seenThisSession && isSessionStart && !locationData.force) {
                Log.d(TAG, "isLocationReady: location sessionStart is not ready because it was already was ready once in this session");
                attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
            } else {
                if (mTimeIntervalSequence.size() == 0) {
                    //no time interval
                    attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
                } else {

                    long now = Utils.now();
                    // Stays 0 before any unforced popup has closed; the check below skips the gap
                    // in that case.
                    long timePassSinceLastPopupDisplay = 0;
                    if (mLastDisplayTime == -1) {//-1 means no popup was displayed yet
                        Log.d(TAG, "isLocationReady: timePassSinceLastPopupDisplay: " + "was not displayed yet");
                    } else {
                        timePassSinceLastPopupDisplay = now - mLastDisplayTime;
                        Log.d(TAG, "isLocationReady: timePassSinceLastPopupDisplay: " + timePassSinceLastPopupDisplay);
                    }
                    // With the defaults [0, 15, 30], the gap is 0 before the first unforced show,
                    // 15 after it, and 30 from then on.
                    int intervalBetweenPopups = mTimeIntervalSequence.get(mTimeIntervalSequenceIndex);
                    Log.d(TAG, "isLocationReady: intervalBetweenPopups: " + intervalBetweenPopups);
                    // For example, with a gap of 15, 10 units since the last close is not ready,
                    // while 20 moves on to the session checks.
                    if (timePassSinceLastPopupDisplay < intervalBetweenPopups && !locationData.force && mLastDisplayTime != -1) {
                        //time interval not yet happened
                        Log.d(TAG, "isLocationReady: location is not ready because the time pass since last popup is: " + timePassSinceLastPopupDisplay +
                                ", and the interval is: " + intervalBetweenPopups
                        );
                        attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
                    } else {
                        long sessionNumber = mAppLifeCycleMgr.getSessionNumber();
                        // For example, firstDisplayAtSession 3 blocks sessions 1 and 2.
                        if (sessionNumber < locationData.firstDisplayAtSession && !locationData.force) {
                            Log.d(TAG, "isLocationReady: location is not ready location: " + name +
                                    ", because session number is: " + sessionNumber +
                                    ", and location's firstDisplayAtSession: " + locationData.firstDisplayAtSession);
                            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
                        } else {
                            // Uses the list head, which onShown advances after each unforced
                            // impression.
                            Source source = mSources.get(locationData.getSource());
                            if (source != null) {
                                if (sessionNumber < source.getFirstDisplayAtSession() && !locationData.force) {
                                    Log.d(TAG, "isLocationReady: location is not ready location: " + name +
                                            ", because session number is: " + sessionNumber +
                                            ", and source's firstDisplayAtSession: " + source.getFirstDisplayAtSession());
                                    attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
                                } else if (source.getConfiguredNumOfAppearancesInSession() <= source.getTotalNumOfAppearancesInSession() && !locationData.force) {
                                    Log.d(TAG, "isLocationReady: location is not ready location: " + name +
                                            ", because configuredNumOfAppearancesInSession is: " + source.getConfiguredNumOfAppearancesInSession() +
                                            ", and totalNumOfAppearancesInSession: " + source.getTotalNumOfAppearancesInSession());
                                    attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
                                } else if (source.isLocationReady(name)) {
                                    // The result is non-NO_SOURCE only here, and only for a source
                                    // name that getAttributes recognizes.
                                    attributes = getAttributes(locationData.getSource());
                                } else {
                                    Log.d(TAG, "isLocationReady: location is not ready because no source is configured to location: " + name);
                                    attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
                                }
                            } else {
                                Log.d(TAG, "isLocationReady: location is not ready because no source is configured to location: " + name);
                                attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
                            }
                        }
                    }
                }
            }
        }

        return attributes;
    }

    public void onClicked(String location, Object source) {
        // Forced displays are left out of click analytics.
        if(!mForced) {
            logAnalytics(getSourceName(source), location, Analytics.ANALYTICS_LOCATION_MGR_EVENT_CLICK);
        }
    }

    public void onClosed(String location, Object source) {
        if(mBannerIsShown) {
            // Restores the banner that show hid.
            mBanners.show();
        }
        if(!mForced) {
            // The gap for the next popup is measured from this close, not from the show.
            mLastDisplayTime = Utils.now();
        }
        mForced = false;
        mIsLocationVisible = false;
        // The delegate gets the attributes stored by show before they are reset.
        mDelegate.onClosed(location, mAttributes);
        mAttributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
        LocationData locationData = mLocations.get(location);
        if(locationData != null) {
            // After onShown advanced the list, the new head may already have this location ready;
            // if so, it is reported as loaded again.
            Source nextSource = mSources.get(locationData.getSource());
            if (nextSource != null && nextSource.isLocationReady(location)) {
                onLocationLoaded(location, nextSource);
            }
        }
    }
    //callback from services
    public void onLocationFailed(String location, PublishingSDKErrors errors, Object source) {
        // Acts only when the reporter is the location's current head source, or when the head
        // already has the location ready.
        Log.d(TAG, "onLocationFailed " + location);
        LocationData locationData = mLocations.get(location);
        if(locationData != null) {
            Source nextSource = mSources.get(locationData.getSource());
            if (nextSource == source || (nextSource != null && nextSource.isLocationReady(location))) {
                // The null check keeps compareTo from running on a null location.
                boolean isSessionStart = (location != null && location.compareTo(LOCATION_SESSION_START) == 0);
                if (isSessionStart) {
                    synchronized (this) {
                        // A sessionStart failure is not forwarded; it only wakes one thread
                        // waiting on this object.
                        this.notify();
                    }
                } else {
                    mDelegate.onLocationFailed(location, errors);
                }
            }
        }
    }

    public void onLocationLoaded(String location, Object source) {
        Log.d(TAG, "onLocationLoaded " + location);
        // Reports from sources that are not the current head are dropped unless the head itself
        // has the location ready.
        LocationData locationData = mLocations.get(location);
        if(locationData != null) {
            Source nextSource = mSources.get(locationData.getSource());
            if (nextSource != null && (nextSource == source || nextSource.isLocationReady(location))) {
                boolean isSessionStart = (location != null && location.compareTo(LOCATION_SESSION_START) == 0);
                // sessionStart is announced only once per configuration cycle; other locations are
                // always forwarded.
                if (!isSessionStart || mNotifyWhenSessionStartIsReady) {

                    if (isSessionStart) {
                        // Logs the load time under the reporting source's analytics name, then
                        // wakes one thread waiting on this object.
                        logSessionStartCacheTime(getSourceName(source));
                        mNotifyWhenSessionStartIsReady = false;
                        synchronized (this) {
                            this.notify();
                        }
                    }
                    mDelegate.onLocationLoaded(location, getAttributes(locationData.getSource()));
                }
            }
        }
    }

    public void onShowFailed(String location, Object source) {
        if(mBannerIsShown) {
            mBanners.show();
        }
        // Clears visibility so that readiness can succeed again. The display time is not stamped,
        // so no gap starts.
        mIsLocationVisible = false;
        mDelegate.onShowFailed(location, mAttributes);
        mAttributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
    }

    public void onShown(String location, Object source) {
        // Unforced impressions move the location to its next listed source and log an impression.
        // Forced ones do neither.
        if(!mForced) {
            LocationData locationData = mLocations.get(location);
            if(locationData != null) {
                locationData.removeSource();
            }
            logAnalytics(getSourceName(source), location, Analytics.ANALYTICS_LOCATION_MGR_EVENT_IMPRESSION);
        }
        mDelegate.onShown(location, mAttributes);
    }

    public long show(String location) {
        long attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
        // Runs the full readiness chain again, so a stale earlier answer cannot open a popup.
        long locationState = isLocationReady(location);
        if (locationState == LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE) {
            attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
        } else {
            // Both lookups are non-null here, since readiness is non-NO_SOURCE only after the
            // location and its head source were found.
            LocationData locationData = mLocations.get(location);
            Source mainSource = mSources.get(locationData.getSource());
            // If the source declines to show, the state stays unchanged and NO_SOURCE is returned.
            if (mainSource.show(location)) {
                if (location != null && location.compareTo(LOCATION_SESSION_START) == 0) {
                    // Recording the session makes sessionStart not ready for the rest of this
                    // session unless it is forced.
                    mLastSessionStartSeenSessionNumber = ServiceManager.instance().getAppLifeCycleMgr().getSessionNumber();
                }
                if(mBanners != null) {
                    // Hides a visible banner while the popup is open and remembers it so the close
                    // and show-failed callbacks can restore it.
                    mBannerIsShown = mBanners.isShown();
                    if (mBannerIsShown) {
                        mBanners.hide();
                    }
                }
                mIsLocationVisible = true;
                // Forced shows neither count against the source's cap nor advance the gap
                // sequence.
                if(!locationData.force) {
                    mainSource.incrementTotalNumOfAppearancesInSession();
                    // The index stops at the last entry, so the final gap repeats for every later
                    // popup.
                    if (mTimeIntervalSequence.size() > mTimeIntervalSequenceIndex + 1) {
                        mTimeIntervalSequenceIndex++;
                    }
                }
                // Remembered so the later callbacks know whether to skip analytics and the
                // display-time stamp.
                mForced = locationData.force;
                mAttributes = getAttributes(locationData.getSource());
                attributes = mAttributes;
            } else {
                attributes = LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE;
            }
        }
        return attributes;
    }
}
