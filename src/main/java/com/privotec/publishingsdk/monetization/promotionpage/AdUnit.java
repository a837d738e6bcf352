/*
 * Models one promotion-page ad unit: it parses and validates the unit's JSON, keeps per-unit
 * impression and click counters in SharedPreferences, and picks one of its creative sets to
 * download. fromJson must run first. It copies the JSON, loads the persisted counters, builds each
 * CreativeSet (passing the unit's md5.txt text so sets already downloaded are marked) and
 * refreshes the installed flag. startDownload then draws creative sets by a weighted lottery,
 * whose priority level depends on total impressions and the switchPriorities thresholds, until one
 * downloads or is already present. shouldShow and isExpired gate display using the counters that
 * logImpression and logClick increment and persist.
 */
package com.privotec.publishingsdk.monetization.promotionpage;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PSDKEnums;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a single ad unit in the promotion page
 */
public class AdUnit {

    /**
     * Keys read from the ad unit JSON in fromJson and written back by toJson; the last three name
     * the per-unit SharedPreferences file prefix and its counter keys.
     */
    public static final String AD_UNIT_ID = "adUnitId";
    public static final String AD_UNIT_TYPE = "type";
    public static final String AD_UNIT_BUNDLE_ID = "bundleId";
    public static final String AD_UNIT_URL = "url";
    public static final String AD_UNIT_PRIORITY = "priority";
    public static final String AD_UNIT_MIN_OS = "minOS";
    public static final String AD_UNIT_MAX_IMPRESSIONS = "maxImpressions";
    public static final String AD_UNIT_MAX_CLICKS = "maxClicks";
    public static final String AD_UNIT_SHOW_EVEN_IF_INSTALLED = "showEvenIfInstalled";
    public static final String AD_UNIT_SHOW_ON_PURCHASED_AD = "showOnPurchasedApp";
    public static final String AD_UNIT_VERSION = "version";
    public static final String AD_UNIT_PRIORITY_SWITCH = "switchPriorities";
    public static final String AD_UNIT_SELECTED = "selected";
    public static final String AD_UNIT_INSTALLED = "installed";
    public static final String AD_UNIT_CREATIVE_SETS = "creativeSets";
    /**
     * The ad unit id is appended to this prefix, so each unit keeps its counters in its own
     * preferences file.
     */
    public static final String AD_UNIT_DATA_KEY = "adUnitGatheredData";
    public static final String AD_UNIT_DATA_IMPRESSIONS = "impressions";
    public static final String AD_UNIT_DATA_CLICKS = "clicks";
    
    protected static final String TAG = AdUnit.class.getSimpleName();

    protected PublishingSDKFileUtils mFileUtils;
    protected PublishingSDKAppInfo mAppInfo;
    /**
     * Copy of the JSON given to fromJson; toJson writes into this same object and returns it, so
     * keys this class does not handle are kept. It is null until fromJson runs, so toJson must not
     * be called before that.
     */
    protected JSONObject mJson;
    protected String mAdUnitId;
    protected boolean mInstalled;
    protected String mType;
    protected String mBundleId;
    protected String mUrl;
    protected int mPriority;
    /**
     * Impression counts spent at each priority level before moving to the next; empty means the
     * lottery always uses priority 1.
     */
    protected int[] mPrioritySwitch;
    /**
     * Minimum Android API level, checked against Build.VERSION.SDK_INT before any download.
     */
    protected int mMinSDK;
    protected int mMaxImpressions;
    protected int mMaxClicks;
    protected Set<CreativeSet> mCreativeSet;
    protected boolean mSelected;
    /**
     * Loaded from SharedPreferences by retrieveAdUnitData and raised by logImpression; it also
     * picks the active priority level in lotteryCreativeSet.
     */
    protected int mTotalImpressions;
    protected int mTotalClicks;
    protected boolean mShowEvenIfInstalled;
    protected boolean mShowOnPurchasedApp;
    
    /**
     * Leaves every field unset, including mCreativeSet, mAppInfo and mFileUtils, which fromJson
     * and the other methods dereference.
     */
    protected AdUnit() {
        
    }

