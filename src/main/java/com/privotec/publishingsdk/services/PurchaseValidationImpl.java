/*
 * Validates a purchase token against a remote validation service and reports the outcome to
 * analytics and to a delegate supplied by the caller. Settings come from the purchaseValidation
 * configuration section and are read again whenever a new configuration is fetched.
 * validateReceiptAndReport first turns away requests it cannot validate and answers the delegate
 * on the caller's thread. Otherwise it builds a Base64 receipt and posts it on a new thread. That
 * thread checks the HTTP status, a nonce echoed back as a hash and the verified flag, then routes
 * each outcome through sendAnalyticsAndNotify, which reports to analytics and answers the
 * delegate.
 */
package com.privotec.publishingsdk.services;

import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.privotec.publishingsdk.core.AnalyticsExt;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class used for validating purchases with a validation server and reporting the status to analytics
 *
 */
public class PurchaseValidationImpl implements ConfigurationFetcherDelegate, PurchaseValidation {

    public static final String TAG = PurchaseValidationImpl.class.getSimpleName();

    /**
     * The answer given to the delegate when the service returns no usable response; defaults to
     * false.
     */
    private boolean mResponseInCaseServerFailure;
    /**
     * When false, no validation is attempted; defaults to true.
     */
    private boolean mActive;
    /**
     * Service timeout, multiplied by 1000 before it is passed to postData, so the default 5
     * becomes 5000.
     */
    private float mTimeoutInterval;

    public static final String PSDK_RESPONSE_IN_CASE_SERVER_FAILURE = "responseInCaseServerFailure";
    public static final String PSDK_PURCHASE_VALIDATION_ACTIVE = "active";
    public static final String PSDK_PURCHASE_VALIDATION_SERVER_TIMEOUT_INTEVAL = "timeoutInterval";
    public static final String PSDK_RESPONSE_IN_CASE_SERVICE_NOT_ACTIVE = "responseInCaseServiceNotActive";

    private ConfigurationFetcherHelper mConfigurationFetcher;
    /**
     * The answer given to the delegate when validation is turned off; defaults to true.
     */
    private boolean mResponseInCaseServiceNotActive;
    private PublishingSDKAppInfo mAppInfo;
    private String mStore;

    public PurchaseValidationImpl(PublishingSDKAppInfo appInfo, String store, Map<String, Object> config) {
        mAppInfo = appInfo;
        mStore = store;
        // Reads the purchaseValidation section and registers this object to be told when a new
        // configuration is fetched.
        mConfigurationFetcher = new ConfigurationFetcherHelper(config, "purchaseValidation", this);
        configure();
    }

    private void configure() {
        // All four settings are updated under the lock, once at construction and again after each
        // configuration fetch.
        synchronized (this) {
            mResponseInCaseServerFailure = mConfigurationFetcher.getBool(PSDK_RESPONSE_IN_CASE_SERVER_FAILURE, false);
            mActive = mConfigurationFetcher.getBool(PSDK_PURCHASE_VALIDATION_ACTIVE, true);
            mTimeoutInterval = mConfigurationFetcher.getFloat(PSDK_PURCHASE_VALIDATION_SERVER_TIMEOUT_INTEVAL, 5f);
            mResponseInCaseServiceNotActive = mConfigurationFetcher.getBool(PSDK_RESPONSE_IN_CASE_SERVICE_NOT_ACTIVE, true);
        }
    }

    @Override
    public void onConfigurationFetched(boolean psdkReady) {
        // Reads all settings again; psdkReady is not used.
        configure();
    }

    /**
     * The status of a validation.
     */
    private enum ValidationStatus {
        RECEIPT_VALID,
        RECEIPT_INVALID,
        RECEIPT_UNKNOWN,
    }

