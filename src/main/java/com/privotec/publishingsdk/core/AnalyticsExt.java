/*
 * Declares analytics calls for purchases, purchase status and attribution data, plus getters for
 * session state, an API key and user id.
 */
package com.privotec.publishingsdk.core;

import java.util.Map;

public interface AnalyticsExt {
	void reportValidPurchase(String productId, String amount, String currency);
	void reportPurchaseStatus(String amount, String currency, String code, String message);
	void reportAttributionEvent(Map<String, String> conversionData);
	boolean isFlurrySessionActive();
	String getFlurryAPIKey();
	String getCustomerUserId();
}
