/*
 * Runs the camera screen. It finds the front and back camera ids, opens and configures the chosen
 * camera, sizes the preview area from the display, and hands captured JPEG data to Capture.save
 * with a rotation and a mirroring flag. A shutter press goes through canCapture and then capture,
 * which either starts a one-shot autofocus and waits for onAutoFocus or takes the picture at once;
 * the capturing and focusIndicatorVisible flags block repeat presses until onImageSaved or a
 * failure clears them. onResume opens the camera and onPause releases it, and the preview screen
 * is prepared only once consent is recorded.
 */
package com.ralvovel.fishcamera;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvovel.lib.Capture;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class CamActivity extends BaseActivity implements Camera.AutoFocusCallback, Camera.ErrorCallback, View.OnClickListener, View.OnTouchListener, RedrawListener, DialogListener {
	
	private static final String TAG = "CamActivity";
	
	/**
	 * Tags for the dialog fragments; showDialog matches them with ==, so callers pass these
	 * constants, and dismissDialog finds a fragment by the same tag.
	 */
	static final String DIALOG_PROGRESS = "progress";
	static final String DIALOG_ERROR = "error";
	static final String DIALOG_RATE = "rate";
	static final String DIALOG_CONSENT = "consent";
	
	CamApplication app;
	String saveDir;
	int launchCount;
	boolean naturalPortrait;
	
	/**
	 * Set after the bottom bar has been grown once, so later resizeContainers calls do not add the
	 * spare height again.
	 */
	boolean containerResized;
	int maxZoom;
	FrameLayout previewContainer;
	CameraPreview preview;
	GlView glView;

	ImageView focusImage;
	Button shootButton;
	Button flashButton, switchCamButton;
	
	/**
	 * Indexed by flashModeIndex in the same order as FLASH_ICONS; cycleFlashMode wraps back to 0
	 * after the last entry.
	 */
	static final String[] FLASH_MODES = {
		Camera.Parameters.FLASH_MODE_AUTO,
		Camera.Parameters.FLASH_MODE_ON,
		Camera.Parameters.FLASH_MODE_OFF
	};
	
	/**
	 * Must keep the same length and order as FLASH_MODES.
	 */
	static final int[] FLASH_ICONS = {
		R.drawable.flash_automatic,
		R.drawable.flash_on,
		R.drawable.flash_off
	};
	
	
	Camera.Size previewSize;
	int previewBufferSize;
	boolean flashSupported;
	boolean autoFocusSupported;
	/**
	 * When true, requestAutoFocus does nothing, so capture takes the picture straight away.
	 */
	boolean continuousFocus;
	/**
	 * True from a shutter press until the save result arrives or a step fails; clicks and new
	 * captures are refused while it is set.
	 */
	boolean capturing;
	String lastPath;
	
	/**
	 * Copied into the error dialog's arguments; showDialog resets it to 0. Values used here: -10
	 * when the camera cannot be opened, -3 when media is not mounted, -2 when free space is low.
	 */
	int errorCode;
	
	/**
	 * -1 means no camera with that facing was found.
	 */
	int cameraId, backCameraId = -1, frontCameraId = -1;
	int flashModeIndex;
	
	/**
	 * True while a one-shot autofocus is pending; canCapture refuses a shot until onAutoFocus
	 * hides the indicator.
	 */
	boolean focusIndicatorVisible;
	
	Handler handler;
	Timer timer = null;
	Camera camera;
	
	JpegCallback jpegCallback;
	PictureCallback pictureCallback;
	ShutterCallback shutterCallback;
	
	PowerManager.WakeLock wakeLock;
	/**
	 * Registered for local "callback" broadcasts in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new CallbackReceiver(this);
	

	/**
	 * Picks the tallest preview height that is no more than both the short screen side and 1080,
	 * and breaks ties by fewest pixels. Example: on a 720x1280 screen with sizes 1920x1080,
	 * 1280x720 and 960x720, 1080 is too tall, 1280x720 is taken first, and 960x720 then replaces
	 * it because it has the same height and fewer pixels.
	 */
	private Size chooseBestPreviewSize(Camera.Parameters parameters) {
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    
	    // The smaller screen dimension, used as the preview height limit
	    int maxDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
	    
	    // List of supported preview sizes
	    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// Size is an inner class of Camera, so it needs a camera instance; the 0x0 values mean
		// nothing has been chosen yet.
		Size bestSize = camera.new Size(0, 0), maxSize = camera.new Size(0, 0);

		int bestPixelCount = Integer.MAX_VALUE, numPixels;
	    for (Size size : sizes) {
	        numPixels = size.width * size.height;
	        
	        if ((size.height > bestSize.height && size.height <= maxDimension && size.height <= 1080)
	        		|| (size.height == bestSize.height && numPixels < bestPixelCount)) {
	        	bestSize = size;
	        	bestPixelCount = numPixels;
	        }
	        
	        if (size.height > maxSize.height) {
	        	maxSize = size;
	        }
	    }

	    // When no preview size fits the screen, use the largest preview size
	    // and report it.
	    if (bestSize.height == 0) {
	    	Log.w(TAG, "Using max preview size");
	    	reportWarning("max_size_preview");
	    	bestSize = maxSize;
	    }
	    
	    return bestSize;
	}

	/**
	 * Keeps only sizes whose width-to-height ratio is within 0.1 of the preview's. For the front
	 * camera it takes the largest such size; for other cameras it takes the smallest whose width
	 * is at least 2400. Example: with a 1.78 target, 4000x2250 and 3264x1836 both qualify and
	 * 3264x1836 wins, while 4000x3000 (1.33) is skipped.
	 */
	private Size choosePictureSize(Camera.Parameters parameters, float aspectRatio) {
		List<Size> supportedSizes = parameters.getSupportedPictureSizes();
		Size minSize = camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
		Size maxSize = camera.new Size(0, 0);
		float ratio;
		for (Size size : supportedSizes) {
			ratio = (float) size.width / size.height;
			
			if (cameraId == frontCameraId) {
				if ((minSize.width == Integer.MAX_VALUE
						|| (size.width > minSize.width && size.height > minSize.height))
						&& ratio <= aspectRatio + 0.1f
						&& ratio >= aspectRatio - 0.1f) {
					minSize = size;
				}
			} else {
				if (size.width >= 2400
						&& size.width <= minSize.width
						&& size.height <= minSize.height
						&& ratio <= aspectRatio + 0.1f
						&& ratio >= aspectRatio - 0.1f) {
					minSize = size;
				}
			}
			// Fallback candidate; a size replaces it only when both its width and height are at
			// least as large as the current one.
			if (size.width >= maxSize.width && size.height >= maxSize.height) {
				maxSize = size;
			}
		}
		// A width still at Integer.MAX_VALUE means no size matched the ratio rule, so the fallback
		// is returned.
		if (minSize.width != Integer.MAX_VALUE) {
			return minSize;
		} else {
			return maxSize;
		}
		
	}

	/**
	 * Every capture passes this same path in the private "work" directory to Capture.save, and
	 * SavedActivity displays it.
	 */
	private String getPreviewPath() {
		return String.format("%s/%s", getDir("work", Context.MODE_PRIVATE).getAbsolutePath(), "preview.jpg");
	}

	/**
	 * Resets the capability flags, then applies flash, preview size, NV21 format, focus mode,
	 * picture size and JPEG quality in a single setParameters call. The preview size is chosen
	 * first because its aspect ratio drives choosePictureSize.
	 */
	private void configureCamera() {
		Camera.Parameters params = camera.getParameters();
		
		// Apply the saved flash mode when auto, on and off are all supported
		flashSupported = false;
		autoFocusSupported = false;
		continuousFocus = false;
		
		List<String> flashModes = params.getSupportedFlashModes();
		// Flash is offered only when all three modes exist, because cycleFlashMode steps through
		// each of them.
		if (flashModes != null
				&& flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)
				&& flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)
				&& flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
			flashSupported = true;
			params.setFlashMode(FLASH_MODES[flashModeIndex]);
		}
		
		// Find the largest preview size that fits within the screen
		previewSize = chooseBestPreviewSize(params);
		params.setPreviewSize(
				previewSize.width,
				previewSize.height);
		
		// Use NV21 preview frames
		params.setPreviewFormat(ImageFormat.NV21);
		
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null) {
			// Continuous-picture focus is preferred; plain auto focus is the fallback, and with
			// neither mode autoFocusSupported stays false.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				autoFocusSupported = true;
				continuousFocus = true;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				autoFocusSupported = true;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}

		// Choose the final photo size using the aspect ratio of the selected preview size
		Size pictureSize = choosePictureSize(params, (float) previewSize.width / previewSize.height);
		params.setPictureSize(pictureSize.width, pictureSize.height);
		params.setJpegQuality(90);
		
		camera.setParameters(params);
		
		
		maxZoom = 0;
		params = camera.getParameters();
		if (params.isZoomSupported()) {
			maxZoom = params.getMaxZoom();
			camera.setParameters(params);
		}
		// Bytes in one NV21 frame at 12 bits per pixel; for example, 1280x720 gives 1280*720*12/8
		// = 1,382,400.
		previewBufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
	}
	
    
	/**
	 * Sizes the preview container from the space left between the top and bottom bars, reserving
	 * 72 dp below a square of the screen width. Example: on a 1080x1920 screen at 480 dpi, the
	 * reserve is 72*480/160 = 216 px; with bars of 150 and 300 px the spare height is 1470, so the
	 * container becomes 1080x1296 and the bottom bar grows by (1470-1296)/2 = 87 px.
	 */
	@Override
	void resizeContainers() {
		DisplayMetrics dimensions = getResources().getDisplayMetrics();
		try {
	        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
	        RelativeLayout.LayoutParams topContainerParams = (RelativeLayout.LayoutParams) findViewById(R.id.top_container).getLayoutParams();
	        RelativeLayout bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
	        RelativeLayout.LayoutParams bottomContainerParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
	        
	        int bottomHeightAdjust = 72 * dimensions.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	        int bottomSpareHeight = dimensions.heightPixels - topContainerParams.height - bottomContainerParams.height;
	        // When a full-width square plus the reserve does not fit, the container keeps the
	        // whole spare height and narrows its width to match.
	        if (bottomSpareHeight < bottomHeightAdjust + dimensions.widthPixels) {
				containerParams.width = bottomSpareHeight - bottomHeightAdjust;
				containerParams.height = bottomSpareHeight;
				bottomSpareHeight = 0;
			} else {
		        containerParams.width = dimensions.widthPixels;
		        containerParams.height = dimensions.widthPixels + bottomHeightAdjust;
		        bottomSpareHeight = bottomSpareHeight - containerParams.height;
			}
			previewContainer.setLayoutParams(containerParams);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusImage.getLayoutParams();
			// Centres the focus marker vertically within a square whose side is the container
			// width.
			params.topMargin = containerParams.width / 2 - params.width / 2;
			focusImage.setLayoutParams(params);
			
			if (!containerResized && bottomSpareHeight > 0) {
				bottomContainerParams.height += bottomSpareHeight / 2;
				
				bottomContainer.setLayoutParams(bottomContainerParams);
				containerResized = true;
			}
			
			// Stored for SavedActivity, which gives its own bottom bar this height.
			ScreenInfo.getInstance().bottomHeight = bottomContainerParams.height;
			
			RelativeLayout mask = (RelativeLayout) findViewById(R.id.center_overlay_container);
			FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) mask.getLayoutParams();
			maskParams.width = containerParams.width;
			maskParams.height = containerParams.height;
			mask.setLayoutParams(maskParams);
		} catch (Exception e) {
			Log.e(TAG, "resizeContainers", e);
		}
		
	}
	
	
	/**
	 * Completes a save that savePicture started. A non-zero result shows an error toast; otherwise
	 * the file is passed to the media scanner and SavedActivity opens with the full and preview
	 * paths. capturing is cleared in both cases so the shutter works again.
	 */
	void onImageSaved(int result, int code, String path) {
		dismissDialog(DIALOG_PROGRESS);
		if (result != 0) {
        	showToast(R.string.msg_save_error);
        } else {
        	app.scan(path);
        	
			lastPath = path;
        	
			openSavedActivity(path, getPreviewPath());
        	
        	trackScreen(String.format("%d", code));
        
        }
		capturing = false;
	}

	void setFocusIndicatorVisible(boolean visible) {
		focusIndicatorVisible = visible;
		focusImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	/**
	 * Called with the JPEG bytes. It shows a non-cancelable progress dialog, which onImageSaved
	 * dismisses, names the file from the current time, and passes the rotation, front-camera
	 * mirroring and the smaller screen dimension to Capture.save.
	 */
	void savePicture(byte[] pictureData) {
		showDialog(DIALOG_PROGRESS);

        // Ensure that the save directory exists
        File saveDirectory = new File(saveDir);
        saveDirectory.mkdirs();
        
        // Formatted filename using date and time
        String timestamp = FileNames.timestampFormat.format(new Date());
        String fullPath = String.format("%s/%s.jpg", 
        		saveDir,
        		timestamp);
        
        // Ensure the application's private work directory exists
        getDir("work", Context.MODE_PRIVATE).mkdirs();
        
        DisplayMetrics dimensions = getResources().getDisplayMetrics();
        boolean mirror = cameraId == frontCameraId; 
        Capture.save(pictureData, fullPath, getPictureRotation(), mirror, getPreviewPath(), Math.min(dimensions.widthPixels, dimensions.heightPixels));
        
        glView.requestRender();

	}


	Button bindButton(int resourceId) {
		Button button = (Button) findViewById(resourceId);
		button.setOnClickListener(this);
		return button;
	}


	void openSavedActivity(String fullPath, String previewPath) {
		Intent intent = new Intent(this, SavedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("fullPath", fullPath);
		bundle.putString("previewPath", previewPath);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * True for a back camera mounted at 270 degrees or a front camera at 90; getPictureRotation
	 * then swaps its default angle.
	 */
	boolean isReversedOrientation(int id) {
		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(id, camInfo);
		return camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && camInfo.orientation == 270
				|| camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && camInfo.orientation == 90;
	}

	/**
	 * DialogListener actions: 1 records consent and prepares the preview, 2 closes the activity,
	 * and 3 opens the privacy policy URL; any other value is ignored.
	 */
	@Override
	public void onDialogAction(int which) {
		switch (which) {
		case 1:
			// Consent accepted
			app.getPrefs().setConsented(true);
			restartPreview();
			break;
		case 2:
			// Exit
			finish();
			break;
		case 3:
			// Show the privacy policy
			Intent showPrivacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy)));
			startActivity(showPrivacyIntent);
			break;
		default:
			break;
		}
		
	}

	@Override
	void dismissDialog(String tag) {
		DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
		if (dialog != null)
			dialog.dismissAllowingStateLoss();
	}

	/**
	 * Builds the fragment for a known tag and shows it under that tag so dismissDialog can find it
	 * later; an unknown tag shows nothing.
	 */
	void showDialog(String tag) {
		DialogFragment dialog = null;
		Bundle args = null;	
		if (tag == DIALOG_PROGRESS) {
			dialog = new ProgressDialogFragment();
			dialog.setCancelable(false);
		} else if (tag == DIALOG_ERROR) {
			dialog = new ErrorDialogFragment();
			args = new Bundle();
			args.putInt("error", errorCode);
			errorCode = 0;
		} else if (tag == DIALOG_RATE) {
			dialog = new RateDialogFragment();
		} else if (tag == DIALOG_CONSENT) {
			dialog = new ConsentDialogFragment();
		}
		
		if (dialog != null) {
			if (args != null) {
				dialog.setArguments(args);
			}
			dialog.show(getFragmentManager(), tag);
		}
	}

	void restartPreview() {
		prepareScreen();
		refreshViews();
	}

	/**
	 * The default is 90 for the back camera and 270 for the front, replaced by 360 minus that
	 * value for reversed sensors. Example: a front camera with orientation 90 yields 360 - 270 =
	 * 90. The same angle sets the display orientation and is passed when the picture is saved.
	 */
	int getPictureRotation() {
		int rotation;
		if (cameraId == frontCameraId) {
			rotation = 270;
		} else {
			rotation = 90;
		}
		if (isReversedOrientation(cameraId)) {
			rotation = 360 - rotation;
		}
		return rotation;
	}

	/**
	 * On failure it shows error -10 and leaves camera null, which turns clicks and touches into
	 * no-ops. configureCamera must run before preview.start, because it sets previewSize,
	 * previewBufferSize and flashSupported.
	 */
	void startCamera() {
		camera = openCamera();
		if (camera == null) {
    		errorCode = -10;
    		showDialog(DIALOG_ERROR);
		} else {
			
			reportCameraInfo();
			configureCamera();
			
			camera.setErrorCallback(CamActivity.this);
			flashButton.setVisibility(flashSupported ? View.VISIBLE : View.GONE);
			
	    	resizeContainers();
	    	
			try {
		        preview.setFlipped(cameraId == frontCameraId);
				preview.setDisplayOrientation(getPictureRotation());
				preview.start(camera, previewBufferSize, previewSize);
			} catch (Exception e) {
				Log.e(TAG, "Unable to start camera preview", e);
			}
		}
	}


	/**
	 * If autofocus is unsupported, or requestAutoFocus declines, the picture is taken immediately.
	 * When autofocus does start, onAutoFocus takes the picture. If the picture cannot be
	 * requested, capturing is cleared so the shutter is not left locked.
	 */
	void capture() {
		capturing = true;
		if (!autoFocusSupported) {
			if (!takePictureNow()) {
				capturing = false;
			}
		} else if (!requestAutoFocus()) {
			if (!takePictureNow()) {
				capturing = false;
			}
		}
	}


	/**
	 * Returns true only when a one-shot autofocus actually started. It shows the focus indicator,
	 * which onAutoFocus hides.
	 */
	boolean requestAutoFocus() {
		if (camera != null && preview.isReady()
				&& autoFocusSupported && !continuousFocus) {
			try {
				camera.autoFocus(this);
				setFocusIndicatorVisible(true);
			} catch (Exception e) {
				Log.e(TAG, "Autofocus failed", e);
				return false;
			}
			return true;
		}
		return false;
	}


	/**
	 * Passes the shutter, postview and JPEG callbacks with no raw callback; any exception makes it
	 * return false.
	 */
	boolean takePictureNow() {
		if (camera != null) {
			try {
				preview.prepareCapture();
				camera.takePicture(shutterCallback, null, pictureCallback, jpegCallback);
				return true;
			} catch (Exception e) {
				// Report the failure to the caller
			}
		}
		return false;
	}


	/**
	 * Stops the preview before the camera is released; if camera is already null, it only stops
	 * the preview.
	 */
	void releaseCamera() {
		preview.stop();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}


	/**
	 * Used after cameraId has changed, so the newly selected camera is opened and configured.
	 */
	void restartCamera() {
		releaseCamera();
		startCamera();
	}


	/**
	 * Allows a shot only when no capture or autofocus is pending and Storage.freeSpaceGb reports
	 * at least 5.0. When space is low it shows error -3 if media is not mounted and -2 otherwise.
	 */
	boolean canCapture() {
		if (!capturing && !focusIndicatorVisible) {
			if (Storage.freeSpaceGb() < 5.0f) {
				if (!Storage.isMediaMounted()) {
					errorCode = -3;
				} else {
					errorCode = -2;
				}
				showDialog(DIALOG_ERROR);
			} else {
				return true;
			}
		}
		return false;
	}


	@Override
	public void onAutoFocus(boolean success, Camera c) {
		setFocusIndicatorVisible(false);
		if (capturing) {
			if (!takePictureNow()) {
				capturing = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (camera != null && !capturing) {
			int id = v.getId();
			if (v == glView) {
				requestAutoFocus();
			} else if (id == R.id.flash && flashSupported) {
				cycleFlashMode();
			} else if (id == R.id.switch_cam) {
				cameraId = cameraId == frontCameraId ? backCameraId : frontCameraId;
				setFocusIndicatorVisible(false);
				restartCamera();
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			lastPath = savedInstanceState.getString("lastPath");
			cameraId = savedInstanceState.getInt("camId");
			flashModeIndex = savedInstanceState.getInt("flashMode");
		}
		
		app = CamApplication.getInstance();
		handler = new Handler();
		jpegCallback = new JpegCallback(CamActivity.this);
		pictureCallback = new PictureCallback(CamActivity.this);
		shutterCallback = new ShutterCallback(CamActivity.this);
		timer = new Timer();
		
		saveDir = Storage.getSaveDirectory();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		
		setContentView(R.layout.main);

		shootButton = (Button) findViewById(R.id.shoot);
		shootButton.setOnTouchListener(this);
		flashButton = bindButton(R.id.flash);
		// Relies on flashModeIndex having been restored above, so the icon matches the saved mode.
		flashButton.setBackgroundDrawable(getResources().getDrawable(FLASH_ICONS[flashModeIndex]));
		switchCamButton = bindButton(R.id.switch_cam);
		focusImage = (ImageView) findViewById(R.id.focus);
		previewContainer = (FrameLayout) findViewById(R.id.preview_container);
		
		naturalPortrait = isNaturalPortrait();
		
		findCameraIds();
		if (frontCameraId >= 0 && backCameraId >= 0) {
			switchCamButton.setVisibility(View.VISIBLE);
		}
		// On a fresh start, or when the restored id matches neither camera, it prefers the back
		// camera and then the front; with no cameras cameraId is left unchanged.
		if (savedInstanceState == null || (cameraId != frontCameraId && cameraId != backCameraId)) {
			if (backCameraId >= 0) {
				cameraId = backCameraId;
			} else if (frontCameraId >= 0) {
				cameraId = frontCameraId;
			}
		}
		if (!Storage.isMediaMounted()) {
			errorCode = -3;
			showDialog(DIALOG_ERROR);
		}
		
		// Add the preview and glview in the correct order
		preview = new CameraPreview(this, this);
		previewContainer.addView(preview);
		
		ScreenInfo scr = ScreenInfo.getInstance();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		scr.density = metrics.densityDpi;
		glView = new GlView(this, new GlRenderer());
		glView.setOnClickListener(this);
		previewContainer.addView(glView);
		
		// Receives the broadcasts that CamApplication.callback sends.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("callback"));
		
		if (app.getPrefs().isConsented()) {
			restartPreview();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The isHeld check avoids releasing a wake lock that onPause has already released.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public void onError(int error, Camera camera) {
		Log.e(TAG, String.format("Camera error %d", error));
		if (capturing) {
			showToast(R.string.msg_save_error);
			capturing = false;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		stopUpdates();
		releaseCamera();
		wakeLock.release();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		dismissDialog(DIALOG_PROGRESS);
		capturing = false;
		setFocusIndicatorVisible(false);
		startCamera();
		
    	wakeLock.acquire();
    	glView.onResume();
    	
		Prefs prefs = app.getPrefs();
		if (!prefs.isConsented()) {
			if ((launchCount > 1 && !prefs.isTrackingDisabled()) || !Connectivity.isOnline(this)) {
				prefs.setConsented(true);
				restartPreview();
			} else {
				showDialog(DIALOG_CONSENT);
			}
			prefs.setLaunchCounted(true);
		} else if (launchCount <= 0 || prefs.isRated() || launchCount % 30 != 0) {
			showNextPrompt();
		} else {
			showDialog(DIALOG_RATE);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastPath", lastPath);
		outState.putInt("camId", cameraId);
		outState.putInt("flashMode", flashModeIndex);
	}

	@Override
    public void onStart()
    {
        super.onStart();
        launchCount = app.getPrefs().getLaunchCount();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (camera != null && v == shootButton) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				shootButton.setPressed(true);
				if (canCapture()) {
					capture();
				}
				break;
			case MotionEvent.ACTION_UP:
				shootButton.setPressed(false);
				break;
			default:
				break;
			}
		}
		return false;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * Marks the app as rated first, so onResume does not offer the rate dialog again.
	 */
	void openMarket() {
		app.getPrefs().setRated(true);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_url)));
		startActivity(intent);
	}


	void markRated() {
		app.getPrefs().setRated(true);
	}


	/**
	 * Returns null instead of throwing; startCamera treats null as error -10.
	 */
	Camera openCamera() {
		Camera camera = null;
		try {
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			Log.e(TAG, "Camera.open", e);
		}
		return camera;
	}


	/**
	 * Steps through auto, on and off and wraps back to auto (index 2 goes to 0), updating both the
	 * icon and the camera. Any failure is only logged.
	 */
	void cycleFlashMode() {
		try {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				Resources resources = getResources();
				flashModeIndex++;
				if (flashModeIndex >= FLASH_MODES.length) {
					flashModeIndex = 0;
				}
				
				params.setFlashMode(FLASH_MODES[flashModeIndex]);
				
				flashButton.setBackgroundDrawable(resources.getDrawable(FLASH_ICONS[flashModeIndex]));
				camera.setParameters(params);
				
			}
		} catch (Exception e) {
			Log.e(TAG, "setFlashMode", e);
		}
	}


	/**
	 * Returns true when the unrotated display is at least as wide as it is tall. At 0 or 180
	 * degrees it compares the current width and height directly; at 90 or 270 degrees they are
	 * swapped. Example: 1280x800 at rotation 0 gives true, and 1080x1920 at rotation 0 gives
	 * false.
	 */
	boolean isNaturalPortrait() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int naturalWidth  = metrics.widthPixels;
		int naturalHeight = metrics.heightPixels;
		return ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && naturalWidth >= naturalHeight)
			|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && naturalWidth <= naturalHeight);
	}


	/**
	 * Keeps the first id of each facing; a facing with no camera stays at -1.
	 */
	void findCameraIds() {
		int numberOfCameras = Camera.getNumberOfCameras();
		CameraInfo cameraInfo;
		for (int id = 0; id < numberOfCameras; id++) {
			cameraInfo = new CameraInfo();
			Camera.getCameraInfo(id, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK
					&& backCameraId < 0) {
				backCameraId = id;
			}
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT
					&& frontCameraId < 0) {
				frontCameraId = id;
			}
		}
	}

	/**
	 * Builds one "id.facing.orientation=x;" entry per camera, for example "0.0.90=x;1.1.270=x;"
	 * for a back and a front camera, and passes the text to reportDebugInfo.
	 */
	void reportCameraInfo() {
		StringBuffer sb = new StringBuffer();
		int numberOfCameras = Camera.getNumberOfCameras();
		CameraInfo cameraInfo;
		for (int id = 0; id < numberOfCameras; id++) {
			cameraInfo = new CameraInfo();
			Camera.getCameraInfo(id, cameraInfo);
			sb.append(String.format("%d.%d.%d=x;", id, cameraInfo.facing, cameraInfo.orientation));
		}
		
		reportDebugInfo(sb.toString());
	}

	
	@Override
	public void requestRedraw() {
		glView.requestRender();
	}

}
