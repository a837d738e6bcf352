/*
 * Collects analytics events as JSON and sends them through a Kinesis recorder, which saves each
 * record to local storage and later uploads stored records in bulk. An event is only handed to the
 * recorder once three gates are open: a recorder exists, the user id is resolved and onResume has
 * run. Until then, events wait in mPersistencyEvents, and onPaused writes that queue to shared
 * preferences so the next onResume can restore it. configure decodes a key string into region,
 * stream, credentials and expiration, and starts the recorder on a worker thread only for a key
 * that has not expired. A Timer submits stored records every mInterval seconds; onPaused cancels
 * it and onResume recreates it.
 */
package com.privotec.publishingsdk.analyticsagents.ttanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.AdvertisingIdClient;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PSDKTimeManager;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AnalyticsAgents;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAnalyticsAgent implements AnalyticsAgents{
	public static final String TAG = TTAnalyticsAgent.class.getSimpleName();
	/**
	 * Used both as the shared preferences file name and as the string-set key that holds
	 * serialized pending events across a pause.
	 */
	public final String TT_EVENTS_BACKUP = "ttEventsBackup";

	public final String ANALYTICS_TT_KEY = "key";
	public final String ANALYTICS_TT_INTERVAL = "interval";
	public final String ANALYTICS_TT_SEND_USER_ID = "sendAndroidAdvertisersId";
	public final String TT_ANALYTICS_TYPE_SS = "sessionStart";
	public final String TT_ANALYTICS_TYPE_LOGEVENT = "logEvent";

	public final String TT_ANALYTICS_USER_ID = "userId";
	public final String TT_ANALYTICS_SESSION_ID = "sessionId";
	public final String TT_ANALYTICS_TYPE = "type";
	public final String TT_ANALYTICS_TIME = "time";

	public final String TT_ANALYTICS_PARAMS = "params";

	public final String TT_ANALYTICS_BUNDLE_ID = "bundleID";
	public final String TT_ANALYTICS_STORE = "store";
	public final String TT_ANALYTICS_CONNECTION_TYPE = "internetConnectionState";
	public final String TT_ANALYTICS_OS_VERSION = "osVersion";
	public final String TT_ANALYTICS_DEVICE_LANG = "deviceLang";
	public final String TT_ANALYTICS_PSDK_LANG = "psdkLang";
	public final String TT_ANALYTICS_APP_VERSION = "appVersion";
	public final String TT_ANALYTICS_PSDK_VERSION = "psdkVersion";
	public final String TT_ANALYTICS_PLATFORM_VERSION = "gameVersion";
	public final String TT_ANALYTICS_SESSION_INDEX = "sessionIndex";
	public final String TT_ANALYTICS_DEVICE_TIME_ZONE = "deviceTimeZone";
	public final String TT_ANALYTICS_DEVICE_MODEL = "deviceModel";
	public final String TT_ANALYTICS_GEO_CODE = "geoCode";
	public final String TT_ANALYTICS_ANONYMOUS_VAL = "anonymous";
	public final String TT_ANALYTICS_UNKNOWN_VAL = "UNKNONWN";

	public final String TT_ANALYTICS_EVENT_NAME = "eventName";

	//each event is identified with a unique index that is assigned when event is saved
	public final String TT_ANALYTICS_UNIQUE_INDEX = "uniqueIndex";

	/**
	 * The trailing Z pattern letter reads and writes numeric offsets such as -0800, not a literal
	 * Z, which is why configure rewrites a trailing Z in the expiration stamp before parsing.
	 */
	public final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	public final String TT_ANALYTICS_START_TIME = "ttAnalyticsStartTime";
	public final String TT_ANALYTICS_EVENT_DURATION = "eventDuration";
	public final String TT_ANALYTICS_TOTAL_GAME_DURATION = "totalGameDuration";
	public final String TT_ANALYTICS_GAME_DURATION = "gameDuration";

	/**
	 * Positions in the decoded key after splitting on ';'; configure rejects a split whose length
	 * differs from ENCODED_DATA_NUM_OF_PARAMS (6).
	 */
	protected final int ENCODED_DATA_INDEX_REGION = 0;
	protected final int ENCODED_DATA_INDEX_STREAM = 1;
	protected final int ENCODED_DATA_INDEX_KEY = 2;
	protected final int ENCODED_DATA_INDEX_SECRET = 3;
	protected final int ENCODED_DATA_INDEX_TOKEN = 4;
	protected final int ENCODED_DATA_INDEX_EXPIRATION = 5;
	protected final int ENCODED_DATA_NUM_OF_PARAMS = 6;

	/**
	 * Session number of the last session start event; the public constructor sets it to -1 and
	 * startNewSession builds an event only when the life-cycle session number differs from it.
	 */
	protected long mSessionStartSentNum;
	protected PublishingSDKAppInfo mAppInfo;

	/**
	 * Together with mKinesisRecorder != null, these two flags decide whether saveKinesisLog hands
	 * an event to the recorder or queues it.
	 */
	protected boolean mUserIdFetchDone = false;
	protected boolean mOnResumeCalled = false;

	/**
	 * Null until the setupKinesis worker thread constructs it; read without locking by the save
	 * and submit threads.
	 */
	protected KinesisRecorder mKinesisRecorder;

	protected AdvertisingIdClient.AdInfo mAdInfo;
	protected String mUserId;
	protected String mStore;
	protected String mGamePlatformVersion;
	protected String mPsdkLanguage;
	protected String mSessionId;

	/**
	 * Two-element array from the constructor, replaced wholesale by setAnalyticsServices; this
	 * class only stores and returns it.
	 */
	protected boolean[] mAnalyticsServices;

	/**
	 * Raw key string from the last configure; an identical string on the next configure skips
	 * re-initialization and only restarts the timer.
	 */
	protected String mEncodedData;
	protected String mGeoCode;
	protected Regions mRegion;
	protected String mStream;
	protected String mKey;
	protected String mSecret;
	protected String mToken;
	/**
	 * Epoch milliseconds parsed from the key; it stays 0 if no stamp was ever parsed, and
	 * configure treats that as expired.
	 */
	protected long mExpiration;
	protected int mInterval;
	protected boolean mSendUserId;

	/**
	 * Null means no schedule is running; scheduleKinesis creates a timer only in that state.
	 */
	protected Timer mTimer;

	/**
	 * Keyed by event name, so starting a timed event again under the same name replaces its stored
	 * params and start time.
	 */
	protected Map<String, JSONObject> mTimedEvents;
	/**
	 * Pending events, guarded by synchronizing on this agent wherever they are added, iterated or
	 * cleared.
	 */
	protected HashSet<JSONObject> mPersistencyEvents;

	/**
	 * Leaves every field at its default, so both collections stay null and mSessionStartSentNum is
	 * 0 rather than -1.
	 */
	protected TTAnalyticsAgent(){
	}

	public TTAnalyticsAgent(PublishingSDKAppInfo pAppInfo, Map<String, Object> pConfiguration){
		mSessionStartSentNum = -1;
		mAppInfo = pAppInfo;
		ConfigurationFetcherHelper configurationFetcherHelper = new ConfigurationFetcherHelper(pConfiguration, null, null);
		mStore = configurationFetcherHelper.getString("store");
		mGamePlatformVersion = configurationFetcherHelper.getString("gamePlatformVersion");
		mPsdkLanguage = configurationFetcherHelper.getString("psdkLang");

		// Created before configure runs, because configure can start the recorder thread and the
		// advertising id callback, and both reach logPersistencyItems, which iterates this set.
		mPersistencyEvents = new HashSet<>();

		mAnalyticsServices = new boolean[2];
		mTimedEvents = new HashMap<>();
		configure(configurationFetcherHelper.getMap());
	}

	/**
	 * Clears mUserIdFetchDone first, so events built while the id is pending carry JSONObject.NULL
	 * as user id, which saveKinesisLog fills in later. When ids are not sent, the id becomes
	 * anonymous at once. Otherwise the result may come back directly from getAdvertisingIdInfo or
	 * later through the delegate. Both paths apply the same rule: the id when ad tracking is not
	 * limited and the id is non-null, anonymous in every other case. Both then flush the queue.
	 */
	public void updateAdvertisingId(){
        mUserIdFetchDone = false;
        if(!mSendUserId){
			//logging with anonymous user id
			mUserId = TT_ANALYTICS_ANONYMOUS_VAL;
			mUserIdFetchDone = true;
		}else {
			try {
				mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAppInfo.getActivity(), new AdvertisingIdClient.AdvertisingIdUpdateDelegate() {
					@Override
					public void updateAdvertisingId(final AdvertisingIdClient.AdInfo ad) {
						mAdInfo = ad;
						if (mAdInfo != null) {
							if (!mAdInfo.isLimitAdTrackingEnabled()) {
								mUserId = mAdInfo.getId() != null ? mAdInfo.getId() : TT_ANALYTICS_ANONYMOUS_VAL;
							} else {
								mUserId = TT_ANALYTICS_ANONYMOUS_VAL;
							}
						} else {
							mUserId = TT_ANALYTICS_ANONYMOUS_VAL;
						}
						mUserIdFetchDone = true;
						logPersistencyItems();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Handles a directly returned result; when it is null, the flag stays false until the
			// delegate fires.
			if (mAdInfo != null) {
				if (!mAdInfo.isLimitAdTrackingEnabled()) {
					mUserId = mAdInfo.getId() != null ? mAdInfo.getId() : TT_ANALYTICS_ANONYMOUS_VAL;
				} else {
					mUserId = TT_ANALYTICS_ANONYMOUS_VAL;
				}
				mUserIdFetchDone = true;
				logPersistencyItems();
			}
		}
	}
	
	/**
	 * Runs on construction and on every fetched configuration. A missing interval defaults to 60,
	 * and an explicit 0 is also turned into 60. A null key stops here before any timer or recorder
	 * work, so events only queue.
	 */
	public void configure(Map<String, Object> pConfiguration){
		ConfigurationFetcherHelper configurationFetcherHelper = new ConfigurationFetcherHelper(pConfiguration, null, null);
		int prevInterval = mInterval;
		mInterval = configurationFetcherHelper.getInt(ANALYTICS_TT_INTERVAL, 60);
		if (mInterval == 0){ //in case there's an error and mInterval defaulted to 0 - will default to 60.
			mInterval = 60;
		}

		mSendUserId = configurationFetcherHelper.getBool(ANALYTICS_TT_SEND_USER_ID, true);
        updateAdvertisingId();

		mGeoCode = configurationFetcherHelper.getString(TT_ANALYTICS_GEO_CODE);
		if(mGeoCode == null){
			mGeoCode = TT_ANALYTICS_UNKNOWN_VAL;
		}

		// For an unchanged key, keeps the existing recorder and credentials and just restarts the
		// timer with the current mInterval.
		String prevEncodedData = mEncodedData;
		mEncodedData = configurationFetcherHelper.getString(ANALYTICS_TT_KEY); //recieved in format Region;Stream;Key;Secret;Token;Expiration(time stamp)
		if(mEncodedData == null){
			Log.e(TAG, "key returned as null, will not start service.");
			return;
		}

		if(prevEncodedData != null && prevEncodedData.compareTo(mEncodedData) == 0){ //if we already initiated kinesis and key stayed the same - we don't reinitialize amazon SDK, we just reset timer.
			resetTimer();
			return;
		}
		// On the first configure, prevInterval is 0 and mInterval is never 0, so this creates the
		// timer; setupKinesis's own scheduleKinesis call then finds it and does nothing.
		if (mInterval != prevInterval){ //if interval changed - we need to reset timer with right timings
			resetTimer();
		}
		// Decodes from offset 1 for length - 1 bytes, so the key's first character is never part
		// of the Base64 payload.
		byte[] data = Base64.decode(mEncodedData.getBytes(), 1, mEncodedData.length() - 1, Base64.DEFAULT); //the first character is skipped

		String decodedData;
		String[] keyArray;
		try {
			decodedData = new String(data, "UTF-8");
			keyArray = decodedData.split(";");

			// When the split has the wrong count, the earlier region, stream and credentials stay
			// in place and no new recorder is built.
			if (keyArray.length != ENCODED_DATA_NUM_OF_PARAMS){
				Log.e(TAG, "encoded key is corrupt. Will not initiate with new data.");
				return;
			}

			mRegion = getValidRegion(keyArray[ENCODED_DATA_INDEX_REGION]);
			mStream = keyArray[ENCODED_DATA_INDEX_STREAM];
			mKey = keyArray[ENCODED_DATA_INDEX_KEY];
			mSecret = keyArray[ENCODED_DATA_INDEX_SECRET];
			mToken = keyArray[ENCODED_DATA_INDEX_TOKEN];
			String expriationStamp = keyArray[ENCODED_DATA_INDEX_EXPIRATION];
			if(expriationStamp.endsWith("Z")){
				// a trailing Z is replaced with a fixed -0800 offset before parsing
				expriationStamp = expriationStamp.substring(0,expriationStamp.length() - 1).concat("-0800");
			}
			// Locale.US keeps the parse independent of the device language; the offset inside the
			// stamp sets the time zone.
			SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
			try {
				mExpiration = sdf.parse(expriationStamp).getTime();
			} catch (ParseException pe) {
				Log.e(TAG, "failed to parse recieved time stamp from server. Exception - " + pe.getMessage());
				return;
			}

		}catch (UnsupportedEncodingException e) {
			Log.e(TAG, "failed to decode endcodedData and will not init TT Analytics. Exception - " + e.toString());
		}catch(IllegalArgumentException iae){
			Log.e(TAG, "failed to parse aws region. will not init TT analytics service.");
		}

		// Also reached after either catch above, so mExpiration may still hold the previous key's
		// value, or 0 if none was parsed, which counts as expired. An expired key builds no
		// recorder, and events keep queuing in memory.
		if(mExpiration <= Calendar.getInstance().getTimeInMillis()){
			Log.e(TAG, "key recieved from service has expired. Events will be internally logged but sent only when valid key is recieved and initiated.");
		}else{
			setupKinesis();
		}
	}

	/**
	 * Cancelling before scheduleKinesis matters, since scheduleKinesis does nothing while mTimer
	 * is non-null. The new timer fires immediately and then every mInterval seconds.
	 */
	public void resetTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		scheduleKinesis();
	}


	/**
	 * Flushes only when all three gates are open. Each saveKinesisLog call sees the gates open and
	 * starts a thread that also locks this agent, so those threads wait until the loop and clear()
	 * finish and never touch the set while it is iterated.
	 */
	public void logPersistencyItems(){
		synchronized (this){
			if(mKinesisRecorder != null && mUserIdFetchDone && mOnResumeCalled){
				for(JSONObject event: mPersistencyEvents){
					saveKinesisLog(event);
				}
				mPersistencyEvents.clear();
			}
		}
	}

	/**
	 * Builds the recorder off the calling thread under the app cache dir. A failed mkdirs is only
	 * logged, and construction is still attempted. A successful build flushes events queued
	 * meanwhile. scheduleKinesis runs immediately on the caller, before the recorder exists;
	 * submissions before that point find it null and do nothing.
	 */
	public void setupKinesis(){
		Thread t = new Thread(new Runnable() {
			public void run() {
				String kinesisDirPath =
						mAppInfo.getCacheDir() + "/ttpsdk/kinesis/";

				final File kinesisDir = new File(kinesisDirPath);

				if (!kinesisDir.exists()) {
					if (!kinesisDir.mkdirs()) {
						Log.e(TAG, "Failed to create kinesis directory. TTAnalytics will not be active for this session.");
					}
				}
				// Credentials come from the decoded key fields and are wrapped in the provider
				// class handed to the recorder.
				BasicSessionCredentials awsCredentials = new BasicSessionCredentials(mKey, mSecret, mToken);
				TTAWSCredentialsProvider ttAwsProvider = new TTAWSCredentialsProvider(awsCredentials);
				try{
					mKinesisRecorder = new KinesisRecorder(kinesisDir, mRegion, ttAwsProvider);
					logPersistencyItems();
				}catch(AmazonServiceException ase){
					Log.e(TAG, "failed to create kinesis recorder (service will not be active). Exception - " + ase.getMessage());
				}catch(Exception e){
					Log.e(TAG, "failed to create kinesis recorder (service will not be active). Exception - " + e.getMessage());
				}
			}
		});
		t.start();
		scheduleKinesis();
	}

	/**
	 * Timer.schedule with a period is fixed-delay: the first run is immediate, then each run
	 * follows the previous by mInterval * 1000 ms, for example 60 gives 60000 ms.
	 */
	public void scheduleKinesis(){
		if(mTimer == null){
			mTimer = new Timer();
			TimerTask sendRecords = new TimerTask() {
				@Override
				public void run() {
					submitKinesisRecords();
				}
			};
			mTimer.schedule(sendRecords, 0, mInterval * 1000);
		}
	}

	@Override
	public void onConfigurationFetched(Map<String, Object> pConfiguration) {
		configure(pConfiguration);
	}

	/**
	 * A random UUID string, also used by saveKinesisLog as the per-record unique index.
	 */
	public String generateSessionId() {
		return UUID.randomUUID().toString();
	}
	
	@Override
	public void onStart() {
		//do nothing
	}

	/**
	 * A timed event is only remembered here, as a copy of params plus a start time, and nothing is
	 * saved until endTimedEvent. A plain event is built and saved right away. Before onResume,
	 * session id and index are JSONObject.NULL placeholders, which onResume or saveKinesisLog fill
	 * later. With org.json, putting null params leaves the params key out.
	 */
	@Override
	public boolean logEvent(String eventName, JSONObject params, boolean timedEvent) {

		if (timedEvent) {
			try {
				JSONObject myParams = new JSONObject();
				if (null != params) {
					Iterator<String> keys = params.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						myParams.put(key, params.get(key));
					}
				}
				// Epoch milliseconds; endTimedEvent reads this entry and then removes it from the
				// params it sends.
				myParams.put(TT_ANALYTICS_START_TIME, Calendar.getInstance().getTimeInMillis());
				mTimedEvents.put(eventName, myParams);
			}catch(JSONException e){
				Log.e(TAG, "internal issue - will not send timed event named - " + eventName + ". Exception -");
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				JSONObject event = new JSONObject();
				event.put(TT_ANALYTICS_USER_ID, getUserIdVal());
				if(mOnResumeCalled) {
					event.put(TT_ANALYTICS_SESSION_ID, mSessionId);
					event.put(TT_ANALYTICS_SESSION_INDEX, String.valueOf(getAppLifeCycleMgr().getSessionNumber()));
				}else{
					event.put(TT_ANALYTICS_SESSION_ID, JSONObject.NULL);
					event.put(TT_ANALYTICS_SESSION_INDEX, JSONObject.NULL);
				}
				SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
				// Formats local time with its numeric offset, matching the TIMESTAMP_FORMAT
				// pattern.
				sdf.setTimeZone(Calendar.getInstance().getTimeZone());
				String timeStamp = sdf.format( Calendar.getInstance().getTime() );
				event.put(TT_ANALYTICS_EVENT_NAME, eventName);
				event.put(TT_ANALYTICS_TIME, timeStamp);
				event.put(TT_ANALYTICS_PARAMS, params);
				event.put(TT_ANALYTICS_TYPE, TT_ANALYTICS_TYPE_LOGEVENT);

				event.put(TT_ANALYTICS_BUNDLE_ID, mAppInfo.getAppId());
				event.put(TT_ANALYTICS_STORE, mStore);

				saveKinesisLog(event);
			}catch(JSONException e){
				Log.e(TAG, "Failed to create event json for event - " + eventName + ". Will not send this event. Exception - " + e.toString());
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean endTimedEvent(String eventName, JSONObject params) {
		if(mTimedEvents.containsKey(eventName)){
			try {
				JSONObject startParams = mTimedEvents.get(eventName);
				long startTime = startParams.getLong(TT_ANALYTICS_START_TIME);
				startParams.remove(TT_ANALYTICS_START_TIME);
				long elapsedTime =  Calendar.getInstance().getTimeInMillis() - startTime;
				final float MILLI_TO_SEC = 0.001f;
				final float MILLI_TO_MIN = 60000;
				String elapsedTimeFormatted = String.format("%.3f", (elapsedTime * MILLI_TO_SEC)) ;
				startParams.put(TT_ANALYTICS_EVENT_DURATION, elapsedTimeFormatted);
				float gameTime = getPsdkTimeManager().getTotalGameTime();
				elapsedTimeFormatted = String.format("%.3f", (gameTime/MILLI_TO_MIN));
				startParams.put(TT_ANALYTICS_TOTAL_GAME_DURATION, elapsedTimeFormatted);
				float sessionTime = getPsdkTimeManager().getTotalSessionTime();
				elapsedTimeFormatted = String.format("%.3f", (sessionTime/MILLI_TO_MIN));
				startParams.put(TT_ANALYTICS_GAME_DURATION, elapsedTimeFormatted);


				if(params != null){
					Iterator<String> keys = params.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						startParams.put(key, params.get(key));
					}
				}
				// Re-enters logEvent as a plain event, so it gets the current user id, session
				// fields and a fresh timestamp.
				logEvent(eventName, startParams, false);
			} catch(JSONException e){
				Log.e(TAG, "internal issue - will not send endLogEvent for event - " + eventName + ". Exception -");
				e.printStackTrace();
				return false;
			}
		} else{
			Log.w(TAG, "endTimedEvent for event - " + eventName + " could not be executed - will not log event.");
			return false;
		}

		return true;
	}

	public boolean logComplexEvent(String eventName, JSONObject params) { //complex event is not sent with TT Analytics
		Log.w(TAG, "Complex event is only sent through DeltaDNA");
		return false;
	}

	/**
	 * Ends each open timed event, passing its own stored params as params. endTimedEvent leaves
	 * the map's keys unchanged, so iterating the key set here is unaffected; the map is cleared
	 * only afterwards. Submission then runs on a new thread.
	 */
	@Override
	public void onStop() {
		Log.v(TAG, "onStop called - will now send all timed event which were not closed off with endTimedEvent function and send them as is.");
		for(String key: mTimedEvents.keySet()){
			endTimedEvent(key, mTimedEvents.get(key));
		}
		mTimedEvents.clear();
		submitKinesisRecords();
	}

	/**
	 * Anonymous when ids are not sent; otherwise the fetched id, or JSONObject.NULL while the
	 * fetch is pending so saveKinesisLog fills it later.
	 */
	public Object getUserIdVal(){
		return mSendUserId ? (mUserIdFetchDone ? mUserId : JSONObject.NULL) : TT_ANALYTICS_ANONYMOUS_VAL;
	}

	/**
	 * Updates the cached number before building the JSON, so a JSONException while building still
	 * counts that session as reported. Session fields follow the same onResume placeholder rule as
	 * logEvent.
	 */
	@Override
	public void startNewSession() {
		try {
			if(mSessionStartSentNum != getAppLifeCycleMgr().getSessionNumber()){
				// The most recent session reference is cached to prevent repeat reporting.
				mSessionStartSentNum = getAppLifeCycleMgr().getSessionNumber();

				SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
				sdf.setTimeZone(Calendar.getInstance().getTimeZone());
				String timeStamp = sdf.format( Calendar.getInstance().getTime() );

				JSONObject sessionStartEvent = new JSONObject();
				sessionStartEvent.put(TT_ANALYTICS_USER_ID, getUserIdVal());
				String appVer = mAppInfo.getAppVer();
				if(appVer == null || appVer.isEmpty()){
					appVer = "N/A";
				}

				if(mOnResumeCalled) {
					sessionStartEvent.put(TT_ANALYTICS_SESSION_ID, mSessionId);

					sessionStartEvent.put(TT_ANALYTICS_SESSION_INDEX, String.valueOf(getAppLifeCycleMgr().getSessionNumber()));
				}else{
					sessionStartEvent.put(TT_ANALYTICS_SESSION_ID, JSONObject.NULL);
					sessionStartEvent.put(TT_ANALYTICS_SESSION_INDEX, JSONObject.NULL);

				}
				sessionStartEvent.put(TT_ANALYTICS_TYPE, TT_ANALYTICS_TYPE_SS);

				sessionStartEvent.put(TT_ANALYTICS_BUNDLE_ID, mAppInfo.getAppId());
				sessionStartEvent.put(TT_ANALYTICS_APP_VERSION, appVer);
				sessionStartEvent.put(TT_ANALYTICS_CONNECTION_TYPE, getConnectionType());

				sessionStartEvent.put(TT_ANALYTICS_DEVICE_LANG, getLocaleLanguage());
				sessionStartEvent.put(TT_ANALYTICS_OS_VERSION, String.valueOf(android.os.Build.VERSION.SDK_INT));
				sessionStartEvent.put(TT_ANALYTICS_PLATFORM_VERSION, mGamePlatformVersion);
				sessionStartEvent.put(TT_ANALYTICS_PSDK_VERSION, "3.8.0");
				sessionStartEvent.put(TT_ANALYTICS_PSDK_LANG, mPsdkLanguage);
				sessionStartEvent.put(TT_ANALYTICS_STORE, mStore);

				sessionStartEvent.put(TT_ANALYTICS_DEVICE_TIME_ZONE, Calendar.getInstance().getTimeZone().getDisplayName(false, TimeZone.SHORT));
				sessionStartEvent.put(TT_ANALYTICS_DEVICE_MODEL, Build.MODEL);
				sessionStartEvent.put(TT_ANALYTICS_GEO_CODE, mGeoCode);

				sessionStartEvent.put(TT_ANALYTICS_TIME, timeStamp);
				saveKinesisLog(sessionStartEvent);
			}
		}catch(JSONException e){
			Log.e(TAG, "Failed to create session start event json. Will not send this event. Exception - " + e.toString());
		}
	}

	/**
	 * Checks in order: no network gives "none", then "wifi", then "mobile", and anything else is
	 * "unknown".
	 */
	public String getConnectionType(){
		return !Utils.isNetworkAvailable(mAppInfo.getActivity()) ? "none" : Utils.isConnectedWifi(mAppInfo.getActivity()) ? "wifi" : Utils.isConnectedMobile(mAppInfo.getActivity())? "mobile": "unknown" ;
	}

	/**
	 * Tries the lowercase region name form first (for example "us-east-1") and then the enum
	 * constant name (for example "US_EAST_1"). When both fail, it returns US_WEST_1 and never
	 * throws.
	 */
	public Regions getValidRegion(String regionString) {
		Regions pattern = Regions.US_WEST_1;
		try {
			pattern = Regions.fromName(regionString);
		} catch (Exception e) {
			try {
				pattern = Regions.valueOf(regionString);
			} catch (Exception ex) {
				// falls back to the default region
			}
		}
		return pattern;
	}

	@Override
	public boolean requestEngagement(String decisionPoint, JSONObject parameters) {
		Log.w(TAG, "requestEngagement is only sent through DeltaDNA");
		return false;
	}

	/**
	 * With all gates open, each event gets its own thread, and that thread locks this agent before
	 * filling a null user id or session id, adding a fresh unique index and saving the bytes to
	 * mStream. saveRecord only writes locally; upload happens in submitKinesisRecords. With any
	 * gate closed, the event object itself is queued, so later edits to it by onResume still
	 * apply.
	 */
	public void saveKinesisLog(final JSONObject jsonObject){
		if(mUserIdFetchDone && mKinesisRecorder != null && mOnResumeCalled){
			Thread t = new Thread(new Runnable() {
				public void run() {
					synchronized (TTAnalyticsAgent.this) {
						try {
							if(jsonObject.isNull(TT_ANALYTICS_USER_ID)) {
								//if userId was fetched after the event was created - fill it in now so that analytics will still be uploaded properly.
								jsonObject.put(TT_ANALYTICS_USER_ID, mSendUserId ? mUserId : TT_ANALYTICS_ANONYMOUS_VAL);
							}

							if(jsonObject.isNull(TT_ANALYTICS_SESSION_ID)){
								//events created before onResume have no session id yet - fill in the current one.
								try {
									jsonObject.put(TT_ANALYTICS_SESSION_ID, mSessionId);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							//each saved event gets an index that uniquely identifies it
							jsonObject.put(TT_ANALYTICS_UNIQUE_INDEX, generateSessionId());
							Log.v(TAG, "Logging TT Analytics Event to internal storage - " + jsonObject.toString());
							mKinesisRecorder.saveRecord(jsonObject.toString().getBytes(), mStream);
						} catch (AmazonServiceException ase) {
							Log.e(TAG, "failed to save records to kinesis. Exception - " + ase.getMessage());
						} catch (Exception e) {
							Log.e(TAG, "failed to save records to kinesis. Exception - " + e.getMessage());
						}
					}
				}
			});
			t.start();
		} else{
			synchronized (this) {
				mPersistencyEvents.add(jsonObject);
			}
		}
	}

	/**
	 * Network upload runs on a new thread per call, so timer ticks and onStop never block on it.
	 * It does nothing while the recorder is null.
	 */
	public void submitKinesisRecords(){
		Thread t = new Thread(new Runnable() {
			public void run() {
				if(mKinesisRecorder != null){
					Log.v(TAG, "Submitting all stored TT Analytics Events - will now move to processing through kinesis server.");
					try {
						mKinesisRecorder.submitAllRecords();
					} catch(AmazonServiceException ase){
						Log.e(TAG, "failed to submit records to kinesis. Exception - " + ase.getMessage());
					}
					catch(Exception e){
						Log.e(TAG, "failed to submit records to kinesis. Exception - " + e.getMessage());
					}
				}
			}
		});
		t.start();
	}

	@Override
	public String getCustomerUserId() {
		return null;
	}

	@Override
	public String getFlurryAPIKey() {
		return null;
	}

	/**
	 * Order matters. Backed-up events are restored and the backup emptied, so they are not
	 * restored twice. The session id is settled, and placeholders are filled on every queued
	 * event. Only then is mOnResumeCalled set and the queue flushed, so no event leaves before it
	 * has session fields.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onResume(AppLifeCycleResumeState resumeState) {

		if(mTimer == null) {
			scheduleKinesis();
		}

		SharedPreferences settings = getSharedPreferences();
		HashSet<String> replacementSet = new HashSet<>();
		HashSet<String> persistencySet = (HashSet<String>)settings.getStringSet(TT_EVENTS_BACKUP, replacementSet);

		JSONObject event;
		for(String eventString : persistencySet){
			try {
				event = new JSONObject(eventString);
			} catch (JSONException jsonE){
				event = null;
				Log.e(TAG, "Something went wrong with event persistency. Some events will not be sent as a result. Please contact dev.");
			}
			if(event != null) {
				synchronized (this) {
					mPersistencyEvents.add(event);
				}
			}
		}

		// Stores an empty set rather than removing the key, so the next read returns an empty set.
		SharedPreferences.Editor editor = settings.edit();
		replacementSet = new HashSet<>();
		editor.putStringSet(TT_EVENTS_BACKUP, replacementSet);
		editor.apply();

		// A plain resume keeps the current id; a new session or app restart gets a new one, as
		// does a first resume when no id exists yet.
		if(resumeState == AppLifeCycleResumeState.ALCRS_NEW_SESSION || resumeState == AppLifeCycleResumeState.ALCRS_RESTART_APP || mSessionId == null || mSessionId.isEmpty()) {
			//reset sessionId if user started new session/loaded app
			mSessionId = generateSessionId();
		}

		synchronized (this) {
			for (JSONObject pastEvent : mPersistencyEvents) {
				//persisted events without session id/index get the current ones
				if (pastEvent.isNull(TT_ANALYTICS_SESSION_ID)) {
					try {
						pastEvent.put(TT_ANALYTICS_SESSION_ID, mSessionId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(pastEvent.isNull(TT_ANALYTICS_SESSION_INDEX)){
					try {
						pastEvent.put(TT_ANALYTICS_SESSION_INDEX, String.valueOf(getAppLifeCycleMgr().getSessionNumber()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mOnResumeCalled = true;
		logPersistencyItems();
	}

	/**
	 * Closing the onResume gate first makes events logged from here on queue instead of saving.
	 * The queue is serialized to preferences and cleared, so the next onResume restores it. Events
	 * already handed to save threads are not included.
	 */
	@Override
	public void onPaused() {
		mOnResumeCalled = false;
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		synchronized (this) {
			Iterator<JSONObject> keyItr = mPersistencyEvents.iterator();
			HashSet<String> eventStringSet = new HashSet<>();

			JSONObject event;
			String eventString;
			while (keyItr.hasNext()) {
				event = keyItr.next();
				eventString = event.toString();
				eventStringSet.add(eventString);
			}
			editor.putStringSet(TT_EVENTS_BACKUP, eventStringSet);
			editor.apply();
			mPersistencyEvents.clear();
		}

		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Submits on the caller's thread, without the try/catch that submitKinesisRecords uses, so any
	 * exception from submitAllRecords reaches the caller.
	 */
	@Override
	public void syncSendRecords() {
		if(mKinesisRecorder != null) {
			mKinesisRecorder.submitAllRecords();
		}
	}

	@Override
	public void reportAttributionEvent(Map<String, String> attribution){
		//do nothing
	}

	@Override
	public boolean isFlurrySessionActive() {
		return false;
	}

	@Override
	public boolean[] getAnalyticsServices() {
		return mAnalyticsServices;
	}

	@Override
	public void setAnalyticsServices(boolean[] analyticsServices) {
		mAnalyticsServices = analyticsServices;
	}

	/**
	 * Service lookups go through protected methods, so a subclass can override them.
	 */
	protected AppLifeCycleMgr getAppLifeCycleMgr(){
		return ServiceManager.instance().getAppLifeCycleMgr();
	}

	protected PSDKTimeManager getPsdkTimeManager(){
		return ServiceManager.instance().getPsdkTimeManager();
	}

	protected String getLocaleLanguage(){
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Private-mode preferences file named by TT_EVENTS_BACKUP, read by onResume and written by
	 * onPaused.
	 */
	protected SharedPreferences getSharedPreferences() {
		return mAppInfo.getActivity().getSharedPreferences(TT_EVENTS_BACKUP, Context.MODE_PRIVATE);
	}
}
