/*
 * Turns activity lifecycle callbacks into session decisions and passes them on to registered
 * delegates. onPaused records the background time in memory and in local storage. onResume
 * compares the time spent away with the session and restart thresholds to choose resume, new
 * session or restart, and increments a persisted session counter for the latter two. Each resume
 * starts a worker thread that, on a restart, waits for the runtime config, the sessionStart
 * location and the splash before calling onPSDKReady on the startup delegate. Launch-time
 * analytics measure from the start time set by onResume, so onResume must run first.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.privotec.publishingsdk.core.utils.LocalStorage;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrAttributes;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;
import com.privotec.publishingsdk.services.Splash;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLifeCycleMgr {

	static final String TAG = AppLifeCycleMgr.class.getSimpleName();

	/**
	 * These are compared with differences of Utils.now(), and the ready timeout is multiplied by
	 * 1000 before Object.wait, so all three are treated as seconds.
	 */
	static final public long DEFAULT_SESSION_TIME = 300; // 5 minutes
	static final public long DEFAULT_RESTART_TIME = 3600; // 1 hour
	static final public long DEFAULT_PSDK_READY_TIMEOUT = 8; // 8 seconds
	
	private long mSessionTime = DEFAULT_SESSION_TIME;
	private long mRestartTime = DEFAULT_RESTART_TIME;
	long mPsdkReadyTimeout = DEFAULT_PSDK_READY_TIMEOUT;
	private long mStartTime;
	
	/**
	 * -1 means there has been no pause in this process yet; onResume treats any non-positive value
	 * as a restart.
	 */
	private long mGoToBackgroundTime = -1;

	boolean mSplashIsDone = false;
	private List< AppLifeCycleDelegate > mDelegates = new ArrayList< AppLifeCycleDelegate >();
	private LocalStorage mLocalStorage;
	/**
	 * The stored background time stays absent (read as -1) until the first pause ever, which is
	 * how the "first" launch events are detected.
	 */
	private static String PSDK_ENTER_BACKGROUND_DATE = "PSDK_BACKGROUND_TIME";
	private static String PSDK_SESSION_NUMBER = "PSDK_SESSION_NUMBER";
	
	/**
	 * Counts only onResume calls that did real work; a value of 1 means the first resume in this
	 * process.
	 */
	private long mOnResumeCount = 0;

	/**
	 * The PSDK-ready analytics fire only once both of these flags are true; whichever one is set
	 * second triggers the send.
	 */
	boolean mSplashTimerIsDone = false;
	boolean mSessionStartAndRuntimeConfigReady = false;

	DelegateSyncMgr mStartupDelegate;
	Splash mSplash;
	/**
	 * Makes repeated onResume calls return ALCRS_NONE until onPaused clears the flag.
	 */
	private boolean mResumeAlreadyCalled = false;
	
	private boolean mAppIsReadyAlreadyCalled = false;
	
	private long mSessionNumber;
	
	public AppLifeCycleMgr( DelegateSyncMgr startupDelegate, Activity activity )
	{
		mStartupDelegate = startupDelegate;
		mLocalStorage = new LocalStorage(activity);
		// The session number persists across launches and starts at 0 when nothing has been
		// stored.
		mSessionNumber = mLocalStorage.getLong(PSDK_SESSION_NUMBER, 0);
		mAppIsReadyAlreadyCalled = false;
	}
	
	/**
	 * This overload leaves the PSDK ready timeout unchanged.
	 */
	public void setConfigParams( long sessionTime, long restartTime )
	{
		mSessionTime = sessionTime;
		mRestartTime = restartTime;
	}

	public void setConfigParams( long sessionTime, long restartTime, long psdkReadyTimeout )
	{
		mSessionTime = sessionTime;
		mRestartTime = restartTime;
		mPsdkReadyTimeout = psdkReadyTimeout;
	}

	public void register( AppLifeCycleDelegate notifier)
	{
		// Every pass over mDelegates holds this same monitor, so a registration cannot run during
		// a broadcast.
		synchronized( mDelegates )
		{
			mDelegates.add( notifier );
		}
	}
	
	private void onPause()
	{	
		synchronized( mDelegates )
		{
			for( AppLifeCycleDelegate delegate : mDelegates)
			{
				delegate.onPaused();
			}
		}
	}
	
	public void onPaused()
	{
		// Clears both guards so that the next onResume and appIsReady act again.
		mResumeAlreadyCalled = false;
		mAppIsReadyAlreadyCalled = false;
		mGoToBackgroundTime = Utils.now();
		// The stored value survives the process, but the constructor does not reload
		// mGoToBackgroundTime, so the first resume in a new process is always a restart.
		mLocalStorage.setLong(PSDK_ENTER_BACKGROUND_DATE, mGoToBackgroundTime );
        	// A null state tells the task to notify every delegate's onPaused on a background
        	// thread.
        	AppLifeCycleMgrAsyncTask task = new AppLifeCycleMgrAsyncTask(null);
        	task.execute(null, null);
	}
	
	private class AppLifeCycleMgrAsyncTask extends AsyncTask<AppLifeCycleResumeState, AppLifeCycleResumeState, AppLifeCycleResumeState>
	{
		private AppLifeCycleDelegate mResumeCalledDelegate;
		
		public AppLifeCycleMgrAsyncTask( AppLifeCycleDelegate resumeCalledDelegate )
		{
			mResumeCalledDelegate = resumeCalledDelegate;
		}
		
		/**
		 * For the three real resume states, the task calls onResume on its single delegate; any
		 * other value falls through to the onPause broadcast.
		 */
		@Override
		protected AppLifeCycleResumeState doInBackground(AppLifeCycleResumeState... params) {
			// a null state means the app went to the background
			if( params[0] == null )
			{
				onPause();
				return null;
			}

			switch( params[0] )
			{
				case ALCRS_RESUME:
				{
					mResumeCalledDelegate.onResume(params[0]);
					break;
				}
			
				case ALCRS_NEW_SESSION:
				{
					mResumeCalledDelegate.onResume(params[0]);
					break;
				}
			
				case ALCRS_RESTART_APP:
				{
					mResumeCalledDelegate.onResume(params[0]);
					break;
				}
				
				default:
				{
					onPause();
				}
			}			

			return null;
		}
		
	}

	/**
	 * Runs once per resume cycle. It logs the launch case and how long since onResume, then
	 * forwards to the splash. The splash call sits inside the analytics check, so it is skipped
	 * when there are no analytics.
	 */
	public void appIsReady() {
		if (!mAppIsReadyAlreadyCalled) {
			mAppIsReadyAlreadyCalled = true;
			if( ServiceManager.instance().getAnalytics() != null ) {
				String event;
				// Example: nothing stored gives "first"; stored and mOnResumeCount is 1 (first
				// resume of this process) gives "post first"; later resumes give "returns from
				// BG".
				if (mLocalStorage.getLong(PSDK_ENTER_BACKGROUND_DATE, -1) == -1) {
					// the app has never gone to the background
					event = "App launch - first";
				} else if (mOnResumeCount == 1) {
					event = "App launch - post first";
				} else {
					event = "App returns from BG";
				}
				Map<String, String> params = new HashMap<String, String>(1);
				params.put(event, timeToReport());
				ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPLICATION_LAUNCH_TIME, params, false);
                if (mSplash != null) {
                    mSplash.appIsReady();
                }
			}
		}
	}

	public long getSessionNumber() {
		return mSessionNumber;
	}

    public boolean onBackPressed()
    {
        boolean returnVal = false;

        synchronized( mDelegates )
        {
            for( AppLifeCycleDelegate delegate : mDelegates)
            {
                // Using |= on booleans does not short-circuit, so every delegate is called even
                // after one returns true.
                returnVal |= delegate.onBackPressed();
            }
        }

        return returnVal;
    }

	public boolean onActivityResult( int requestCode, int resultCode, Intent data )
	{
		boolean consumed = false;

		synchronized( mDelegates )
		{
			for( AppLifeCycleDelegate delegate : mDelegates )
			{
				consumed |= delegate.onActivityResult( requestCode, resultCode, data );
			}
		}

		return consumed;
	}

	public AppLifeCycleResumeState onResume()
	{
		AppLifeCycleResumeState response;
		
		// Only one resume per pause does any work.
		if( mResumeAlreadyCalled )
		{
			response = AppLifeCycleResumeState.ALCRS_NONE;
		}
		else
		{
			mResumeAlreadyCalled = true;
			
			mOnResumeCount += 1;
			
			mStartTime = Utils.now();
			response = AppLifeCycleResumeState.ALCRS_RESUME;
			mSplashIsDone = false;
			// With no splash, the timer condition counts as already met.
			mSplashTimerIsDone = (mSplash == null);
			mSessionStartAndRuntimeConfigReady = false;
			// Example with the defaults 300 and 3600: 200 s away gives RESUME, 1000 s gives
			// NEW_SESSION, 4000 s gives RESTART_APP, and no earlier pause in this process gives
			// RESTART_APP.
			if( mGoToBackgroundTime > 0 )
			{
				long backgroundTime = Utils.now() - mGoToBackgroundTime;
				if( backgroundTime > mRestartTime )
					response = AppLifeCycleResumeState.ALCRS_RESTART_APP;
				else
				{
					if( backgroundTime > mSessionTime )
					{
						response = AppLifeCycleResumeState.ALCRS_NEW_SESSION;
					}
				}
			}
			else
			{
				response = AppLifeCycleResumeState.ALCRS_RESTART_APP;
			}

			// Both NEW_SESSION and RESTART_APP count as a new session; the counter is saved and
			// startNewSession runs before the ready thread starts.
			if( response != AppLifeCycleResumeState.ALCRS_RESUME )
			{
				mSessionNumber++;
				mLocalStorage.setLong( PSDK_SESSION_NUMBER, mSessionNumber );
				
				mStartupDelegate.startNewSession();
			}

			updateStartupDelegate( response );
			synchronized( mDelegates )
			{
				for( AppLifeCycleDelegate delegate : mDelegates) 
				{
		        	// Each delegate gets its own AsyncTask, so delegates are told about the resume
		        	// off the caller's thread.
		        	AppLifeCycleMgrAsyncTask task = new AppLifeCycleMgrAsyncTask(delegate);
		        	task.execute(response, null);
				}
			}
		}
	
		return response;
	}

	/**
	 * Puts the seconds since mStartTime into a bucket; for example, 7 gives "6-10", and 0 through
	 * 5 give "1-5".
	 */
	private String timeToReport() {
		long timeToReport = Utils.now() - mStartTime;
		String timeToReportString;
		if (timeToReport < 6) {
			timeToReportString = "1-5";
		} else if (timeToReport < 11) {
			timeToReportString = "6-10";
		} else if (timeToReport < 16) {
			timeToReportString = "11-15";
		} else if (timeToReport < 21) {
			timeToReportString = "16-20";
		} else {
			timeToReportString = "21+";
		}
		return timeToReportString;
	}

	final void sendPSDKReadyAnalytics() {
		if( ServiceManager.instance().getAnalytics() != null ) {
			// After sending, both flags are cleared, so the event is logged at most once per
			// resume.
			if (mSplashTimerIsDone && mSessionStartAndRuntimeConfigReady) { //Both splash & configuration are ready
				String event;
				if (mLocalStorage.getLong(PSDK_ENTER_BACKGROUND_DATE, -1) == -1) {
					// the app has never gone to the background
					event = "PSDK launch - first";
				} else if (mOnResumeCount == 1) {
					event = "PSDK launch - post first";
				} else {
					event = "PSDK on return from BG";
				}
				Map<String, String> params = new HashMap<String, String>(1);
				params.put(event, timeToReport());
				ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPLICATION_LAUNCH_TIME, params, false);
				mSessionStartAndRuntimeConfigReady = false;
				mSplashTimerIsDone = false;
			}
		}
	}

	/**
	 * On a plain resume or a new session, the worker marks readiness at once. On a restart, it
	 * first waits for the config, the sessionStart location and the splash, so onPSDKReady comes
	 * after all three.
	 */
	private void updateStartupDelegate(final AppLifeCycleResumeState response) {
		if( response != AppLifeCycleResumeState.ALCRS_RESTART_APP )
		{
			new Thread( new Runnable()
			{
				public void run()
				{
					mSessionStartAndRuntimeConfigReady = true;
					sendPSDKReadyAnalytics();
					mStartupDelegate.onPSDKReady();
				}
			}).start();
		}
		else
		{
			new Thread( new Runnable()
			{
				public void run() 
				{
					long startTime = Utils.now();
					RuntimeConfig config = ServiceManager.instance().getRuntimeConfig();
					
					if( config != null )
					{
						try 
						{
							synchronized( config )
							{
								RuntimeConfigStatus status = config.getStatus();
								// The wait has no time limit and returns only when something
								// notifies on the config object; a status that is already terminal
								// skips it.
								if( status != RuntimeConfigStatus.Aborted && status != RuntimeConfigStatus.Done && status != RuntimeConfigStatus.Error )
									config.wait();		
							}
						} 
						catch (InterruptedException e) 
						{
							Log.e( TAG, "Wait for RuntimeConfig, InterruptedException: " + e.getMessage() );							
						}						
					}
					
					mStartupDelegate.onConfigurationReady();
					// Example: with a timeout of 8, if the config took 3 s, 5 s remain and the
					// location wait below lasts up to 5000 ms; if nothing remains, the location
					// step is skipped.
					long remainingTime = mPsdkReadyTimeout - (Utils.now() - startTime);
					
					if( remainingTime > 0 )
					{
						LocationMgr startSessionMgr = ServiceManager.instance().getLocationMgr();
						if( startSessionMgr != null )
						{
							if( startSessionMgr.isLocationConfigured( "sessionStart" ) )
							{
								long attr = startSessionMgr.isLocationReady( "sessionStart" );
								// The thread waits only while sessionStart has no source; a ready
								// location or a notify on the manager ends the wait early.
								if( attr == LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE )
								{							
									try 
									{
										synchronized( startSessionMgr )
										{
											Log.d(TAG, "Waiting for sessionStart " + remainingTime * 1000 + " mili");
											startSessionMgr.wait( remainingTime * 1000 );
										}
									} 
									catch (InterruptedException e) 
									{
										Log.e( TAG, "Wait for sessionStart, InterruptedException: " + e.getMessage() );	
									}
								}
							}
						}
					}
					
					Log.d(TAG, "Finish Waiting for sessionStart");
					
					mSessionStartAndRuntimeConfigReady = true;
					if( mSplash != null )
					{
						synchronized( AppLifeCycleMgr.this )
						{
							// Checking the flag first avoids blocking if the splash finished
							// before this point; the flag is cleared again after a notified wait.
							if( !mSplashIsDone )
							{
								try 
								{
									AppLifeCycleMgr.this.wait();
									mSplashIsDone = false;
								} 
								catch (InterruptedException e) 
								{
									Log.e( TAG, "Wait for Splash, InterruptedException: " + e.getMessage() );	
								}
							}
						}
					}
					sendPSDKReadyAnalytics();
					mStartupDelegate.onPSDKReady();
				}
			}).start();
		}
	}
		
	public void setSplash( Splash splash )
	{
		mSplash = splash;
	}
	
	public void onSplashScreenDone()
	{
		// The flag is set before the notify, so a worker that has not reached its wait yet sees it
		// and does not block.
		mSplashIsDone = true;
		synchronized( AppLifeCycleMgr.this )
		{
			AppLifeCycleMgr.this.notify();
		}
	}

	public void onSplashScreenTimerDone()
	{
		// This is one of the two conditions; the analytics are sent only if the ready thread has
		// already set its own flag.
		mSplashTimerIsDone = true;
		sendPSDKReadyAnalytics();
		
	}
	
	public void onDestroy()
	{
		// Delegates are destroyed first; then ServiceManager.onDestroy is called through
		// reflection, with setAccessible letting it run whatever its access modifier is.
		synchronized( mDelegates )
		{
			for( AppLifeCycleDelegate delegate : mDelegates) 
			{
				delegate.onDestroy();
			}
		}
		
		try 
		{
			Class<?> c = Class.forName("com.privotec.publishingsdk.core.ServiceManager");
			Method m = c.getDeclaredMethod("onDestroy");
			m.setAccessible(true);
			m.invoke(ServiceManager.instance());
 
		} catch (ClassNotFoundException e) {
			// Stack frame index 2 is used to log the name of the method that called onDestroy.
			Log.e( TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage() );	
		} catch (SecurityException e) {
			Log.e( TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage() );	
		} catch (NoSuchMethodException e) {
			Log.e( TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage() );	
		} catch (IllegalArgumentException e) {
			Log.e( TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage() );	
		} catch (IllegalAccessException e) {
			Log.e( TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage() );	
		} catch (InvocationTargetException e) {
			Log.e( TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage() );	
		}
	}
	
	public void onStart()
	{
		synchronized( mDelegates )
		{
			// onStart and onStop are passed to the delegates in the order they were registered.
			for( AppLifeCycleDelegate delegate : mDelegates) 
			{
				delegate.onStart();
			}
		}
	}

	public void onStop()
	{
		synchronized( mDelegates )
		{
			for( AppLifeCycleDelegate delegate : mDelegates) 
			{
				delegate.onStop();
			}
		}
	}
}
