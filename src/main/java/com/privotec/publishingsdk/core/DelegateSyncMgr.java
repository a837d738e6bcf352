/*
 * Sits between the SDK's event sources and the app's delegates, forwarding each callback while
 * holding back and collapsing those that arrive before the SDK reports ready. Each callback is
 * recorded in a map keyed by delegate name, method name and first argument, and recording a call
 * removes the stored entries of its opposite calls, so only the latest state survives. When
 * onPSDKReady comes for a new session, the startup delegate is told first and every recorded call
 * is then replayed by reflection. After that, a recorded call is forwarded only when its key is
 * new, it is marked override, or it has no opposite. startNewSession clears everything and starts
 * over.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.DynamicAppExpansionDelegate;
import com.privotec.publishingsdk.services.LoadingStatus;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.SocialGameDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DelegateSyncMgr implements StartupDelegate,
										AppshelfDelegate, 
										BannersDelegate, 
										DynamicAppExpansionDelegate, 
										LocationMgrDelegate, 
										RewardedAdsDelegate, 
										SocialGameDelegate {
	
	private final static String TAG = DelegateSyncMgr.class.getSimpleName();
	
	private StartupDelegate mStartupDelegate;
	private BannersDelegate mBannersDelegate;
	private AppshelfDelegate mAppshelfDelegate;
	private RewardedAdsDelegate mRewardedAdsDelegate;
	private SocialGameDelegate mSocialGameDelegate;
	private LocationMgrDelegate mLocationMgrDelegate;
	private DynamicAppExpansionDelegate mDynamicAppExpansionDelegate;
	
	/**
	 * Recorded calls keyed by formatMethodEntry's string, e.g. "RewardedAdsDelegate.adIsReady"; a
	 * later call with the same key replaces the earlier one, and entries stay after replay so
	 * repeats can be suppressed. Changed under this object's lock.
	 */
	private Map<String, DispatchData> mDispatchData;
	
	/**
	 * Set by onPSDKReady and cleared by startNewSession; while false, pushDispatchData only
	 * records.
	 */
	private boolean mPsdkReady = false;
	/**
	 * True until the first onPSDKReady of a session has replayed the recorded calls, so later
	 * onPSDKReady calls replay nothing.
	 */
	private boolean mNewSession = true;
	
	public DelegateSyncMgr(StartupDelegate startupDelegate, 
			BannersDelegate bannersDelegate, 
			AppshelfDelegate appshelfDelegate, 
			RewardedAdsDelegate rewardedAdsDelegate, 
			SocialGameDelegate socialGameDelegate, 
			LocationMgrDelegate locationMgrDelegate,
			DynamicAppExpansionDelegate dynamicAppExpansionDelegate) {
		
		this.mStartupDelegate = startupDelegate;
		this.mBannersDelegate = bannersDelegate;
		this.mAppshelfDelegate = appshelfDelegate;
		this.mRewardedAdsDelegate = rewardedAdsDelegate;
		this.mSocialGameDelegate = socialGameDelegate;
		this.mLocationMgrDelegate = locationMgrDelegate;
		this.mDynamicAppExpansionDelegate = dynamicAppExpansionDelegate;
		
		mDispatchData = new HashMap<String, DispatchData>();
	}
	
	/**
	 * Checks the argument shape dispatch can handle: any non-null value needs its class, and a
	 * second value needs a first. Logs and returns false otherwise; a null value with a class is
	 * allowed and counts as absent.
	 */
	private boolean assertDispatch(Object param1, Class<?> paramCls1, Object param2, Class<?> paramCls2) {
		
		boolean dispatchOrReturn = false;
		
		if ((param1 != null) && (paramCls1 == null)) {
			
			Log.e(TAG, "Assert error: param1 != null && paramCls1 == null");
		}
		else if ((param2 != null) && (paramCls2 == null)) {
			
			Log.e(TAG, "Assert error: param2 != null && paramCls2 == null");
		}
		else if ((param2 != null)  && (param1 == null)) {
			
			Log.e(TAG, "Assert error: param2 != null && param1 == null");
		}
		else {
				
			dispatchOrReturn = true;
		}
		
		return dispatchOrReturn;
	}
	
	/**
	 * Calls methodName on delegate by reflection, with zero, one or two arguments chosen by which
	 * of param1 and param2 are non-null. Failures are logged with a method name taken from the
	 * current stack trace, not thrown.
	 */
	private void dispatch(Object delegate, String methodName, Object param1, Class<?> paramCls1, Object param2, Class<?> paramCls2) {
		
		Class <?> delegateCls = null;
		Method method = null;
		boolean dispatchOrReturn;
		
		dispatchOrReturn = assertDispatch(param1, paramCls1, param2, paramCls2);
		
		if (dispatchOrReturn) {
			
			try {
				
				// Resolves the class from the delegate instance's runtime class name, so the
				// lookup below sees the public methods of the concrete delegate class.
				delegateCls = Class.forName(delegate.getClass().getName());
				
			} catch (ClassNotFoundException e) {
				
				Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage());
			}
			
			try {
				
				// getMethod needs the exact declared types, which is why callers pass
				// boolean.class, int.class or long.class for primitive parameters; invoke then
				// unboxes the boxed values.
				if (param1 != null) {
					
					if (param2 != null) {
						
						method = delegateCls.getMethod(methodName, paramCls1, paramCls2);
					}
					else {
						
						method = delegateCls.getMethod(methodName, paramCls1);
					}
				}
				else {
					
					method = delegateCls.getMethod(methodName);
				}
				
				method.setAccessible(true);
				
			} catch (SecurityException e) {
				
				Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			
			} catch (NoSuchMethodException e) {
				
				Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			}
			
			try {
				
			if (param1 != null) {
				
				if (param2 != null) {
					
					method.invoke(delegate, param1, param2);
				}
				else {
					
					method.invoke(delegate, param1);
				}
			}
			else {
				
				method.invoke(delegate);
			}
				
			} catch (IllegalArgumentException e) {
				
				Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
				
			} catch (IllegalAccessException e) {
				
				Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
				
			} catch (InvocationTargetException e) {
				
				Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Builds the map key "delegateName.methodName", plus ".param1" when param1 is non-null, using
	 * param1's toString; achievementsDidClose(true) gives
	 * "SocialGameDelegate.achievementsDidClose.true". Returns null when methodName is null, which
	 * callers use to mean no opposite.
	 */
	private String formatMethodEntry(Object delegate, String delegateName, String methodName, Object param1) {
		
		StringBuilder methodEntry = null;
		
		if (methodName == null) {
			
			methodEntry = null;
		}
		else {
			
			methodEntry = new StringBuilder();
			
			methodEntry.append(delegateName).append(".").append(methodName);
			
			if (param1 != null) {
				
				methodEntry.append(".").append(param1);
			}
		}
		
		return (methodEntry != null) ? methodEntry.toString() : null;
	}
	
	// Drops the stored opposite: with the call's parameter, without one, or, when the call has none, with any.
	private void removeOpposite(String oppositeEntry, String bareOppositeEntry) {
		
		// Walks the key set through its iterator so entries can be removed during the walk.
		Iterator<String> entries = mDispatchData.keySet().iterator();
		while (entries.hasNext()) {
			
			String entry = entries.next();
			// Example: adDidClose before ready passes "RewardedAdsDelegate.adWillShow" twice, so
			// any "RewardedAdsDelegate.adWillShow.<arg>" key goes too; connectionFailed("e")
			// passes "...socialServiceConnected.e" and "...socialServiceConnected", and the bare
			// key matches the stored no-argument call.
			if (entry.equals(oppositeEntry) || entry.equals(bareOppositeEntry) || (oppositeEntry.equals(bareOppositeEntry) && entry.startsWith(bareOppositeEntry + "."))) {
				
				entries.remove();
			}
		}
	}
	
	// Drops the stored opposite of a call that is handed on at once, before PSDK ready.
	private synchronized void removeOpposite(Object delegate, String delegateName, String oppositeMethodName, Object param1) {
		
		// Passes both the keyed and the bare form of the opposite so either way it was stored is
		// matched; the method's lock guards the map shared with pushDispatchData and onPSDKReady.
		removeOpposite(formatMethodEntry(delegate, delegateName, oppositeMethodName, param1), formatMethodEntry(delegate, delegateName, oppositeMethodName, null));
	}
	
	// Stores the latest call for replay on PSDK ready and drops the stored opposite calls.
	private void pushDispatchData(Object delegate, String delegateName, String methodName, String oppositeMethodName, String oppositeMethod2Name, Object param1, Class<?> paramCls1, Object param2, Class<?> paramCls2, boolean override) {
		
		// Keys use only param1, so calls differing only in param2 share a key:
		// onLocationLoaded("loc", 5) then onLocationLoaded("loc", 7) leave one entry, the latter.
		String methodEntry = formatMethodEntry(delegate, delegateName, methodName, param1);
		String oppositeMethodEntry = formatMethodEntry(delegate, delegateName, oppositeMethodName, param1);
		String oppositeMethod2Entry = formatMethodEntry(delegate, delegateName, oppositeMethod2Name, param1);
		
		boolean dispatchOrReturn = false;
		
		// A second opposite without a first is logged, and the call is neither recorded nor
		// forwarded.
		if ((oppositeMethodEntry == null) && (oppositeMethod2Entry != null)) {
			
			Log.e(TAG, "Assert error: oppositeMethodEntry == null && oppositeMethod2Entry != null");
		}
		else {
			
			Log.v(TAG, "pushDispatchData methodEntry: " + methodEntry + ", oppositeMethodEntry: " + oppositeMethodEntry  + ", oppositeMethod2Entry: " + oppositeMethod2Entry);
			
			synchronized (this) {
				
				Log.v(TAG, "pushDispatchData mPsdkReady: " + mPsdkReady);
				
				// After ready, a call goes through only if its key is not already stored, override
				// is set, or it has no opposite. Example: adIsReady twice in a row forwards once;
				// adIsNotReady then drops the adIsReady entry, so the next adIsReady forwards
				// again.
				if (mPsdkReady && (mDispatchData.get(methodEntry) == null || override || oppositeMethodEntry == null)) {
					
					Log.v(TAG, "pushDispatchData dispatch " + methodEntry);
					dispatchOrReturn = true;
				}
				
				// Stored even when forwarded now, so both the repeat check above and a later
				// replay see the newest call.
				mDispatchData.put(methodEntry, new DispatchData(this, delegate, methodName, param1, paramCls1, param2, paramCls2));
				
				if (oppositeMethodEntry != null) {
					
					removeOpposite(oppositeMethodEntry, formatMethodEntry(delegate, delegateName, oppositeMethodName, null));
				}
				
				if (oppositeMethod2Entry != null) {
					
					removeOpposite(oppositeMethod2Entry, formatMethodEntry(delegate, delegateName, oppositeMethod2Name, null));
				}
			}
			
			// The delegate is invoked after the synchronized block ends, so its code runs without
			// this object's monitor held.
			if (dispatchOrReturn) {
				
				dispatch(delegate, methodName, param1, paramCls1, param2, paramCls2);
			}
		}
	}
	/**
	 * These shorter overloads fill the absent arguments, classes and opposites with null.
	 */
	private void pushDispatchData(Object delegate, String delegateName, String methodName, String oppositeMethodName, String oppositeMethod2Name, Object param1, Class<?> paramCls1, boolean override) {
		
		pushDispatchData(delegate, delegateName, methodName, oppositeMethodName, oppositeMethod2Name, param1, paramCls1, null, null, override);
	}
	
	private void pushDispatchData(Object delegate, String delegateName, String methodName, String oppositeMethodName, String oppositeMethod2Name, boolean override) {
		
		pushDispatchData(delegate, delegateName, methodName, oppositeMethodName, oppositeMethod2Name, null, null, null, null, override);
	}
	
	private void pushDispatchData(Object delegate, String delegateName, String methodName, String oppositeMethodName, boolean override) {
		
		pushDispatchData(delegate, delegateName, methodName, oppositeMethodName, null, null, null, null, null, override);
	}
	
	private void pushDispatchData(Object delegate, String delegateName, String methodName, boolean override) {
		
		pushDispatchData(delegate, delegateName, methodName, null, null, null, null, null, null, override);
	}
	
	@Override
	public void achievementsDidClose(boolean success) {

		Log.v(TAG, "SocialGameDelegate achievementsDidClose");
		
		// Before ready, close events bypass recording: the stored show call is removed and the
		// delegate is called at once, so that show is not replayed after its close. After ready
		// they take the normal recording path.
		if (mPsdkReady) {
			
			pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "achievementsDidClose", "achievementsWillShow", null, success, boolean.class, false);
		}
		else {
			
			removeOpposite(mSocialGameDelegate, "SocialGameDelegate", "achievementsWillShow", success);
			mSocialGameDelegate.achievementsDidClose(success);
		}
	}

	@Override
	public void achievementsWillShow() {

		Log.v(TAG, "SocialGameDelegate achievementsWillShow");
		pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "achievementsWillShow", "achievementsDidClose", false);
	}

	@Override
	public void adDidClose() {

		Log.v(TAG, "RewardedAdsDelegate adDidClose");
		
		if (mPsdkReady) {
			
			pushDispatchData(mRewardedAdsDelegate, "RewardedAdsDelegate", "adDidClose", "adWillShow", false);
		}
		else {
			
			removeOpposite(mRewardedAdsDelegate, "RewardedAdsDelegate", "adWillShow", null);
			mRewardedAdsDelegate.adDidClose();
		}
	}

	@Override
	public void adIsNotReady() {

		Log.v(TAG, "RewardedAdsDelegate adIsNotReady");
		pushDispatchData(mRewardedAdsDelegate, "RewardedAdsDelegate", "adIsNotReady", "adIsReady", false);
	}

	@Override
	public void adIsReady() {

		Log.v(TAG, "RewardedAdsDelegate adIsReady");
		pushDispatchData(mRewardedAdsDelegate, "RewardedAdsDelegate", "adIsReady", "adIsNotReady", false);
	}

	@Override
	public void adShouldNotReward() {

		Log.v(TAG, "RewardedAdsDelegate adShouldNotReward");
		// With override set, every reward decision after ready is forwarded, even a repeat of the
		// previous one.
		pushDispatchData(mRewardedAdsDelegate, "RewardedAdsDelegate", "adShouldNotReward", "adShouldReward", true);
	}

	@Override
	public void adShouldReward() {

		Log.v(TAG, "RewardedAdsDelegate adShouldReward");
		pushDispatchData(mRewardedAdsDelegate, "RewardedAdsDelegate", "adShouldReward", "adShouldNotReward", true);
	}

	@Override
	public void adWillShow() {

		Log.v(TAG, "RewardedAdsDelegate adWillShow");
		pushDispatchData(mRewardedAdsDelegate, "RewardedAdsDelegate", "adWillShow", "adDidClose", false);
	}

	@Override
	public void connectDialogDidClose() {

		Log.v(TAG, "SocialGameDelegate connectDialogDidClose");
		
		if (mPsdkReady) {
			
			pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "connectDialogDidClose", "connectDialogWillShow", false);
		}
		else {
			
			removeOpposite(mSocialGameDelegate, "SocialGameDelegate", "connectDialogWillShow", null);
			mSocialGameDelegate.connectDialogDidClose();
		}
	}

	@Override
	public void connectDialogWillShow() {

		Log.v(TAG, "SocialGameDelegate connectDialogWillShow");
		pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "connectDialogWillShow", "connectDialogDidClose", false);
	}

	@Override
	public void connectionFailed(String receivedError) {

		Log.v(TAG, "SocialGameDelegate connectionFailed");
		
		if (mPsdkReady) {
			
			pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "connectionFailed", "socialServiceConnected", null, receivedError, String.class, false);
		}
		else {
			
			removeOpposite(mSocialGameDelegate, "SocialGameDelegate", "socialServiceConnected", receivedError);
			mSocialGameDelegate.connectionFailed(receivedError);
		}
	}
	
	@Override
	public void contentDidLoad(List<String> packsNames) {

		Log.v(TAG, "DynamicAppExpansionDelegate contentDidLoad");
		// The list's toString becomes part of the key, so each distinct pack list keeps its own
		// load outcome.
		pushDispatchData(mDynamicAppExpansionDelegate, "DynamicAppExpansionDelegate", "contentDidLoad", "contentFailedToLoad", null, packsNames, List.class, false);
	}

	@Override
	public void contentFailedToLoad(List<String> packsNames, LoadingStatus status) {

		Log.v(TAG, "DynamicAppExpansionDelegate contentFailedToLoad");
		pushDispatchData(mDynamicAppExpansionDelegate, "DynamicAppExpansionDelegate", "contentFailedToLoad", "contentDidLoad", null, packsNames, List.class, status, status.getClass(), false);
	}

	@Override
	public void contentLoadProgressUpdate(List<String> packsNames, int progressPercentage) {

		Log.v(TAG, "DynamicAppExpansionDelegate contentFailedToLoad");
		// No opposite, so after ready every progress update is forwarded; before ready the key
		// holds only the list, so only the latest percentage per pack list is replayed.
		pushDispatchData(mDynamicAppExpansionDelegate, "DynamicAppExpansionDelegate", "contentLoadProgressUpdate", null, null, packsNames, List.class, progressPercentage, int.class, false);
	}
	
	@Override
	public void leaderboardDidClose(boolean success) {

		Log.v(TAG, "SocialGameDelegate leaderboardDidClose");
		
		if (mPsdkReady) {
			
			pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "leaderboardDidClose", "leaderboardWillShow", null, success, boolean.class, false);
		}
		else {
			
			removeOpposite(mSocialGameDelegate, "SocialGameDelegate", "leaderboardWillShow", success);
			mSocialGameDelegate.leaderboardDidClose(success);
		}
	}
	
	@Override
	public void leaderboardWillShow() {

		Log.v(TAG, "SocialGameDelegate leaderboardWillShow");
		pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "leaderboardWillShow", "leaderboardDidClose", false);
	}
	
	@Override
	public void onBannerConfigurationUpdate() {
		
		Log.v(TAG, "BannersDelegate onBannerConfigurationUpdate");
		// No opposite, so after ready each call is forwarded; before ready only one is kept.
		pushDispatchData(mBannersDelegate, "BannersDelegate", "onBannerConfigurationUpdate", false);
	}

	@Override
	public void onBannerFailed() {

		Log.v(TAG, "BannersDelegate onBannerFailed");
		pushDispatchData(mBannersDelegate, "BannersDelegate", "onBannerFailed", "onBannerShown", false);
	}

	@Override
	public void onBannerHidden() {

		Log.v(TAG, "BannersDelegate onBannerHidden");
		pushDispatchData(mBannersDelegate, "BannersDelegate", "onBannerHidden", "onBannerShown", false);
	}

	@Override
	public void onBannerShown() {

		Log.v(TAG, "BannersDelegate onBannerShown");
		// Shown cancels both a stored hidden and a stored failed state, while each of those
		// cancels only shown.
		pushDispatchData(mBannersDelegate, "BannersDelegate", "onBannerShown", "onBannerHidden", "onBannerFailed", false);
	}

	@Override
	public void onClosed(String locationId, long adId) {
		
		Log.v(TAG, "LocationMgrDelegate onClosed");
		
		if (mPsdkReady) {
			
			pushDispatchData(mLocationMgrDelegate, "LocationMgrDelegate", "onClosed", "onShown", "onShowFailed", locationId, String.class, adId, long.class, false);
		}
		else {
			
			// Both pending show outcomes for this location are dropped before the close is handed
			// on directly.
			removeOpposite(mLocationMgrDelegate, "LocationMgrDelegate", "onShown", locationId);
			removeOpposite(mLocationMgrDelegate, "LocationMgrDelegate", "onShowFailed", locationId);
			mLocationMgrDelegate.onClosed(locationId, adId);
		}
	}

	@Override
	public void onConfigurationLoaded() {
		
		Log.v(TAG, "LocationMgrDelegate onClosed");
		pushDispatchData(mLocationMgrDelegate, "LocationMgrDelegate", "onConfigurationLoaded", false);
	}
	
	@Override
	public void onConfigurationReady() {
		
		System.out.println("DBGX 2 onConfigurationReady");
		
		Log.v(TAG, "StartupDelegate onConfigurationReady");
		// Forwarded directly, neither recorded nor held back until ready.
		mStartupDelegate.onConfigurationReady();
	}

	@Override
	public void onLocationFailed(String locationId, PublishingSDKErrors reason) {

		Log.v(TAG, "LocationMgrDelegate onLocationFailed");
		pushDispatchData(mLocationMgrDelegate, "LocationMgrDelegate", "onLocationFailed", "onLocationLoaded", null, locationId, String.class, reason, PublishingSDKErrors.class, false);
	}

	@Override
	public void onLocationLoaded(String locationId, long adId) {

		Log.v(TAG, "LocationMgrDelegate onLocationLoaded");
		pushDispatchData(mLocationMgrDelegate, "LocationMgrDelegate", "onLocationLoaded", "onLocationFailed", null, locationId, String.class, adId, long.class, false);
	}

	@Override
	public void onPSDKReady() {
		
		// Only the first ready of a session replays; later ones just set the flag and notify.
		if (mNewSession == false) {
			
			mPsdkReady = true;
			mStartupDelegate.onPSDKReady();
		}
		else { 
		
			// The lock keeps other callbacks from recording or removing entries while the map is
			// walked.
			synchronized (this) {
				
				mPsdkReady = true;
				// The startup delegate hears of readiness before any recorded callback is
				// replayed.
				mStartupDelegate.onPSDKReady();
				
				// HashMap iteration order, so replay does not follow arrival order; entries are
				// kept afterwards for the repeat check.
				for (Map.Entry<String, DispatchData> entry : mDispatchData.entrySet()) {
					
					DispatchData data = entry.getValue();
					
					System.out.println(entry.getKey() + "/" + entry.getValue());
					dispatch(data.delegate, data.method, data.param1, data.paramCls1, data.param2, data.paramCls2);
				}
			}
			
			mNewSession = false;
		}
	}

	@Override
	public void onPlaySound(String soundFileName) {
		
		// Appshelf callbacks are passed straight through with no recording.
		mAppshelfDelegate.onPlaySound(soundFileName);
	}

	@Override
	public void onShowFailed(String locationId, long adId) {
		
		Log.v(TAG, "LocationMgrDelegate onShowFailed");
		
		if (mPsdkReady) {
			
			pushDispatchData(mLocationMgrDelegate, "LocationMgrDelegate", "onShowFailed", "onShown", "onClosed", locationId, String.class, adId, long.class, false);
		}
		else {
			
			removeOpposite(mLocationMgrDelegate, "LocationMgrDelegate", "onShown", locationId);
			removeOpposite(mLocationMgrDelegate, "LocationMgrDelegate", "onClosed", locationId);
			mLocationMgrDelegate.onShowFailed(locationId, adId);
		}
	}

	@Override
	public void onShown(String locationId, long adId) {
		
		Log.v(TAG, "LocationMgrDelegate onShown");
		pushDispatchData(mLocationMgrDelegate, "LocationMgrDelegate", "onShown", "onShowFailed", "onClosed", locationId, String.class, adId, long.class, false);
	}

	@Override
	public void onStartAnimationEnded() {
		
		mAppshelfDelegate.onStartAnimationEnded();
	}

	@Override
	public void socialServiceConnected() {

		Log.v(TAG, "SocialGameDelegate socialServiceConnected");
		pushDispatchData(mSocialGameDelegate, "SocialGameDelegate", "socialServiceConnected", "connectionFailed", false);
	}

	/**
	 * Discards recorded calls and holds callbacks again until the next onPSDKReady replays them.
	 */
	public synchronized void startNewSession() {
		
		mPsdkReady = false;
		mNewSession = true;
		mDispatchData.clear();
	}
}
