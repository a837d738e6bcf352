/*
 * Adapts the Chartboost SDK to the publishing SDK's ad-source contract. ChartboostImpl gets an app
 * id and signature from a configuration fetcher and starts Chartboost once both are non-empty. It
 * then caches interstitials for each registered location. Chartboost's cache, failure, click,
 * display and dismiss callbacks are passed on to the LocationInternalDelegate as loaded, failed,
 * clicked, shown and closed events. Most paths are gated by three flags: mEnabled (driven by
 * configuration), mEnabledInterstitial (a configuration switch) and mLocationMgrEnabled (driven by
 * enable). The lifecycle methods do nothing until initializeAd has set mInitialized.
 */
package com.privotec.publishingsdk.monetization.chartboost;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.monetization.Source;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChartboostImpl extends Source implements ConfigurationFetcherDelegate {
    
    static final String TAG = ChartboostImpl.class.getSimpleName();

    private static final String CONFIG_KEY_CHARTBOOST_ID = "chartboostId";
    private static final String CONFIG_KEY_CHARTBOOST_SIGNATURE = "chartboostSignature";
    /**
     * Configuration key for a boolean switch that allows caching and showing interstitials; it is
     * read with a default of true.
     */
    private static final String LOCATION_CHARTBOOST_ENABLE_INTERSTITIAL = "chartboostEnableInterstitial";
    LocationInternalDelegate mDelegate;
    /**
     * Holds the last value passed to enable; it starts false, so cacheAd refuses every request
     * until the location manager enables this source.
     */
    boolean mLocationMgrEnabled = false;

    boolean mEnabledInterstitial = false;
    PublishingSDKAppInfo mAppInfo;

    private ConfigurationFetcherHelper mConfigurationFetcher;
    private String mChartboostId;
    private String mChartboostSignature;
    /**
     * Locations registered through setLocation; being a set, registering the same location twice
     * keeps one entry and one cache request per pass.
     */
    private Set<String> mChartboostLocations;
    /**
     * Set to true only in initializeAd, after Chartboost has started, and never reset in this
     * class.
     */
    private boolean mInitialized = false;

    private ChartboostImpl(PublishingSDKAppInfo appInfo, Map<String, Object> params, LocationInternalDelegate delegate){
        super(appInfo);
        mDelegate = delegate;
        mAppInfo = appInfo;
        mChartboostLocations = new HashSet<String>();
        // Passes this object as the callback target, so fetched configuration arrives through
        // onConfigurationFetched.
        mConfigurationFetcher = new ConfigurationFetcherHelper(params, "chartboost", this);
    }

    @Override
    public boolean close() {
        return false;
    }

    @Override
    public boolean isLocationReady(String location) {
        // Also requires Chartboost to hold a cached interstitial for the location;
        // mLocationMgrEnabled is not part of this check.
        return mInitialized && mEnabled && mEnabledInterstitial && Chartboost.hasInterstitial(location);
    }

    @Override
    public boolean show(String location) {
        if(!mInitialized || !mEnabled || !mEnabledInterstitial){
            return false;
        }

        // Returning true only means the request reached Chartboost; whether an ad actually appears
        // is reported later through didDisplayInterstitial.
        Chartboost.showInterstitial(location);
        return true;
    }

    @Override
    public void setLocation(String location) {
        // Only records the location; caching starts on the next pass of initializeAd or
        // onConfigurationFetched.
        mChartboostLocations.add(location);
    }

    @Override
    public void clearLocations() {
        // Each registered location is reported failed before the set is emptied, so the delegate
        // is not left waiting on any of them.
        for (String location : mChartboostLocations){
            mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, this);
        }

        mChartboostLocations.clear();
    }

    @Override
    public void enable(boolean enabled) {
        // Acts only on a change, so calling enable(true) twice notifies once.
        if(enabled != mLocationMgrEnabled) {
            mLocationMgrEnabled = enabled;
            for (String location : mChartboostLocations){
                if(mLocationMgrEnabled){
                    if(mInitialized){
                        // On enabling, only locations that already hold a cached interstitial are
                        // reported loaded; the others wait for a later cache pass.
                        if(Chartboost.hasInterstitial(location)) {
                            mDelegate.onLocationLoaded(location, this);
                        }
                    }
                }
                else{
                    mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, this);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press is consumed only when Chartboost is initialized and Chartboost itself
        // handles it.
        return mInitialized && Chartboost.onBackPressed();
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        if(mInitialized && mEnabled && mLocationMgrEnabled) {
            // A plain ALCRS_RESUME is skipped; any other resume state forwards onResume to
            // Chartboost on the UI thread.
            if (state != AppLifeCycleResumeState.ALCRS_RESUME) {
                mAppInfo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Chartboost.onResume(mAppInfo.getActivity());
                    }
                });
            }
        }
    }

    @Override
    public void onPaused() {
        if(mInitialized) {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Chartboost.onPause(mAppInfo.getActivity());
                }
            });
        }
    }

    @Override
    public void onStart() {
        if(mInitialized) {
            Chartboost.onStart(mAppInfo.getActivity());
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if(mInitialized) {
            Chartboost.onDestroy(mAppInfo.getActivity());
        }
    }

    /**
     * Built without a Looper argument, this Handler binds to the thread that constructs the
     * object, and initializeAd runs there when a message arrives.
     */
    public Handler mInitializeAdHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.v(TAG, "InitializeAd handler");
            initializeAd();
        }
    };

    final void initializeAd(){
        // The id and signature come from onConfigurationFetched, which posts the message only
        // after both are non-empty.
        Chartboost.startWithAppId(mAppInfo.getActivity(), mChartboostId, mChartboostSignature);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        Chartboost.setDelegate(new ChartboostDelegate(){
            @Override
            public void didCacheInterstitial(final String location) {
                // The flags are checked again here because they may have changed while the cache
                // request was pending; if any is off, the location is reported failed.
                if(mEnabled && mLocationMgrEnabled && mEnabledInterstitial) {
                    Log.v(TAG, "didCacheInterstitial, location:" + location);
                    mDelegate.onLocationLoaded(location, ChartboostImpl.this);
                }
                else {
                    Log.v(TAG, "didCacheInterstitial, location:" + location + ". report failure " +
                            "mEnabled: " + mEnabled + ", mLocationMgrEnabled" + mLocationMgrEnabled +
                            ", mEnabledInterstitial" + mEnabledInterstitial);
                    mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, ChartboostImpl.this);
                }
            }

            @Override
            public void didClickInterstitial(final String location) {
                Log.v(TAG, "didClickInterstitial, location:" + location);
                mDelegate.onClicked(location, ChartboostImpl.this);
                super.didClickInterstitial(location);
            }

            @Override
            public void didCloseInterstitial(final String location) {
                // Only logged; the delegate's onClosed is driven by didDismissInterstitial.
                Log.v(TAG, "didCloseInterstitial, location:" + location);
            }

            @Override
            public void didDismissInterstitial(final String location) {
                Log.v(TAG, "didDismissInterstitial, location:" + location);
                mDelegate.onClosed(location, ChartboostImpl.this);
            }

            @Override
            public void didDisplayInterstitial(final String location) {
                Log.v(TAG, "didDisplayInterstitial, location:" + location);
                mDelegate.onShown(location, ChartboostImpl.this);
                super.didDisplayInterstitial(location);
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                Log.v(TAG, "didFailToLoadInterstitial, location:" + location + ", error: " + error);
                mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, ChartboostImpl.this);
                // Schedules another cache attempt 60000 ms (one minute) later; each new failure
                // schedules another.
                cacheChartboost(location, 60000);
            }

            @Override
            public boolean shouldDisplayInterstitial(String location) {
                Log.v(TAG, "shouldDisplayInterstitial, location:" + location);
                return true;
            }

            @Override
            public boolean shouldRequestInterstitial(String location) {
                // Requests and displays are always allowed; the default value is only logged.
                Log.v(TAG, "shouldRequestInterstitial, location:" + location + ", default: " + super.shouldRequestInterstitial(location));
                return true;
            }
        });

        Chartboost.onCreate(mAppInfo.getActivity());
        Chartboost.onStart(mAppInfo.getActivity());

        //Initiate caching on all chartboost locations configured
        mEnabled = true;
        // Both flags are set before the loop so that cacheAd passes its mInitialized and mEnabled
        // checks. It still needs mEnabledInterstitial and mLocationMgrEnabled.
        mInitialized = true;
        for(String location : mChartboostLocations){
            cacheChartboost(location, 0);
        }

    }

    final boolean cacheAd(final String location){
        Log.v(TAG, "cacheAd, location:" + location + ", mInitialized: " + mInitialized +
                ", mEnabled: " + mEnabled + ", mEnabledInterstitial: " + mEnabledInterstitial +
                ", mLocationMgrEnabled: " + mLocationMgrEnabled);
        // Returns false without notifying the delegate, so a refused request leaves the location's
        // state unreported.
        if(!mInitialized || !mEnabled || !mEnabledInterstitial || !mLocationMgrEnabled){
            return false;
        }

        // With no network the location fails at once, and no retry is scheduled from this branch.
        if(!Utils.isNetworkAvailable(mAppInfo.getActivity())){
            mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, this);
            return false;
        }

        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "cacheAd on ui thread, location:" + location);
                // An interstitial that is already cached is reported directly after rechecking the
                // flags. Otherwise the outcome arrives through didCacheInterstitial or
                // didFailToLoadInterstitial.
                if(!Chartboost.hasInterstitial(location)) {
                    Chartboost.cacheInterstitial(location);
                }
                else{
                    if(mEnabled && mLocationMgrEnabled && mEnabledInterstitial){
                        mDelegate.onLocationLoaded(location, ChartboostImpl.this);
                    }
                    else{
                        mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, ChartboostImpl.this);
                    }
                }
            }
        });

        return true;
    }

    /**
     * The delay is in milliseconds. A value of zero or less calls cacheAd on the UI thread at
     * once. A positive value such as 60000 runs cacheAd one minute later.
     */
    final void cacheChartboost(final String location, final long delay){
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(delay <= 0){
                    cacheAd(location);
                }
                else {
                    // Created inside a UI-thread runnable, so the delayed cacheAd also runs on the
                    // UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cacheAd(location);
                        }
                    }, delay);
                }
            }
        });
    }

    @Override
    public void onConfigurationFetched(boolean firstFetch) {
        //Cache values locally
        mChartboostId = mConfigurationFetcher.getString(CONFIG_KEY_CHARTBOOST_ID);
        mChartboostSignature = mConfigurationFetcher.getString(CONFIG_KEY_CHARTBOOST_SIGNATURE);
        mEnabledInterstitial = mConfigurationFetcher.getBool(LOCATION_CHARTBOOST_ENABLE_INTERSTITIAL, true);

        // True whenever both strings are non-null and non-empty, whether or not they differ from
        // the previous fetch.
        boolean didConfigurationChange = mChartboostId != null && !mChartboostId.isEmpty()
                && mChartboostSignature != null && !mChartboostSignature.isEmpty();

        // Three cases are handled. Valid credentials before initialization post the initialize
        // message. Valid credentials after a disable turn the source back on. Missing credentials
        // after initialization turn it off. An already started Chartboost is not restarted with
        // new values.
        if(didConfigurationChange && !mInitialized){
            mInitializeAdHandler.obtainMessage(1).sendToTarget();
        }
        else if(didConfigurationChange && mInitialized && !mEnabled){
            mEnabled = true;
        }
        else if(!didConfigurationChange && mInitialized && mEnabled){
            mEnabled = false;
        }

        // Captured before the shared flag is set, so only the first call sees true.
        boolean isFirstFetch = !mFirstConfigurationFetched;
        mFirstConfigurationFetched = true;

        for(String location : mChartboostLocations){
            if(isFirstFetch){
                // On the first fetch, every location is reported failed before its cache attempt,
                // so the delegate gets a result even if caching is refused.
                mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, this);
            }

            cacheChartboost(location, 0);
        }
    }
}
