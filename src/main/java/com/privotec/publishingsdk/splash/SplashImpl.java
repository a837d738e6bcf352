/*
 * Shows a list of splash images one after another over the activity content, each rotated and
 * shown for its own number of milliseconds. show starts at the first image; each image then
 * schedules a Timer task that posts to a Handler, which shows the next image. A background thread
 * waits on this object's monitor until appIsReady, then posts the removal, which also tells
 * AppLifeCycleMgr the splash is done. Pause and resume callbacks from that manager track
 * backgrounding and replay the sequence when the app restarts.
 */
package com.privotec.publishingsdk.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.services.Splash;
import com.privotec.publishingsdk.services.SplashDelegate;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SplashImpl extends AppLifeCycleDelegate implements Splash {

	private ImageView       mSplashView;
    private Activity    mActivity;
    /**
     * Pairs of an image name and its display time in milliseconds, the unit Timer.schedule uses;
     * it must be set before show.
     */
    private List<Pair<String,Long>> mSplashScreens;
    /**
     * Index of the next image showSplash displays; show and a restart reset it to 0.
     */
    private int             mCurrentDisplayImageIndex;
    /**
     * One Timer thread runs every scheduled image change, and its tasks only post messages.
     */
    private Timer           mTimer;
    private String          mOrientation;
    /**
     * The activity's content view; the splash ImageView is added on top of the app's own views.
     */
    private ViewGroup       mLayout;
    
    
    /**
     * Set by appIsReady and cleared by onPaused. The waiting thread and the end-of-list branch in
     * showSplash read it.
     */
    boolean 		mAppIsReady;
    boolean mSplashIsDone;

    AppLifeCycleMgr mAppLifeCycleMgr;
    /**
     * Set when a pause happens while the splash view exists, so the end of the list removes the
     * splash even if the app is not ready.
     */
    boolean mAppWentToBackgroundWhenSplashIsShown;
    
	static final String TAG = SplashImpl.class.getSimpleName();
	private SplashDelegate mSplashDelegate;
	
	
    public SplashImpl(Activity activity, AppLifeCycleMgr appLifeCycleMgr, String orientation, SplashDelegate splashDelegate){
        super();
        mSplashDelegate = splashDelegate;
        mAppIsReady   = false;
        mSplashIsDone = false;
        mActivity    = activity;
        mTimer = new Timer();
        mOrientation = orientation;
        mLayout = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
	        
        mAppLifeCycleMgr = appLifeCycleMgr;
        // Registration makes the manager deliver onPaused and onResume to this object.
        mAppLifeCycleMgr.register(this);
        mAppWentToBackgroundWhenSplashIsShown = false;
    }

    /**
     * Adds up all display times; for images of 2000 and 3000 ms the total is 5000.
     */
    private long calcTotalSplashTime(){
    	
    	long sumSplashTime = 0;
    	for (int i = 0; i < mSplashScreens.size(); i++) {
			sumSplashTime += mSplashScreens.get(i).second;
        }
    	return sumSplashTime;
    }
    
    /**
     * Looks in the app's assets first and then treats the name as a file path. If neither opens,
     * the IOException from the file attempt reaches the caller.
     */
    private InputStream readImageFromFile(String filenameInput) throws FileNotFoundException
    {
    	InputStream buffIn = null;
		//first try to get the image from asset directory
		try{
			//get the splash from assets
			buffIn = mActivity.getAssets().open(filenameInput);
			if (buffIn!=null){
				return buffIn;
			}
		}
		catch (IOException e){
			//nothing to do here, will try to read later from absolute path 
		}
		
		//if the splash is not found in assets it probably exists in absolute path
		if (buffIn==null)
		{
			try {
				// Reached when the asset lookup threw, for example because the name is a full path
				// on the device.
				buffIn =new BufferedInputStream (new FileInputStream(filenameInput));
			} catch (IOException e) {
				Log.d(TAG , "showSplash exception on FileInputStream for path:"+filenameInput);
				// Rethrown, so showSplash stops the sequence instead of decoding nothing.
				throw e;
			}
			
			if (buffIn!=null)
				return buffIn;
		}
		
		if (buffIn==null){
			//didn't find anything log an error
			Log.e(TAG , "showSplash didn't find file "+ filenameInput);
		}
		
		return null;
    }
    
    
    /**
     * The three Handlers use the looper of the thread that builds this object, so Timer and
     * background-thread work is moved back onto that thread.
     */
    public Handler mShowSplashHandler = new Handler()
	{
    	@Override
        public void handleMessage(Message msg){
        	show();
        }
    };
    
    
    /**
     * Target of each Timer task; shows the next image in the list.
     */
    public Handler mShowHandler = new Handler()
	{
    	@Override
        public void handleMessage(Message msg){
    		showSplash();
    	}
    };
    
    /**
     * Posted by the waiting thread once the app is ready. It removes the splash, tells the
     * manager, and resets both flags so a later restart begins fresh.
     */
    public Handler mRemoveSplashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Log.d(TAG , "mRemoveSplashHandler splash ");
        	removeSplash();
            //Go to Main Menu/Cover
            mAppLifeCycleMgr.onSplashScreenDone();
            mSplashIsDone = false;
            mAppWentToBackgroundWhenSplashIsShown = false;

        }
    };
    
     /**
      * Monitor that removeSplash notifies after each removal.
      */
     Object mSplashIsDoneSync = new Object();
     
     final void removeSplash()
	 {
    	 
		 // The view is removed once; later calls only notify the monitor.
		 if(mSplashView!=null){
	 		mLayout.removeView(mSplashView);
	 		mSplashView = null;
	 		if(mSplashDelegate != null)
	 			mSplashDelegate.onSplashRemoved();
		 }
    	 
		 
		 synchronized (mSplashIsDoneSync) {
			 mSplashIsDoneSync.notify();
		 }
    }
    
	 private void setSplashScreens(List<Pair<String, Long>> splashScreens) {
		 mSplashScreens = splashScreens;
	 }
     
     final void show(){
    	 mCurrentDisplayImageIndex = 0;
         showSplash();
         // The total is computed here but its value is discarded.
         calcTotalSplashTime();
         
         // wait until the app reports it is ready, then remove the splash
         new Thread(new Runnable() {
				
				@Override
				public void run() {
	                try {
						// Waits on the same monitor that appIsReady notifies. If appIsReady
						// already ran, the flag is true and the thread goes straight to posting
						// the removal.
						synchronized (SplashImpl.this) {
							if (!mAppIsReady) SplashImpl.this.wait(); 
						}
					} 
	                catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Also reached after an interrupt, so the removal is posted either way.
					Message msg = Message.obtain();
					msg.what = 1;
					mRemoveSplashHandler.sendMessage(msg);
				}
			}).start();
	 }
    
 	final void showSplash(){
        // Past the last image: the manager learns the timer is done. The splash is removed now
        // only if the app is ready or went to the background; otherwise the waiting thread removes
        // it.
        if(mCurrentDisplayImageIndex >= mSplashScreens.size()){
            mSplashIsDone = true;
            mAppLifeCycleMgr.onSplashScreenTimerDone();
            if(mAppIsReady || mAppWentToBackgroundWhenSplashIsShown){
                removeSplash();
            }
            return;
        }
       
        Pair<String, Long> splashScreenAsset = mSplashScreens.get(mCurrentDisplayImageIndex);
        String fileName = splashScreenAsset.first;
        long timeToShow = splashScreenAsset.second;

        try {
            // The view is created once and reused for every image, so onSplashAdded fires once per
            // sequence.
            if (mSplashView == null) {
                mSplashView = new ImageView(mActivity);
                mLayout.addView(mSplashView);
                mLayout.bringChildToFront(mSplashView);
                if (mSplashDelegate != null) mSplashDelegate.onSplashAdded();
            }

            // Fills the parent and stretches the image to it with FIT_XY, ignoring its aspect
            // ratio.
            mSplashView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            mSplashView.setScaleType(ImageView.ScaleType.FIT_XY);
            mSplashView.setAdjustViewBounds(false);
            InputStream image = readImageFromFile(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(image);
            image.close();
            mActivity.getResources().getDisplayMetrics();
            // blank bitmap with width and height swapped to hold the rotated image
            Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
            // The canvas turns -90 degrees about half the source's width and height, and the
            // bitmap is drawn offset by (height - width) / 2 on both axes. For an 800x480 image
            // the target is 480x800 and the offset is (480 - 800) / 2 = -160.
            Canvas canvas = new Canvas(mutableBitmap);

            // rotate the canvas matrix
            canvas.rotate(-90, bitmap.getWidth() / 2 , bitmap.getHeight() / 2);

            // draw the input bitmap onto the rotated canvas
            canvas.drawBitmap(bitmap,(bitmap.getHeight()-bitmap.getWidth())/ 2, (bitmap.getHeight()-bitmap.getWidth())/ 2, null);

            mSplashView.setImageBitmap(mutableBitmap);
        }
        catch (IOException e) {
            // An image that cannot be opened ends the sequence here, because nothing further is
            // scheduled.
            e.printStackTrace();
            return;
        }
        // Advanced before scheduling, so the next Timer tick shows the following image.
        mCurrentDisplayImageIndex++;
        Log.d(TAG , "next splash in: " + timeToShow);
        // Runs on the Timer thread, so it only posts a message; the view is updated by
        // mShowHandler.
        mTimer.schedule(new TimerTask(){

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                mShowHandler.sendMessage(msg);
            }

        }, timeToShow);
    }

    /**
     * Notifies and sets the flag under one monitor; the waiting thread cannot resume until this
     * block exits, so it sees the flag set.
     */
    public void appIsReady(){
        synchronized (this){
            Log.d(TAG , "appIsReady splash ");
            this.notify();
            mAppIsReady = true;
        }
    }

    /**
     * Records whether the splash was on screen when the app paused. Clearing mAppIsReady means the
     * app must report ready again after a pause.
     */
    public void onPaused(){
        if(mSplashView != null){
            mAppWentToBackgroundWhenSplashIsShown = true;
        }
        else {
            mAppWentToBackgroundWhenSplashIsShown = false;
        }

        mAppIsReady = false;
    }

    /**
     * Only a restart replays the sequence from the first image, through the handler, and show then
     * starts a new waiting thread; other resume states change nothing.
     */
    public void onResume(AppLifeCycleResumeState state){
        if(state == AppLifeCycleResumeState.ALCRS_RESTART_APP) {
            Log.d(TAG , "onResume splash restart app");
            mCurrentDisplayImageIndex = 0;
            mShowSplashHandler.obtainMessage(1).sendToTarget();
        }
    }
}
