/*
 * Shows an HTML promotion page from a local file URL, either in a WebView laid over the current
 * activity or in a separate activity, and turns messages from the page into SDK actions. openUrl
 * records mode, store, location and activity, then calls start or startOnNewActivity, and both
 * build the page URL's query string with formatUrl. In-place pages send messages by navigating to
 * a custom-scheme URL whose "response" parameter holds JSON. Messages from the separate activity
 * arrive as broadcasts in onReceive. Both paths end in parseResponse, which dispatches each action
 * by its "type". The view, layer, delegate, page, activity, location and mode are static, so every
 * instance shares them.
 */
package com.privotec.publishingsdk.monetization.promotionpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.publishingsdk.core.AppLauncher;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.WebViewDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BroadcastReceiver so onReceive can take messages broadcast by the separate page
 * activity; calls that need newer APIs are also guarded by runtime SDK checks.
 */
@SuppressLint("NewApi")
public class PromotionPageWebView extends BroadcastReceiver {

    private static final String TAG = PromotionPageWebView.class.getSimpleName();

    /**
     * Because these fields are static, an instance built with the no-argument constructor still
     * sees the values set by the instance that opened the page, and each new open replaces them.
     */
    private static WebView mWebView = null;
    private static ViewGroup mMainLayer = null;
    private static LocationInternalDelegate mDelegate = null;
    private static PromotionPage mPromotionPage = null;
    private static Activity mActivity = null;
    /**
     * Set only when the page runs in a separate activity; while it is non-null, handleActionClose
     * and closeWebView do nothing here, because no view was added to this activity.
     */
    private Intent mIntent = null;
    private static String mLocation = null;
    private static String mMode = null;
    private String mStore = null;
    private String mPromotionPageDir = null;
    private WebViewDelegate mWebViewDelegate = null;
    /**
     * Set only by the back-key listener of the in-place view and never reset, so it stays true for
     * the life of this instance.
     */
    private boolean mClosedByBackButton;

    //PUbLIC FUNCS
    public PromotionPageWebView()
    {

    }

    /**
     * Writes the delegate and page into static fields, replacing those of any earlier instance.
     */
    public PromotionPageWebView(LocationInternalDelegate delegate, WebViewDelegate webViewDelegate, PromotionPage promotionPage) {
        mDelegate = delegate;
        mPromotionPage = promotionPage;
        mWebViewDelegate = webViewDelegate;
        mClosedByBackButton = false;
    }

