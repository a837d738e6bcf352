/*
 * Represents one downloadable creative variant of an ad unit: a zip link, a list of resource paths
 * and a weight for each priority level. fromJson parses and validates these. The md5 text passed
 * in from AdUnit marks the set as already on disk when its link's hash appears there.
 * startDownload fetches the zip into adUnits/<id>, unzips it, deletes the zip and appends the
 * link's hash to md5.txt. verifyOnDisk then checks that every resource file is present, and
 * getPercentage supplies the weights for AdUnit's lottery. toJson writes the selected and
 * existsOnDisk flags back into the same JSON object.
 */
package com.privotec.publishingsdk.monetization.promotionpage;

import android.util.Log;

import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PSDKEnums;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.core.utils.ZipDecompress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an ad unit's creative set
 */
public class CreativeSet {

    public static final String CREATIVE_SET_COMPRESSED_RESOURCES = "compressedResources";
    public static final String CREATIVE_SET_AB_TESTING = "abTestingPercentage";
    public static final String CREATIVE_SET_EXISTS_ON_DISK = "existsOnDisk";    
    public static final String CREATIVE_SET_PRIORITIES = "priorities";
    public static final String CREATIVE_SET_RESOURCES = "resources";
    public static final String CREATIVE_SET_SELECTED = "selected";
    
    protected static final String TAG = CreativeSet.class.getSimpleName();

    protected PublishingSDKFileUtils mFileUtils;
    protected PublishingSDKAppInfo mAppInfo;
    /**
     * Stored by reference, not copied, so toJson writes into the object that was passed to
     * fromJson.
     */
    protected JSONObject mJson;
    protected String mCompressedZipLink;
    protected List<String> mResources;
    protected boolean mSelected;
    protected boolean mExistsOnDisk;
    /**
     * Maps each priority level to this set's weight at that level.
     */
    protected Map<Integer, Integer> mPriorities;
    
    protected CreativeSet() {
        
    }

    public CreativeSet(PublishingSDKAppInfo appInfo) {
        mAppInfo = appInfo;
        mResources = new ArrayList<String>();
        mFileUtils = new PublishingSDKFileUtils();
        mSelected = false;
        mPriorities = new HashMap<Integer, Integer>();
    }

