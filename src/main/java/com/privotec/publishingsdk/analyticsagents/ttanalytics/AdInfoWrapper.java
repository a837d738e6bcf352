/*
 * Fetches the advertising ID info for an activity on first call and exposes its id, which stays
 * null until info arrives.
 */
package com.privotec.publishingsdk.analyticsagents.ttanalytics;

import android.app.Activity;

import com.privotec.publishingsdk.core.utils.AdvertisingIdClient;

public class AdInfoWrapper {
	private Activity mActivity;
	private AdvertisingIdClient.AdInfo mAdInfo;
	
	public AdInfoWrapper(Activity activity) {
		mActivity = activity;
	}
	
	public void getAdvertisingIdInfo() throws Exception {
		if (mAdInfo == null) {
			// The fetched result and any later delegate update both overwrite mAdInfo, so getId
			// reflects the most recent one.
			mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity, new AdvertisingIdClient.AdvertisingIdUpdateDelegate() {

				@Override
				public void updateAdvertisingId(AdvertisingIdClient.AdInfo adInfo) {
					mAdInfo = adInfo;
				}
				
			});
		}
	}
	
	public String getId() {
		return (null != mAdInfo) ? mAdInfo.getId() : null;
	}
}
