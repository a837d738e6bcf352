/*
 * Static wrapper around the Chartboost SDK, shared by the whole process. The first init call
 * stores the activity, hooks Chartboost into the app lifecycle manager and starts the SDK with its
 * id and signature; later calls leave those in place. SDK events are relayed through one
 * ChartboostDelegate. Initialization, caching and load failures go to every listener added through
 * addDelegate, while display, click, close and dismiss go only to callers that asked
 * showInterstitial for that location.
 */
package com.privotec.publishingsdk.monetization.chartboost;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTChartboost { 
    private static final String     TAG = TTChartboost.class.getSimpleName();
    private static TTChartboost instance = null;
    private static Activity mActivity = null;
    /**
     * Guards lifecycle registration so repeated init calls do not add duplicate forwarders.
     */
    private static boolean mRegisterdALCM = false;
    private static List<TTChartboostDelegate> mDelegates = null;
    /**
     * Cleared only after the SDK is started and its delegate set; read and written under lock.
     */
    private static boolean shouldInit = true;
    private static final Object lock = new Object();
    private static String mLocation = null;
    /**
     * Per-location lists of showInterstitial callers; a list grows with each show call and is
     * emptied only when that location's interstitial is dismissed.
     */
    private static final Map<String, List<TTChartboostDelegate> > delegateToLocationsMap = new HashMap<String, List<TTChartboostDelegate>>();
    /**
     * Set by the SDK's didInitialize callback, not by init itself, so it stays false until the SDK
     * reports back.
     */
    private static Boolean chartboostDidInitialize = false;

    public static boolean isChartboostInitialized() {
    	return chartboostDidInitialize;
    }
    
	protected TTChartboost() {
		mLocation = null;
	}
	
	public static void init(String id, String signature, Activity activity) {
        
		Log.v(TAG, "init called - id: " + id);
		// Only the first activity is kept; every lifecycle forward and the SDK start use it.
		if (mActivity == null) {
			mActivity = activity;
		}
		
		// addDelegate and removeDelegate do nothing until this list exists, so listeners added
		// before the first init are dropped.
		if (mDelegates == null) {
			mDelegates = new ArrayList<TTChartboostDelegate>();
		}
		
		if(!mRegisterdALCM) {
			ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {	
				@Override
				public void onStart() {
					Chartboost.onStart(mActivity);
				}
				
				@Override
				public void onStop() {
					// An open interstitial is closed before the SDK is told the app stopped.
					if (Chartboost.isAnyViewVisible()) {
						Chartboost.closeImpression();
					}
					Chartboost.onStop(mActivity);
				}
	
				@Override
				public boolean onBackPressed() {
					return Chartboost.onBackPressed();
				}
	
	
				@Override
				public void onDestroy() {
					Chartboost.onDestroy(mActivity);
				}
	
				@Override
				public void onPaused() {
					Chartboost.onPause(mActivity);
				}
	
				@Override
				public void onResume(AppLifeCycleResumeState resumeState) {
					Chartboost.onResume(mActivity);
				}

			});
			mRegisterdALCM = true;
		}

		synchronized (lock) {
			if (shouldInit) {
				// Only the id and signature of the first init call ever take effect.
				Chartboost.startWithAppId(mActivity, id, signature);
				Chartboost.setLoggingLevel(CBLogging.Level.ALL);
				Chartboost.setDelegate(new ChartboostDelegate() {
					@Override
					public void didInitialize() {
						chartboostDidInitialize = true;
			            for (TTChartboostDelegate listener : mDelegates) {
			            	listener.didInitialize();
			            }
			            super.didInitialize();
					}

			        @Override
			        public void didCacheInterstitial(String location) {
			        	for (TTChartboostDelegate listener : mDelegates) {
			            	listener.didCacheInterstitial(location);
			            }
			        	super.didCacheInterstitial(location);
			        }

			        @Override
			        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			        	for (TTChartboostDelegate listener : mDelegates) {
			            	// The error enum is passed on as its ordinal, so listeners receive an
			            	// int index into CBImpressionError.
			            	listener.didFailToLoadInterstitial(location, error.ordinal());
			            }
			        	super.didFailToLoadInterstitial(location, error);
			        }
			        
			        @Override
			        public void didDismissInterstitial(String location) {
			        	// A location with no registered caller yields an empty list, so no
			        	// listener is called.
			        	List<TTChartboostDelegate> listeners = delegateToLocationsMap.containsKey(location) ? delegateToLocationsMap.get(location) : new ArrayList<TTChartboostDelegate>();
			        	for (TTChartboostDelegate listener : listeners) {
			            	listener.didDismissInterstitial(location);
			            }
			        	if (delegateToLocationsMap.containsKey(location)) {
			        		// Clearing here limits each showInterstitial registration to callbacks
			        		// for one impression, ending at dismissal.
			        		delegateToLocationsMap.get(location).clear();
			        	}
			        	super.didDismissInterstitial(location);
			        }
			        
			        @Override
			        public void didCloseInterstitial(String location) {
			        	List<TTChartboostDelegate> listeners = delegateToLocationsMap.containsKey(location) ? delegateToLocationsMap.get(location) : new ArrayList<TTChartboostDelegate>();
			        	for (TTChartboostDelegate listener : listeners) {
			            	listener.didCloseInterstitial(location);
			            }
			        	super.didCloseInterstitial(location);
			        }
			        
			        @Override
			        public void didClickInterstitial(String location) {
			        	List<TTChartboostDelegate> listeners = delegateToLocationsMap.containsKey(location) ? delegateToLocationsMap.get(location) : new ArrayList<TTChartboostDelegate>();
			        	for (TTChartboostDelegate listener : listeners) {
			            	listener.didClickInterstitial(location);
			            }
			        	super.didClickInterstitial(location);
			        }

			        @Override
			        public void didDisplayInterstitial(String location) {
			        	mLocation = location;
			        	List<TTChartboostDelegate> listeners = delegateToLocationsMap.containsKey(location) ? delegateToLocationsMap.get(location) : new ArrayList<TTChartboostDelegate>();
			        	for (TTChartboostDelegate listener : listeners) {
			            	listener.didDisplayInterstitial(location);
			            }
			        	super.didDisplayInterstitial(location);
			        }
				});
				
				// onCreate is called only here, since the lifecycle forwarder has no create hook;
				// onStart is also called directly.
				Chartboost.onCreate(mActivity);
				Chartboost.onStart(mActivity);
				shouldInit = false;
			} else {
				Log.v(TAG, "init : TTChartboost was already initiated - will not intiate again (if you are using multiple instances of CB it will show from the first key that was introduced)");
			}
		}
    }

    public static boolean hasInterstitial(String location) {
    	return Chartboost.hasInterstitial(location);
    }

    public static void cacheInterstitial(String location) {
    	Chartboost.cacheInterstitial(location);
    }
    
    /**
     * The caller is registered for this location before showing; registering the same caller twice
     * makes it receive each callback twice.
     */
    public static void showInterstitial(String location, TTChartboostDelegate caller) {
    	if (!delegateToLocationsMap.containsKey(location)) {
    		delegateToLocationsMap.put(location, new ArrayList<TTChartboostDelegate>()); 
    	}
		delegateToLocationsMap.get(location).add(caller);
    	Chartboost.showInterstitial(location);
    }

    public static void addDelegate(TTChartboostDelegate delegate) {
    	if (mDelegates != null) {
    		mDelegates.add(delegate);
    	}
    }

    public static void removeDelegate(TTChartboostDelegate delegate) {
    	if (mDelegates != null) {
    		mDelegates.remove(delegate);
    	}
    }

    public static boolean isAnyViewVisible() {
    	return Chartboost.isAnyViewVisible();
    }
}
