/*
 * Reuses the Unity Ads mediation adapter unchanged, except that it reports no banner adapter by
 * returning null for banner requests.
 */
package com.fyber.mediation;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.mediation.unityads.UnityAdsMediationAdapter;

/**
 * Unity Ads mediation adapter without banner support.
 */
public final class ApplifierCompatibilityAdapter extends UnityAdsMediationAdapter {
	
	@Override
	public BannerMediationAdapter getBannerMediationAdapter() {
		return null;
	}

}
