/*
 * Reuses the Flurry mediation adapter unchanged, except that it reports no banner adapter by
 * returning null for banner requests.
 */
package com.fyber.mediation;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.mediation.flurry.FlurryMediationAdapter;

/**
 * Flurry mediation adapter without banner support.
 */
public final class FlurryAppCircleClipsCompatibilityAdapter extends FlurryMediationAdapter {
	
	@Override
	public BannerMediationAdapter getBannerMediationAdapter() {
		return null;
	}

}
