/*
 * Holds app-wide game state: the highest reported level, screen orientation, the active experiment
 * and the user's audience (birth year, age and mode). Two configuration helpers, "global" and
 * "experiment", start from the JSON passed in. Their fetch callbacks re-read values into mAudience
 * and mExperiment. After an experiment fetch, analytics events are sent one second later,
 * comparing the old experiment id with the new one. Registered for app lifecycle callbacks, it
 * saves the level on pause and restores it on resume if higher. The birth year is saved in
 * LocalStorage.
 */
package com.privotec.publishingsdk.core;

import android.os.Handler;
import android.util.Log;

import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocalStorage;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.InternalService;
import com.privotec.publishingsdk.services.LocationMgrInternal;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalData extends AppLifeCycleDelegate implements InternalService {

	private static final String TAG = GlobalData.class.getSimpleName();
	protected static final String CURRENT_GAME_LEVEL = "currentGameLevel";
    public static final int DEFAULT_COPPA_AGE = 13;
	private static final String PERSISTENCY_KEY_BIRTH_YEAR = "userBirthYear";

	protected PublishingSDKAppInfo mAppInfo;
	protected String mOrientation;
	protected int mLevel;
    protected Experiment mExperiment;
    protected Audience mAudience;
    protected ConfigurationFetcherHelper mGlobalConfiguration;
	protected ConfigurationFetcherHelper mExperimentConfiguration;
	
	public Experiment getExperiment() {
		return mExperiment;
	}
	
	public enum AudienceMode {
		NON_CHILDREN("non-children"),
		CHILDREN("children"),
		MIXED_NON_CHILDREN("mixed-non-children"),
		MIXED_CHILDREN("mixed-children"),
		MIXED_UNKNOWN("mixed");
 
		private String text;
 
	    private AudienceMode(String text) {
	        this.text = text;
	    }

	    /**
	     * Matches case-insensitively against each constant's text, so "Mixed" gives MIXED_UNKNOWN.
	     * Null or unknown text returns null, which getAudienceMode handles by falling back to the
	     * age-derived modes.
	     */
	    public static AudienceMode fromString(String text) {
	        if (text != null) {
	          for (AudienceMode mode : AudienceMode.values()) {
	            if (text.equalsIgnoreCase(mode.text)) {
	              return mode;
	            }
	          }
	        }
	        return null;
	    }
	    
	    @Override
	    public String toString(){
	    	return text;
	    }
	}

	public Audience getAudience() {	
		return mAudience;
	}

	public class Experiment {

		private String id;
		private String name;
		private String group;
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public String getGroup() {
			return group;
		}
	}

	public class Audience {

		private int childrenAge;
		private int birthYear;
		private AudienceMode audienceMode;
		
		/**
		 * Loads the saved birth year, with -1 meaning none is stored. This reads mAppInfo, so
		 * mAppInfo must be set before any Audience is built.
		 */
		public Audience() { birthYear = (int) new LocalStorage(mAppInfo.getActivity()).getLong(PERSISTENCY_KEY_BIRTH_YEAR, -1); }
		
		public void setBirthYear(int year) {
            // The mode is captured before the year changes. Only a change out of MIXED_UNKNOWN
            // into a known mode restarts the configuration fetcher.
            AudienceMode prevAudienceMode = getAudienceMode();
			birthYear = year;
			LocalStorage storage = new LocalStorage(mAppInfo.getActivity());
			storage.setLong(PERSISTENCY_KEY_BIRTH_YEAR, year);
            if (getAudienceMode() != AudienceMode.MIXED_UNKNOWN && prevAudienceMode == AudienceMode.MIXED_UNKNOWN) {
                ((AppLifeCycleDelegate)ServiceManager.instance().getConfigurationFetcher()).onResume(AppLifeCycleResumeState.ALCRS_RESTART_APP);
            }



			Analytics analytics = ServiceManager.instance().getAnalytics();
			try {
				if (analytics != null) {
					JSONObject values = new JSONObject();
					// A birth year of -1 makes calcAge return -1, which is reported as "under 13".
					values.put("ageGroup", calcAge() >= DEFAULT_COPPA_AGE ? "13 or higher" : "under 13");
					ServiceManager.instance().getAnalytics().logEvent(7L, "AgeGate", values, false);
				}
			} catch (JSONException e) {
				Log.e(TAG, "failed to create event for audience. exception - " + e.getMessage() );
			}
		}
		
		public int getAge() {
			return calcAge();
		}
		
		private int calcAge() {
			// Takes current year minus birth year minus one, floored at 0. A birth year ten years
			// before the current one gives 9. A future year gives 0, and -1 stays -1.
			return birthYear != -1 ? Math.max(Calendar.getInstance().get(Calendar.YEAR) - birthYear - 1, 0) : -1;
		}

		public int getBirthYear() {
			return birthYear;
		}

		private void setAudienceMode(String mode) {
			this.audienceMode = AudienceMode.fromString(mode);
		}

		public AudienceMode getAudienceMode() {
			// An explicit NON_CHILDREN or CHILDREN from the configuration wins regardless of age.
			// Any other stored mode, or null, is recomputed from age. With childrenAge 13, age 12
			// gives MIXED_CHILDREN, age 13 gives MIXED_NON_CHILDREN, and an unknown age gives
			// MIXED_UNKNOWN.
			if (audienceMode == AudienceMode.NON_CHILDREN || audienceMode == AudienceMode.CHILDREN) {
				return audienceMode;
			}
			return (calcAge() == -1) ? AudienceMode.MIXED_UNKNOWN : (calcAge() >= childrenAge) ? AudienceMode.MIXED_NON_CHILDREN : AudienceMode.MIXED_CHILDREN;
		}
	}

	public GlobalData(PublishingSDKAppInfo appInfo, String orientation, AppLifeCycleMgr appLifeCycleMgr, JSONObject experimentsSettings,
					  JSONObject appConfiguration) {
		mAppInfo = appInfo;
		mLevel = 0;
		mOrientation = orientation;
        mExperiment = new Experiment();
        // Must follow the mAppInfo assignment, because the Audience constructor reads the activity
        // from it. It must also come before setupAudience, which writes into mAudience.
        mAudience = new AudienceInternal();
		appLifeCycleMgr.register(this);

		mGlobalConfiguration = new ConfigurationFetcherHelper((appConfiguration == null) ? new JSONObject() : appConfiguration, "global", new ConfigurationFetcherDelegate() {
			@Override
			public void onConfigurationFetched(boolean isNewConfiguration) {
				setupAudience();
			}
		});
		// Applies the initial global values right away, without waiting for a fetch callback.
		setupAudience();

		mExperimentConfiguration = new ConfigurationFetcherHelper((experimentsSettings == null) ? new JSONObject() : experimentsSettings, "experiment", new ConfigurationFetcherDelegate() {
			@Override
			public void onConfigurationFetched(boolean isNewConfiguration) {
                // Captured before setupExperiment overwrites the id, so the delayed report can
                // tell whether the experiment changed.
                final String prevExperimentId = mExperiment.id;
				setupExperiment();
				// report the experiment change one second later, from the UI thread
				mAppInfo.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Handler() binds to the looper of the thread that creates it, which is
						// why it is built inside runOnUiThread.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								sendAnalyticsAfterDelay(prevExperimentId);
							}
						}, 1000);

					}
				});
			}
		});
        // The first setup only fills the fields. No change report is sent for it.
        setupExperiment();

	}

    private void sendAnalyticsAfterDelay(final String prevExperimentId) {
        Analytics analytics = ServiceManager.instance().getAnalytics();

        if (analytics != null) {
            //Experiment event
            String changeType = null;

            // With no prior id and a new one, the change is "experiment started". A removed id
            // gives "ended", and two different ids give "started and ended". Equal ids, or both
            // null, log no status event.
            if (prevExperimentId == null && mExperiment.id != null) {
                changeType = "experiment started";
            }
            else if (prevExperimentId != null && mExperiment.id == null) {
                changeType = "experiment ended";
            }
            else if (prevExperimentId != null && mExperiment.id != null && !prevExperimentId.equals(mExperiment.id)) {
                changeType = "experiment started and ended";
            }


            if (changeType != null) {
                try {
                    JSONObject eventParams = new JSONObject();

                    eventParams.put("Change type", changeType);
                    // Session time is converted from milliseconds to seconds by integer division
                    // before being bucketed into a milestone label.
                    long seconds = (ServiceManager.instance().getPsdkTimeManager().getTotalSessionTime()/1000);
                    String milestone = Utils.roundTo((int)seconds, new int[]{ 5,10,20,25,30,60,120 });
                    eventParams.put("Seconds in session", milestone);
                    analytics.logEvent(7L, "Experiment status change", eventParams, false);
                }
                catch (JSONException er) {

                }

            }

            //AB test event
            try {
                JSONObject props = new JSONObject();
                props.put("Test Name", mExperiment.name != null ? mExperiment.name : "NA");
                props.put("Test Group", mExperiment.group != null ? mExperiment.group : "NA");
                analytics.logEvent(7L, "AB_Test", props, false);
            } catch (JSONException e) {
            }
        }
    }

	public int getLevel() {
		return mLevel;
	}
	
	public void reportLevel(int level) {
		// The level only rises. Equal or lower values are ignored.
		if (level > mLevel) {
			Log.v(TAG, "previous level - " + mLevel + ". Will now be set to - " + level);
			mLevel = level;
		}
	}

	public String getOrientation() {
		return mOrientation;
	}

	@Override
	public void onPaused() {
		LocalStorage ls = new LocalStorage(mAppInfo.getActivity());
		ls.setLong(CURRENT_GAME_LEVEL, mLevel);		
	}

	@Override
	public void onResume(AppLifeCycleResumeState resumeState) {
		// the persisted level is only taken if it is higher than the current one
		LocalStorage ls = new LocalStorage(mAppInfo.getActivity());
		// Defaults to 0 when nothing has been saved, so a missing entry never lowers the level.
		int lastSavedLevel = (int)ls.getLong(CURRENT_GAME_LEVEL, 0);
		if (lastSavedLevel > mLevel) {
			Log.v(TAG, "previous level - " + mLevel + ". Will now be set (from persistency) to - " + lastSavedLevel);
			mLevel = lastSavedLevel;
		}		
	}

	/**
	 * Adds a one-shot startup hook: the first setBirthYear after delayOnPsdkReady also notifies
	 * the location manager and the delegate.
	 */
	public class AudienceInternal extends Audience {
		
		private StartupDelegate startUpDelegate;

		public void delayOnPsdkReady(StartupDelegate delegate) {
			startUpDelegate = delegate;
		}
		
		public void setBirthYear(int year) {
			super.setBirthYear(year);
			// The delegate is cleared after the call, so later birth-year changes never fire
			// onPSDKReady again.
			if(null != startUpDelegate) {
				if (null != ServiceManager.instance().getLocationMgr()) {
					((LocationMgrInternal)ServiceManager.instance().getLocationMgr()).onPsdkReady();
				}
				startUpDelegate.onPSDKReady();
				startUpDelegate = null;
			}
		}
	}

	private void setupExperiment() {
		// The outer class writes the private fields of the inner class directly. No setters exist
		// for them.
		mExperiment.id = mExperimentConfiguration.getString("id");
		mExperiment.group = mExperimentConfiguration.getString("group");
		mExperiment.name = mExperimentConfiguration.getString("name");
	}

    private void setupAudience() {
		// When the configuration lacks these keys, childrenAge defaults to 13 and the mode to
		// "children". That default makes getAudienceMode return CHILDREN regardless of age.
		mAudience.childrenAge = mGlobalConfiguration.getInt("childrenAge", DEFAULT_COPPA_AGE);
		mAudience.setAudienceMode(mGlobalConfiguration.getString("audienceMode", AudienceMode.CHILDREN.toString()));
	}

}
