/*
 * Shows an HTML app shelf either in a WebView laid over the activity's root view or in a separate
 * WebViewActivity, and turns its events into delegate callbacks and analytics. openWebViewWithUrl
 * stores the store, activity and shelf directory in static fields, starts one of the two paths and
 * begins a timed usage event. Inline, the WebViewClient catches "privotec" URLs, decodes their
 * query into a map and dispatches on the URL prefix. In the activity path, broadcasts reach
 * onReceive, which builds the same map. Both paths close through closeByHtml. Because the
 * delegates and paths are static, an instance made with the no-arg constructor works with state
 * set by another instance.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLauncher;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class WebViewService extends BroadcastReceiver{

	final static String TAG = WebViewService.class.getSimpleName(); 
	private ViewGroup mMainLayer;
	private boolean mClosedByBackButton;
	/**
	 * Non-null only while the shelf runs in WebViewActivity; closeWebView skips inline teardown
	 * whenever it is set.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private static Intent mIntent;
	private static Activity mActivity;
	private static String mStore;
	
	static AppshelfDelegate mAppshelfDelegate;
	static LocationInternalDelegate mDelegate;
	
	public WebViewService(LocationInternalDelegate delegate, AppshelfDelegate appshelfDelegate) {
		mDelegate = delegate;
		mClosedByBackButton = false;
		mAppshelfDelegate = appshelfDelegate;
	}
	
	public WebViewService() {
	}
	
	/**
	 * A back-press close has no scroll or skin data, so both are logged as "unknown".
	 */
	final void closeByBackPress() {
		mClosedByBackButton = true;
		ServiceManager.instance().getAnalytics().endLogEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null);
		logAppShelfClose("unknown","unknown");
		closeWebView();
	}
	
	/**
	 * A missing "close" key means an app was tapped. In that case the delegate gets onClicked
	 * first, the app is opened through AppLauncher with the stored store and activity, and both an
	 * open event and a close event are logged. Otherwise only the close is logged.
	 */
	final void closeByHtml(Map<String, String> params) {
		String type = params.get("close");
		if (type == null) {
			mDelegate.onClicked(null, null);
		}
		// Clearing mIntent first makes closeWebView always run the teardown, even after the
		// separate-activity path.
		mIntent = null;
		// runOnUiThread runs at once when already on the UI thread, as it is in
		// shouldOverrideUrlLoading. In that case the WebView is removed and mDelegate is cleared
		// before the analytics below run.
		closeWebView();
		String scroll = params.get("scroll");
		String skinType = params.get("skinType");
		
		if (type != null) {
			ServiceManager.instance().getAnalytics().endLogEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null);
			logAppShelfClose(scroll,skinType);
		} else {
			String appId = params.get("id");
			String link = params.get("link");
			
			String appName = params.get("appName");
			String appNumber = params.get("appNumber");
			String totalAppNum = params.get("totalAppsCount");
			String promoBoxType = params.get("promoBoxType");
				
			Log.d(TAG, "onReceive appShelf link id: " + appId + ", link: " + link + ", appName: " + appName + ", appNumber: " + appNumber + ", scroll: "+scroll);
			AppLauncher appLauncher = new AppLauncher();
			appLauncher.OpenAppImpl(mStore, appId, link, mActivity);
			ServiceManager.instance().getAnalytics().endLogEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null);
			logAppOpen(appName,appNumber,totalAppNum,promoBoxType,skinType);
			logAppShelfClose(scroll,skinType);
		}
	}

	static String mAppshelfDir;

	/**
	 * Adds screen size in density-independent pixels and the SDK version as query parameters. For
	 * example, 1080x1920 pixels at density 3.0 gives "...?width=360&height=640&" followed by the
	 * version key and value. Casting to int truncates fractions.
	 */
	private StringBuilder formatAppShelfUrl(String html, Activity activity) {
		StringBuilder sb = null;
		int width, height;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		width = (int)(metrics.widthPixels / metrics.density);
		height = (int)(metrics.heightPixels / metrics.density);
		
		sb = new StringBuilder(html);
		sb.append("?");
		sb.append("width");
		sb.append("=");
		sb.append(width);
		sb.append("&");
		sb.append("height");
		sb.append("=");
		sb.append(height);
		sb.append("&");
		sb.append(ServiceManager.PSDK_VERSION_KEY);
		sb.append("=");
		sb.append(ServiceManager.PSDK_VERSION_VALUE);
		return sb;
	}

	private void logAppOpen(String appName, String appNumber, String totalAppsCount, String promoBoxType, String skinType) {
		Map<String, String> parameters = new HashMap<String, String>(2);
		parameters.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME, appName);
		parameters.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER, appNumber);
		parameters.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_TOTAL_APPS_COUNT, totalAppsCount);
		parameters.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_PROMO_BOX_TYPE, promoBoxType);
		parameters.put(Analytics.ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE, skinType);
		ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_OPEN, parameters, false);
	}
	
	private void logAppShelfClose(String scroll, String skinType) {
		Map<String, String> parameters = new HashMap<String, String>(1);
		parameters.put(Analytics.ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL, scroll);
		parameters.put(Analytics.ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE, skinType);
		ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_CLOSED, parameters, false);
	}
		
	@SuppressWarnings("deprecation")
	private void startAppShelf(String url, Activity activity) {
		StringBuilder sb = null;
	
		mWebView = new WebView(activity);
		// Skips the cache so each opening reloads the shelf files.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		if (Build.VERSION.SDK_INT >= 11)
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// These settings exist only from API 16; they stop file pages from reading other file or
		// cross-origin URLs.
		if (Build.VERSION.SDK_INT >= 16) {
			 mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			 mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		 }
		
		mMainLayer = (ViewGroup) activity.getWindow().getDecorView().getRootView();

		if(mMainLayer != null){
			mMainLayer.addView(mWebView);

				mWebView.setWebViewClient(new WebViewClient() {
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (mDelegate != null) {
							// Here the client itself is passed as the second argument, whereas the
							// other delegate callbacks pass nulls.
							mDelegate.onShown(null, this);
						}
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						if (mDelegate != null) {
							mDelegate.onShowFailed(null, null);
						}
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						boolean validUri = false;
						Uri uri = Uri.parse(url);
						String scheme="";
						Map<String, String> params = new HashMap<String, String>();
	
						scheme = uri.getScheme();
						// URLs with any other scheme return false, so the WebView loads them
						// itself.
						if(scheme.compareTo("privotec") == 0) {
							validUri = true;
	
							// decode the query string into key/value pairs
							String[] urlTokens = url.split("\\?");
							if (urlTokens.length > 1) {
								String[] segmentTemp = urlTokens[1].split("&");
								for (int i = 0 ; i < segmentTemp.length ; i++) {
									String[] paramTemp = segmentTemp[i].split("=");
									String key = "";
									String value = "";
									try {
										key = URLDecoder.decode(paramTemp[0], "UTF-8");
										if(paramTemp.length > 1)
											value = URLDecoder.decode(paramTemp[1], "UTF-8");
									}
									catch (UnsupportedEncodingException e) {
										e.printStackTrace();
										continue;
									}
									params.put(key, value);
								}
							}
						}
						else {
							return false;
						}
	
						if(url.startsWith("privotec://appshelf")) {
							closeByHtml(params);
						}
						else if(url.startsWith("privotec://playSound")) {
							String soundFile = params.get("soundFile");
							if (soundFile != null && soundFile.length() != 0 && mAppshelfDelegate !=null) {
								mAppshelfDelegate.onPlaySound(mAppshelfDir + "/" + soundFile);
							}
						}
						else if (url.startsWith("privotec://startAnimationEnded")) {
							if (mAppshelfDelegate !=null)
								mAppshelfDelegate.onStartAnimationEnded();
						}
						else if(url.startsWith("privotec://analytics")) {
							String eventName = params.get("event_name");
							if (eventName != null && eventName.length() != 0) {
								// Removed so the event name is not also sent as a parameter.
								params.remove("event_name");
								ServiceManager.instance().getAnalytics().logEvent(eventName, params, false);
							}
						}
						else {
							Log.d(TAG, "unknown url: " + url);
						}
	
						// Every privotec URL returns true, even when its prefix is unknown, so the
						// WebView never navigates to it.
						return validUri;
					}
				});
	
				// Back is acted on only for ACTION_UP, and only while the WebView has history to
				// go back through. Every other case returns false, which leaves the key to the
				// activity.
				mWebView.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
				        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
							if (event.getAction() == KeyEvent.ACTION_UP) {
								if (mWebView != null && mWebView.canGoBack()) {
									mWebView.goBack();
									return true;
								} else {
									return false;
								}
							}
				        }
				        return false;
					}
				});
	
				sb = formatAppShelfUrl(url, activity);
				
				mWebView.loadUrl(sb.toString());
				
				// Focus lets the key listener above receive the back key.
				mWebView.requestFocus();
		}
	}
    
	
	/**
	 * Passes the sized URL and the shelf directory to WebViewActivity as extras and starts it for
	 * result with request code 100; SINGLE_TOP reuses an instance already on top.
	 */
	private void startAppShelfOnNewActivity(String url, Activity activity) {
		mIntent = new Intent(activity, WebViewActivity.class);
		StringBuilder sb = formatAppShelfUrl(url, activity);
		mIntent.putExtra("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.url", sb.toString());
		mAppshelfDir = url.substring("file://".length() , url.lastIndexOf("/"));
		mIntent.putExtra("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.appShelfDir", mAppshelfDir);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(mIntent, 100);
	}

	/**
	 * Acts only in the inline mode, because mIntent is null there.
	 */
	public void closeWebView() {
		if (mIntent == null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeWebViewOnUiThread();
				}
			});
		}
	}

	/**
	 * Loads a blank page and clears cache and history before removing the view. onClosed fires at
	 * most once, because mDelegate is cleared afterwards and later calls skip the callback.
	 */
	public void closeWebViewOnUiThread() {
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
			mDelegate.onClosed(null, null);
			mDelegate = null;
		}
	
	}
	private WebView mWebView;
	
	/**
	 * Set only by closeByBackPress and never reset in this class.
	 */
	public boolean isClosedByBackButton() {
		return mClosedByBackButton;
	}

	public void openWebViewWithUrl(String url, Activity activity, String store, boolean showInNewActivity) {
		mStore = store;
		mActivity = activity;
		mAppshelfDir = url.substring("file://".length() , url.lastIndexOf("/"));
		if (showInNewActivity) {
			startAppShelfOnNewActivity(url, activity);
		} else {
			startAppShelf(url, activity);
		}
		// The final true starts a timed event, which closeByHtml and closeByBackPress end.
		ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null, true);
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String processId = extras.getString("processId");
		// Only broadcasts carrying this process's pid as the "processId" string are handled.
		if (Integer.parseInt(processId) == Process.myPid()) {
			if (intent.getAction().compareTo("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_SHOW") == 0) {
				mDelegate.onShown(null, null);
			} else if (intent.getAction().compareTo("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_PLAY_SOUND") == 0) {
				String soundFile = intent.getExtras().getString("soundFile");
				if (soundFile != null && soundFile.length() != 0 && mAppshelfDelegate !=null)
					mAppshelfDelegate.onPlaySound(mAppshelfDir + "/" + soundFile);
			} else if (intent.getAction().compareTo("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_START_ANIMATION_ENDED") == 0) {
				if (mAppshelfDelegate !=null)
					mAppshelfDelegate.onStartAnimationEnded();
			} else {
				// Any other action counts as a close or an app tap; the extras are copied under
				// the same keys the HTML query uses.
				Map<String, String> params = new HashMap<String, String>();
				params.put("close", extras.getString("close"));
				params.put("skinType", extras.getString("skinType"));
				params.put("scroll", extras.getString("scroll"));
				params.put("id", extras.getString("id"));
				params.put("link", extras.getString("link"));
				params.put("appName", extras.getString("appName"));
				params.put("appNumber", extras.getString("appNumber"));
				params.put("totalAppsCount", extras.getString("totalAppsCount"));
				params.put("promoBoxType", extras.getString("promoBoxType"));
				closeByHtml(params);
			}
		}
	}
}
