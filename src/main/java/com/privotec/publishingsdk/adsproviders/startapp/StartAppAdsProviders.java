/*
 * Wraps the StartApp banner behind the AdsProviders interface: the constructor initialises the SDK
 * from a split ad key, and createAdView picks a banner size and builds an empty, bottom-centred
 * container. requestAd then puts a new Banner in that container and reports its outcome to the
 * delegate. createAdView must run before requestAd, because requestAd uses the container and
 * layout parameters it creates.
 */
package com.privotec.publishingsdk.adsproviders.startapp;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class StartAppAdsProviders implements AdsProviders {

	/**
	 * True while a banner is pending. requestAd sets it, and it is cleared only when the banner
	 * reports displayed or hidden, so repeat requests in between do nothing.
	 */
	boolean mWaitForResponse;
	private int mWidth;
	private int mHeight;
	private Activity mActivity;
	private RelativeLayout mRelativeLayout;
	private RelativeLayout.LayoutParams mLayoutParams;
	private Banner mBanner;
	private String mOrientation;

	AdsProvidersDelegate mDelegate;

	public StartAppAdsProviders(Activity activity, String adKey, String orientation) {
		this.mActivity = activity;
		this.mOrientation = orientation;
		setAdKey(adKey);
	}

	@Override
	public void setAdKey(String adKey) {
		// the ad key holds two ids separated by ';'
		String[] keys = adKey.split(";");
		// The second part is passed to init first and the first part second, so "a;b" calls init
		// with "b" then "a". A key without ';' throws ArrayIndexOutOfBoundsException here.
		StartAppSDK.init(mActivity, keys[1], keys[0], false);
	}

	@Override
	public View createAdView(AdsProvidersDelegate delegate) {
		// Large maps to 728x90, medium to 468x60 and anything else to 320x50. These values only
		// feed getWidth and getHeight; the container itself wraps its content.
		switch (Utils.calculateBannerSize(mActivity, mOrientation)) {
		case BannerSizeLarge:
			mWidth = 728;
			mHeight = 90;
			break;
		case BannerSizeMedium:
			mWidth = 468;
			mHeight = 60;
			break;
		default:
			mWidth = 320;
			mHeight = 50;
			break;
		}

		mDelegate = delegate;
		mRelativeLayout = new RelativeLayout(mActivity);
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		mRelativeLayout.setLayoutParams(mLayoutParams);
		return mRelativeLayout;
	}

	@Override
	public void requestAd() {
		if (!mWaitForResponse) {
			mWaitForResponse = true;
			mBanner = new Banner(mActivity, new AdDisplayListener() {
				@Override
				public void adClicked(Ad ad) {
					if (mDelegate != null)
						mDelegate.bannerTapped();
				}

				@Override
				public void adDisplayed(Ad ad) {
					mWaitForResponse = false;
					if (mDelegate != null)
						mDelegate.requestCompleted();
				}

				@Override
				public void adHidden(Ad ad) {
					mWaitForResponse = false;
					if (mDelegate != null)
						mDelegate.requestFailed();
				}
			});
			mBanner.setLayoutParams(mLayoutParams);
			// Clearing the container first leaves at most one banner in it after each request.
			mRelativeLayout.removeAllViews();
			mRelativeLayout.addView(mBanner);
		}
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}
}