    /**
     * Returns false on a missing zip link, missing or unparsable priorities, missing or empty
     * resources, or a JSONException; fields already read keep their new values. Priority keys must
     * be integer strings: {"2": 30} gives weight 30 at level 2, while a non-numeric key rejects
     * the whole set.
     */
    public boolean fromJson(JSONObject json, String md5) {
        try {
            mResources.clear();
            mPriorities.clear();
            mJson = json;
            ConfigurationFetcherHelper configHelper = new ConfigurationFetcherHelper(mJson, null, null);
            mCompressedZipLink = configHelper.getString(CREATIVE_SET_COMPRESSED_RESOURCES);
            if (mCompressedZipLink == null) {
                Log.e(TAG, "creative set does not contain a link to resources zip. will ignore it.");
                return false;
            }
         
            JSONObject prioritiesJson = configHelper.getJSONObject(CREATIVE_SET_PRIORITIES);
            if (prioritiesJson == null) {
                Log.e(TAG, "could not parse priorities object in creative set json. will not display this creative set.");
                return false;
            }
            
            Iterator<String> i = prioritiesJson.keys();
            while (i.hasNext()) {
                try{
                    String currKey = i.next();
                    Integer currVal = prioritiesJson.getInt(currKey);
                    mPriorities.put(Integer.valueOf(currKey), currVal);
                }
                catch (JSONException ex){
                    Log.e(TAG, "could not parse priorities object in creative set json. will not display this creative set. Exception - " + ex.getMessage());
                    return false;
                }
                catch (NumberFormatException ex){
                    Log.e(TAG, "could not parse priorities object in creative set json. will not display this creative set. Exception - " + ex.getMessage());
                    return false;
                }
            }

            // Can start true from the JSON; the md5 check below can only turn it on.
            mExistsOnDisk = configHelper.getBool(CREATIVE_SET_EXISTS_ON_DISK, false);
            
            // retrieve resources
            JSONObject resources = mJson.getJSONObject(CREATIVE_SET_RESOURCES);
            // Takes the object's values, ignoring names; toJSONArray returns null for an object
            // with no names, and that case is rejected.
            JSONArray arr = resources.toJSONArray(resources.names());
            if (arr == null || arr.length() == 0) {
                Log.e(TAG, "creative set does not contain any resources. will not download.");
                return false;
            } else {
                for(int i1 = 0 ; i1 < arr.length() ; i1++){
                    String val = arr.getString(i1);
                    mResources.add(val);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed to read CreativeSet from json object, exception: " + e.getMessage());
            return false;
        }
        
        // md5.txt is a comma-joined list, so a substring test on the link's Utils.md5 hash finds
        // this set among others downloaded for the same unit.
        if (md5 != null && md5.contains(Utils.md5(mCompressedZipLink))) {
            mExistsOnDisk = true;
        }
        return true;
    }
    
    public JSONObject toJson() {
        JSONObject result = null;
        try {
            mJson.put(CREATIVE_SET_SELECTED, mSelected);
            mJson.put(CREATIVE_SET_EXISTS_ON_DISK, mExistsOnDisk);
            result = mJson;
        } catch (JSONException e) {
            Log.e(TAG, "failed to build json object, exception: " + e.getMessage());
        }
        return result;
    }
    
    /**
     * This will download the creative set's content.
     * @return DownloadStatus.SUCCEEDED if downloaded and unzipped successfully, or DownloadStatus.ALREADY_EXISTS if the creative set already exists on disk. Otherwise, will return DownloadStatus.FAILED.
     */
    public PSDKEnums.DownloadStatus startDownload(String adUnitName) {
        // Skips the network when the set was marked present by the JSON flag, the md5 match or an
        // earlier download.
        if (mExistsOnDisk) {
            return PSDKEnums.DownloadStatus.ALREADY_EXISTS;
        }
        
        // ensure the creative set's dir exists
        String locationDir = mAppInfo.getCacheDir() + "/ttpsdk/promoPage/adUnits/" + adUnitName;
        mFileUtils.makeDir(locationDir);
        
        HttpConnector httpConnector = createHttpConnector();

        // in case we have a link to resources.zip file - download the resources.zip and unzip it   
        if(mCompressedZipLink != null) {
            // The query is stripped only to derive the local zip name: a link ending "res.zip?v=3"
            // is looked for as locationDir/res.zip, while the full link is still downloaded.
            String zipFileLnkNoQuery = mCompressedZipLink;
            if (zipFileLnkNoQuery.contains("?"))
                zipFileLnkNoQuery = zipFileLnkNoQuery.substring(0, mCompressedZipLink.indexOf('?'));

            boolean result = httpConnector.startDownload(mCompressedZipLink, locationDir);
                if (result == false){
                    Log.e(TAG, "failed to download zip file for adUnit - " + adUnitName);
                    return PSDKEnums.DownloadStatus.FAILED;
                }
                else {
                    // create the resource files from the zip file
                    String zipFile = locationDir + "/" + zipFileLnkNoQuery.substring(zipFileLnkNoQuery.lastIndexOf('/') + 1);
                    ZipDecompress zipDecompress = createZipCompress(zipFile, locationDir);
                    result = zipDecompress.unzip();
                    if (!result){
                        Log.e(TAG, "failed to create resources for adUnit - " + adUnitName + " - from zip file.");
                        // The zip is deleted on both the failure and the success path, so only the
                        // unpacked files remain.
                        mFileUtils.removeFile(zipFile);
                        return PSDKEnums.DownloadStatus.FAILED;
                    }
                    mFileUtils.removeFile(zipFile);

                    // record the md5 of the downloaded zip link
                    String md5Path = locationDir + "/md5.txt";
                    String existingMd5Text = null;
                    if(mFileUtils.isFileExist(md5Path)) {
                        existingMd5Text = mFileUtils.getStringFromFile(md5Path);
                    }
                    
                    // Appending rather than overwriting keeps the hashes of other sets of this
                    // unit, which AdUnit.fromJson reads on the next parse.
                    if (existingMd5Text == null || existingMd5Text.isEmpty()) {
                        mFileUtils.saveStringToFile(md5Path, Utils.md5(mCompressedZipLink));
                    }
                    else {
                        mFileUtils.saveStringToFile(md5Path, existingMd5Text + "," + Utils.md5(mCompressedZipLink));
                    }
                    
                    mExistsOnDisk = true;
                }
                
            return PSDKEnums.DownloadStatus.SUCCEEDED;
        }
        
        // Reached only when mCompressedZipLink is null, which fromJson already rejects.
        Log.e(TAG, "internal error - got to download process although there is no link to resources zip. adUnitId - " + adUnitName);
        return PSDKEnums.DownloadStatus.FAILED;
    }

    public boolean existsOnDisk() {
        return mExistsOnDisk;
    }   
    
    /**
     * Returns true only if the file name of every resource (the text after its last '/') exists in
     * the unit's directory. An empty resource list counts as missing. Failure clears
     * mExistsOnDisk, but success never sets it.
     */
    public boolean verifyOnDisk(String adUnitName) {
        if(!mResources.isEmpty()){
            String locationDir = mAppInfo.getCacheDir() + "/ttpsdk/promoPage/adUnits/" + adUnitName ;
            for(String resource : mResources) {
                String targetPath = locationDir + "/" + resource.substring(resource.lastIndexOf('/') + 1);
                if(!mFileUtils.isFileExist(targetPath)){
                    mExistsOnDisk = false;
                    return false;
                }
            }
        }
        else{
            mExistsOnDisk = false;
            return false;
        }
        return true;
    }

    public void setSelected(boolean sel) {
        mSelected = sel;
    }   
    
    public boolean getSelected() {
        return mSelected;
    }

    /**
     * A level with no entry yields 0, which keeps this set out of the lottery at that level.
     */
    public int getPercentage(int priority){
        return mPriorities.keySet().contains(priority) ? mPriorities.get(priority) : 0;
    }

    /**
     * Factories used by startDownload, so a subclass can override them.
     */
    protected HttpConnector createHttpConnector() {
        return new HttpConnector(null);
    }
    protected ZipDecompress createZipCompress(String zipFile, String location) {
        return new ZipDecompress(zipFile, location);
    }
}
