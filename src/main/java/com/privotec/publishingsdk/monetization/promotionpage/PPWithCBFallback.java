/*
 * Combines a promotion page with Chartboost into one ad source, so that locations configured for
 * the promotion page fall back to Chartboost when the page has nothing to show. The class
 * registers itself as the delegate of both implementations. It merges their load and failure
 * callbacks per location and passes a single result on to its own delegate. A per-location pair of
 * flags records whether each network has answered since the last show, and locations without an
 * entry are served by Chartboost alone. setLocations should run first, because it seeds those
 * flags and clears older ones.
 */
package com.privotec.publishingsdk.monetization.promotionpage;

import android.util.Pair;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.monetization.Source;
import com.privotec.publishingsdk.monetization.chartboost.ChartboostImpl;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PPWithCBFallback extends Source implements LocationInternalDelegate {

    private PublishingSDKAppInfo mAppInfo;
    private ChartboostImpl mChartboost;
    private PromotionPageImpl mPromotionPage;
    private LocationInternalDelegate mDelegate;
    /**
     * Keyed by location name: the first flag means the promotion page has answered, the second
     * that Chartboost has. Only locations listed under "promotionPage" get an entry, so every
     * method here treats a missing entry as a Chartboost-only location.
     */
    private Map<String, Pair<Boolean, Boolean>> mResponseForLocation = new HashMap<>();
    private Map<String, Set<String>> mLocations;
    /**
     * Copied from the network that closed the last ad in onClosed, and cleared again at the start
     * of each show.
     */
    private boolean mClosedByBackButton;

    public PPWithCBFallback(PublishingSDKAppInfo appInfo, LocationInternalDelegate delegate, ChartboostImpl chartboost, PromotionPageImpl promotionPage) {
        mAppInfo = appInfo;
        mPromotionPage = promotionPage;
        mChartboost = chartboost;
        mDelegate = delegate;
        mClosedByBackButton = false;
        // Registering as delegate of both networks routes their callbacks through the merge logic
        // below instead of straight to mDelegate.
        mPromotionPage.setDelegate(this);
        mChartboost.setDelegate(this);
    }

    @Override
    public void onLocationLoaded(String locationName, Object caller) {
        // Without an entry the location is Chartboost-only and the event passes straight through.
        Pair<Boolean, Boolean> response = mResponseForLocation.get(locationName);
        if (response == null) {
            mDelegate.onLocationLoaded(locationName, caller);
        } else {
            boolean ppResponse = response.first;
            boolean cbResponse = response.second;

            // A page load is forwarded at once whatever Chartboost's state, since show tries the
            // page first.
            if (caller.equals(mPromotionPage)) {
                ppResponse = true;
                mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(ppResponse, cbResponse));
                mDelegate.onLocationLoaded(locationName, caller);
            }

            // If the page fails later, the else branch of onLocationFailed reports this stored
            // Chartboost result once the page's answer arrives.
            if (caller.equals(mChartboost)) {
                cbResponse = true;
                mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(ppResponse, cbResponse));
                // Chartboost only reports once the promotion page has answered and has nothing ready
                if (ppResponse && !mPromotionPage.isLocationReady(locationName)) {
                    mDelegate.onLocationLoaded(locationName, caller);
                }
            }
        }
    }


    @Override
    public void onLocationFailed(String locationName, PublishingSDKErrors error, Object caller) {
        Pair<Boolean, Boolean> response = mResponseForLocation.get(locationName);
        // Checked before the null test, so a location with no entry gets one here with both flags
        // false, and later calls then route it as a fallback location; the event is forwarded with
        // this class as caller.
        if (error.getCode() == PublishingSDKErrors.PSDK_PROMO_PAGE_RESET_SESSION_START_LOCATION_AFTER_NEW_SESSION.getCode()) {
            //New session is started, need to re-set the ads
            mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(false, response != null ? response.second : false));
            mDelegate.onLocationFailed(locationName, error, this);
        }else if (response == null){
            mDelegate.onLocationFailed(locationName, error, caller);
        }else if (error.getCode() == PublishingSDKErrors.PSDK_PROMOTION_PAGE_USED_ERROR.getCode()) {
            mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(false, response != null ? response.second : false));
            mDelegate.onLocationFailed(locationName, error, caller);
        }else if (error.getCode() == PublishingSDKErrors.PSDK_CHARTBOOST_SERVICE_USED_ERROR.getCode()) {
            mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(response != null ? response.first : false, false));
            mDelegate.onLocationFailed(locationName, error, caller);
        }else{
            boolean ppResponse = response.first;
            boolean cbResponse = response.second;

            if (caller.equals(mPromotionPage)) {
                ppResponse = true;
                mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(ppResponse, cbResponse));
                // Chartboost answered earlier, and if it loaded then, that load was held back
                // because the page had not answered; it is reported now as loaded.
                if (cbResponse) {
                    if (mChartboost.isLocationReady(locationName)) {
                        mDelegate.onLocationLoaded(locationName, caller);
                    } else {
                        mDelegate.onLocationFailed(locationName, error, caller);
                    }
                }
            }

            if (caller.equals(mChartboost)) {
                cbResponse = true;
                mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(ppResponse, cbResponse));
                if (ppResponse) {
                    if (mPromotionPage.isLocationReady(locationName)) {
                        mDelegate.onLocationLoaded(locationName, caller);
                    } else {
                        mDelegate.onLocationFailed(locationName, error, caller);
                    }
                }
            }
        }
    }

    @Override
    public void onShown(String locationName, Object caller) {
        mDelegate.onShown(locationName, caller);
    }

    @Override
    public void onShowFailed(String locationName, Object caller) {
        mDelegate.onShowFailed(locationName, caller);
    }

    @Override
    public void onClosed(String locationName, Object caller) {
        // Only a Source caller can report how it was closed, so other callers leave the previous
        // value.
        if(caller instanceof Source){
            mClosedByBackButton = ((Source) caller).isClosedByBackButton();
        }
        mDelegate.onClosed(locationName, caller);
    }

    @Override
    public void onClicked(String locationName, Object caller) {
        mDelegate.onClicked(locationName, caller);
    }

    @Override
    public void onRequiredAction(LocationMgrDelegate.Action action, Object caller) {
    }

    @Override
    public boolean show(String locationName) {
        // Reset here so isClosedByBackButton describes only the ad shown by this call.
        mClosedByBackButton = false;
        Pair<Boolean, Boolean> response = mResponseForLocation.get(locationName);

        boolean val;
        // A Chartboost-only location never touches the page or the flags.
        if(response == null){
            val = mChartboost.show(locationName);
        }else{
            val = mPromotionPage.show(locationName);
            boolean ppResponse = response.first;
            boolean cbResponse = response.second;

            // The network that showed has its flag cleared, so the next cycle waits for its fresh
            // answer. Example: (true,true), the page fails to show and Chartboost shows, which
            // stores (true,false).
            if (!val) {
                val = mChartboost.show(locationName);
                if (val) {
                    cbResponse = false;
                }
            } else {
                ppResponse = false;
            }
            mResponseForLocation.put(locationName, new Pair<Boolean, Boolean>(ppResponse, cbResponse));
        }
        return val;
    }

    @Override
    public boolean isLocationReady(String locationName) {
        Pair<Boolean, Boolean> response = mResponseForLocation.get(locationName);
        if(response == null) {
            return mChartboost.isLocationReady(locationName);
        }else{
            boolean ppResponse = response.first;
            // Chartboost counts only after the page has answered, so a page load still in progress
            // is not skipped in favour of the fallback.
            boolean isReady = false;

            if(mPromotionPage.isLocationReady(locationName)){
                isReady = true;
            } else {
                if (ppResponse) {
                    isReady = mChartboost.isLocationReady(locationName);
                }
            }
            return isReady;
        }
    }

    @Override
    public boolean close() {
        // Returns false without closing either network.
        return false;
    }

    @Override
    public void enable(boolean enable) {
        mChartboost.enable(enable);
        mPromotionPage.enable(enable);
    }

    @Override
    public boolean isClosedByBackButton() {
        return mClosedByBackButton;
    }

    @Override
    public void setLocations(Map<String, Set<String>> locationsMap) {
        mLocations = locationsMap;
        // Clearing before reseeding drops the flags of locations no longer configured.
        mResponseForLocation.clear();

        mPromotionPage.setLocations(locationsMap);
        // Expects both keys to be present. Every page location is added to Chartboost's set, which
        // is the caller's own set, so the caller's map changes too.
        Set<String> cbLoc = locationsMap.get("chartboost");
        Set<String> ppLoc = locationsMap.get("promotionPage");
        for (String location : ppLoc){
            if(!cbLoc.contains(location)){
                cbLoc.add(location);
            }
            //for the fall back mechanism
            mResponseForLocation.put(location, new Pair<>(false, false));
        }
        // Chartboost receives only its own key, now holding the page locations as well, so it can
        // load them as the fallback.
        Map<String, Set<String>> cbLocMap = new HashMap<>();
        cbLocMap.put("chartboost", cbLoc);
        mChartboost.setLocations(cbLocMap);
    }

    @Override
    public int getFirstDisplayAtSession(String source) {
        // The argument is a location name here, routed like show: Chartboost when it has no entry,
        // otherwise the page.
        Pair<Boolean, Boolean> response = mResponseForLocation.get(source);
        if(response == null){
            return mChartboost.getFirstDisplayAtSession(source);
        }else{
            return mPromotionPage.getFirstDisplayAtSession(source);
        }
    }

    @Override
    public int getTotalNumOfAppearancesInSession(String source){
        Pair<Boolean, Boolean> response = mResponseForLocation.get(source);
        if(response == null){
            return mChartboost.getTotalNumOfAppearancesInSession(source);
        }else{
            return mPromotionPage.getTotalNumOfAppearancesInSession(source);
        }
    }

    @Override
    public int getConfiguredNumOfAppearancesInSession(String source) {
        Pair<Boolean, Boolean> response = mResponseForLocation.get(source);
        if(response == null){
            // The chosen network is queried with null rather than the location name.
            return mChartboost.getConfiguredNumOfAppearancesInSession(null);
        }else{
            return mPromotionPage.getConfiguredNumOfAppearancesInSession(null);
        }
    }

    @Override
    public void setFirstDisplayAtSession(int firstDisplayAtSession, String source) {
        // The source may name a network directly or be a location routed by its entry; the chosen
        // network always receives null.
        if(source.equals("chartboost")){
            mChartboost.setFirstDisplayAtSession(firstDisplayAtSession, null);
        } else if (source.equals("promotionPage")){
            mPromotionPage.setFirstDisplayAtSession(firstDisplayAtSession, null);
        } else {
            Pair<Boolean, Boolean> response = mResponseForLocation.get(source);
            if(response == null){
                mChartboost.setFirstDisplayAtSession(firstDisplayAtSession, null);
            }else{
                mPromotionPage.setFirstDisplayAtSession(firstDisplayAtSession, null);
            }
        }
    }

    @Override
    public void setConfiguredNumOfAppearancesInSession(int configuredNumOfAppearancesInSession, String source) {
        // Same routing as setFirstDisplayAtSession: a network name picks that network, and any
        // other value is treated as a location.
        if(source.equals("chartboost")){
            mChartboost.setConfiguredNumOfAppearancesInSession(configuredNumOfAppearancesInSession, null);
        } else if (source.equals("promotionPage")){
            mPromotionPage.setConfiguredNumOfAppearancesInSession(configuredNumOfAppearancesInSession, null);
        } else {
            Pair<Boolean, Boolean> response = mResponseForLocation.get(source);
            if(response == null){
                mChartboost.setConfiguredNumOfAppearancesInSession(configuredNumOfAppearancesInSession, null);
            }else{
                mPromotionPage.setConfiguredNumOfAppearancesInSession(configuredNumOfAppearancesInSession, null);
            }
        }
    }

    @Override
    public void resetTotalNumOfAppearancesInSession(String source) {
        // Resets the count only on the one network that the source or location routes to.
        if(source.equals("chartboost")){
            mChartboost.resetTotalNumOfAppearancesInSession(null);
        } else if (source.equals("promotionPage")){
            mPromotionPage.resetTotalNumOfAppearancesInSession(null);
        } else {
            Pair<Boolean, Boolean> response = mResponseForLocation.get(source);
            if(response == null){
                mChartboost.resetTotalNumOfAppearancesInSession(null);
            }else{
                mPromotionPage.resetTotalNumOfAppearancesInSession(null);
            }
        }
    }

    @Override
    public void incrementTotalNumOfAppearancesInSession(String source) {
        // Increments only the routed network's count, so a location's appearances are tallied by
        // the page whenever it has a fallback entry.
        if(source.equals("chartboost")){
            mChartboost.incrementTotalNumOfAppearancesInSession(null);
        } else if (source.equals("promotionPage")){
            mPromotionPage.incrementTotalNumOfAppearancesInSession(null);
        } else {
            Pair<Boolean, Boolean> response = mResponseForLocation.get(source);
            if(response == null){
                mChartboost.incrementTotalNumOfAppearancesInSession(null);
            }else{
                mPromotionPage.incrementTotalNumOfAppearancesInSession(null);
            }
        }
    }
}