    /**
     * validate a receipt and report the validation status to Analytics and to the callback.
     * @param delegate a callback. must not be null.
     * @param price price of product, if there is no price available use "N/A"
     * @param currency price currency.
     * @param productId the product that was purchased.
     */
    @Override
    public void validateReceiptAndReport(PurchaseValidationDelegate delegate, String purchaseToken, String price, String currency, String productId) {

        // Early exits answer on the caller's thread and replace a null price, currency or
        // productId with N/A. Only this exit answers with the configured
        // mResponseInCaseServiceNotActive; the later ones always answer false.
        if (mActive == false) {
            Log.e(TAG, "validateReceiptAndReport active = " + mActive + ". will not validate.");
            delegate.validationResponse(price == null ? "N/A" : price,
                    currency == null ? "N/A" : currency,
                    productId == null ? "N/A" : productId,
                    mResponseInCaseServiceNotActive);
            return;
        }

        // Only the store name google is validated; any other store gets the answer false.
        if (mStore.equals("google") == false) {
            Log.e(TAG, "validateReceiptAndReport store = " + mStore + ",will not validate.");
            delegate.validationResponse(price == null ? "N/A" : price,
                    currency == null ? "N/A" : currency,
                    productId == null ? "N/A" : productId,
                    false);
            return;
        }

        if (productId ==null || productId.isEmpty()) {
            Log.e(TAG, "validateReceiptAndReport missing in productId - will not validate.");
            delegate.validationResponse(price == null ? "N/A" : price,
                    currency == null ? "N/A" : currency,
                    "N/A",
                    false);
            return;
        }

        // Without a purchase token there is nothing to send, so the answer is false, with the
        // given productId.
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            Log.e(TAG, "validateReceiptAndReport missing in purchaseToken - will not validate.");
            delegate.validationResponse(price == null ? "N/A" : price,
                    currency == null ? "N/A" : currency,
                    productId,
                    false);
            return;
        }

        String encoded = null;

        try {
            // Builds a JSON object whose json field holds, as an escaped string, a purchase
            // record. The record carries the app id, productId and purchaseToken, a zero
            // purchaseTime and purchaseState, and an empty orderId, signature and
            // developerPayload.
            String dataString =
                    "{\"json\":\"{\\\"orderId\\\": \\\"\\\"," +
                    "\\\"packageName\\\":\\\""+ mAppInfo.getAppId() +"\\\"," +
                    "\\\"productId\\\":\\\"" + productId + "\\\"," +
                    "\\\"purchaseTime\\\":0," +
                    "\\\"purchaseState\\\":0," +
                    "\\\"purchaseToken\\\":\\\"" + purchaseToken + "\\\"}\"," +
                    "\"signature\":\"\"," +
                    "\"developerPayload\":\"\"}";

            byte[] dataBytes = (dataString).getBytes();
            // NO_WRAP keeps the Base64 output on one line; the bytes are then read back as a UTF-8
            // string, which is where UnsupportedEncodingException can arise.
            encoded = new String(Base64.encode(dataBytes, 0, dataString.length(), Base64.NO_WRAP), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "validateReceiptAndReport failed to encode purchaseToken - err: " + e.getLocalizedMessage());
        }

        // encoded stays null only when that exception was caught, and then the caller gets false.
        if (encoded == null) {
            Log.e(TAG, "validateReceiptAndReport failed to encode purchaseToken - will not validate.");
            delegate.validationResponse(price == null ? "N/A" : price,
                    currency == null ? "N/A" : currency,
                    productId,
                    false);

            return;
        }

        // Final copies let the background runnable read these values; price and currency pass on
        // as given, without the N/A substitution used above.
        final String encodedReceipt = encoded;
        final String capturedProductId = productId;
        final String capturedCurrency = currency;
        final String capturedPrice = price;

        // The network call runs on its own thread, so on every path below the delegate is called
        // from that thread rather than the caller's.
        Thread authenticateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpConnector httpConnector = new HttpConnector(null);

                    JSONObject dataJson = new JSONObject();
                    dataJson.put("receipt", encodedReceipt);
                    dataJson.put("platform", "Android");
                    dataJson.put("iapBundleId", capturedProductId);
                    dataJson.put("appBundleId", mAppInfo.getAppId());
                    // A fresh random nonce per request; the service must echo back a value derived
                    // from it, or the response is not accepted.
                    String nonce = UUID.randomUUID().toString();
                    dataJson.put("nonce", nonce);

