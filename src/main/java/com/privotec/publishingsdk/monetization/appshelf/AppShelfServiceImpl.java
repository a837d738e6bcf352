/*
 * Shows a shelf page in a web view for a location and reports its lifecycle to the location
 * manager. It is ready only while mEnabled (set from the fetched "enable") and the manager's
 * switch are both on, nothing is on screen, and the configured url is reachable. show records the
 * location, then opens the url on the UI thread through a new WebViewService. The callbacks that
 * come back are relayed with the recorded location, and a close or a show failure clears it so
 * that another show can start. Each fetch re-reports readiness for every registered location.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.monetization.Source;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "appShelf" location source: shows the shelf page (its url, from the appShelf section) through
 * WebViewService, and reports to the location manager for the location it shows.
 */
public class AppShelfServiceImpl extends Source implements AppShelfService, Language, LocationInternalDelegate, ConfigurationFetcherDelegate {
    static final String TAG = AppShelfServiceImpl.class.getSimpleName();
    /**
     * The prefix of urls packaged in the app's assets; such urls are checked by opening the asset.
     */
    private static final String ASSETS = "file:///android_asset/";

    private final PublishingSDKAppInfo mAppInfo;
    private final String mStore;
    private final LocationInternalDelegate mDelegate;
    private final AppshelfDelegate mAppshelfDelegate;
    private final ConfigurationFetcherHelper mConfigurationFetcher;
    /**
     * Locations registered by the manager and re-reported on each fetch. Duplicates are kept, so
     * they are reported twice.
     */
    private final List<String> mLocations = new ArrayList<String>();
    private String mLanguage;
    private boolean mLocationMgrEnabled;
    private WebViewService mWebViewService;
    /**
     * The location on screen, or null. A non-null value blocks another show and lets close and the
     * back press act.
     */
    private String mShownLocation;
    private PublishingSDKErrors mLastError = PublishingSDKErrors.PSDK_NO_ERROR;

    private AppShelfServiceImpl(AppLifeCycleMgr appLifeCycleMgr, String store, Map<String, Object> config, String language, String orientation,
                                PublishingSDKAppInfo appInfo, LocationInternalDelegate delegate, AppshelfDelegate appshelfDelegate) {
        super(appInfo);
        mAppInfo = appInfo;
        mStore = store;
        mLanguage = language;
        mDelegate = delegate;
        mAppshelfDelegate = appshelfDelegate;
        mConfigurationFetcher = new ConfigurationFetcherHelper(config, "appShelf", this);
        appLifeCycleMgr.register(this);
    }

    private boolean isPageThere() {
        String url = mConfigurationFetcher.getString("url");
        // A url outside the assets counts as present whenever it is non-empty, without any network
        // check. An assets url must name a file that opens.
        if (url == null || !url.startsWith(ASSETS)) {
            return url != null && !url.isEmpty();
        }
        try {
            mAppInfo.getActivity().getAssets().open(url.substring(ASSETS.length())).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isLocationReady(String location) {
        // Readiness is the same for every location, since all of them show the one configured url.
        return mEnabled && mLocationMgrEnabled && mShownLocation == null && isPageThere();
    }

    @Override
    public boolean show(final String location) {
        if (!isLocationReady(location)) {
            // Both switches being on means the page is missing or a shelf is already shown, so the
            // error is "not ready". Otherwise the service is off.
            mLastError = mEnabled && mLocationMgrEnabled ? PublishingSDKErrors.PSDK_APPSHELF_LOCATION_IS_NOT_READ_ERROR
                    : PublishingSDKErrors.PSDK_APPSHELF_SERVICE_IS_DISABLE_ERROR;
            return false;
        }
        mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
        mShownLocation = location;
        mWebViewService = new WebViewService(this, mAppshelfDelegate);
        // The web view work runs on the UI thread, so show returns true before the page opens. The
        // url and openOnNewActivity are read when the runnable runs, so they reflect any fetch
        // merged in between.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewService.openWebViewWithUrl(mConfigurationFetcher.getString("url"), mAppInfo.getActivity(), mStore,
                        mConfigurationFetcher.getBool("openOnNewActivity", false));
            }
        });
        return true;
    }

    @Override
    public boolean close() {
        if (mShownLocation == null) {
            return false;
        }
        // mShownLocation is cleared only when onClosed comes back, not here.
        mWebViewService.closeWebView();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (mShownLocation == null) {
            return false;
        }
        mWebViewService.closeByBackPress();
        return true;
    }

    @Override
    public void enable(boolean flag) {
        // The manager's switch is separate from the configuration's enable, and both must be on
        // for readiness.
        mLocationMgrEnabled = flag;
    }

    @Override
    public void setLocation(String location) {
        mLocations.add(location);
    }

    @Override
    public void clearLocations() {
        mLocations.clear();
    }

    @Override
    public void onConfigurationFetched(boolean fetched) {
        // A missing "enable" key means enabled, and the value is read again on every fetch.
        mEnabled = mConfigurationFetcher.getBool("enable", true);
        for (String location : mLocations) {
            // For example, with locations "main" and "pause" and an assets url whose file is
            // missing, each location gets onLocationFailed. The same happens to every location
            // while a shelf is on screen.
            if (isLocationReady(location)) {
                mDelegate.onLocationLoaded(location, this);
            } else {
                mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_APPSHELF_LOCATION_IS_NOT_READ_ERROR, this);
            }
        }
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public boolean isClosedByBackButton() {
        return mWebViewService != null && mWebViewService.isClosedByBackButton();
    }

    @Override
    public String getHouseAdsConfiguration() {
        return mConfigurationFetcher.getString("houseAds");
    }

    @Override
    public PublishingSDKErrors getPSDKLastError() {
        return mLastError;
    }

    // what WebViewService reports, handed on for the location on screen

    @Override
    public void onLocationLoaded(String location, Object source) {
        mDelegate.onLocationLoaded(location, this);
    }

    @Override
    public void onLocationFailed(String location, PublishingSDKErrors errors, Object source) {
        mDelegate.onLocationFailed(location, errors, this);
    }

    @Override
    public void onShown(String location, Object source) {
        Log.v(TAG, "app shelf shown at " + mShownLocation);
        // Relays mShownLocation rather than the argument, so the manager hears the location that
        // show was called with.
        mDelegate.onShown(mShownLocation, this);
    }

    @Override
    public void onShowFailed(String location, Object source) {
        String shown = mShownLocation;
        // Clearing the location before notifying lets the delegate call show again from inside its
        // callback.
        mShownLocation = null;
        mLastError = PublishingSDKErrors.PSDK_APPSHELF_UKNOWN_ERROR;
        mDelegate.onShowFailed(shown, this);
    }

    @Override
    public void onClicked(String location, Object source) {
        mDelegate.onClicked(mShownLocation, this);
    }

    @Override
    public void onClosed(String location, Object source) {
        String shown = mShownLocation;
        // Same order as onShowFailed: the location is saved, cleared, and then reported.
        mShownLocation = null;
        mDelegate.onClosed(shown, this);
    }
}
