/*
 * Mediates interstitial ads across an ordered list of provider services built from the
 * "interstitialsProviders" config array, and reports readiness for each registered location to an
 * outer delegate. When configuration arrives, onConfigurationFetched rebuilds the list, reuses
 * matching services, stops dropped ones and starts caching. cacheAd walks the list through mIndex,
 * asking each service to load until one accepts. Services call back into this object: a load sets
 * mCachedAd, and a failure moves on to the next provider or retries after a minute. show displays
 * mCachedAd and records the location, and closing the ad schedules a new cache.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import android.os.Handler;
import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.monetization.Source;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.Interstitials;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialsImpl extends Source implements LocationInternalDelegate, ConfigurationFetcherDelegate, Interstitials {

    protected static final String TAG = InterstitialsImpl.class.getSimpleName();

    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDERS = "interstitialsProviders";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER = "provider";
    private static final String CONFIG_KEY_INTERSTITIAL_AD_KEY = "adKey";

    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_INMOBI = "inmobi";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_ADMOB = "admob";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_MILLENNIAL = "millennial";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_APPLOVIN = "applovin";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_STARTAPP = "startapp";

    /**
     * Order matters: cacheAd tries providers in this order, starting from mIndex.
     */
    protected List<InterstitialsAdsService> mAdsServices;
    /**
     * The service holding a loaded ad ready to show; null means no location is ready.
     */
    protected InterstitialsAdsService mCachedAd;
    /**
     * Next position in mAdsServices for cacheAd to try. It goes back to 0 when the list is
     * exhausted, after a show, or when a provider is dropped.
     */
    int mIndex=0;

    /**
     * Fallback key used for AdMob entries whose key is null.
     */
    private String mLocalAdMobKey;
    private LocationInternalDelegate mDelegate;
    private PublishingSDKAppInfo mAppInfo;
    private boolean mLocationMgrEnabled;
    private List<String> mLocations;
    private ConfigurationFetcherHelper mConfigurationFetcher;

    /**
     * Location passed to the last show; click, close and shown callbacks report this location
     * because providers pass null.
     */
    String mShownLocation;

    public InterstitialsImpl(PublishingSDKAppInfo appInfo, Map<String, Object> config, AppLifeCycleMgr appLifeCycleMgr, String testDeviceId,
                             LocationInternalDelegate locationInternalDelegate) {
        super(appInfo);
        mDelegate = locationInternalDelegate;
        mAppInfo = appInfo;
        mLocationMgrEnabled = false;
        mLocations = new ArrayList<>();
        mConfigurationFetcher = new ConfigurationFetcherHelper(config,"interstitial",this);
        initLocalAdMobKey(config);
    }

    /**
     * Delay is in milliseconds. The Handler is created inside the UI-thread runnable, so the
     * delayed cacheAd also runs on the main thread. For example, 60000 runs it one minute later.
     */
    final void cacheInterstitial(final long delay){
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                            if (delay <= 0) {
                                cacheAd();
                            } else {
                                new Handler().postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        cacheAd();
                                    }
                                }, delay);
                            }
            }
        });
    }

    /**
     * Matches on ad key only, so two providers with the same key count as the same provider.
     */
    private boolean containsProvider(List<InterstitialsAdsService> providers, InterstitialsAdsService provider){
        for (InterstitialsAdsService interstitialsAdsService : providers){
            if (interstitialsAdsService.getAdKey().compareTo(provider.getAdKey()) == 0){
                return true;
            }
        }
        return false;
    }

    private void initLocalAdMobKey(Map<String, Object> config){
        // Takes the adKey of the first entry that has both a provider and an adKey, whatever that
        // provider is. For [{"provider":"inmobi","adKey":"k1"},{"provider":"admob","adKey":"k2"}]
        // the result is "k1".
        JSONArray array = mConfigurationFetcher.getJSONArray(CONFIG_KEY_INTERSTITIAL_PROVIDERS);

        if (array != null) {
            JSONObject o = null;
            String adKey = "";

            try {
                for (int i=0; i<array.length(); ++i) {
                    o = array.getJSONObject(i);
                    if (!o.has(CONFIG_KEY_INTERSTITIAL_PROVIDER)){
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: " + CONFIG_KEY_INTERSTITIAL_PROVIDER);
                        continue;
                    }

                    if (o.has(CONFIG_KEY_INTERSTITIAL_AD_KEY)) {
                        adKey = o.getString(CONFIG_KEY_INTERSTITIAL_AD_KEY);
                        mLocalAdMobKey = adKey;
                        return;
                    }
                }
            }
            catch (JSONException e) {
                Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
            }
        }
    }

    final void notifyOnLocationFailedForAllLocations(){
        for (String location : mLocations){
            mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, this);
        }
    }

    final void notifyOnLocationLoadedForAllLocations(){
        for (String location : mLocations){
            mDelegate.onLocationLoaded(location, this);
        }

    }

    protected void addProvider(List<InterstitialsAdsService> providers, String providerName, String adKey) {
        // AdMob entries skip reuseObjectIfExist, so each configuration fetch creates a new AdMob
        // service. The fallback applies only to a null key; an empty string is kept as given.
        if (providerName.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_ADMOB)){
            adKey = (adKey == null) ? mLocalAdMobKey : adKey; // without a given AdMob key, fall back to the local one
        }else if (reuseObjectIfExist(providers, providerName, adKey)) {
            return;
        }

        if (providerName.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_ADMOB)){
            // Passes this object as the service's delegate, so provider events come back through
            // the LocationInternalDelegate methods below.
            providers.add(new AdMobInterstitialsAdsService(mAppInfo, mConnectivity, mConfigurationFetcher, adKey, providerName, this));
        }else if (providerName.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_MILLENNIAL)) {
            NativeInterstitialsAdsService prov = new NativeInterstitialsAdsService(mAppInfo, mConnectivity, mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.millennial.MillennialInterstitialsAdsProviders",providerName, this);
            // A native service is added only if its provider class was loaded, which is shown by a
            // non-null mInterstitialsAdsProviders.
            if (prov.mInterstitialsAdsProviders != null) {
                providers.add(prov);
            }
        }else if (providerName.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_INMOBI)) {
            NativeInterstitialsAdsService prov = new NativeInterstitialsAdsService(mAppInfo, mConnectivity, mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.inmobi.InMobiInterstitialsAdsProviders",providerName, this);
            if (prov.mInterstitialsAdsProviders != null) {
                providers.add(prov);
            }
        }else if (providerName.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_APPLOVIN)) {
            NativeInterstitialsAdsService prov = new NativeInterstitialsAdsService(mAppInfo, mConnectivity, mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.applovin.AppLovinInterstitialsAdsProviders",providerName, this);
            if (prov.mInterstitialsAdsProviders != null) {
                providers.add(prov);
            }
        }else if (providerName.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_STARTAPP)) {
            if (adKey != null && !adKey.isEmpty()) {
                String[] keys = adKey.split(";");
                System.out.println(keys.length);
                // StartApp keys must have exactly two non-empty parts joined by ';'. "a;b" passes,
                // while "a;" splits into one part because split drops trailing empties, and ";b"
                // has an empty first part, so both are rejected.
                if (keys.length == 2 && keys[0].length()>0 && keys[1].length()>0) {
                    NativeInterstitialsAdsService prov = new NativeInterstitialsAdsService(mAppInfo, mConnectivity, mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.startapp.StartAppInterstitialsAdsProviders", providerName, this);
                    if (prov.mInterstitialsAdsProviders != null) {
                        providers.add(prov);
                    }
                }
            }
        }else {
            Log.e(TAG, "provider: "+providerName+" is unknown");
        }
    }

    public boolean cacheAd() {
        // Offline requests fail without advancing mIndex.
        if (!Utils.isNetworkAvailable(mAppInfo.getActivity())) {
            return false;
        }
        if (mCachedAd == null) {
            if (mAdsServices != null) {
                while (mIndex < mAdsServices.size()) {
                    // mIndex advances before the call, so the next cacheAd resumes after this
                    // provider. With [A,B,C] where A refuses and B accepts, mIndex becomes 2; if B
                    // later fails to load, onLocationFailed tries C.
                    InterstitialsAdsService adsService = mAdsServices.get(mIndex++);
                    boolean cacheOK = adsService.cacheAd();
                    if (cacheOK) {
                        logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_REQUEST, adsService.getName());
                        return true;
                    }
                }
            }
            // The whole list was tried without success; the next attempt starts again from the
            // first provider.
            mIndex = 0;
            return false;
        }
        // An ad is already cached, so nothing new is requested.
        return true;
    }

    @Override
    public void clearLocations() {
        mLocations.clear();
    }

    @Override
    public boolean close() {
        return false;
    }

    @Override
    public void connectionRestored() {
        if (mCachedAd == null) {
            cacheAd();
        }
    }

    protected JSONArray createJSONArray(String adsProvidersStr) throws JSONException {
        return new JSONArray(adsProvidersStr);
    }

    @Override
    public void enable(boolean flag) {
        // The flag is stored even when offline, but no notices are sent then. Enabling reports
        // loaded only if the source is enabled and an ad is cached, while disabling reports
        // failure for every location.
        if (flag != mLocationMgrEnabled) {
            mLocationMgrEnabled = flag;
            if (Utils.isNetworkAvailable(mAppInfo.getActivity())) {
                if (mLocationMgrEnabled) {
                    if (mEnabled && mCachedAd != null) {
                        notifyOnLocationLoadedForAllLocations();
                    }
                } else {
                    notifyOnLocationFailedForAllLocations();
                }
            }
        }
    }

    @Override
    public boolean isLocationReady(String location) {
        if (!mEnabled) {
            Log.d(TAG, "location " + location + " is not ready, interstitial is disabled");
            return false;
        }

        if (!Utils.isNetworkAvailable(mAppInfo.getActivity())) {
            Log.d(TAG, "location " + location + " is not ready, nework is not available");
            return false;
        }

        // Readiness does not depend on the location; every registered location shares the one
        // cached ad.
        return mCachedAd != null;
    }

    public void logAnalytics(String event, String value) {
        if (event != null && value != null) {
            // Sends one key/value pair under the mediation interstitial event and does nothing if
            // either part is null.
            Map<String, String> kvp = new HashMap<>(1);
            kvp.put(event, value);
            ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_MEDIATION_INTERSTITIAL_EVENT_TT_MEDIATION, kvp, false);
        }
    }

    @Override
    public void onClicked(String location, Object source) {
        if (source != null) {
            // A non-null source must implement InterstitialsAdsProviders for this cast.
            logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_CLICK, ((InterstitialsAdsProviders) source).getName());
        }

        mDelegate.onClicked(mShownLocation, this);
    }

    @Override
    public void onClosed(String location, Object source) {

        mDelegate.onClosed(mShownLocation, this);
        // The 1 ms delay goes through the Handler path, so caching the next ad runs after this
        // close callback returns.
        cacheInterstitial(1);
    }

    @Override
    public void onConfigurationFetched(boolean wasPerformed) {

        List<InterstitialsAdsService> adsServices = new ArrayList<>();

        JSONArray array = mConfigurationFetcher.getJSONArray(CONFIG_KEY_INTERSTITIAL_PROVIDERS);

        if (array != null) {
            JSONObject o = null;
            String provider = "";
            String adKey = "";

            try {
                for (int i=0; i<array.length(); ++i) {
                    o = array.getJSONObject(i);
                    if (!o.has(CONFIG_KEY_INTERSTITIAL_PROVIDER)){
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: " + CONFIG_KEY_INTERSTITIAL_PROVIDER);
                        continue;
                    }
                    provider = o.getString(CONFIG_KEY_INTERSTITIAL_PROVIDER);

                    adKey = "";
                    if (o.has(CONFIG_KEY_INTERSTITIAL_AD_KEY)) {
                        adKey = o.getString(CONFIG_KEY_INTERSTITIAL_AD_KEY);
                    }

                    // A missing adKey is passed as "" rather than null.
                    addProvider(adsServices, provider, adKey);
                }
            }
            catch (JSONException e) {
                Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
            }

            // Reached only when the array exists; with no array the current list and cached ad are
            // left as they were.
            List<InterstitialsAdsService> prevAdsServices = mAdsServices;
            mAdsServices = adsServices;

            //stop ad load for those who no longer exists
            if (prevAdsServices != null) {
                for (InterstitialsAdsService prevAdsService : prevAdsServices) {
                    // Dropped services are stopped, and mIndex restarts because positions in the
                    // new list differ from the old ones.
                    if (!containsProvider(mAdsServices, prevAdsService)){
                        prevAdsService.stopAds();
                        if (prevAdsService == mCachedAd) {
                            mCachedAd = null;
                        }
                        mIndex = 0;
                    }
                }
            }

            //see if already cached ad and start
            for (int i = 0; i < mAdsServices.size(); i++){
                InterstitialsAdsService interstitialsAdsService = mAdsServices.get(i);
                // Reused services keep their mCached state, so an ad loaded before the refetch can
                // become ready straight away.
                if (interstitialsAdsService != null && interstitialsAdsService.mCached){
                    mCachedAd = interstitialsAdsService;
                    break;
                }
            }

            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mFirstConfigurationFetched is still true on the first fetch, so failure
                    // notices are sent only on later fetches that end with nothing cached.
                    boolean wasFetchedEarlier = !mFirstConfigurationFetched;
                    mFirstConfigurationFetched = false;
                    if (mCachedAd != null) {
                        notifyOnLocationLoadedForAllLocations();
                    }else if (wasFetchedEarlier) {
                        notifyOnLocationFailedForAllLocations();
                    }
                }
            });

            // Runs after the notice runnable above, because both are posted to the same UI thread
            // in this order.
            cacheInterstitial(0);
        }
        else {
            Log.w(TAG, "no interstitial ads provider is configured");
        }
    }

    @Override
    public void onLocationFailed(String location, PublishingSDKErrors errors, final Object source) {
        mAppInfo.getActivity().runOnUiThread (new Runnable() {
            @Override
            public void run() {
                // Tries the next provider from mIndex. If none accepts, or the device is offline,
                // every location is told it failed and a retry is scheduled in 60000 ms. If an ad
                // is already cached, cacheAd returns true and nothing is done.
                if (!cacheAd()) {
                    notifyOnLocationFailedForAllLocations();
                    long adCacheDelay = 60000;
                    cacheInterstitial(adCacheDelay);
                }
            }
        });
    }

    @Override
    public void onLocationLoaded(String location, final Object source) {
        // The source must be an InterstitialsAdsService; a later load replaces any ad already
        // held.
        mCachedAd = (InterstitialsAdsService) source;
        notifyOnLocationLoadedForAllLocations();
        logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_RECEIVED, mCachedAd.getName());
    }

    @Override
    public void onShowFailed(String location, Object source) {
        // Unlike the other callbacks, this one forwards the provider's source instead of this
        // object.
        mDelegate.onShowFailed(mShownLocation, source);
    }

    @Override
    public void onShown(String location, Object source) {
        mDelegate.onShown(mShownLocation, this);
        // The shown ad has been used up, so the location is reported as no longer loaded until a
        // new ad is cached.
        mDelegate.onLocationFailed(mShownLocation, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, this);
    }

    protected boolean reuseObjectIfExist(List<InterstitialsAdsService> providers, String providerName, String adKey) {
        if (mAdsServices != null) {
            for (InterstitialsAdsService imp : mAdsServices) {
                // The name must match exactly, including case, and the key must be non-null. The
                // existing instance is moved into the new list with its state kept.
                if ( (providerName.equals(imp.getName())) && (adKey.equals(imp.getAdKey())) ) {
                    providers.add(imp);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setLocation(String location) {
        // Duplicates are not filtered, so a location added twice gets every notice twice.
        mLocations.add(location);
}

    @Override
    public boolean show(final String location) {
        if (!mEnabled) {
            Log.d(TAG, "do not show location " + location + ", interstitial is disabled");
            return false;
        }

        if (!Utils.isNetworkAvailable(mAppInfo.getActivity())) {
            Log.d(TAG, "do not show location " + location + ", nework is not available");
            return false;
        }

        // The return value only means a show was posted to the UI thread. Until that runnable
        // runs, mCachedAd is still set, so isLocationReady can still report true.
        if (mCachedAd != null) {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShownLocation = location;
                    mCachedAd.show();
                    logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_IMPRESSION, (mCachedAd.getName() != null) ? mCachedAd.getName() : "null" );
                    // Clearing the cache and resetting mIndex makes the next cacheAd start again
                    // from the first provider.
                    mCachedAd = null;
                    mIndex = 0;
                }
            });
            return true;
        }

        return false;
    }
}