                    String serverUrl = "https://receipt-validation.example/check";
                    // A missing response or any status other than 200 counts as unknown: analytics
                    // gets no response and the delegate gets mResponseInCaseServerFailure.
                    Pair<Integer, String> statusAndResponse = httpConnector.postData(serverUrl, dataJson.toString(), (int) (mTimeoutInterval * 1000));
                    if (statusAndResponse == null || statusAndResponse.first != 200) {
                        Log.e(TAG, "validateReceiptAndReport Error from validation service code: " + (statusAndResponse != null ? statusAndResponse.first:"none"));
                        sendAnalyticsAndNotify(ValidationStatus.RECEIPT_UNKNOWN,
                                mResponseInCaseServerFailure,
                                capturedPrice,
                                capturedCurrency,
                                capturedProductId,
                                delegate,
                                false);

                        return;
                    }

                    JSONObject response = new JSONObject(statusAndResponse.second);
                    if (response != null) {
                        Log.v(TAG, "validateReceiptAndReport Recevied receponse form validation service: " + response.toString());

                        // getString throws JSONException when nonce_alt is missing; the catch
                        // handles it and the result is invalid.
                        String responceNonce = response.getString("nonce_alt");
                        // The expected value is Utils.SHA256 of the nonce with a tt- prefix; a
                        // mismatch is logged and falls through to the invalid outcome.
                        String calcNonce = Utils.SHA256("tt-" + nonce);
                        if (responceNonce == null || calcNonce == null || !responceNonce.equals(calcNonce)) {
                            Log.e(TAG, "validateReceiptAndReport response did not come from authenticate server");
                        } else {
                            // Only verified true reports valid, answers true and also sends the
                            // valid-purchase event; getBoolean throws when the key is missing,
                            // which ends in the catch.
                            if (response.getBoolean("verified")) {
                                Log.v(TAG, "validateReceiptAndReport: verified");
                                sendAnalyticsAndNotify(ValidationStatus.RECEIPT_VALID,
                                        true,
                                        capturedPrice,
                                        capturedCurrency,
                                        capturedProductId,
                                        delegate,
                                        true);
                                return;
                            } else {
                                // getString throws if error is missing; either way execution
                                // reaches the invalid outcome below.
                                String error = response.getString("error");
                                if (error != null) {
                                    Log.e(TAG, "validateReceiptAndReport verification failed err: " + error);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "failed to validate purchase due to internal error");
                    e.printStackTrace();
                }
                // Reached after a nonce mismatch, a verified false or any JSON error: the receipt
                // is reported invalid and the answer is false.
                Log.e(TAG, "validateReceiptAndReport reciept invalid, validation failed");
                sendAnalyticsAndNotify(ValidationStatus.RECEIPT_INVALID,
                        false,
                        capturedPrice,
                        capturedCurrency,
                        capturedProductId,
                        delegate,
                        false);
            }
        });
        authenticateThread.start();
    }

    private void sendAnalyticsAndNotify(ValidationStatus validationStatus,
                                        boolean responseInCaseServerFailure,
                                        String price,
                                        String currency,
                                        String productId,
                                        PurchaseValidationDelegate delegate,
                                        boolean sendValidPurchaseEvent) {
        // When getAnalytics returns null, only the delegate is notified.
        AnalyticsExt analytics = (AnalyticsExt)ServiceManager.instance().getAnalytics();
        if (analytics != null) {
            // Maps the status to an analytics label: valid gives yes, invalid gives no and unknown
            // gives no response.
            String analyticsStatus = "unknown";
            switch (validationStatus) {
                case RECEIPT_VALID:
                    analyticsStatus = "yes";
                    break;
                case RECEIPT_INVALID:
                    analyticsStatus = "no";
                    break;
                case RECEIPT_UNKNOWN:
                    analyticsStatus = "no response";
                    break;
            }

            analytics.reportPurchaseStatus(price, currency, productId, analyticsStatus);
            // Only a verified receipt also sends reportValidPurchase, on top of the status report.
            if (sendValidPurchaseEvent) {
                analytics.reportValidPurchase(price, currency, productId);
            }
        }

        // The delegate is called whether or not analytics exists, and responseInCaseServerFailure
        // is the answer it receives for every status.
        delegate.validationResponse(price,
                currency,
                productId,
                responseInCaseServerFailure);
    }


}
