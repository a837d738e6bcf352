/*
 * Builds and prepares a promotion page for one location from server JSON. fromJson keeps a private
 * copy of the JSON and reads from it a skin URL, per-type download quotas and the ad units that
 * AdUnitMgr creates. startDownload then fetches and unzips the skin into a cache folder named by
 * the URL's MD5. It then selects ad units by ascending priority, in random order within a
 * priority, and downloads them until each type's quota is met, reporting the outcome to the
 * LocationInternalDelegate. Later calls check readiness and files on disk, and count clicks and
 * impressions on the held units.
 */
package com.privotec.publishingsdk.monetization.promotionpage;

import android.util.Log;
import android.util.Pair;

import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PSDKEnums;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.core.utils.ZipDecompress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionPage {

    protected static final String TAG = PromotionPage.class.getSimpleName();

    public static final String PROMOTION_PAGE_SKIN_URL = "skinUrl";
    public static final String PROMOTION_PAGE_MIN_MAX_AD_UNIT_TO_DOWNLOAD = "minMaxAdUnitToDownload";
    public static final String PROMOTION_PAGE_MIN_MAX_TYPE = "type";
    public static final String PROMOTION_PAGE_MIN_MAX_MIN = "min";
    public static final String PROMOTION_PAGE_MIN_MAX_MAX = "max";

    public static final String PROMOTION_PAGE_AD_UNITS = "adUnits";

    protected AdUnitMgr mAdUnitMgr;
    protected PublishingSDKAppInfo mAppInfo;
    protected PublishingSDKFileUtils mFileUtils;

    //* json members
    protected JSONObject mJson;
    protected String mSkinUrl;
    protected List<AdUnit> mAdUnits;
    /**
     * Maps an ad-unit type to a (min, max) pair: min is how many units of that type must be
     * downloaded for the location to count as loaded, and max caps how many the normal selection
     * pass will download.
     */
    protected Map<String, Pair<Integer, Integer>> mMinMaxAdUnitToDownload;

    protected String mCacheDir;
    protected String mLocation;

    protected LocationInternalDelegate mDelegate;
    /**
     * Set the first time the selection loop reports the location as loaded, so that loop reports
     * it at most once; nothing shown resets it after the constructor.
     */
    protected boolean mNotifiedMinimumRequirements;

    protected PromotionPage() { }

    public PromotionPage(PublishingSDKAppInfo iAppInfo, LocationInternalDelegate iDelegate, AdUnitMgr iAdUnitMgr) {

        mAdUnitMgr = iAdUnitMgr;
        mAppInfo = iAppInfo;
        mDelegate = iDelegate;
        mAdUnits = new ArrayList<>();
        mFileUtils = new PublishingSDKFileUtils();
        mCacheDir = mAppInfo.getCacheDir() + "/ttpsdk/promoPage/";
        mMinMaxAdUnitToDownload = new HashMap<>();
        mNotifiedMinimumRequirements = false;
    }

    /**
     * Clears the previous ad units and quotas before parsing, so a failed parse leaves only what
     * was read before the failure. Returns false when the skin URL is missing, adUnits is absent
     * or empty, or any JSON error occurs.
     */
    public boolean fromJson(JSONObject iJson) {

        mAdUnits.clear();
        mMinMaxAdUnitToDownload.clear();
        try {
            // Copies the input through a string round trip, so later edits made by toJson change
            // only this copy.
            mJson = new JSONObject(iJson.toString());

            JSONObject promoPageJsonObject = mJson.getJSONObject("promotionPage");
            // org.json's getJSONObject throws JSONException for a missing or non-object key, so
            // such input ends in the catch block below and returns false there.
            if (promoPageJsonObject == null){
                Log.e(TAG, "a promotion page was set without a valid json - missing the promotionPage json object. Will not load promotion page for this location");
                return false;
            }

            ConfigurationFetcherHelper jsonHelper = new ConfigurationFetcherHelper(promoPageJsonObject, null, null);
            mSkinUrl = jsonHelper.getString(PROMOTION_PAGE_SKIN_URL);
            if (mSkinUrl == null) {
                Log.e(TAG, "skin url is empty");
                return false;
            }

            JSONArray minMaxArr = jsonHelper.getJSONArray(PROMOTION_PAGE_MIN_MAX_AD_UNIT_TO_DOWNLOAD);
            if (minMaxArr == null || minMaxArr.length() == 0){
                // Without quotas from the server, one default applies: type "campaign" with min 1
                // and max 2.
                mMinMaxAdUnitToDownload.put("campaign", new Pair(1,2));
            } else {

                for (int i = 0;i < minMaxArr.length(); ++i) {
                    JSONObject obj = minMaxArr.getJSONObject(i);
                    String type = obj.getString(PROMOTION_PAGE_MIN_MAX_TYPE);
                    int min = obj.getInt(PROMOTION_PAGE_MIN_MAX_MIN);
                    int max = obj.getInt(PROMOTION_PAGE_MIN_MAX_MAX);
                    // If a type appears twice in the array, the later entry replaces the earlier
                    // one.
                    mMinMaxAdUnitToDownload.put(type, new Pair(min, max));
                }
            }

            JSONArray adUnitsArr = jsonHelper.getJSONArray(PROMOTION_PAGE_AD_UNITS);
            if (adUnitsArr == null || adUnitsArr.length() <= 0){
                Log.e(TAG, "adUnits component null or empty in server response. Will not continue to handle promotion page for location - " + mLocation);
                return false;
            }

            for (int i = 0;i < adUnitsArr.length(); ++i){
                // Units for which the manager returns null are dropped. If all are dropped,
                // fromJson still returns true, and startDownload reports the failure later.
                AdUnit au = mAdUnitMgr.getAdUnitForJson(adUnitsArr.getJSONObject(i));
                if (au != null){
                    mAdUnits.add(au);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "faild to read AdUnit from json object, exception: "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes the current skin URL, quotas and ad units back into the stored copy's promotionPage
     * object and returns that same copy, not a new one. Returns an empty object if nothing was
     * parsed, and null if a JSON error occurs.
     */
    public JSONObject toJson() {
        JSONObject retVal = null;
        if (mJson == null){
            retVal = new JSONObject();
        } else {
            try {

                JSONObject promotionPageJson = mJson.getJSONObject("promotionPage");
                promotionPageJson.put(PROMOTION_PAGE_SKIN_URL, mSkinUrl);
                JSONArray minMaxAdUnitToDownload = new JSONArray();
                for (Map.Entry<String, Pair<Integer, Integer>> entry : mMinMaxAdUnitToDownload.entrySet()) {
                    JSONObject minMax = new JSONObject();
                    minMax.put(PROMOTION_PAGE_MIN_MAX_TYPE, entry.getKey());
                    minMax.put(PROMOTION_PAGE_MIN_MAX_MIN, entry.getValue().first);
                    minMax.put(PROMOTION_PAGE_MIN_MAX_MAX, entry.getValue().second);
                    minMaxAdUnitToDownload.put(minMax);
                }
                promotionPageJson.put(PROMOTION_PAGE_MIN_MAX_AD_UNIT_TO_DOWNLOAD, minMaxAdUnitToDownload);

                JSONArray adUnits = new JSONArray();
                for (AdUnit au : mAdUnits){
                    JSONObject auJson = au.toJson();
                    // Units whose own serialization yields null are left out of the array.
                    if (auJson != null){
                        adUnits.put(auJson);
                    }
                }
                promotionPageJson.put(PROMOTION_PAGE_AD_UNITS, adUnits);

                retVal = mJson;

            } catch (JSONException e) {
                Log.e(TAG, "failed to build json object, exception: "+e.getMessage());
            }
        }

        return retVal;
    }

    public void startDownload(String iLocation) {

        // The location is stored first because failure callbacks and the page path both read it.
        // If the skin step fails, it has already notified the delegate, so nothing more is done
        // here.
        mLocation = iLocation;
        if(downloadSkinUrl()) {

            if(mAdUnits.isEmpty()) {
                Log.e(TAG, "no adUnit was found");
                mDelegate.onLocationFailed(mLocation, PublishingSDKErrors.PSDK_PROMOTION_PAGE_BASE_ERROR, this);
            } else {
                selectAndDownloadAdUnits(iLocation, false, null);
            }
        }
    }

    /**
     * The skin folder is named by the MD5 of the URL, so different skin URLs never share a folder.
     * An index.html already in that folder marks the skin as unpacked and skips the download. For
     * a URL ending in "/skin.zip", the archive is expected at skinDir/skin.zip.
     */
    protected boolean downloadSkinUrl() {

        boolean retVal = true;

        String skinUrlMd5 = Utils.md5(mSkinUrl);
        Log.v(TAG, "md5 value for skin url - "+mSkinUrl+" is " + skinUrlMd5);
        String skinDir = mCacheDir + "/skins/" + skinUrlMd5;
        // Takes the last path segment of the URL as the file name; with no slash, lastIndexOf
        // gives -1 and the whole URL is used.
        String skinFilePath = skinDir + "/" + mSkinUrl.substring(mSkinUrl.lastIndexOf('/')+1);
        if (!mFileUtils.isFileExist(skinDir))
            mFileUtils.makeDir(skinDir);
        else
        {
            // A folder without index.html means an earlier attempt did not finish, so the skin is
            // downloaded again.
            if (mFileUtils.isFileExist(skinDir + "/index.html"))
                return retVal;  //* skin already in device
        }

        HttpConnector connector = new HttpConnector(null);
        if(!connector.startDownload(mSkinUrl, skinDir)) {

            Log.e(TAG, "failed to download skin url");
            mDelegate.onLocationFailed(mLocation, PublishingSDKErrors.PSDK_PROMOTION_PAGE_BASE_ERROR, this);
            retVal = false;

        } else{

            //* unzip downloaded file
            ZipDecompress zip = new ZipDecompress(skinFilePath, skinDir);
            if(!zip.unzip()) {

                Log.e(TAG, "failed to unzip skin's bundle");
                mDelegate.onLocationFailed(mLocation, PublishingSDKErrors.PSDK_PROMOTION_PAGE_BASE_ERROR, this);
                retVal = false;

            }
        }

        return retVal;
    }

    /**
     * Runs in two passes. The normal pass (iForce false) clears all selections and considers only
     * units whose shouldShow holds after refreshing their installed status, downloading while a
     * type's count is below its max. If the minimums are still unmet, it calls itself with iForce
     * true and the same count map. That pass considers any unit that does not promote the current
     * app, but only while a type's count is below its min.
     */
    public synchronized void selectAndDownloadAdUnits(String iLocation, boolean iForce, HashMap<String, Integer> iTotalAdUnitsPer_Type) {
        if (!iForce) {
            for (AdUnit au : mAdUnits)
                au.setSelected(false);
        }

        //* handle adunits prioritization and randomization
        Map<Integer, List<AdUnit>> priorityAdUnits = new HashMap<>();
        for (Iterator<AdUnit> iterator = mAdUnits.iterator(); iterator.hasNext(); ){

            AdUnit adUnit = iterator.next();
            if (!iForce) {

                adUnit.updateInstalledStatus();
                if (!adUnit.shouldShow()) continue;

            } else{

                if (adUnit.promotesCurrentApp()) continue;
            }

            int priority = adUnit.getPriority();
            // Groups the eligible units into lists keyed by priority.
            List<AdUnit> currentPriorotizedAdUnits = (priorityAdUnits.get(priority) != null) ? priorityAdUnits.get(priority) : new ArrayList<AdUnit>();
            currentPriorotizedAdUnits.add(adUnit);
            priorityAdUnits.put(priority, currentPriorotizedAdUnits);
        }

        if (iTotalAdUnitsPer_Type == null)
            iTotalAdUnitsPer_Type = new HashMap<>();

        List<Integer> priorities = new ArrayList<>(priorityAdUnits.keySet());
        // Ascending order means lower priority numbers are tried first.
        Collections.sort(priorities);
        for (Iterator<Integer> iterator = priorities.iterator(); iterator.hasNext(); ){

            Integer priority = iterator.next();
            List<AdUnit> adUnits = priorityAdUnits.get(priority);
            while (!adUnits.isEmpty()){

                int randIdx = 0;
                if(adUnits.size() > 1){

                    // Picks randomly within one priority: with three units at priority 1, each
                    // round removes one at random, so the loop ends after three rounds.
                    randIdx = new Random().nextInt(adUnits.size());
                }
                AdUnit au = adUnits.remove(randIdx);

                Pair<Integer, Integer> minMaxPair = mMinMaxAdUnitToDownload.get(au.getType());
                // Units whose type has no quota entry are never downloaded or counted.
                if (minMaxPair != null) {

                    Integer count = iTotalAdUnitsPer_Type.get(au.getType());
                    if (count == null) count = Integer.valueOf(0);
                    // Example with quota (1, 2) and count 1: the normal pass proceeds because 2 >
                    // 1, while the forced pass skips because 1 > 1 is false.
                    if(minMaxPair.second > count && (!iForce || (minMaxPair.first > count))) {

                        PSDKEnums.DownloadStatus adUnitStatus = PSDKEnums.DownloadStatus.FAILED;
                        // In the forced pass, units already selected by the normal pass are
                        // skipped so they are not counted twice.
                        if(iForce && au.getSelected()){

                            continue;
                        } else if(iForce && !au.promotesCurrentApp() || au.shouldShow()){

                            adUnitStatus = au.startDownload(iLocation);
                            if (adUnitStatus == PSDKEnums.DownloadStatus.ALREADY_EXISTS || adUnitStatus == PSDKEnums.DownloadStatus.SUCCEEDED) {
                                au.setSelected(true);
                                // Only a unit that downloaded or was already present is selected
                                // and counted toward its type.
                                iTotalAdUnitsPer_Type.put(au.getType(), Integer.valueOf(count + 1));
                            }
                        }

                        // Reports success as soon as all minimums are met, unless the unit that
                        // met them was already on disk. The forced pass stops right after
                        // reporting.
                        if (satisfiesMinReq(iTotalAdUnitsPer_Type) && !mNotifiedMinimumRequirements && adUnitStatus != PSDKEnums.DownloadStatus.ALREADY_EXISTS) {
                            mNotifiedMinimumRequirements = true;
                            mDelegate.onLocationLoaded(iLocation, this);

                            if (iForce)
                                return;
                        }
                    }
                }
            }
        }

        // This check runs after the loops whether or not the loop already reported. Unmet minimums
        // in the normal pass trigger the forced pass, and in the forced pass they produce a
        // failure.
        if (satisfiesMinReq(iTotalAdUnitsPer_Type))
            mDelegate.onLocationLoaded(iLocation, this);
        else{ //* could not select adUnits according to minimum reqs

            if(!iForce){
                Log.v(TAG, "could not load ad units that apply to " + iLocation + " rules. Will now select any adUnit according to priority.");
                selectAndDownloadAdUnits(iLocation, true, iTotalAdUnitsPer_Type);
            } else{
                Log.e(TAG, "failed to load PromotionPage for location: " + iLocation + ", because the minimum adunits of all types wasn't reached");
                mDelegate.onLocationFailed(iLocation, PublishingSDKErrors.PSDK_PROMOTION_PAGE_MIN_AD_UNIT_ERROR, this);
            }
        }
    }

    /**
     * Returns true only when every quota type has a count at or above its min; a type missing from
     * the map counts as zero, and an empty quota map gives true. Example: quota campaign (1, 2)
     * with counts {} gives 0 < 1, so false.
     */
    protected boolean satisfiesMinReq(HashMap<String, Integer> totalAdUnitDownloadPerType){

        boolean result = true;
        for (Map.Entry<String, Pair<Integer, Integer>> entry : mMinMaxAdUnitToDownload.entrySet()) {

            Integer count = totalAdUnitDownloadPerType.get(entry.getKey());
            if(count == null) count=Integer.valueOf(0);
            if (count < entry.getValue().first){

                result = false;
                break;
            }
        }

        return result;
    }

    public String getPromotionPagePath() {
        // Relies on mLocation having been set by startDownload; before that call the path contains
        // "null".
        return "file://" + mCacheDir + mLocation + "/index.html";
    }

    public void onClicked(String iLocation, String iAdUnitID)
    {
        //* find app and update metrics
        for (AdUnit adUnit : mAdUnits){

            // Only the first unit with a matching id gets the click, because the loop breaks
            // there.
            if (iAdUnitID.compareTo(adUnit.getAdUnitId()) == 0) {
                adUnit.incrementTotalClicks();
                break;
            }
        }
    }

    public void updateAdUnitsImpressions(List<String> iAdUnitIds)
    {
        for (String adUnitId : iAdUnitIds){

            for (AdUnit adUnit : mAdUnits) {

                // Every unit with a matching id is incremented, and an id listed twice counts
                // twice.
                if (adUnitId.compareTo(adUnit.getAdUnitId()) == 0) {
                    adUnit.incrementTotalImpressions();
                }
            }
        }
    }

    /**
     * Recounts the selected units that still pass shouldShow and permanently removes from mAdUnits
     * those that no longer pass. It then requires every quota type to be present with at least its
     * min. Example: with quota campaign (1, 2) and one selected unit now installed, that unit is
     * removed, campaign is absent from the counts, and the result is false. A type with min 0 and
     * no selected units also makes the result false, because containsKey fails.
     */
    public boolean isLocationReady() {

        boolean isReady = true;

        HashMap<String, Integer> totalAdUnitsPerType = new HashMap<>();
        List<AdUnit> adUnitsToRemove = new ArrayList<>();
        for (Iterator<AdUnit> iterator = mAdUnits.iterator(); iterator.hasNext(); ) {

            AdUnit au = iterator.next();
            if (au.getSelected()){
                au.updateInstalledStatus();
                if (!au.shouldShow()) {

                    adUnitsToRemove.add(au);
                } else {
                    int count = (totalAdUnitsPerType.get(au.getType()) != null) ? totalAdUnitsPerType.get(au.getType()) : 0;
                    ++count;
                    totalAdUnitsPerType.put(au.getType(), Integer.valueOf(count));
                }
            }
        }
        // Removal happens after the loop, since removing from a list while iterating over it with
        // a for-each iterator would throw ConcurrentModificationException.
        mAdUnits.removeAll(adUnitsToRemove);

        for (Iterator<String> iterator = mMinMaxAdUnitToDownload.keySet().iterator(); iterator.hasNext(); ){

            String minMaxType = iterator.next();
            if ( !totalAdUnitsPerType.containsKey(minMaxType) || (totalAdUnitsPerType.get(minMaxType) < mMinMaxAdUnitToDownload.get(minMaxType).first) ){

                isReady = false;
                break;
            }
        }

        return isReady;
    }

    public JSONObject getJson() {return mJson;};

    public List<AdUnit> getAdUnits(){ return mAdUnits;}

    /**
     * Checks for the location folder's index.html, then for the files of each selected unit. The
     * first unit with missing files makes the result false at once, and unselected units are not
     * checked.
     */
    public boolean verifyOnDisk() {

        boolean verified = false;
        String locationDir = mCacheDir + mLocation;

        if(mFileUtils.isFileExist(locationDir + "/index.html")) {

            for(Iterator<AdUnit> iterator = mAdUnits.iterator(); iterator.hasNext(); ) {

                AdUnit au = iterator.next();
                if(au.getSelected()) {

                    if(!au.verifyOnDisk()) {

                        Log.e(TAG, "adUnit - " + au.getAdUnitId() + " files are missing - promotion page for location " + mLocation + " does not verify.");
                        return verified;
                    }
                }
            }

            verified = true;

        }else {

            Log.e(TAG, "skin files are missing - promotion page for location " + mLocation + " does not verify.");
        }

        return verified;
    }

    public String getSkinUrl() {
        return mSkinUrl;
    }
}
