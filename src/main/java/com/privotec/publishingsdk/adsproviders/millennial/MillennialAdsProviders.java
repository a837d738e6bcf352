/*
 * Adapts the Millennial Media banner view to AdsProviders. The constructor stores its settings and
 * initializes the SDK. createAdView builds an MMAdView with the key, a new MMRequest and the SDK's
 * default ad id, sizes it from Utils.calculateBannerSize, and wires tap, success and failure
 * straight to the given delegate. requestAd asks that same view for an ad, so createAdView has to
 * come first. getWidth and getHeight return the size chosen there, which is 0 until it runs.
 */
package com.privotec.publishingsdk.adsproviders.millennial;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public
class MillennialAdsProviders implements AdsProviders
{
	static final String TAG = MillennialAdsProviders.class.getSimpleName();

	private MMAdView			mAdView;
	private String				mAdKey;
	private Activity			mActivity;
	private String 				mOrientation;


	/**
	 * Small banner size, also used for any size value that is not large or medium.
	 */
	private static final int 	BANNER_AD_HEIGHT = 50;
	private static final int 	BANNER_AD_WIDTH = 320;

    //iab leaderboard
    private static final int 	IAB_LEADERBOARD_HEIGHT = 90;
    private static final int 	IAB_LEADERBOARD_WIDTH = 728;

    //med banner
    private static final int 	MED_BANNER_HEIGHT = 60;
    private static final int 	MED_BANNER_WIDTH = 480;

    /**
     * Set in createAdView and read by getWidth and getHeight; both stay 0 until createAdView runs.
     */
    private int mPlacementWidth;
    private int mPlacementHeight;



	
    public
    MillennialAdsProviders(Activity activity, String key, String orientation)
    {
        mAdKey = key;
        mActivity = activity;
    
        mOrientation = orientation;
        
        MMSDK.initialize(activity);
    }

    
    @Override
    public View
	createAdView(final AdsProvidersDelegate delegate)
    {
		mAdView = new MMAdView(mActivity);
		
		mAdView.setApid(mAdKey);
		
		MMRequest mmRequest = new MMRequest();
		mAdView.setMMRequest(mmRequest);
		
		int mmId = MMSDK.getDefaultAdId();
		mAdView.setId(mmId);

		Utils.BannerSize bannerSize = Utils.calculateBannerSize(mActivity, mOrientation);
		// The default label sits above BannerSizeSmall, so unmatched values fall through to
		// 320x50.
		switch (bannerSize) {
			case BannerSizeLarge:
				mPlacementWidth = IAB_LEADERBOARD_WIDTH;
				mPlacementHeight = IAB_LEADERBOARD_HEIGHT;
				break;

			case BannerSizeMedium:
				mPlacementWidth = MED_BANNER_WIDTH;
				mPlacementHeight = MED_BANNER_HEIGHT;
				break;

			default:
			case BannerSizeSmall:
				mPlacementWidth = BANNER_AD_WIDTH;
				mPlacementHeight = BANNER_AD_HEIGHT;
				break;
		}

		mAdView.setWidth(mPlacementWidth);
		mAdView.setHeight(mPlacementHeight);


		// The delegate is captured from the parameter, so this view always reports to the delegate
		// it was built with. Overlay and caching events are only logged.
		mAdView.setListener(new RequestListener() {
			public void MMAdOverlayClosed(MMAd ad)
			{
		        Log.d(MillennialAdsProviders.TAG, "MMAdOverlayClosed");
			}

			public void MMAdOverlayLaunched(MMAd ad)
			{
				Log.d(MillennialAdsProviders.TAG, "MMAdOverlayLaunched");
			}

			public void MMAdRequestIsCaching(MMAd ad)
			{
				Log.d(MillennialAdsProviders.TAG, "MMAdOverlayLaunched");
			}

			public void onSingleTap(MMAd ad)
			{
				Log.d(MillennialAdsProviders.TAG, "onSingleTap");
				delegate.bannerTapped();
			}

			public void requestCompleted(MMAd ad)
			{
				Log.d(MillennialAdsProviders.TAG, "requestCompleted");
				delegate.requestCompleted();
			}

			public void requestFailed(MMAd ad, MMException errorStatus)
			{
				Log.d(MillennialAdsProviders.TAG, "requestFailed");
				delegate.requestFailed();
			}
		});

    		
		return mAdView;
    }


	@Override
	public void setAdKey(String key) {
		// Only stores the key; the existing view already has its apid, so the new key applies from
		// the next createAdView, not the next requestAd.
		mAdKey = key;
		
	}


	@Override
	public int getWidth() {
		return mPlacementWidth;
	}


	@Override
	public int getHeight() {
		return mPlacementHeight;
	}


	@Override
	public void requestAd() {
		// Reuses the view from createAdView; the result comes back through its listener.
		mAdView.getAd();
	}

}
