/*
 * Runs a full-screen camera capture screen built entirely in code: one RelativeLayout holds a live
 * camera preview, an optional overlay picture, a bottom button bar and a help caption. onCreate
 * injects the services first, because every later step reads them, then picks the camera, builds
 * the views and shows the layout. onResume opens the camera and onPause releases it, so the device
 * camera is held only while this screen is in front. A captured JPEG goes to the native side as
 * raw bytes through ImagePickerWrapperJni and to CameraService as a mutable ARGB_8888 copy, while
 * leaving by Back passes null to CameraService and reports a cancel instead.
 */
package com.privotec.mobile.services.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.acs.services.AnalyticsService;
import com.privotec.mobile.acs.services.ConfigurationService;
import com.privotec.mobile.acs.services.RepositoryService;
import com.privotec.mobile.acs.services.UtilsService;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.di.DIModule;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ImagePickerActivityBase extends Activity {
	
	/**
	 * Pixel sizes for the caption and the bar, used only as the first layout size;
	 * setImageViewImageAndSize then overwrites them with the asset size times
	 * mCocosToAndroidFactor whenever the asset loads.
	 */
	public static final int imageInstuctionsWidthSize = 345, imageInstuctionsHeightSize = 29;
	public static final int imageBarHeightSize = 119, imageBarWidthSize = 521;
	/**
	 * Intent extra keys read by this activity; when absent, the gallery flag defaults to true,
	 * front camera and both flips to false, opacity to 255 and both target sizes to 0.
	 */
	public static final String EXTRA_SHOW_GALLERY_BUTTON = "showGalleryButton";
	public static final String EXTRA_FRONT_CAMERA = "frontCamera"; 
	public static final String EXTRA_OVERLAY_OPACITY = "overlayOpacity";
	public static final String EXTRA_OVERLAY_FLIP_X = "overlayFlipX";
	public static final String EXTRA_OVERLAY_FLIP_Y = "overlayFlipY";
	public static final String EXTRA_TARGET_SIZE_X = "targetSizeX";
	public static final String EXTRA_TARGET_SIZE_Y = "targetSizeY";
	
	/**
	 * Built from the target size extras on the first focus gain in onWindowFocusChanged, so it is
	 * null before then and (0, 0) when the extras are missing.
	 */
	protected Point mTargetSize;
	
	/**
	 * Registered in onCreate for the auto-rotate system setting and unregistered in onDestroy; its
	 * Handler is created while the activity is constructed on the main thread, so onChange runs
	 * there.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Re-apply the camera display orientation when the auto-rotate setting changes.
			if (mOrientationListener != null) {
				// The 0 argument is ignored, because the listener reads the display rotation
				// itself in setCameraDisplayOrientation.
				mOrientationListener.onOrientationChanged(0);
			}
		}
	};
	protected Camera mCamera;
	/**
	 * Camera index from 0 to Camera.getNumberOfCameras() - 1; chosen in setCameraInfo and advanced
	 * by rotateCamera.
	 */
	private int mCurrentCameraId;
	
	protected CameraPreview mPreview;
	/**
	 * Per-axis multipliers from UtilsService that convert asset pixel sizes for this screen; set
	 * in setCameraInfo, which onCreate runs before any button or image is sized.
	 */
	private PointF mCocosToAndroidFactor;
	protected ImageView mOverlayImageView;
	protected float mRotationAngle;
	/**
	 * Last value handed to Camera.setDisplayOrientation, in degrees, always a multiple of 90
	 * between 0 and 270.
	 */
	protected int mRotation;
	/**
	 * Overlay placement values computed in onWindowFocusChanged from the overlay bitmap, the view
	 * size and the flip extras.
	 */
	protected PointF mBaseOverlayTranslation;
	protected PointF mTranslationOffset;
	protected PointF mCenterPoint;
	protected float mScaleFactor;
	/**
	 * True when the open camera faces the user; refreshed each time startPreview succeeds in
	 * opening a camera.
	 */
	boolean mIsCurrentCameraFrontFacing;
	OrientationEventListener mOrientationListener;
	protected PointF mBaseOverlayScale;
	Bitmap mOverlay;
	View mRootView;
	
	/**
	 * Static root container, recreated by every onCreate; every add method puts its view into it,
	 * and views added later draw above earlier ones.
	 */
	public static RelativeLayout relativeLayout;
	ImageView mImgInstructionsText;
	
	@Inject
	protected AnalyticsService mAnalyticsService;
	@Inject
	RepositoryService mRepositoryService;
	@Inject
	UtilsService mUtilsService;
	@Inject
	ConfigurationService mConfigurationService;
	
	private void initRelativeLayout() {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		relativeLayout = new RelativeLayout(this);	
		relativeLayout.setLayoutParams(layoutParams);
	}
	
	private void injectCamera() {
		try {
			DIModule diModule = new DIModule(getApplicationContext());
			Injector injector = DI.createInjector( diModule );
			injector.injectMembers(this);
		} catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) { System.out.println("ImagePickerActivity - Injector failed."); }
		}
	}
	
	private void registerObserver() {
		// Passing true also reports changes on URIs below the setting's URI.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
	}
	
	private void addCameraPreviewToLayout(){
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		// The four parent-align rules stretch the preview over the whole layout; it is added first
		// so every other view draws above it.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mPreview = new CameraPreview(this);
		relativeLayout.addView(mPreview, layoutParams);
	}
	
	/**
	 * Places a help button at the top left; a tap logs an analytics event and plays the caption
	 * slide-in and fade-out animation.
	 */
	protected void addButtonInstructionsToLayout(RelativeLayout relativeLayout){		
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
		
		Button button = new Button(this);		
		button.setOnClickListener( new OnClickListener(){
			public void onClick(View view){
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Instructions", false);
				animateInstructionsText();
			}						
		});
		button.setBackgroundResource(R.drawable.image_picker_instructions);
		button.setText("Help");
		setButtonImagesAndSize(button, "platform/camera/instructions.png", "platform/camera/instructions_press.png");
		
		button.setVisibility(View.VISIBLE);
		relativeLayout.addView(button, layoutParams);
	}
	
	/**
	 * The caption starts INVISIBLE and appears only when animateInstructionsText runs.
	 */
	private void addImageInstructionsToLayout() {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imageInstuctionsWidthSize, imageInstuctionsHeightSize);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImgInstructionsText = new ImageView(this);
		mImgInstructionsText.setVisibility(View.INVISIBLE);
		// The view is added before it is sized, since addView attaches the layout params that
		// setImageViewImageAndSize then writes into.
		relativeLayout.addView(mImgInstructionsText, layoutParams);
		mImgInstructionsText.setBackgroundResource(R.drawable.image_picker_instructions_text);
		setImageViewImageAndSize(mImgInstructionsText, "platform/camera/instructions_text.png");
	}
	
	@Override
	public void onBackPressed() {
		// The system Back key takes the same path as the on-screen Back button.
		backPressed();
	}
	
	private void addButtonBackToLayout() {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.image_picker_back);
		button.setText("Back");
		setButtonImagesAndSize(button, "platform/camera/back.png", "platform/camera/back_press.png");
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				backPressed();
			} 
		});
		relativeLayout.addView(button, layoutParams);
	}
	
	private void addButtonTakeToLayout() {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.LEFT_OF);
		final Button button = new Button(this);
		button.setBackgroundResource(R.drawable.image_picker_take);
		button.setText("Take");
		setButtonImagesAndSize(button, "platform/camera/take.png", "platform/camera/take_press.png");
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// mCamera is null when opening the camera failed in startPreview, or after a
				// capture has released it.
				if (mCamera == null) {
					return;
				}
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Take", false);
				mCamera.takePicture(null, null, mPictureCallback);
				// Disabled so a second takePicture cannot start while the first capture is
				// running; on success the callback finishes the activity.
				button.setEnabled(false);				
			} 
		});
		
		relativeLayout.addView(button, layoutParams);
	}
	
	private void addButtonRotateToLayout() {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button button = new Button(this);
		// With zero or one camera the button is still added but left invisible, so it has no click
		// listener.
		if (Camera.getNumberOfCameras() <= 1){
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setOnClickListener( new OnClickListener(){
				public void onClick(View view){
					mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Rotate", false);
					Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);
					rotateCamera();
				}						
			});
			button.setBackgroundResource(R.drawable.image_picker_switch);
			button.setText("Switch");
			setButtonImagesAndSize(button, "platform/camera/rotate.png", "platform/camera/rotate_press.png");
		}
		relativeLayout.addView(button, layoutParams);
	}
	
	/**
	 * The left and right parent rules stretch the bar across the full layout width; it is added
	 * before the buttons, so they draw on top of it.
	 */
	private void addImageBarToLayout() {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imageBarWidthSize, 
				imageBarHeightSize);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView imageView = new ImageView(this);
		imageView.setAdjustViewBounds(false);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.image_picker_bar);
		relativeLayout.addView(imageView, layoutParams);
		setImageViewImageAndSize(imageView, "platform/camera/bar.png");
	}
	
	private void addGalleryButtonToLayout() {
		// Default true: the gallery button appears unless the caller turns it off.
		boolean showGalleryButton = getIntent().getBooleanExtra(EXTRA_SHOW_GALLERY_BUTTON, true);
		Button button = new Button(this);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (showGalleryButton) {
			button.setOnClickListener( new OnClickListener(){
				public void onClick(View view){
					mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "PhotoAlbum", false);
					Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);
					// The caller's target size is passed on to GalleryActivity, with 0 when the
					// extras are missing.
					int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
					int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);

					Intent intent = new Intent(ImagePickerActivityBase.this, GalleryActivity.class);
					intent.putExtra("com.privotec.mpandroid.galleryActivity.isOwner", false);
					intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeX", targetSizeX);
					intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeY", targetSizeY);
					// Request code 0; onActivityResult closes this screen only when the gallery
					// returns RESULT_OK, and any other result leaves the camera open.
					startActivityForResult(intent, 0);
				}						
			});
			button.setBackgroundResource(R.drawable.image_picker_close);
			button.setText("Gallery");
			setButtonImagesAndSize(button, "platform/camera/gallery.png", "platform/camera/gallery_press.png");
		} else {
			button.setVisibility(View.INVISIBLE);
		}
		relativeLayout.addView(button, layoutParams);		
	}
	
	/**
	 * The call order sets the drawing order: the bar first, then the buttons above it.
	 */
	private void addButtonsToLayout(){
		addImageBarToLayout();
		addButtonBackToLayout();
		addGalleryButtonToLayout();		
		addButtonTakeToLayout();
		addButtonRotateToLayout();
	}
	
	/**
	 * Shared by the system Back key and the Back button; the screen is closed before the native
	 * side is told that picking was cancelled.
	 */
	final void backPressed() {
		mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Back", false);
		Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);
		closeMe();
		
		ImagePickerWrapperJni wrapper = new ImagePickerWrapperJni();
		wrapper.notifyPickingCancelled();
	}
	
	final void closeMe(){
		// Passing null to CameraService means no bitmap is handed on when the screen closes
		// without a capture.
		mCameraService.setBitmapToTransfer(null);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("ImagePickerActivity", "onCreate start");
		super.onCreate(savedInstanceState);
		// Injection must come first: setOrientation reads mConfigurationService and setCameraInfo
		// reads mUtilsService; setCameraInfo in turn must precede the layout, since button sizing
		// uses mCocosToAndroidFactor.
		injectCamera();
		registerObserver();
		setOrientation();
		setCameraInfo();
		initRelativeLayout();				
		addCameraPreviewToLayout();
		addImagesToLayout();
		addButtonsToLayout();		
		setContentView(relativeLayout);
		Log.d("ImagePickerActivity", "onCreate end");
	}
		
	final void setCameraDisplayOrientation() {
		// See android.hardware.Camera.setDisplayOrientation for
		// documentation.
		if (mCamera != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCurrentCameraId, info);
			int degrees = 0;
			switch (getWindowManager().getDefaultDisplay().getRotation()) {
	        	case Surface.ROTATION_0: degrees = 0; break;
	        	case Surface.ROTATION_90: degrees = 90; break;
	        	case Surface.ROTATION_180: degrees = 180; break;
	        	case Surface.ROTATION_270: degrees = 270; break;
			}
			
			// Example: a front camera with sensor orientation 270 on a display at rotation 0 gives
			// (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mRotation = (info.orientation + degrees) % 360;
				mRotation = (360 - mRotation) % 360; // compensate the mirror
			} else { // back-facing
				// Example: a back camera with sensor orientation 90 on a display rotated 90 gives
				// (90 - 90 + 360) % 360 = 0; adding 360 keeps the value from going negative.
				mRotation = (info.orientation - degrees + 360) % 360;
			}
			mCamera.setDisplayOrientation(mRotation);
		}
	}

	private void startPreview() {
    	// If Camera.open throws, the error is printed and mCamera stays null;
    	// setCameraDisplayOrientation then does nothing and the preview receives null.
    	try {
    		mCamera = Camera.open(mCurrentCameraId);
    		//getting the camera info again, rendering the mIsCurrentCameraFrontFacing relevant.
    		Camera.CameraInfo info = new Camera.CameraInfo();
    		Camera.getCameraInfo(mCurrentCameraId, info);
    		mIsCurrentCameraFrontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		setCameraDisplayOrientation();
		mPreview.setCamera(mCamera);
    }
	
	private void stopPreview() {
        // Safe to call twice: after the first call mCamera is null and the block is skipped;
        // releasing frees the device camera for other apps.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The gallery returning RESULT_OK closes this screen too, so the caller gets back control
		// directly.
		if (resultCode == Activity.RESULT_OK) {
			closeMe();
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("ImagePickerActivity", "onResume start");
		super.onResume();
		mPreview.reset();
	    startPreview();
	    // mOrientationListener was created in setCameraInfo during onCreate; it is switched on
	    // only while the screen is resumed, and onPause switches it off.
	    mOrientationListener.enable();
	    Log.d("ImagePickerActivity", "onResume end");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    stopPreview();
	    mOrientationListener.disable();
	}
	
	private void setCameraInfo(){
		mCurrentCameraId = 0;
		mScaleFactor = 1;
		mTranslationOffset = new PointF(0, 0);
		mRotationAngle = 0;
		mCocosToAndroidFactor = mUtilsService.getFactorFromCocosToAndroid(this);
		//The following initialization of the orientation listener 
		//makes sure that the camera's display orientation is updated
		//in the cases where the camera program is active and the user rotates the device.
		mOrientationListener = new OrientationEventListener(getApplicationContext(), SensorManager.SENSOR_DELAY_UI) {
		     @Override
		     public void onOrientationChanged(int orientation) {
		       setCameraDisplayOrientation();
		     }	
		 };
		
		boolean useFrontCamera = getIntent().getBooleanExtra(EXTRA_FRONT_CAMERA, false);
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Picks the first camera whose facing matches the request; if none matches, for example a
		// front camera requested on a device with only a back camera, the index stays 0.
		for (int i=0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if ((!useFrontCamera && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ||
				(useFrontCamera  && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				mCurrentCameraId = i;
				break;
			}				
		}
	}
	
	private void addOverlayImageViewToLayout(){
		mOverlayImageView = new ImageView(this);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		// MATRIX scale type lets the matrix set in onWindowFocusChanged alone control placement;
		// filling the parent makes the view's width and height those of the layout.
		mOverlayImageView.setScaleType(ScaleType.MATRIX);
		relativeLayout.addView(mOverlayImageView, layoutParams);
	}
	
	private void addImagesToLayout() {
		addOverlayImageViewToLayout();
		addImageInstructionsToLayout();
	}
	
	/**
	 * Example: a 100 by 50 asset with a factor of (1.5, 1.5) gives a 150 by 75 button; if the
	 * normal image cannot be loaded its bitmap is null and the button keeps its wrap-content size.
	 */
	private void setButtonImagesAndSize(Button button, String normalImage, String pressImage) {
		BitmapDrawable drawableNormal = new BitmapDrawable(mRepositoryService.resolveFilename(normalImage));
		BitmapDrawable drawablePressed = new BitmapDrawable(mRepositoryService.resolveFilename(pressImage));
		StateListDrawable states = new StateListDrawable();
		// The pressed state goes first because StateListDrawable uses the first matching state
		// set, and the empty set matches every state.
		states.addState(new int[] { android.R.attr.state_pressed },drawablePressed );
		states.addState(new int[] { }, drawableNormal);
		button.setBackgroundDrawable(states);
		
		if (drawableNormal.getBitmap() != null) {
			int width = drawableNormal.getBitmap().getWidth();
			int height = drawableNormal.getBitmap().getHeight();
			button.setWidth((int)(width * mCocosToAndroidFactor.x));
			button.setHeight((int)(height * mCocosToAndroidFactor.y));
		}
	}
	
	/**
	 * Writes straight into getLayoutParams(), so the view must already have been added with
	 * params; both callers do this before setContentView.
	 */
	private void setImageViewImageAndSize(ImageView imageView, String normalImage) {
		BitmapDrawable drawableNormal = new BitmapDrawable(mRepositoryService.resolveFilename(normalImage));
		imageView.setImageDrawable(drawableNormal);
		
		if (drawableNormal.getBitmap() != null){
			int width = drawableNormal.getBitmap().getWidth();
			int height = drawableNormal.getBitmap().getHeight();
			imageView.getLayoutParams().width = (int)(width * mCocosToAndroidFactor.x);
			imageView.getLayoutParams().height = (int)(height * mCocosToAndroidFactor.y);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This runs on focus rather than in onCreate because by then the overlay view has been
		// laid out and getWidth() and getHeight() are real; the null check sets up each overlay
		// only once, while without a bitmap the lookup repeats on every focus gain.
		if (hasFocus && mOverlay == null ) {
			mOverlay = mCameraService.getTransferredBitmap();
			if (mOverlay != null) {
				mOverlayImageView.setImageBitmap(mOverlay);
				int overlayOpacity = getIntent().getIntExtra(EXTRA_OVERLAY_OPACITY, 255);
				// setAlpha(int) takes 0 for fully transparent to 255 for opaque.
				mOverlayImageView.setAlpha(overlayOpacity);
				Matrix matrix = new Matrix();
				boolean flipX = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_X, false);
				boolean flipY = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_Y, false);
				float x = 1;
				float y = 1;
				float designWidth = 0, designHeight = 0;
				
				// The overlay is laid out against a 1024 by 768 design space in landscape, swapped
				// to 768 by 1024 in portrait, and scaled to the real view size.
				if (mConfigurationService.isLandscapeOrientation()) {
					designWidth = 1024;
					designHeight = 768;
				} else {
					designWidth = 768;
					designHeight = 1024;
				}
				
				if (flipX) {
					x *= -1;
				}
				// Example: a 2048-pixel-wide view in landscape with flipX set gives x = -1 * 2048
				// / 1024 = -2.
				x *= (float)mOverlayImageView.getWidth() / designWidth; 
				
				if (flipY) {
					y *= -1;
				}
				y *= (float)mOverlayImageView.getHeight() / designHeight; 
				
				mBaseOverlayTranslation = new PointF(0, 0);

	            // For a flip the bitmap is first shifted by minus its size, so after the negative
	            // scale it lands back in positive coordinates: y in [0, h] moves to [-h, 0], then
	            // scaling by -2 maps it to [0, 2h].
	            if (flipY) {
	            	mBaseOverlayTranslation.y = -mOverlay.getHeight();
	            }

	            if (flipX) {
	            	mBaseOverlayTranslation.x = -mOverlay.getWidth();
	            }
				matrix.postTranslate(mBaseOverlayTranslation.x, mBaseOverlayTranslation.y);
				
			    // Offset that would centre the overlay in design space, converted to view pixels,
			    // and stored here rather than applied to the matrix; the bitmap half-size uses
			    // integer division. Example: design width 1024, overlay width 512, x = 2 gives
			    // (512 - 256) * 2 = 512.
			    mTranslationOffset = new PointF(
			    		(designWidth / 2 - mOverlay.getWidth() / 2) * x, 
			    		(designHeight / 2 - mOverlay.getHeight() / 2) * y);
			    
			    mCenterPoint = new PointF(mTranslationOffset.x, mTranslationOffset.y);
			    mBaseOverlayScale = new PointF(x, y);
				// postScale after postTranslate means the flip shift is applied in bitmap pixels
				// before scaling.
				matrix.postScale(x, y);
				mOverlayImageView.setScaleType(ScaleType.MATRIX);
				mOverlayImageView.setImageMatrix(matrix);
			}
			
			int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
			int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);
			mTargetSize = new Point(targetSizeX, targetSizeY);
		}
	}
	
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		
		@Override	
		public void onPictureTaken(byte[] data, Camera camera) {
			// The flash and shutter sound start before decoding, so feedback shows at once.
			animateTakePicture();
	        try {
	        	
	        	Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	        	//copy handed over to the camera service.
	        	Bitmap clonedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	        	
	        	// The preview is detached from the camera before it is released, and mCamera is
	        	// nulled so later code sees no open camera.
	        	mPreview.setCamera(null);
				mCamera.release();
				mCamera = null;
				
	        	ImagePickerWrapperJni wrapper = new ImagePickerWrapperJni();
	        	wrapper.notifyPicturePicked(data);
	        	mCameraService.setBitmapToTransfer(clonedBitmap);
				mPreview.reset();
				// The caller receives RESULT_OK; if any step above throws, the exception is
				// swallowed and the activity stays open.
				setResult(RESULT_OK);
        		finish();
	        	
	        } catch (Exception e) {
	        }
	    }
	};
	
	final void animateTakePicture() {
		Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/camera.mp3"), 1.0f, 0.0f, 1.0f, 1);
		// A TransitionDrawable from transparent to white over a full-screen view added on top of
		// everything makes the flash: 150 ms to white, then 150 ms back after a 200 ms delay.
		ColorDrawable[] color = { new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.WHITE)};
		final TransitionDrawable trans = new TransitionDrawable(color);
		FrameLayout flashView = new FrameLayout(this);
		
		RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		flashView.setBackgroundColor(Color.parseColor("#00000000"));
		relativeLayout.addView(flashView, flashParams);
		flashView.setBackgroundDrawable(trans);
		trans.startTransition(150);
		
		new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				trans.reverseTransition(150);
			}
		}, 200);
	}
	
	final void animateInstructionsText() {
		mImgInstructionsText.setVisibility(View.VISIBLE);
	     
		AnimationSet animationset = new AnimationSet(true);
		// RELATIVE_TO_SELF values are multiples of the view's own size, so -100 starts the caption
		// 100 caption-widths to the left; it slides in and fades in over 400 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -100f, Animation.RELATIVE_TO_SELF, 
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setStartOffset(0);
		animation.setDuration(400);
		animationset.addAnimation(animation);
	     
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setStartOffset(0);
		animation.setDuration(400);
	    animationset.addAnimation(animation);
	    
	    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -100f, 
	    		Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
	    // The exit slide and fade start after 3400 ms and last 400 ms; setFillAfter keeps the
	    // final hidden, shifted state, so the caption stays out of sight while its visibility
	    // stays VISIBLE.
	    animation.setStartOffset(3400);
	    animation.setDuration(400);
	    animationset.addAnimation(animation);

	    animation = new AlphaAnimation(1.0f, 0.0f);
	    animation.setStartOffset(3400);
	    animation.setDuration(400);
	    animationset.addAnimation(animation);

	    animationset.setFillAfter(true);
	    mImgInstructionsText.startAnimation(animationset);
	}
	
	final void rotateCamera(){
		// The open camera must be released before another one is opened; with two cameras the
		// index cycles 0, 1, 0.
		stopPreview();
		mCurrentCameraId++;
		if (mCurrentCameraId >= Camera.getNumberOfCameras()){
			mCurrentCameraId = 0;
		}
		startPreview();		
	}
	
	public void setOrientation() {
		// ACCELEROMETER_ROTATION is 1 when auto-rotate is on; the sensor variants then allow both
		// landscape or both portrait directions, otherwise the orientation is fixed.
		int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if (mConfigurationService.isLandscapeOrientation()){
			if (rotation == 1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if (rotation == 1){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
			}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerObserver in onCreate, so the observer does not outlive the activity.
		getContentResolver().unregisterContentObserver(rotationObserver);
	}
	
	@Inject 
	private CameraService mCameraService;
}
