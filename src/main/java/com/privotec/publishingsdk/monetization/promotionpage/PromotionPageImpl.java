/*
 * Keeps promotion pages for a set of named locations and tracks which locations are ready to show.
 * For each location it requests content JSON from a remote service, sending a stored ETag, or
 * falls back to a cached content.json. It parses that JSON into a PromotionPage and lets the page
 * fetch its own assets. mLocations maps every known location to its page, while mReadyLocations
 * holds those whose content and skin are on disk; writes to the ready set happen under
 * synchronized(this). Downloads run on a single-thread executor, triggered by configuration
 * fetches, app resume, connectivity changes, closes and failed shows. Page callbacks update the
 * ready set and are forwarded to the outer delegate, and cleanUp deletes cached skins and ad units
 * that no page still refers to.
 */
package com.privotec.publishingsdk.monetization.promotionpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocalStorage;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.monetization.Source;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.WebViewDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the delegate for every PromotionPage it creates through createPromotionPage, and as the
 * ConfigurationFetcherDelegate for its own configuration section.
 */
public class PromotionPageImpl extends Source implements ConfigurationFetcherDelegate, LocationInternalDelegate {

    /**
     * Leaves every field null or false except the mConnReceiver initializer, so a caller must set
     * up state before using any other method.
     */
    protected PromotionPageImpl() {
    }

