/*
 * Reports crashes through the HockeyApp SDK and attaches a breadcrumb log as each report's
 * description. Callers enqueue breadcrumb strings, and a background consumer thread appends them
 * to a file in the app cache directory. That file is rotated into a single previous-generation
 * file when it passes 1 MB or after crashes are sent. SDK registration runs once, on the main
 * thread, as soon as configuration supplies a non-empty app key, either at construction or later
 * through onConfigurationFetched. The instance monitor guards initialization and every rotation or
 * read of the two files.
 */
package com.privotec.publishingsdk.crashTool;

import android.os.Looper;
import android.util.Log;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.CrashTool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.metrics.MetricsManager;

public class CrashToolImpl implements CrashTool, com.privotec.publishingsdk.services.ConfigurationFetcherDelegate {
    //region Constants
    private static final String               TAG = CrashToolImpl.class.getSimpleName();    
    /**
     * Configuration key holding the HockeyApp app identifier; a null or empty value keeps crash
     * reporting off.
     */
    private static final String               CONFIG_HOCKEY_KEY = "hockeyAppKey";
    static private final String               PSDK_HOCKEY_BREADCRUMBS_FILE = "breadCrumbs.data";
    static private final String               PSDK_HOCKEY_BREADCRUMBS_FILE_PREV = "breadCrumbsPrev.data";
    /**
     * Byte limit for the current breadcrumb file, checked before each append; with one rotated
     * file kept, a description can carry roughly twice this much.
     */
    static private final int                  PSDK_MAX_LOG_FILE_SIZE = 1048576;                           // 1MB
    //endregion
    //region Members
    private PublishingSDKAppInfo              mAppInfo;
    /**
     * Set before registration is attempted and reset only if registration throws, so init calls
     * after a success do nothing.
     */
    private boolean                           mInitialized;
    private ConfigurationFetcherHelper        mConfigurationFetcherHelper;
    private PublishingSDKFileUtils            mFileUtils;
    private LinkedBlockingQueue               mQueue;
    private Thread                            mRemConsumerThread;
    private String                            mBreadcrumbFilePath;
    private String                            mBreadcrumbFilePrevPath;
    private boolean                           mFolderCreated;
    //endregion
    
    public CrashToolImpl(PublishingSDKAppInfo pAppInfo, Map<String, Object> pSDKParams, String pPSDKServiceName) {
        mAppInfo = pAppInfo;
        mInitialized = false;
        mFileUtils = new PublishingSDKFileUtils();
        mBreadcrumbFilePath = mAppInfo.getCacheDir() + "/ttpsdk/crashTool/" + PSDK_HOCKEY_BREADCRUMBS_FILE;
        mBreadcrumbFilePrevPath = mAppInfo.getCacheDir() + "/ttpsdk/crashTool/" + PSDK_HOCKEY_BREADCRUMBS_FILE_PREV;
        mFolderCreated = false;
        mConfigurationFetcherHelper = new ConfigurationFetcherHelper(pSDKParams, pPSDKServiceName, this);
        if (mFileUtils != null && !mFolderCreated) {
            // The folder exists before the consumer thread starts, so its first append has a
            // directory to write into.
            mFileUtils.makeDir((new File(mBreadcrumbFilePath)).getParent());
            mFolderCreated = true;
        }
        mQueue = new LinkedBlockingQueue();
        mRemConsumerThread = new Thread(new RemovingConsumer());
        mRemConsumerThread.start();
        // Registers now only if the configuration already holds the key; otherwise
        // onConfigurationFetched tries again later.
        initCrashTool();
    }

    /**
     * True when setup should be skipped: already initialized, or the key is null or empty.
     */
    protected boolean alreadyInitializedOrNotEnabled(String pEnabledKey) {
        return (mInitialized || (pEnabledKey == null) || (pEnabledKey.equals("")));
    }