    public void openUrl(String url, Activity activity, String store, String location, boolean sendIDFA, boolean openOnNewActivity, String mode)
    {
        mMode = mode;
        mStore = store;
        mLocation = location;
        mActivity = activity;

        mPromotionPageDir = url.substring("file://".length(), url.lastIndexOf("/"));

        if (openOnNewActivity)
        {
            startOnNewActivity(url, activity, sendIDFA, location);
        }
        else
        {
            start(url, activity, sendIDFA, location);
        }

        // The same event name is ended by endLogEvent in closeWebViewOnUiThread when the page
        // closes.
        ServiceManager.instance().getAnalytics().logEvent(3L, "TT Stand Usage / Duration", null, true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void start(String url, Activity activity, boolean sendIDFA, String location)
    {
        mActivity = activity;
        // A fresh WebView is made on each call, and the static field drops any earlier one.
        mWebView = new WebView(activity);
        // LOAD_NO_CACHE makes each load ignore cached content.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // An ARGB value with zero alpha, so the WebView background is fully transparent.
        mWebView.setBackgroundColor(0x000000);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // These settings exist only from API 16. They stop script in the local page from reading
        // other file URLs or URLs of any origin.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // The window's root view takes the WebView on top of the activity content. If it is null,
        // nothing is loaded and the delegate hears nothing.
        mMainLayer = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        if (mMainLayer != null)
        {
            mMainLayer.addView(mWebView);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean handled = false;
                    Uri parsedUrl = Uri.parse(url);
                    String scheme = parsedUrl.getScheme();
                    // Only custom-scheme URLs are intercepted. Returning false for any other URL
                    // lets the WebView load it normally.
                    if (scheme.compareTo("privotec") == 0) {
                        handled = true;

                        // Splits the query by hand. For a query of
                        // response=%7B%22actions%22%3A%5B%5D%7D, pair[0] is "response" and pair[1]
                        // decodes to {"actions":[]}. An '=' inside the value must arrive
                        // percent-encoded, because split("=") cuts at every '='.
                        String[] urlSplit = url.split("\\?");
                        String decodedResponse = null;
                        if (urlSplit.length > 1) {

                            String[] params = urlSplit[1].split("&");
                            for (String param : params) {
                                String[] pair = param.split("=");

                                String name;
                                try {
                                    name = URLDecoder.decode(pair[0], "UTF-8");
                                    if ((pair.length > 1) && (name.compareTo("response") == 0)) {
                                        decodedResponse = URLDecoder.decode(pair[1], "UTF-8");
                                        // The first "response" parameter wins; later parameters
                                        // are not read.
                                        break;
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    Log.d(TAG, "failed to encode response, exception: " + e.getMessage());
                                }
                            }
                        }

                        if (decodedResponse == null)
                        {
                            Log.d(TAG, "not action parameter: " + url);
                        }

                        // Passing null is harmless because parseResponse ignores it. The true flag
                        // lets playSound actions run for in-place pages.
                        parseResponse(decodedResponse, true);
                    }

                    return handled;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    if (mDelegate != null) {
                        // Fires each time a load finishes. Inside this anonymous client, "this" is
                        // the WebViewClient, not the enclosing class.
                        mDelegate.onShown(mLocation, this);
                    }
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    if (mDelegate != null) {
                        // Reports failure to the delegate before the default handling runs.
                        mDelegate.onShowFailed(mLocation, this);
                    }
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                }

            });

            mWebView.setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    boolean actionHandled = false;
                    // Checks only the key code, not the action. Returning true consumes the back
                    // key so the activity does not also handle it.
                    if( KeyEvent.KEYCODE_BACK == event.getKeyCode() )
                    {
                        mClosedByBackButton = true;
                        handleActionClose(null);
                        actionHandled = true;
                    }
                    return actionHandled;
                }
            });

            // Loads the page with the screen, device and session parameters from formatUrl.
            String formatedUrl = formatUrl(url, activity, sendIDFA, location);
            mWebView.loadUrl(formatedUrl);
            // Focus is needed so the key listener above receives the back key.
            mWebView.requestFocus();
        }
    }

    public boolean isClosedByBackButton() {
        return mClosedByBackButton;
    }

    /**
     * Expects JSON like {"actions":[{"type":"click",...},...]} and runs the actions in array
     * order. Types it does not recognize are skipped without a log. A JSONException, such as a
     * non-object element, abandons the remaining actions. playSound runs only when the flag is
     * true, and onReceive passes false.
     */
    private void parseResponse(String response, boolean playSound)
    {
        if (response != null)
        {
            try
            {
                JSONObject json = new JSONObject(response);
                if (json.has("actions") == false)
                {
                    Log.d(TAG, "response json do not contain the key 'actions'");
                }
                else
                {
                    JSONArray actions = json.getJSONArray("actions");
                    for (int i = 0 ; i < actions.length(); ++i)
                    {
                        JSONObject action = actions.getJSONObject(i);

                        if (action.has("type") == false)
                        {
                            Log.d(TAG, "response json contain action with no type");
                            continue;
                        }

                        String type = action.getString("type");
                        if (type.compareTo("click") == 0)
                        {
                            handleActionClick(action);
                        }
                        else if (type.compareTo("impressions") == 0)
                        {
                            handleActionImpressions(action);
                        }
                        else if (type.compareTo("close") == 0)
                        {
                            handleActionClose(action);
                            break; //do not continue to process any other action, close the web view
                        }
                        else if (type.compareTo("analytics") == 0)
                        {
                            handleActionAnalytics(action);
                        }
                        else if ((type.compareTo("playSound") == 0) && (playSound))
                        {
                            handleActionPlaySound(action);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d(TAG, "failed to parse response: " + response);
            }
        }
    }



    /**
     * The type code starts at 1 and becomes 4 or 2 for the two recognized provider strings, so an
     * unknown provider keeps 1. The event is logged only when "params" is present, and "mode" is
     * then added to it. For example, eventName "x" with the second provider, params {} and an
     * empty mode logs type 2 with {"mode":"N/A"}.
     */
    private void handleActionAnalytics(JSONObject action)
    {
        try
        {

            if (action.has("eventName") == false) {
                Log.e(TAG, "failed to parse action 'analytics', 'eventName' is missing");
            }
            else
            {
                String eventName = action.getString("eventName");
                long type = 1L;
				if (!action.has("provider")) 
				{
					Log.e(TAG, "No provider was specified, event will be logged to flurry");
				}
				else
				{
					
					String provider = action.getString("provider");
					if(provider.equals("ddna"))
					{
						type = 4L;
					}
					else if(provider.equals("ttanalytics"))
					{
						type = 2L;
					}
				}				
					
                // Without a "params" object, nothing is logged at all.
                if (action.has("params") == true) {
                    JSONObject params = action.getJSONObject("params");

                    if ((mMode == null) || (mMode.isEmpty())) {
                        params.put("mode", "N/A");
                    } else {
                        params.put("mode", mMode);
                    }

                    ServiceManager.instance().getAnalytics().logEvent(type, eventName, params, false);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "failed to parse action 'analytics', exception: " + e.getMessage());
        }
    }

    /**
     * Joins the page directory and the file name. With directory /data/promo and fileName
     * click.mp3, the delegate receives /data/promo/click.mp3. An empty name is ignored.
     */
    private void handleActionPlaySound(JSONObject action)
    {
        try
        {
            if (action.has("fileName") == false) {
                Log.e(TAG, "failed to parse action 'playSound', 'fileName' is missing");
            }
            else
            {
                String fileName = action.getString("fileName");
                if ((fileName != null) && (fileName.length() != 0))
                {
                    if (mWebViewDelegate != null) {
                        mWebViewDelegate.onPlaySound(mPromotionPageDir + "/" + fileName);
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "failed to parse action 'playSound', exception: " + e.getMessage());
        }
    }

    /**
     * The action may be null when closing from the back key, after a click, or from a broadcast
     * without a response. In that case scroll and skinType stay "unknown". The close work is
     * posted to the UI thread, where the view is removed.
     */
    private void handleActionClose(final JSONObject action)
    {
        if (mIntent == null) {
            if (mActivity == null)
            {
                Log.e(TAG, "mActivity is null !");
            }
            else
            {
                mActivity.runOnUiThread(new Runnable() {

                    public void run() {

                        String scroll = "unknown";
                        String skinType = "unknown";

                        try {
                            if ((action != null) && (action.has("scroll") == true))
                            {
                                scroll = action.getString("scroll");
                            }
                            else
                            {
                                Log.e(TAG, "missing 'scroll' in action 'close'");
                            }

                            if ((action != null) && (action.has("skinType") == true))
                            {
                                skinType = action.getString("skinType");
                            }
                            else
                            {
                                Log.e(TAG, "missing 'skinType' in action 'close'");
                            }
                        }
                        catch (JSONException e)
                        {
                            Log.e(TAG, "failed to parse action 'playSound', exception: " + e.getMessage());
                        }

                        // Runs even after a JSONException, keeping whichever values were read
                        // before it.
                        closeWebViewOnUiThread(scroll, skinType);
                    }
                });
            }
        }
    }

    /**
     * When "adUnitIds" is missing, getJSONArray throws and the exception is logged, so the page is
     * not updated. Each element is read with getString and passed on in order.
     */
    private void handleActionImpressions(JSONObject action)
    {
        try
        {
            if (action.has("adUnitIds") == false) {
                Log.e(TAG, "failed to parse action 'impressions', 'adUnitIds' is missing");
            }

            JSONArray adUnitIds = action.getJSONArray("adUnitIds");

            List<String> list = new ArrayList<String>();

            for (int j = 0; j < adUnitIds.length(); ++j)
            {
                String adUnitId = adUnitIds.getString(j);
                list.add(adUnitId);
            }
            mPromotionPage.updateAdUnitsImpressions(list);
        } catch (JSONException e) {
            Log.e(TAG, "failed to parse action 'impressions', exception: " + e.getMessage());
        }
    }

    /**
     * Each missing field is logged and left null. The app is launched when either "id" or "link"
     * is present, and the page and delegate are then notified with the ad unit id, which may be
     * null.
     */
    private void handleActionClick(JSONObject action)
    {
        try
        {
            String link = null;
            String id = null;
            String adUnitId = null;
            if (action.has("id") == false) {
                Log.e(TAG, "missing 'id' in action 'click'");
            } else {
                id = action.getString("id");
            }

            if (action.has("link") == false) {
                Log.e(TAG, "missing 'link' in action 'click'");
            } else {
                link = action.getString("link");
            }

            if (action.has("adUnitId") == false) {
                Log.e(TAG, "missing 'adUniId' in action 'click'");
            } else {
                adUnitId = action.getString("adUnitId");
            }

            if ((link != null) || (id != null))
            {
                Log.d(TAG, "onReceive appShelf link id: " + id + ", link: " + link + ", adUnitId: " + adUnitId);

                AppLauncher launch = new AppLauncher();
                launch.OpenAppImpl(mStore, id, link, mActivity);

                mPromotionPage.onClicked(mLocation, adUnitId);
                mDelegate.onClicked(mLocation, adUnitId);

            }
            // Closes after every click action, even one with neither id nor link. A JSONException
            // above skips this close.
            handleActionClose(null);

        } catch (JSONException e) {
            Log.e(TAG, "failed to parse action 'storeAppId', exception: " + e.getMessage());
        }
    }

    /**
     * The page runs in its own activity, with the formatted URL and the page directory passed as
     * extras. Request code 100 starts it. Its messages reach onReceive as broadcasts rather than
     * through a WebViewClient.
     */
    private void startOnNewActivity(String url, Activity activity, boolean sendIDFA, String location) {
        mIntent = new Intent(activity, PromotionPageWebViewActivity.class);
        String formatedUrl = formatUrl(url, activity, sendIDFA, location);
        mIntent.putExtra("com.privotec.publishingsdk.monetization.promotionpage.PromotionPageWebViewActivity.url", formatedUrl);
        // Gives the same value openUrl already stored.
        mPromotionPageDir = url.substring("file://".length(), url.lastIndexOf("/"));
        mIntent.putExtra("com.privotec.publishingsdk.monetization.promotionpage.PromotionPageWebViewActivity.promotionPageDir", mPromotionPageDir);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(mIntent, 100);
    }

    /**
     * Width and height are in density-independent pixels. A 1080x1920 screen at density 3.0 gives
     * width=360&height=640. Values are appended without URL encoding.
     */
    private String formatUrl(String url, Activity activity, boolean sendIDFA, String location)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // getRealMetrics includes system bar areas and exists only from API 17; older devices
            // fall back to getMetrics.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        else
        {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?width=");
        stringBuilder.append((int)(metrics.widthPixels / metrics.density));
        stringBuilder.append("&height=");
        stringBuilder.append((int)(metrics.heightPixels / metrics.density));
        stringBuilder.append("&");
        stringBuilder.append("psdk_version");
        stringBuilder.append("=");
        stringBuilder.append("3.8.0");
        stringBuilder.append("&osVersion=");
        stringBuilder.append(android.os.Build.VERSION.SDK_INT);
        // The location appears twice, first from the field and later from the argument. openUrl
        // sets both to the same value.
        stringBuilder.append("&location=");
        stringBuilder.append(mLocation);
        stringBuilder.append("&sessionNumber=");
        stringBuilder.append(ServiceManager.instance().getAppLifeCycleMgr().getSessionNumber());
        stringBuilder.append("&deviceModel=");
        stringBuilder.append(Build.MODEL);
        stringBuilder.append("&deviceLanguage=");
        stringBuilder.append(Locale.getDefault().getDisplayLanguage());
        stringBuilder.append("&psdkLanguage=");
        stringBuilder.append(ServiceManager.instance().getLanguage());
        stringBuilder.append("&location=");
        stringBuilder.append(location);

        // The advertising id is added only when the caller asks for it.
        if (sendIDFA)
        {
            stringBuilder.append("&idfa=");
            stringBuilder.append(Utils.getAdvertisingId());
        }

        return stringBuilder.toString();
    }

    /**
     * Does nothing in separate-activity mode. Otherwise it closes the in-place view with "unknown"
     * scroll and skin values.
     */
    public void closeWebView() {
        if (mIntent == null) {
            if (mActivity == null)
            {
                Log.e(TAG, "mActivity is null !");
            }
            else
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeWebViewOnUiThread("unknown", "unknown");
                    }
                });
            }
        }
    }

    /**
     * Loading about:blank stops the page's content before the view's cache and history are cleared
     * and the view is detached. Nulling the delegate means onClosed, the duration end and the
     * close analytics happen at most once for each delegate set by the constructor.
     */
    private void closeWebViewOnUiThread(String scroll, String skinType)
    {
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.setOnKeyListener(null);
            mWebView.setFocusable(false);
            mMainLayer.removeView(mWebView);
            mWebView = null;
        }

        if (mDelegate != null) {
            mDelegate.onClosed(mLocation, this);
            mDelegate = null;
            ServiceManager.instance().getAnalytics().endLogEvent("TT Stand Usage / Duration", null);
            logAppShelfClose(scroll, skinType);
        }
    }

    /**
     * Logs with type code 3, for example {"Scroll":"unknown","App Shelf Skin Type":"unknown"}
     * after a back-key close.
     */
    private void logAppShelfClose(String scroll, String skinType)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("Scroll", scroll);
            params.put("App Shelf Skin Type", skinType);
            ServiceManager.instance().getAnalytics().logEvent(3L, "AppShelf Closed", params, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the sender's "processId" extra with this process, so broadcasts from other
     * processes are ignored. A missing id becomes "-1", which matches no process. A show broadcast
     * only notifies the delegate. Any other action carries a "response" to parse without sound,
     * and a broadcast without one closes the page.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
            Bundle bundle = intent.getExtras();
            String processId = (bundle.getString("processId") != null) ? bundle.getString("processId") : "-1";
            if (Integer.parseInt(processId) == android.os.Process.myPid()) {
            if (intent.getAction().compareTo("com.privotec.publishingsdk.monetization.promotionpage.PromotionPageWebViewActivity.PROMOTION_PAGE_SHOW") == 0) {
                if (mDelegate != null) {
                    mDelegate.onShown(mLocation, this);
                }
            } else {
                String response = bundle.getString("response");
                if (response == null) {
                    handleActionClose(null);
                } else {
                    parseResponse(response, false);
                }
            }
        }
    }

    /**
     * Reflects only the in-place WebView, because startOnNewActivity never sets it.
     */
    public boolean isDisplayed() {
        return (mWebView != null);
    }

    public String getLocation() {
        return mLocation;
    }
}