    /**
     * Reads store, openOnNewActivity and serverDomain from the "promotionPage" configuration
     * section. It then registers for lifecycle events (onPaused and onResume) and for connectivity
     * broadcasts. The connectivity receiver is ready by the time of registration, because field
     * initializers run before the rest of the constructor body.
     */
    public PromotionPageImpl(AppLifeCycleMgr appLifeCycleMgr, Map<String, Object> config, PublishingSDKAppInfo appInfo, WebViewDelegate webViewDelegate, LocationInternalDelegate delegate) {
        super(appInfo);

        this.mShown = false;
        this.mAppInfo = appInfo;
        // The trailing slash lets later paths be built as mCacheDir + location + "/content.json"
        // or mCacheDir + "skins/" + md5.
        this.mCacheDir = this.mAppInfo.getCacheDir() + "/ttpsdk/promoPage/";
        this.mDelegate = delegate;
        this.mWebViewDelegate = webViewDelegate;
        this.mFileUtils = new PublishingSDKFileUtils();
        this.mReadyLocations = new HashSet<>();
        this.mLocations = new HashMap<>();
        this.mLocationsSync = new HashMap<>();
        // Passing this as the delegate routes the fetch result to onConfigurationFetched, which
        // starts the full download cycle.
        this.mConfigurationFetcher = new ConfigurationFetcherHelper(config, "promotionPage", this);
        this.mStore = this.mConfigurationFetcher.getString("store");
        this.mOpenOnNewActivity = this.mConfigurationFetcher.getBool("openOnNewActivity", false);
        this.mServerDomain = this.mConfigurationFetcher.getString("serverDomain",
                "promotion.promo-service.example");
        appLifeCycleMgr.register(this);
        this.mClosedByBackButton = false;
        this.mAdUnitMgr = new AdUnitMgr(this.mAppInfo);
        // A single worker runs submitted download rounds one at a time, in submission order, so
        // overlapping triggers never download concurrently.
        this.mExecutionPool = Executors.newSingleThreadExecutor();


        appInfo.getActivity().registerReceiver(this.mConnReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }


    protected ConfigurationFetcherHelper mConfigurationFetcher;
    protected PublishingSDKFileUtils mFileUtils;
    protected WebViewDelegate mWebViewDelegate;
    protected LocationInternalDelegate mDelegate;
    protected PublishingSDKAppInfo mAppInfo;
    /**
     * Locations whose content.json and skin were written successfully; a location leaves this set
     * on any failure, on being shown, or when a new configuration arrives.
     */
    protected Set<String> mReadyLocations;
    /**
     * Holds every known location, ready or not; failing a location removes it only from
     * mReadyLocations, so the entry stays here and is retried by later download rounds.
     */
    protected Map<String, PromotionPage> mLocations;
    protected Map<String, Object> mLocationsSync;
    protected String mCacheDir;
    protected String mStore;
    /**
     * Mode chosen by updateMode's weighted draw; when null, no mode parameter is added to the
     * request URL.
     */
    protected String mMode;
    protected PromotionPageWebView mWebView;
    /**
     * Set by show() before the UI thread opens the page and cleared by onClosed, so repeated
     * show() calls while a page is up return true without opening another one.
     */
    protected boolean mShown;
    /**
     * True from a new-session or restart resume until onConfigurationFetched; while it is true,
     * connectivity changes trigger no downloads.
     */
    protected boolean mWaitForConfigurationFetched;
    protected boolean mOpenOnNewActivity;
    protected String mServerDomain;
    /**
     * Captured from the web view in close(), so isClosedByBackButton can still answer after the
     * web view reference is dropped.
     */
    protected boolean mClosedByBackButton;
    protected AdUnitMgr mAdUnitMgr;
    protected ExecutorService mExecutionPool;

    protected BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Downloads stay blocked while waiting for configuration, because
            // onConfigurationFetched will start its own full round.
            if (!PromotionPageImpl.this.mWaitForConfigurationFetched) {
                if (Utils.isNetworkAvailable(PromotionPageImpl.this.mAppInfo.getActivity())) {
                    PromotionPageImpl.this.mConnectivity[0] = true;
                    PromotionPageImpl.this.mExecutionPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Iterates a copy of the keys, so the worker thread does not walk the
                            // live map while other callbacks change it; locations already ready
                            // are skipped inside downloadPromotionPages.
                            downloadPromotionPages(new ArrayList<>(PromotionPageImpl.this.mLocations.keySet()), true);
                        }
                    });
                } else {
                    PromotionPageImpl.this.mConnectivity[0] = false;
                }
            }
        }
    };

    public static final String CONFIG_KEY_PROMO_PAGE_MODE = "mode";
    public static final String CONFIG_KEY_PROMO_PAGE_MODES = "modes";
    public static final String CONFIG_KEY_PROMO_PAGE_MODE_INFO = "modeInfo";
    public static final String CONFIG_KEY_PROMO_PAGE_EXPIRY = "expiry";
    /**
     * Pattern used by Utils.timeStampToSeconds to parse the expiry strings stored locally and in
     * the modeInfo configuration.
     */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    protected static final String TAG = PromotionPageImpl.class.getSimpleName();

    @SuppressWarnings("UnusedDeclaration")
    public void downloadPromotionPage(String location, boolean fetchRemote) {
        String contentFileDownloadResult = null;

        if(fetchRemote == true) {
            // we always try to download - we will try to cache using etag mechanism, so even if remote content
            // has not changed and local should be used - we will download it, but server should tell us we already have it.
            String orientation = this.mConfigurationFetcher.getString("orientation");
            int deviceWidth = this.getDeviceWidth();
            int deviceHeight = this.getDeviceHeight();
            int recWidth, recHeight;

            // Requested dimensions follow the configured orientation rather than the current
            // rotation. For a 360x800 dp device, portrait sends 360x800 and landscape sends
            // 800x360, whichever way the device is held.
            if(orientation.equals("portrait")) {
                recWidth = deviceWidth < deviceHeight ? deviceWidth : deviceHeight;
                recHeight = deviceHeight > deviceWidth ? deviceHeight : deviceWidth;
            } else if (orientation.equals("landscape")) {
                recWidth = deviceWidth > deviceHeight ? deviceWidth : deviceHeight;
                recHeight = deviceHeight < deviceWidth ? deviceHeight : deviceWidth;
            } else {
                recWidth = deviceWidth;
                recHeight = deviceHeight;
                Log.e(TAG, "orientation is not landscape or portrait, url will contain the current original width and height");
            }

            StringBuilder sb = new StringBuilder();
            sb.append("https://").append(this.mServerDomain).append("/rest/promotions/")
                    .append(this.mConfigurationFetcher.getString("store")).append("/")
                    .append(this.mAppInfo.getAppId()).append("/").append(location).append("/")
                    .append("?orientation=").append(orientation)
                    .append("&deviceWidth=").append(recWidth).append("&deviceHeight=").append(recHeight)
                    .append("&psdkVersion=").append("3.8.0")
                    .append("&osVersion=").append(Build.VERSION.SDK_INT);

            if(null != this.mMode) {
                sb.append("&mode=").append(this.mMode);
            }

            // The ETag saved for this location is sent as If-None-Match; a null result from
            // startDownload falls through to the cached content.json below.
            LocalStorage ls = getLocalStorage();
            String etag = ls.getString("ETag-" + location);
            Map<String, String> headers = null;
            if(null != etag) {
                headers = new HashMap<>(1);
                headers.put("If-None-Match", etag);
            }

            HttpConnector connector = getConnector();
            contentFileDownloadResult = connector.startDownload(sb.toString(), headers);
        }

        if(null == contentFileDownloadResult) {
            // if download failed or we need to use local content instead
            contentFileDownloadResult = this.mFileUtils.getStringFromFile(this.mCacheDir + location + "/content.json");

        }

        if (null == contentFileDownloadResult) { // if download failed and there is no local cache content - report error !!
            Log.e(TAG, "promotion page for location - " + location + " was not found remotely or locally - will not display for this location.");
            this.onLocationFailed(location,
                    PublishingSDKErrors.PSDK_PROMOTION_PAGE_FAILED_INVALID_JSON_ERROR,
                    this);
        } else { // if single of above options succeeded - save parse content json

            // A new page object replaces any earlier one for this location, so page state is
            // rebuilt from the JSON on every round. The entry is stored before parsing, so it
            // remains in the map even when parsing fails.
            PromotionPage pp = createPromotionPage(this.mAppInfo, this, this.mAdUnitMgr);
            this.mLocations.put(location, pp);

            try {

                JSONObject contentJson;

                contentJson = new JSONObject(contentFileDownloadResult);
                boolean succeeded = pp.fromJson(contentJson);
                // A page that rejects the JSON is treated the same as malformed JSON, so both
                // cases report the same invalid-JSON error.
                if (false == succeeded) {
                    throw new JSONException("fromJson failed");
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse content.json for location - "
                        + location + ". will not display this location. Exception - "
                        + e.getMessage());
                this.onLocationFailed(location,
                        PublishingSDKErrors.PSDK_PROMOTION_PAGE_FAILED_INVALID_JSON_ERROR,
                        this);
                return;
            }


            // The page for a location that is visible right now still replaces the map entry, but
            // its asset download is not started.
            if (null != this.mWebView &&
                    true == this.mWebView.isDisplayed() &&
                    true == this.mWebView.getLocation().equals(location)) {
                Log.w(TAG, "location - " + location + " - was asked to download but is already displayed on screen. will not download.");
            } else {
                // The page was created with this as its delegate, so its outcome comes back
                // through onLocationLoaded or onLocationFailed.
                pp.startDownload(location);
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void downloadPromotionPages(ArrayList<String> locations, boolean fetchRemote) {
        String location;
        ArrayList<String> sortedLocations = new ArrayList<>();

        if(locations.contains("sessionStart")) {
            sortedLocations.add("sessionStart");
        }

        for(Iterator<String> iter = locations.iterator(); iter.hasNext(); ) {
            location = iter.next();
            if(!location.equals("sessionStart")) {
                sortedLocations.add(location);
            }
        }

        for(Iterator<String> iter = sortedLocations.iterator(); iter.hasNext(); ) {
            location = iter.next();
            // After onConfigurationFetched clears the ready set, no location is skipped here.
            if(false == this.mReadyLocations.contains(location)) {
                this.downloadPromotionPage(location, fetchRemote);
            }
        }

    }

    @SuppressWarnings("UnusedDeclaration")
    public void onPaused() {
        this.close();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onResume(AppLifeCycleResumeState resumeState) {
        Log.e(TAG, "PromotionPageImpl::onResume");
        Set<String> copyReadyLocations;

        synchronized (this) {
            // The copy is taken under the lock because the failure and load callbacks in the loop
            // change mReadyLocations, and iterating the live set while it changes would throw
            // ConcurrentModificationException.
            copyReadyLocations = new HashSet<>(this.mReadyLocations);
            copyReadyLocations.remove("sessionStart");
        }

        for(String readyLocation: copyReadyLocations) {

            if(false == this.verifyPromotionPageOnDisk(readyLocation)) {
                Log.e(TAG, "PromotionPageImpl::onResume location appears ready - " +
                    readyLocation + " although resources for this location are missing. failing location.");
                this.onLocationFailed(readyLocation, PublishingSDKErrors.PSDK_PROMOTION_PAGE_BASE_ERROR, this);
                continue;
            }

            PromotionPage pp = this.mLocations.get(readyLocation);
            if(null != pp && true == pp.isLocationReady()) {
                this.onLocationLoaded(readyLocation, this);
            } else {
                // placement was used
                this.onLocationFailed(readyLocation, PublishingSDKErrors.PSDK_PROMOTION_PAGE_USED_ERROR, this);
            }
        }

        if(resumeState == AppLifeCycleResumeState.ALCRS_RESTART_APP ||
                resumeState == AppLifeCycleResumeState.ALCRS_NEW_SESSION) {
            // set wait for configuration fetched
            this.mWaitForConfigurationFetched = true;
            // remove session start from locations
            if(null != this.mLocations) {
                PromotionPage pp = this.mLocations.get("sessionStart");
                if(null != pp) {
                    Log.e(TAG, "PromotionPageImpl::onResume - removing sessionStart");
                    // Removes sessionStart from the ready set and informs the delegate, but its
                    // page stays in mLocations, so the download after the next configuration fetch
                    // reloads it.
                    this.onLocationFailed("sessionStart", PublishingSDKErrors.PSDK_PROMO_PAGE_RESET_SESSION_START_LOCATION_AFTER_NEW_SESSION, this);
                }
            }
        } else {
            ArrayList<String> locations = new ArrayList<>();

            // Collects known locations that are not ready, under the lock so the ready set cannot
            // change while it is read.
            synchronized (this) {
                if (this.mLocations != null) {
                    for (String location : this.mLocations.keySet()) {
                        if(null != this.mReadyLocations) {
                            if(false == this.mReadyLocations.contains(location)) {
                                locations.add(location);
                            }
                        } else {
                            locations.add(location);
                        }
                    }
                }
            }

            this.mExecutionPool.submit(new Runnable() {
                @Override
                public void run() {
                    downloadPromotionPages(locations, true);
                }
            });
        }




    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean show(final String location)
    {
        boolean bReturn = false;

        Log.e(TAG, "PromotionPageImpl::show - " + location);

        if(false == this.mEnabled) {
            Log.e(TAG, "show failed, PromotionPage service is disabled");
        } else if(true == this.mShown) {
            bReturn = true;
        } else if(true == this.isLocationReady(location)) {
            PromotionPage pp = this.mLocations.get(location);
            if(null == pp) {
                Log.e(TAG, "show failed, location '"+location+"' is unknown");
            } else {
                final String promotionPageUrl = pp.getPromotionPagePath();
                // Each show builds a new web view for the chosen page.
                this.mWebView = this.getWebView(pp);

                this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again on the UI thread because close() may have set mWebView to
                        // null between scheduling and running.
                        if (null != PromotionPageImpl.this.mWebView) {
                            PromotionPageImpl.this.mWebView.openUrl(promotionPageUrl, PromotionPageImpl.this.mAppInfo.getActivity(), PromotionPageImpl.this.mStore, location, PromotionPageImpl.this.mConfigurationFetcher.getBool("sendIDFA", true), PromotionPageImpl.this.mOpenOnNewActivity, mMode);
                        } else {
                            PromotionPageImpl.this.mShown = false;
                            PromotionPageImpl.this.mDelegate.onShowFailed(location, PromotionPageImpl.this);
                        }
                    }
                });
                // Set right after scheduling, before the UI runnable runs, so a second show() in
                // that gap returns true instead of opening a second page.
                this.mShown = true;
                bReturn = true;
            }
        }

        return bReturn;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isLocationReady(String location) {
        synchronized (this) {
            boolean bReturn = false;

            if(this.mReadyLocations.contains(location)) {
                Log.e(TAG, "PromotionPageImpl::isLocationReady - " + location);
                bReturn = true;
            }
            return bReturn;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean close() {

        if (null != this.mWebView) {
            this.mClosedByBackButton = this.mWebView.isClosedByBackButton();
            this.mWebView.closeWebView();
            this.mWebView = null;
        }
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void enable(boolean enabled) {
        if (enabled != this.mEnabled) {
            this.mEnabled = enabled;

            if (this.mEnabled) {
                synchronized (this) {
                    for (String location : this.mReadyLocations) {
                        this.mDelegate.onLocationLoaded(location, this);
                    }
                }
            } else {
                synchronized (this) {
                    for (String location : this.mReadyLocations) {
                        this.mDelegate.onLocationFailed(location,
                                PublishingSDKErrors.PSDK_PROMOTION_PAGE_SERICE_DISABLED_ERROR,
                                this);
                    }
                }
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setLocations(Map<String, Set<String>> locations) {
        Set<String> ppLocations = locations.get("promotionPage");
        if (null != ppLocations && true == this.mEnabled) {

            synchronized (this) {
                for (String internalLocation : this.mLocations.keySet()) {
                    if (false == ppLocations.contains(internalLocation)) {
                        Log.v(TAG, "location - " + internalLocation + " - does not exist anymore so it will not be displayed");
                        this.onLocationFailed(internalLocation, PublishingSDKErrors.PSDK_PROMOTION_PAGE_OBSOLETE_ERROR, this);
                    }
                }

                for (String location : ppLocations) {
                    if (false == this.mLocations.keySet().contains(location)) {
                        this.mLocations.put(location, new PromotionPage(this.mAppInfo, this.mDelegate, this.mAdUnitMgr));
                    }
                }
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public Set<String> getLocations() {
        // Returns the map's live key view, so later additions and removals show through to the
        // caller.
        return this.mLocations.keySet();
    }

    /**
     * Clears the waiting flag, chooses the mode again, and then empties the ready set, so the
     * following round downloads every known location regardless of earlier readiness. cleanUp runs
     * after that round on the same worker, so it sees the pages rebuilt from the new content.
     */
    public void onConfigurationFetched(boolean succeed) {
        Log.e(TAG, "PromotionPageImpl::onConfigurationFetched");
        this.mWaitForConfigurationFetched = false;
        this.updateMode();

        final ArrayList<String> promotionPagesToDownload = new ArrayList<>(this.mLocations.keySet());
        synchronized (this) {
            this.mReadyLocations.clear();
        }
        this.mExecutionPool.submit(new Runnable() {
            @Override
            public void run() {
                downloadPromotionPages(promotionPagesToDownload, true);
                cleanUp();
            }
        });
    }

    /**
     * Reuses the mode saved in LocalStorage only while its saved expiry still matches the
     * configured modeInfo expiry and has not passed; otherwise it clears the saved mode and draws
     * a new one. The new mode is drawn by weighted lottery, and both the mode and the configured
     * expiry are saved for later sessions. If the configured expiry has already passed, no mode is
     * chosen, so requests carry no mode parameter.
     */
    protected void updateMode() {

        LocalStorage ls = new LocalStorage(this.mAppInfo.getActivity());
        String mode = ls.getString(CONFIG_KEY_PROMO_PAGE_MODE);
        String expiry = ls.getString(CONFIG_KEY_PROMO_PAGE_EXPIRY);

        JSONObject modesInfo = this.mConfigurationFetcher.getJSONObject(CONFIG_KEY_PROMO_PAGE_MODE_INFO);
        if(null != modesInfo) {
            ConfigurationFetcherHelper modesInfoConfig = new ConfigurationFetcherHelper(modesInfo, null, null);
            String expirationDate = modesInfoConfig.getString(CONFIG_KEY_PROMO_PAGE_EXPIRY);

            if(null != expiry && null != expirationDate && !expiry.equals(expirationDate)) {
                // server expiry timestamp has changed since last saved in local cahce.
                // will will clear local memory and re-select mode.
                clearModeInfo(ls);
            } else {
                if(null != mode) {
                    // we have selected mode saved in memory.
                    // check if expiry date for it is expired, if it does - clear and continue to do selection process
                    long date = Utils.timeStampToSeconds(expiry, TIMESTAMP_FORMAT);
                    if(date <= Utils.now()) {
                        // expiry was reached. clear local storage mode and expiry and continue to mode lottery.
                        clearModeInfo(ls);
                    } else {
                        // expiry was not reached. set mMode and cancel mode selection.
                        Log.v(TAG, "selected mode - " + mode + ", stil has not expired. will not reselect mode. Expiry data - " + expiry);
                        this.mMode = mode;
                    }
                }
            }

            if(null == this.mMode) {
                // if mode not selected from local storage - perform mode selection process
                Log.v(TAG, "performing mode lottery.");

                if(null != modesInfoConfig) {
                    long date = Utils.timeStampToSeconds(expirationDate, TIMESTAMP_FORMAT);
                    // An unparseable configured expiry does not block the draw; only an expiry
                    // that parses and lies in the past does.
                    if(date != -1L) { // we managed to parse date
                        if(Utils.now() > date) { // check current time is smaller than expiration time
                            Log.e(TAG, "date (" + expirationDate + ") is expired, mode will not be sent to server");
                            return;
                        }
                    }

                    JSONObject modes = modesInfoConfig.getJSONObject(CONFIG_KEY_PROMO_PAGE_MODES);
                    ArrayList<Pair<String, Integer>> modesArr = new ArrayList<>();

                    if(null != modes) {
                        String key;
                        int weight;
                        int weightSum = 0;

                        // build modes array contains modes and their weight
                        for(Iterator<String> iter = modes.keys(); iter.hasNext(); ) {
                            key = iter.next();
                            // Entries with weight 0, a negative weight, or a value that is not an
                            // integer are left out of the draw.
                            weight = modes.optInt(key, 0);
                            if(weight > 0) {
                                modesArr.add(new Pair(key, weight));
                                weightSum += weight;
                            }
                        }

                        // randomize result in range 1..weightSum
                        Random random = new Random();
                        // rnd is uniform in 1..weightSum. When no entry has a positive weight, rnd
                        // is 0, modesArr is empty and no mode is picked.
                        int rnd = weightSum > 0 ? random.nextInt(weightSum) + 1 : 0;
                        weightSum = 0;

                        // do mode lottery
                        for(Pair<String,Integer> modePair : modesArr) {
                            // The running sum selects the first mode whose cumulative weight
                            // reaches rnd. With weights a=1 and b=3 (sum 4), rnd 1 picks a and rnd
                            // 2 to 4 pick b, so b wins three times in four.
                            weightSum += modePair.second;
                            if(weightSum >= rnd) {
                                ls.setString(CONFIG_KEY_PROMO_PAGE_MODE, modePair.first);
                                ls.setString(CONFIG_KEY_PROMO_PAGE_EXPIRY, expirationDate);
                                this.mMode = modePair.first;
                                Log.v(TAG, "selected mode - " + this.mMode + ", with expiry - " + expirationDate);
                                break;
                            }
                        }
                    } else {
                        Log.e(TAG, "could not parse modes object - will not select mode.");
                    }
                }
            }
        } else {
            Log.e(TAG, "modeInfo object failed to parse. Will not select mode.");
        }
    }

    /**
     * Clears both stored keys and the in-memory mode together, so a stale mode is never sent after
     * its expiry has been dropped.
     */
    protected void clearModeInfo(LocalStorage ls) {
        ls.delete(CONFIG_KEY_PROMO_PAGE_MODE);
        ls.delete(CONFIG_KEY_PROMO_PAGE_EXPIRY);
        this.mMode = null;
    }

    //region InternalDelegateCallbacks
    public void onLocationLoaded(String location, Object caller) {
        Log.e(TAG, "PromotionPageImpl::onLocationLoaded - " + location);
            PromotionPage pp = this.mLocations.get(location);
            if (null == pp) {
                Log.e(TAG, "internal error - recieved onLocationLoaded for promotion page that is not in promotion page locations - " + location);
                this.onLocationFailed(location, PublishingSDKErrors.PSDK_PROMOTION_PAGE_BASE_ERROR, this);
            } else {
                // While the location is on screen, nothing is written and its readiness is left
                // unchanged.
                if (null != this.mWebView && true == this.mWebView.isDisplayed() && true == this.mWebView.getLocation().equals(location)) {
                    Log.v(TAG, "location already displayed. will not take any actions - " + location);
                } else {
                    JSONObject outputJson = pp.toJson();

                    if (null == outputJson) {
                        Log.e(TAG, "failed to create json object for location - " + location);
                        this.onLocationFailed(location,
                                PublishingSDKErrors.PSDK_PROMOTION_PAGE_FAILED_INVALID_JSON_ERROR,
                                this);
                    } else {
                        String outputString = outputJson.toString();
                        if (null == outputString) {
                            Log.e(TAG, "failed to create json string for location - " + location);
                            this.onLocationFailed(location,
                                    PublishingSDKErrors.PSDK_PROMOTION_PAGE_FAILED_INVALID_JSON_ERROR,
                                    this);
                        } else {
                            // createLocation may clear the whole location folder, so it must run
                            // before content.json is saved into that folder.
                            if (false == this.createLocation(location)) {
                                Log.e(TAG, "failed to create location folder with skin - " + location);
                                this.onLocationFailed(location, PublishingSDKErrors.PSDK_PROMOTION_PAGE_BASE_ERROR, this);
                            } else {
                                if (false == this.mFileUtils.saveStringToFile(this.mCacheDir + location + "/content.json", outputString)) {
                                    Log.e(TAG, "failed to create content.json for location - " + location);
                                    this.onLocationFailed(location,
                                            PublishingSDKErrors.PSDK_PROMOTION_PAGE_FAILED_INVALID_JSON_ERROR,
                                            this);
                                } else {

                                    synchronized (this) {
                                        // Added only after content.json was written, so
                                        // isLocationReady never reports a location whose file
                                        // write failed.
                                        this.mReadyLocations.add(location);
                                    }
                                    this.mDelegate.onLocationLoaded(location, this);
                                }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Removing a location that is not in the set changes nothing, so repeated failures for the
     * same location still just forward each error.
     */
    public void onLocationFailed(String location, PublishingSDKErrors error, Object caller) {
        synchronized (this) {
            this.mReadyLocations.remove(location);
        }
        this.mDelegate.onLocationFailed(location, error, this);
    }

    public void onRequiredAction(LocationMgrDelegate.Action action, Object object) {
        // nothing to do if we get this action
    }


    public void onShown(String location, Object caller) {
        this.mDelegate.onShown(location, this);
        // A shown location is single-use: it leaves the ready set with the used error right after
        // the delegate hears it was shown.
        this.onLocationFailed(location, PublishingSDKErrors.PSDK_PROMOTION_PAGE_USED_ERROR, this);
    }

    public void onShowFailed(String location, Object caller) {
        this.mDelegate.onShowFailed(location, this);
        ArrayList<String> locations = new ArrayList<>();
        locations.add(location);
        // The retry uses only local content (fetchRemote false): it re-parses the cached
        // content.json and restarts the page's asset download, without a network request.
        this.mExecutionPool.submit(new Runnable() {
            @Override
            public void run() {
                downloadPromotionPages(locations, false);
            }
        });
    }

    /**
     * Clears mShown and then checks which ready locations' pages no longer report ready after this
     * close. Those fail with the used error. The closed location and those locations are then
     * rebuilt from local content on the worker.
     */
    public void onClosed(String location, Object caller) {
        this.mDelegate.onClosed(location, this);
        this.mShown = false;

        ArrayList<String> locations = new ArrayList<>();
        locations.add(location);
        Set<String> locationsToFail = new HashSet<>();
        Set<String> copyReadyLocations;
        Map<String, PromotionPage> copyLocations;

        // Snapshots taken under the lock let the loop below call onLocationFailed, which changes
        // mReadyLocations, without disturbing the iteration.
        synchronized (this) {
            copyReadyLocations = new HashSet<>(this.mReadyLocations);
            copyLocations = new HashMap<>(this.mLocations);
        }

        for (String readyLocation : copyReadyLocations) {
            PromotionPage pp = copyLocations.get(readyLocation);
            if (null != pp) {
                if (false == pp.isLocationReady()) {
                    locationsToFail.add(readyLocation);
                    locations.add(readyLocation);
                }
            }
        }

        for (Iterator<String> iter = locationsToFail.iterator(); iter.hasNext(); ) {
            this.onLocationFailed(iter.next(), PublishingSDKErrors.PSDK_PROMOTION_PAGE_USED_ERROR, this);
        }

        this.mExecutionPool.submit(new Runnable() {
            @Override
            public void run() {
                downloadPromotionPages(locations, false);
            }
        });
    }
    //endregion

    //region WebViewCallbacks
    public void onClicked(String location, Object caller) {
        this.mDelegate.onClicked(location, this);
    }
    //endregion

    //region Cleanup
    public void cleanUp() {
        List<String> allSkinDirs = new ArrayList<>();
        List<String> allAdUnitIds = new ArrayList<>();
        for(PromotionPage pp : this.mLocations.values()) {
            // Skin folders are named by the md5 of the skin URL, the same name createLocation uses
            // to copy from mCacheDir + "skins/".
            allSkinDirs.add(Utils.md5(pp.getSkinUrl()));
            if(false == (pp == null || pp.getAdUnits() == null)) {
                for (AdUnit au: pp.getAdUnits()) {
                    allAdUnitIds.add(au.getAdUnitId());
                }
            }
        }
        // This path equals mCacheDir + "skins", the folder createLocation copies skins from.
        File skinsDir = getFile(this.mAppInfo.getCacheDir() + "/ttpsdk/promoPage/skins");
        File[] skinsDirContent = skinsDir.listFiles();

        if (skinsDirContent != null) {
            for(File f: skinsDirContent) {
                if(false == allSkinDirs.contains(f.getName())) {
                    Log.v(TAG, "skin - " + f.getName() + " is no longer in use by any promotion page. Will remove it from cache.");
                    this.mFileUtils.removeDir(f.getAbsolutePath());
                }
            }
        }
        if (allAdUnitIds.isEmpty()) {
            Log.w(TAG, "No ad Units found from all promotion pages - no cleaning !!!");
        } else {
            String adUnitsDir = this.mAppInfo.getCacheDir() + "/ttpsdk/promoPage/adUnits/";

            File f = getFile(adUnitsDir);
            File[] folderContent = f.listFiles();

            if (folderContent != null) {
                for (File file : folderContent) {
                    // remove ad units no promotion page refers to
                    if (false == allAdUnitIds.contains(file.getName())) {
                        Log.v(TAG, "adUnit - " + file.getName() + " is no longer in use by any promotion page. Will remove it from cache.");
                        this.mFileUtils.removeDir(file.getAbsolutePath());
                        this.removeFromPersistentData(file.getName());
                    }
                }
            }
        }

    }
    //endregion

    //region BackButtonHandler

    public void setDelegate(LocationInternalDelegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public boolean isClosedByBackButton() {
        // A live web view answers directly; otherwise the value captured by the last close() is
        // returned.
        return null != this.mWebView ? this.mWebView.isClosedByBackButton() : this.mClosedByBackButton;
    }
    //endregion


    //region methods for testing
    protected File getFile(String path) {
        // Overridable file factory that cleanUp uses for both cache folders.
        return new File(path);
    }

    /**
     * Empties the preferences file named "adUnitGatheredData" plus the ad unit id. apply() writes
     * the change asynchronously.
     */
    public void removeFromPersistentData(String adUnitId) {
        SharedPreferences prefs = this.mAppInfo.getActivity()
                .getSharedPreferences("adUnitGatheredData" + adUnitId,
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    private boolean verifyPromotionPageOnDisk(String location) {
        PromotionPage pp = this.mLocations.get(location);
        // An unknown location counts as missing from disk.
        return null != pp ? pp.verifyOnDisk() : false;
    }

    protected boolean isNetworkAvailable() {
        return Utils.isNetworkAvailable(this.mAppInfo.getActivity());
    }

    /**
     * Returns the width in density-independent units, with truncation. For example, 1080 px at
     * density 2.625 gives 411. On API 17 and later, real metrics include system decorations; older
     * versions use the default metrics instead.
     */
    protected int getDeviceWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            this.mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return (int)(metrics.widthPixels / metrics.density);
    }

    /**
     * Same as getDeviceWidth, but for height: heightPixels divided by density, truncated.
     */
    protected int getDeviceHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            this.mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return (int)(metrics.heightPixels / metrics.density);
    }

    protected PromotionPageWebView getWebView(PromotionPage pp) {
        return new PromotionPageWebView(this, this.mWebViewDelegate, pp);
    }

    protected HttpConnector getConnector() {
        return new HttpConnector(null);
    }

    protected PromotionPage createPromotionPage(PublishingSDKAppInfo appInfo, LocationInternalDelegate delegate, AdUnitMgr adUnitMgr) {
        return new PromotionPage(appInfo, delegate, adUnitMgr);
    }

    protected LocalStorage getLocalStorage() {
        return new LocalStorage(this.mAppInfo.getActivity());
    }

    /**
     * An empty marker file named by the skin URL's md5 records which skin is copied into the
     * location folder. If the marker exists, nothing is done. Otherwise the folder is cleared, the
     * skin is copied in from skins/md5, and the marker is written, so a changed skin URL causes a
     * fresh copy. Callers must make sure the location is in mLocations, as onLocationLoaded does
     * before calling.
     */
    protected boolean createLocation(String location) {
        boolean success = true; //return value
        PromotionPage pp = this.mLocations.get(location);
        String skinMd5 = Utils.md5(pp.getSkinUrl());

        if (this.mFileUtils.isFileExist(this.mCacheDir + location + "/" +  skinMd5)) {
            Log.v(TAG, "most current skin already exists in disk. will not download or change.");
        } else {
            this.mFileUtils.clearDir(this.mCacheDir + location);
            if (!this.mFileUtils.copyDirContent(this.mCacheDir + "skins/" + skinMd5, this.mCacheDir + location)) {
                Log.e(TAG, "failed to copy skin from skin folder to location folder.");
                success = false;
            } else { // skin copied to location folder, save skin file as empty file with skin md5 name
                // The marker is written only after a successful copy, so a failed copy is retried
                // on the next load.
                this.mFileUtils.saveStringToFile(this.mCacheDir + location + "/" + skinMd5, "");
            }
        }

        return success;
    }
    //endregion
}