    protected void initCrashTool() {
        final String hockeyAppKey = mConfigurationFetcherHelper.getString(CONFIG_HOCKEY_KEY);
        if ((!alreadyInitializedOrNotEnabled(hockeyAppKey))) {
            // From any other thread, registration is posted to the activity's UI thread, so
            // mInitialized is not yet set when initCrashTool returns.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                initHockeyAppSDK(hockeyAppKey);
            } else {
                mAppInfo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initHockeyAppSDK(hockeyAppKey);
                    }
                });
            }
        }
    }
    
    protected void initHockeyAppSDK(final String pHockeyAppKey) {
        if (!(alreadyInitializedOrNotEnabled(pHockeyAppKey))) {
            synchronized (this) {
		        // Checked again under the lock so that, of several calls passing the unlocked
		        // check, only the first registers.
		        if ((!alreadyInitializedOrNotEnabled(pHockeyAppKey))) {
		            try {		                
		                mInitialized = true;
		                Log.d(TAG, "CrashToolImpl init HockeyApp SDK with key " + pHockeyAppKey);
		                WeakReference weakActivity = new WeakReference(mAppInfo.getActivity());
		                CrashManager.resetAlwaysSend(weakActivity);
		                CrashManager.register(mAppInfo.getActivity(), pHockeyAppKey, new CrashManagerListener() {
		                    @Override
		                    public boolean onHandleAlertView () {
		                        // No confirmation dialog is shown; with shouldAutoUploadCrashes
		                        // returning true, pending crashes upload without asking the user.
		                        return(false);
		                    }

		                    @Override
		                    public void onCrashesSent() {
		                        // Rotates rather than deletes, so the next report still carries
		                        // the trail recorded before this upload.
		                        clearAllBreadCrumbs();
		                    }

		                    @Override
		                    public void onCrashesNotSent() {}


		                    public boolean includeDeviceData() {
		                        return true;
		                    }

		                    public boolean includeDeviceIdentifier() {
		                        return true;
		                    }

		                    public boolean includeThreadDetails() {
		                        return true;
		                    }

                            @Override
                            public int getMaxRetryAttempts() {
                                return 5;
                            }

                            public String getDescription() {
		                        // The breadcrumb trail, previous file first and then the current
		                        // one, becomes the report's description text.
		                        return(getAllBreadCrumbs());
		                    }
		                    public boolean shouldAutoUploadCrashes() {
		                        return true;
		                    }
		                });
		                MetricsManager.register(mAppInfo.getActivity(), mAppInfo.getActivity().getApplication(), pHockeyAppKey);
		            } catch (Exception e) {
		                Log.e(TAG, "ERROR: The app identifier is invalid! Please use the HockeyApp app identifier you find on the apps website on HockeyApp! The SDK is disabled!");
		                mInitialized=false;
		            }
		        }
            }
        }
    }

    public void addBreadCrumb(String pCrumb) {
        // synchronization done internally
        try {
            // Crumbs are only enqueued here and written later by the consumer thread, so the most
            // recent ones may not be on disk yet when a crash happens.
            if (pCrumb != null && mQueue != null)
                mQueue.put(pCrumb);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one old generation: the previous file is deleted and the current one renamed
     * in its place, leaving no current file until the next append.
     */
    public void clearAllBreadCrumbs() {
        synchronized (this) {
            if (mFileUtils != null) {
                mFileUtils.removeFile(mBreadcrumbFilePrevPath);
                mFileUtils.rename(mBreadcrumbFilePath, mBreadcrumbFilePrevPath);
            }
        }
    }

    /**
     * Returns the previous and current contents joined, an empty string when neither file exists,
     * and whatever was read before an exception if reading fails.
     */
    private String getAllBreadCrumbs() {
        String retString = "";
        synchronized (this) {
            try {
                if (mFileUtils != null) {
                    if (mFileUtils.isFileExist(mBreadcrumbFilePrevPath)) {
                        retString += mFileUtils.getStringFromFile(mBreadcrumbFilePrevPath);
                    }
                    if (mFileUtils.isFileExist(mBreadcrumbFilePath)) {
                        retString += mFileUtils.getStringFromFile(mBreadcrumbFilePath);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "get exception " + e.toString());
            }
        }
        return(retString);
    }

    public void onConfigurationFetched(boolean pUpdated) {
        initCrashTool();
    }
    
    //region Inner Classes
    private class RemovingConsumer implements Runnable {
        /**
         * Blocks on take until a crumb arrives; an interrupt ends the loop, after which no more
         * crumbs are written.
         */
        public void run() {
            try {
                while (true) {
                    Object pObj = mQueue.take();
                    if (pObj == null)
                        return;
                    synchronized (CrashToolImpl.this) {
                        // The size check precedes the append, so an append that pushes the file
                        // past 1048576 bytes is kept and the next crumb triggers the rotation.
                        if (mFileUtils.getFileSize(mBreadcrumbFilePath) > PSDK_MAX_LOG_FILE_SIZE) {
                            clearAllBreadCrumbs();
                        }
                    }
		            // Each crumb becomes one line of the current file, which this append creates
		            // again after a rotation.
		            mFileUtils.appendLine(mBreadcrumbFilePath, (String)pObj);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    //endregion
}