    public AdUnit(PublishingSDKAppInfo appInfo) {
        mAppInfo = appInfo;
        mCreativeSet = new HashSet<CreativeSet>();
        mFileUtils = new PublishingSDKFileUtils();
    }

    /**
     * Returns false if the id, type, bundle id/url or creative sets are missing, or on a
     * JSONException. Fields read before the failure keep their new values, and the previous
     * creative sets are already cleared. Defaults: priority 1, minOS 15, 1000 max impressions and
     * clicks, showEvenIfInstalled false, showOnPurchasedApp true.
     */
    public boolean fromJson(JSONObject json) {
        boolean result = true;
        try {
            mCreativeSet.clear();
            // Round-tripping through a string gives an independent object, so later puts in toJson
            // do not change the caller's JSON.
            mJson = new JSONObject(json.toString());
            ConfigurationFetcherHelper jsonHelper = new ConfigurationFetcherHelper(mJson, null, null);
            mAdUnitId = jsonHelper.getString(AD_UNIT_ID);
            if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                Log.e(TAG, "content.json do not contain the mandatory key: " + AD_UNIT_ID);
                result = false;
            }
            else {
                // Must follow reading the id, because the preferences file name is built from
                // mAdUnitId.
                retrieveAdUnitData();
                mType = jsonHelper.getString(AD_UNIT_TYPE);
                if (mType == null || mType.isEmpty()) {
                    Log.e(TAG, "content.json do not contain the mandatory key: " + AD_UNIT_TYPE);
                    result = false;
                }
                else {
                    mBundleId = jsonHelper.getString(AD_UNIT_BUNDLE_ID);
                    mUrl = jsonHelper.getString(AD_UNIT_URL);
                    // Either a bundle id or a URL is enough; a URL-only unit is never treated as
                    // installed by updateInstalledStatus.
                    if ((mBundleId == null || mBundleId.isEmpty()) && (mUrl == null || mUrl.isEmpty())) {
                        Log.e(TAG, "content.json do not contain the mandatory key: " + AD_UNIT_BUNDLE_ID + " or " + AD_UNIT_URL);
                        result = false;
                    }
                    else {
                        mPriority = jsonHelper.getInt(AD_UNIT_PRIORITY, 1);
                        mMinSDK = jsonHelper.getInt(AD_UNIT_MIN_OS, 15);
                        mMaxImpressions = jsonHelper.getInt(AD_UNIT_MAX_IMPRESSIONS, 1000);
                        mMaxClicks = jsonHelper.getInt(AD_UNIT_MAX_CLICKS, 1000);
                        mShowEvenIfInstalled = jsonHelper.getBool(AD_UNIT_SHOW_EVEN_IF_INSTALLED, false);
                        mShowOnPurchasedApp = jsonHelper.getBool(AD_UNIT_SHOW_ON_PURCHASED_AD, true);

                        // Example: [100, 50] keeps priority 1 for the first 100 impressions,
                        // priority 2 for the next 50, then priority 3.
                        JSONArray prioritySwitchArr = jsonHelper.getJSONArray(AD_UNIT_PRIORITY_SWITCH);
                        if (prioritySwitchArr != null) {
                            mPrioritySwitch = new int[prioritySwitchArr.length()];
                            for (int i = 0 ; i < prioritySwitchArr.length() ; i++) {
                                try {
                                    mPrioritySwitch[i] = prioritySwitchArr.getInt(i);
                                }
                                catch (JSONException ex) {
                                    // A single non-integer entry drops the whole array, so the
                                    // unit falls back to priority 1.
                                    Log.e(TAG, "failed to parse prioritySwitch object for adUnit - " + mAdUnitId + ". will always be on priority 1.");
                                    mPrioritySwitch = new int[0];
                                    break;
                                }
                            }
                        }
                        else {
                            mPrioritySwitch = new int[0];
                        }

                        JSONArray arr = jsonHelper.getJSONArray(AD_UNIT_CREATIVE_SETS);
                        if (arr == null || arr.length() == 0) {
                            Log.w(TAG, "adUnit with id - " + mAdUnitId + " did not contain any creative sets.");      
                            result = false;
                        }
                        else {
                            // md5.txt holds comma-separated hashes of zip links already downloaded
                            // for this unit, as written by CreativeSet.startDownload. Sets that
                            // fail to parse are skipped, and the method still returns true even if
                            // none survive; startDownload then returns FAILED because the lottery
                            // gets an empty set.
                            String md5 = mFileUtils.getStringFromFile(mAppInfo.getCacheDir() + "/ttpsdk/promoPage/adUnits/" + mAdUnitId + "/md5.txt");
                            for (int i = 0 ; i < arr.length() ; i++) {
                                CreativeSet cs = createCreativeSet();
                                if (cs.fromJson(arr.getJSONObject(i), md5)) {
                                    mCreativeSet.add(cs);
                                }
                            }
                            // Runs only on full success; on earlier failures mInstalled keeps its
                            // previous value.
                            updateInstalledStatus();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "faild to read AdUnit from json object, exception: " + e.getMessage());
            result = false;
        }
        return result;
    }
    
    /**
     * Without a bundle id there is no package to check, so the unit counts as not installed.
     */
    public void updateInstalledStatus() {
        if(mBundleId != null && Utils.isPackageInstalled(mBundleId, mAppInfo.getActivity())) {
            mInstalled = true;
        }
        else {
            mInstalled = false;
        }
    }
    
    /**
     * Null bundle id or URL is written as JSONObject.NULL, so the key stays present. Creative sets
     * whose toJson returns null are left out. It returns the shared mJson instance itself, or null
     * after a JSONException.
     */
    public JSONObject toJson() {
        JSONObject res = null;
        try{
            mJson.put(AD_UNIT_ID, mAdUnitId);
            mJson.put(AD_UNIT_TYPE, mType);
            mJson.put(AD_UNIT_BUNDLE_ID, ((null != mBundleId) ? mBundleId : JSONObject.NULL));
            mJson.put(AD_UNIT_URL, ((null != mUrl) ? mUrl : JSONObject.NULL));
            mJson.put(AD_UNIT_PRIORITY, mPriority);
            mJson.put(AD_UNIT_MIN_OS, mMinSDK);
            mJson.put(AD_UNIT_MAX_IMPRESSIONS, mMaxImpressions);
            mJson.put(AD_UNIT_MAX_CLICKS, mMaxClicks);
            mJson.put(AD_UNIT_SELECTED, mSelected);
            mJson.put(AD_UNIT_SHOW_EVEN_IF_INSTALLED, mShowEvenIfInstalled);
            mJson.put(AD_UNIT_SHOW_ON_PURCHASED_AD, mShowOnPurchasedApp);
            mJson.put(AD_UNIT_INSTALLED, mInstalled);
            JSONArray creativeSets = new JSONArray();
            for(CreativeSet cs : mCreativeSet) {
                JSONObject csJson = cs.toJson();
                if (csJson != null) {
                    creativeSets.put(csJson);
                }
            }
            mJson.put(AD_UNIT_CREATIVE_SETS, creativeSets);
            res = mJson;
        }
        catch (JSONException e) {
            Log.e(TAG, "faild to read AdUnit from json object, exception: " + e.getMessage());
        }
        return res;
    }

    public String getType() {
        return mType;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * This will download the content of one of the ad unit's creative sets.
     * @return SUCCEEDED or ALREADY_EXISTS for the selected creative set, FAILED otherwise
     */
    public PSDKEnums.DownloadStatus startDownload(String location) {
        // All sets are unselected first, so at most one is selected when this returns. Failed
        // candidates are removed from a copy, not from mCreativeSet. The loop ends because each
        // pass either breaks or removes the set the lottery returned, which is always a member.
        // The lottery returns null when the set is empty or has no weight at the current priority.
        PSDKEnums.DownloadStatus adUnitStatus;

        // When the device API is too low, no set is tried and the selection flags stay untouched.
        if(mMinSDK <= android.os.Build.VERSION.SDK_INT){
            for(CreativeSet set : mCreativeSet) {
                set.setSelected(false);
            }

            Set<CreativeSet> creativeCets = new HashSet<CreativeSet>(mCreativeSet);

            // Select a random Creative set
            while (true) {
                CreativeSet cs = lotteryCreativeSet(creativeCets);
                if (cs == null) {
                    adUnitStatus = PSDKEnums.DownloadStatus.FAILED;
                    break;
                }

                // The ad unit id names the cache directory adUnits/<id> that the set downloads
                // into.
                adUnitStatus = cs.startDownload(mAdUnitId);
                if (adUnitStatus == PSDKEnums.DownloadStatus.SUCCEEDED || adUnitStatus == PSDKEnums.DownloadStatus.ALREADY_EXISTS) {
                    cs.setSelected(true);
                    break;
                }

                creativeCets.remove(cs);
            }


        }
        else {
            Log.e(TAG, "Do not download, the device sdk is " + android.os.Build.VERSION.SDK_INT + ", but the minimum required sdk is " + mMinSDK);
            adUnitStatus = PSDKEnums.DownloadStatus.FAILED;
        }
        return adUnitStatus;
    }

    /**
     * This will select one of the creative sets from the list according to the psdk logic
     * @param creativeSets list of creative sets from which you need to select one
     * @return one of the creative sets from the list according to the psdk logic
     */
    protected CreativeSet lotteryCreativeSet(Set<CreativeSet> creativeSets) {
        // Returns null for an empty set. A single set is returned whatever its weight. Otherwise
        // the weights at the active priority are scaled to rounded whole-number shares of 100 and
        // drawn against a random number from 1 to 100.
        CreativeSet res = null;

        if (creativeSets.isEmpty()){
            res = null;
        }
        else if (creativeSets.size() == 1) {
            res = creativeSets.iterator().next();
        }
        else {
            // The level is 1 plus the number of running sums of mPrioritySwitch that do not exceed
            // mTotalImpressions. With [100, 50] and 120 impressions, 100 does not exceed 120 and
            // 150 does, so the level is 2. With 150 impressions neither does, so the level is 3.
            int cs_priority = 1;

            // Get creative set priority at the moment
            if (mPrioritySwitch.length > 0) {
                int accumulation = 0;
                int index =0;
                while (index < mPrioritySwitch.length) {
                    accumulation += mPrioritySwitch[index];
                    if (accumulation > mTotalImpressions)
                        break;

                    index++;
                }

                cs_priority += index;
            }

            float priorityTotalPercentage = 0;
            List<Pair<CreativeSet,Integer>> css = new ArrayList <Pair<CreativeSet,Integer>> (); // list of pairs of creative set + percentage

            // Calculate total percentage in the specific priority
            for (CreativeSet cs : creativeSets) {
                priorityTotalPercentage += cs.getPercentage(cs_priority);
            }

            // No set has weight at this level, so null is returned and startDownload reports
            // FAILED.
            if (priorityTotalPercentage == 0) {
                Log.e(TAG, "there are no creative sets for cs priority " + cs_priority + "will not show.");
            }
            else {
                for (CreativeSet cs : creativeSets) {
                    if (cs.getPercentage(cs_priority) > 0) {
                        // Shares are rounded to the nearest integer. Weights 30 and 10 give 75 and
                        // 25, and a draw of 80 picks the second set.
                        css.add(new Pair<CreativeSet, Integer>(cs, (int) ((cs.getPercentage(cs_priority)/priorityTotalPercentage)*100 + 0.5)));
                    }
                }

                if (css.size() == 0)
                    res = null;
                else if (css.size() == 1)
                    res = css.get(0).first; // only one creative set has positive percentage so we select it.
                else {
                    // lottery between creative sets
                    int rand_number = new Random().nextInt(100) + 1;
                    int percentageAccumulator = 0;

                    for (Pair<CreativeSet,Integer> percentagePerCs : css) {
                        percentageAccumulator += percentagePerCs.second;
                        if (percentageAccumulator >= rand_number) {
                            res = percentagePerCs.first;
                            return res;
                        }
                    }

                    // if we got here, it means that for some reason no creative set was selected.
                    // select the last one in the creative sets list
                    Object[] as = creativeSets.toArray();
                    res = (CreativeSet) as[as.length-1];
                }
            }
        }

        return res;
    }

    /**
     * Check if the adUnit has reached maximum impressions or clicks (if yes, the ad unit is dead and shouldn't get any displays)
     * @return true if adUnit has reached maximum impressions or clicks
     */
    public boolean isExpired(){
        // A unit is dead once either counter reaches its cap, for example the 1000th impression
        // with the default cap.
        return mTotalClicks >= mMaxClicks || mTotalImpressions >= mMaxImpressions;
    }

    /**
     * Check if the ad unit promotes the current app
     * @return true if the ad unit promotes the current app, false otherwise.
     * Note that if the ad unit does not have a bundle id it will always return false (EVEN IF IT PROMOTES THE CURRENT APP)
     */
    public boolean promotesCurrentApp() {
        boolean samePackage = false;
        // Compares against PublishingSDKAppInfo.getAppId.
        if (mBundleId != null && mBundleId.equals(mAppInfo.getAppId())) {
            samePackage = true;
        }
        return samePackage;
    }

    /**
     *
     * @return true if the ad unit should be shown,
     * false if it is expired, if it is installed and showEvenIfInstalled is false, or if it promotes the current app
     */
    public boolean shouldShow() {
        // Repeats the promotesCurrentApp check inline and uses mInstalled as last computed by
        // updateInstalledStatus; mShowOnPurchasedApp is not consulted here.
        return !isExpired() && (!mInstalled || mShowEvenIfInstalled) && !(mBundleId != null && mBundleId.equals(mAppInfo.getAppId()));
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean getSelected() {
        return mSelected;
    }

    /**
     * Increments the in-memory count and persists it at once.
     */
    public void incrementTotalClicks() {
        logClick();
    }

    public void incrementTotalImpressions() {
        logImpression();
    }

    public void retrieveAdUnitData() {
        // Mode 0 opens a private file named by prefix plus id. Absent keys read as 0, so a new
        // unit starts with no impressions or clicks.
        SharedPreferences sharedPrefs = mAppInfo.getActivity().getSharedPreferences(AD_UNIT_DATA_KEY + mAdUnitId, 0);
        if (sharedPrefs != null){
            mTotalImpressions = sharedPrefs.getInt(AD_UNIT_DATA_IMPRESSIONS,0);
            mTotalClicks = sharedPrefs.getInt(AD_UNIT_DATA_CLICKS, 0);
        }
    }

    protected void logImpression(){
        mTotalImpressions++;
        Log.v(TAG, "AdUnitId - " + mAdUnitId + " -- Logged impression. Total impressions - " + mTotalImpressions + ", Max impressions - " + mMaxImpressions);
        logToPersistentData(AD_UNIT_DATA_IMPRESSIONS, mTotalImpressions);
    }

    protected void logClick(){
        mTotalClicks++;
        Log.v(TAG, "AdUnitId - " + mAdUnitId + " -- Logged click. Total clicks - " + mTotalClicks + ", Max clicks - " + mMaxClicks);
        logToPersistentData(AD_UNIT_DATA_CLICKS, mTotalClicks);
    }

    /**
     * Uses the same file name as retrieveAdUnitData, so counters survive a reparse or restart;
     * apply() writes asynchronously.
     */
    protected void logToPersistentData(String key, int val){
        // Find the location of the shared preference for the particular ad unit
        SharedPreferences sharedPrefs = mAppInfo.getActivity().getSharedPreferences(AD_UNIT_DATA_KEY + mAdUnitId , 0);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    /**
     * Only the first set, in iteration order, that is flagged existsOnDisk is checked. It returns
     * false when no set is flagged.
     */
    public boolean verifyOnDisk() {
        boolean result = false;
        for(CreativeSet c : mCreativeSet) {
            if( c.existsOnDisk()) {
                result = c.verifyOnDisk(mAdUnitId);
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return mAdUnitId + ", selected - " + mSelected + ", type - " + mType;
    }

    /**
     * Factory used by fromJson; a subclass can override it to build a different CreativeSet.
     */
    protected CreativeSet createCreativeSet(){
        return new CreativeSet(mAppInfo);
    }
}
