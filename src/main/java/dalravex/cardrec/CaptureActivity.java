/*
 * Runs a landscape camera screen that scans cards. It checks for a usable camera, then builds a
 * preview with either a viewfinder overlay or a view supplied by the caller, and drives the camera
 * through a CaptureActivityHandler created once the preview surface exists. Results, cancels,
 * timeouts and failures go back through the RecCardManager singleton as a Status plus an optional
 * CardInfo; non-custom mode then finishes the activity, while custom mode calls back instead.
 * Timer, camera and other events reach the main thread through the weakly held MyHandler by MSG_
 * codes. Camera use follows hasSurface and bPhotoReco: it opens on surfaceCreated or onResume,
 * closes on onPause or when the gallery picker starts, and reopens in didFinishPhotoRec.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.DictManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";
	/**
	 * Message codes handled by MyHandler on the main thread; MSG_POPUP (1001) is private and is
	 * posted only from onCreate when no camera is available.
	 */
	public static final int MSG_FINISH = 1002;
	public static final int TIME_OUT = 1003;
	public static final int MSG_CONTINUE = 1004;
	public static final int MSG_PAUSE = 1005;
	public static final int MSG_PHOTO = 1006;
	public static final int MSG_FLASH = 1007;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Request code for the gallery picker started in onPhotoBtnClickID and matched in
	 * onActivityResult.
	 */
	public static final int PHOTO_ID = 4133;

	private static int uniqueOMatic = 10;
	/**
	 * Takes the counter's current value, so this is 10 and the counter moves on to 11.
	 */
	private static final int REQUEST_DATA_ENTRY = uniqueOMatic++;

	public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
	public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
	public static final int ORIENTATION_PORTRAIT = 3;
	public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;

	private boolean playBeep;
	private boolean vibrate;


	private boolean bCamera;

	private RecCardManager manager;
	private boolean bLastWrong;

	/**
	 * Tolerance in degrees around 0, 90, 180 and 270 when onOrientationChanged classifies the
	 * device angle.
	 */
	private static final int DEGREE_DELTA = 15;
	private static final float BEEP_VOLUME = 0.10f;
	private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();

	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Last orientation class given to the viewfinder; stays 0, which matches no ORIENTATION_
	 * constant, until the first reading lands inside a band.
	 */
	private int mFrameOrientation;
	private OrientationEventListener orientationEventListener;
	private boolean bLight;

	/*
	 * 自定义view infalter
	 */
	private View view;
	/*
	 * 自定义view父容器
	 */
	private FrameLayout mainLayout;
	/*
	 * 弹窗
	 */
	private PopupWindow popupWindow;
	private ProgressBar pb;
	/**
	 * Kept so onDestroy can dismiss the progress dialog of a gallery recognition that is still
	 * showing.
	 */
	private QuadPhoto quadPhoto;
	/**
	 * True while the gallery picker is in front; onResume and surfaceCreated check it so the
	 * camera is not reopened until didFinishPhotoRec clears it.
	 */
	private boolean bPhotoReco;
	private MediaPlayer mediaPlayer;
	private Timer mTimeOutTimer;
	private TimerTask mTimeOutTask;
	private static final int MSG_POPUP = 1001;

	Handler getmHandler() {
		return mHandler;
	}

	private MyHandler mHandler;

	/**
	 * Holds the activity weakly so queued or delayed messages, such as the timeout, do not keep a
	 * finished activity in memory; each message first returns if the activity is already
	 * collected.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<CaptureActivity> weakReference;

		public MyHandler(CaptureActivity activity) {
			weakReference = new WeakReference<CaptureActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (weakReference.get() == null) {
				return;
			}
			if (msg.what == MSG_POPUP) {
				View popupView;
				int popupViewID;
				popupViewID = ViewUtil.getResourseIdByName(RecCardManager
						.getInstance().getPackageName(), "layout", "popupview");
				popupView = weakReference.get().getLayoutInflater()
						.inflate(popupViewID, null);
				// 获取布局里控件对象
				Button okBtn = (Button) popupView.findViewById(ViewUtil
						.getResourseIdByName(RecCardManager.getInstance()
								.getPackageName(), "id", "okButton"));
				// The only way out of the no-camera popup: it reports SCAN_FAILED to the manager
				// and ends the activity.
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						weakReference.get().popupWindow.dismiss();
						weakReference
								.get()
								.manager
								.setStatus(Status.SCAN_FAILED);
						weakReference.get().manager.nativeOnDetected();
						weakReference.get().finish();
					}
				});

				// 创建PopupWindow对象，指定宽度和高度
				weakReference.get().popupWindow = new PopupWindow(popupView,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);

				weakReference.get().popupWindow.setTouchable(true);
				int surfaceViewID;

				// The anchor must match the layout chosen in onCreate: native mode uses the native
				// preview id, other modes the standard one.
				if (weakReference.get().manager.isNative()) {
					surfaceViewID = ViewUtil.getResourseIdByName(
							RecCardManager.getInstance().getPackageName(),
							"id", "native_IDpreview_view");
					weakReference.get().popupWindow.showAtLocation(
							(View) weakReference.get().findViewById(surfaceViewID),
							Gravity.CENTER, 0, 0);
				} else {
					surfaceViewID = ViewUtil.getResourseIdByName(
							RecCardManager.getInstance().getPackageName(),
							"id", "IDpreview_view");
					weakReference.get().popupWindow.showAtLocation(
							(View) weakReference.get().findViewById(surfaceViewID),
							Gravity.CENTER, 0, 0);
				}
			} else if (msg.what == TIME_OUT) {
				// The timeout timer is cleared first; custom mode receives the last frame bitmap,
				// or null when the camera handler is gone, and the activity stays open, while
				// other modes report SCAN_FAILED and finish.
				weakReference.get().stopDelay();
				if (weakReference.get().manager.isCustom()) {
					CaptureActivityHandler captureHandler = weakReference.get().handler;
					Bitmap bitmap = captureHandler != null ? captureHandler.getLastData() : null;
					weakReference.get().manager.onTimeOut(bitmap);
				} else {
					weakReference
							.get()
							.manager
							.setStatus(Status.SCAN_FAILED);
					weakReference.get().manager.nativeOnDetected();
					weakReference.get().finish();
				}
			} else if (msg.what == MSG_FINISH) {
				// Custom callers are told through onBack before the activity closes; other modes
				// just finish without setting a status.
				if (weakReference.get().manager.isCustom()) {
					weakReference.get().manager.onBack();
				}
				weakReference.get().finish();
			} else if (msg.what == MSG_CONTINUE) {
				// Resumes a paused preview; handler must be non-null, so this is only valid while
				// the camera is open.
				CameraManager.get().startPreview();
				weakReference.get().handler.restartAutoFocus();
			} else if (msg.what == MSG_PAUSE) {
				// obj must carry a Boolean, which the cast unboxes; false leaves the preview
				// running.
				boolean msgData = (boolean) msg.obj;
				if (msgData) {
					weakReference.get().handler.pausePreview();
				}
			} else if (msg.what == MSG_PHOTO) {
				weakReference.get().onPhotoBtnClickID();
			} else if (msg.what == MSG_FLASH) {
				// Same Boolean contract: true turns the torch on and false turns it off, without
				// touching bLight.
				boolean msgData = (boolean) msg.obj;
				if (msgData) {
					CameraManager.get().enableFlashlight();
				} else {
					CameraManager.get().disableFlashlight();
				}
			}
		}
	}

	private SurfaceView mSurfaceView;
	public int MY_SCAN_REQUEST_CODE_ID = 102;
	private Point viewFinderviewSize = new Point(0, 0);
	private SensorManager sensorManager;
	// 设置一个默认值
	private float flashNum = 5f;
	/**
	 * Arms the one-shot auto flash; set whenever the light listener is registered and cleared on
	 * its first dark reading.
	 */
	private boolean first = false;
	private SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// For Sensor.TYPE_LIGHT the first value is ambient light in lux. Example: readings 12,
			// 4, 3 switch the flash on at 4 only, since 3 finds first already false.
			float value = event.values[0];
			if (value <= flashNum) {
				if (first) {
					first = false;
					viewfinderView.setbLight(true);
					CameraManager.get().enableFlashlight();
					viewfinderView.invalidate();
				}
			}
			// Custom callers get every reading, dark or not.
			if (RecCardManager.getInstance().isCustom()) {
				RecCardManager.getInstance().onLightChanged(value);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void onCreate(Bundle icicle) { // 请求横屏
		super.onCreate(icicle);
		mHandler = new MyHandler(CaptureActivity.this);

		// Registered with the manager so its finishAll, called in onDestroy, can reach this
		// activity.
		RecCardManager.getInstance().addAcivity(CaptureActivity.this);
		// Resource ids are looked up by name under this package, so the name must be set before
		// any getResourseIdByName call below.
		if (RecCardManager.getInstance().getPackageName() == null) {
			RecCardManager.getInstance().setPackageName(
					getApplicationContext().getPackageName());
		}
		manager = RecCardManager.getInstance();

		if (manager.isCustom()) {
			manager.setmContext(CaptureActivity.this);
		}
		// Probes the camera before CameraManager is set up; the result decides between building
		// the scanner UI and showing the no-camera popup.
		bCamera = hardwareSupportCheck();

		CameraManager.init(getApplication());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		if (manager.isNative()) {
			int viewID = ViewUtil.getResourseIdByName(RecCardManager
					.getInstance().getPackageName(), "layout", "nativepreview");
			setContentView(viewID);
			if (RecCardManager.getInstance().isAutoFlash()) {
				// sensorManager exists only in native mode with auto flash, which is why later
				// code checks it for null before touching the listener.
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				//获得系统的感应器服务,获得光感传感器
				Sensor lightSensor = sensorManager.
						getDefaultSensor(Sensor.TYPE_LIGHT);
				//注册感应器实例
				sensorManager.registerListener(listener,
						lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
				first = true;
			}
			checkVersion();
		}

		if (bCamera) {

			int fl_id = ViewUtil.getResourseIdByName(RecCardManager
					.getInstance().getPackageName(), "id", "fl_id");
			mainLayout = (FrameLayout) findViewById(fl_id);

			if (RecCardManager.getInstance().isNative()) {
				viewfinderView = new ViewfinderView(CaptureActivity.this, null);
				viewfinderView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				int viewId = ViewUtil.getResourseIdByName(RecCardManager
						.getInstance().getPackageName(), "id",
						"viewfinder_viewID");
				viewfinderView = (ViewfinderView) findViewById(viewId);
			}

			view = manager.getView();
			// A View can have only one parent, so the caller's view is detached from any earlier
			// layout before addView, which would otherwise throw.
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}

			if (manager.isCustom() && view != null) {
				view.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mainLayout.addView(view);
			} else {
				mainLayout.addView(viewfinderView);
			}
			
			viewfinderView.setActivity(CaptureActivity.this);
			hasSurface = false;

			bPhotoReco = false;

			if (!RecCardManager.getInstance().isNative()) {
				int pb_id = ViewUtil.getResourseIdByName(RecCardManager
						.getInstance().getPackageName(), "id", "pb_id");
				pb = (ProgressBar) findViewById(pb_id);
			}

			bLight = false;

			// Created here but enabled only in onResume and disabled in onPause.
			orientationEventListener = new OrientationEventListener(this, 2) {
				@Override
				public void onOrientationChanged(int orientation) {
					// A negative angle means the device lies flat, so the last class is kept.
					if (orientation < 0) {
						return;
					} else if (viewfinderView != null) {
						// Correct the sensor angle by the current display rotation.
						orientation = orientation + getRotationalOffset();
						// After adding the display rotation the sum can reach 629; subtraction
						// brings it into 0..360. Example: sensor 80 with a 90 degree display gives
						// 170, inside the 165..195 band, so ORIENTATION_LANDSCAPE_RIGHT.
						while (orientation > 360) {
							// make sure the orientation in interval[0, 360].
							orientation = orientation - 360;
						}
						// Angles within 15 of 0 or 360 are landscape left; inside 15..345 only the
						// open bands around 90, 180 and 270 assign a class, so an angle such as
						// 45, or exactly 75, keeps the previous one.
						if (orientation <= 360 - DEGREE_DELTA
								&& orientation >= DEGREE_DELTA) {
							if (orientation > 90 - DEGREE_DELTA
									&& orientation < 90 + DEGREE_DELTA) {
								mFrameOrientation = ORIENTATION_PORTRAIT_UPSIDE_DOWN;
							} else if (orientation > 180 - DEGREE_DELTA
									&& orientation < 180 + DEGREE_DELTA) {
								mFrameOrientation = ORIENTATION_LANDSCAPE_RIGHT;
							} else if (orientation > 270 - DEGREE_DELTA
									&& orientation < 270 + DEGREE_DELTA) {
								mFrameOrientation = ORIENTATION_PORTRAIT;
							}
						} else {
							mFrameOrientation = ORIENTATION_LANDSCAPE_LEFT;
						}
						viewfinderView
								.setOrientation(mFrameOrientation);
					}
				}
			};
			// 弹窗提示
			if (!DictManager.hasInit()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage("识别核心初始化失败，请检查授权并重试")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										manager.setStatus(Status.SCAN_FAILED);
										manager.nativeOnDetected();
										CaptureActivity.this.finish();
									}
								}).create().show();
			}

			// The timeout starts whether or not the dialog above was shown.
			if (manager.isUseTimeOut()) {
				startDelay();
			}
		} else {
			// The popup is posted 100 ms later rather than shown here, because
			// PopupWindow.showAtLocation needs its anchor view attached to a window, which has not
			// happened yet during onCreate.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					mHandler.obtainMessage(MSG_POPUP).sendToTarget();
				}
			};
			mHandler.postDelayed(run, 100);
		}
	}

	/**
	 * Cancels any pending timer first so only one TIME_OUT can be outstanding, then a fresh
	 * one-shot Timer fires after the manager's getTimeOut milliseconds and posts TIME_OUT to the
	 * main thread through mHandler.
	 */
	public void startDelay() {
		if (mTimeOutTimer != null) {
			mTimeOutTimer.cancel();
			mTimeOutTimer = null;
		}
		if (mTimeOutTask != null) {
			mTimeOutTask.cancel();
			mTimeOutTask = null;
		}
		mTimeOutTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(TIME_OUT);
				mHandler.sendMessage(msg);
			}
		};
		// A cancelled Timer cannot schedule again, so a new one is made each time.
		mTimeOutTimer = new Timer();
		mTimeOutTimer
				.schedule(
						mTimeOutTask,
						RecCardManager.getInstance().getTimeOut());
	}

	/**
	 * Does nothing when no timer is scheduled; called from the TIME_OUT handler, the gallery path
	 * and onDestroy.
	 */
	public void stopDelay() {
		if (mTimeOutTimer != null) {
			mTimeOutTimer.cancel();
			mTimeOutTimer = null;
		}
		if (mTimeOutTask != null) {
			mTimeOutTask.cancel();
			mTimeOutTask = null;
		}
	}

	/**
	 * Takes the second ';'-separated field of the engine's kernel version, characters 5 to 14, as
	 * a yyyy-MM-dd date; a version with fewer fields or a shorter field throws here.
	 */
	private void checkVersion() {
		String version = EngineManager.getInstance().getKernelVersion();
		DebugLog.i("version:" + version.split(";")[1].substring(5, 15));
		version = version.split(";")[1].substring(5, 15);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		Date date2 = null;
		try {
			date = sdf.parse(version);
			date2 = new Date();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long diff = 0;
		diff = date.getTime() - date2.getTime();
		// At or beyond the fixed gap ahead of now the manager is marked real; otherwise an expiry
		// warning may show.
		if (diff >= 47304000000L
				&& "".equals("")) {
			RecCardManager.getInstance().setReal(true);
		} else {
			// 这个else之后的代码：预报警代码
			Date sdate = null;
			Date date3 = null;
			try {
				// 下边这句括号中请填写sdk真实到期日：格式为”yyyy-MM-dd"
				date3 = sdf.parse("");
				// The earlier of the kernel date and the parsed expiry date is compared with now;
				// if it is seven days away or less (7*24*60*60*1000 ms), or already past, a
				// dismissible dialog shows that date.
				long timeSmall = Math.min(date.getTime(), date3.getTime());
				sdate = new Date(timeSmall);
				if (timeSmall - date2.getTime() <= 7 * 24 * 60 * 60 * 1000) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示：\n").setMessage(
							"ExQuadSDK将于" + sdf.format(sdate) + "过期");
					builder.setCancelable(true);
					builder.create().show();

				}
			} catch (ParseException e) {
				// If the expiry text throws ParseException, the kernel date alone decides the
				// warning.
				long timeSmall = date.getTime();
				sdate = new Date(timeSmall);
				if (timeSmall - date2.getTime() <= 7 * 24 * 60 * 60 * 1000) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示：\n").setMessage(
							"ExQuadSDK将于" + sdf.format(sdate) + "过期");
					builder.setCancelable(true);
					builder.create().show();
				}
			}

		}
	}

	// Display rotation in degrees.
	private int getRotationalOffset() {
		// Unknown rotation values take the default branch and count as 0.
		switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation()) {
		default:
			/* Fall through */
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
	}

	/**
	 * Opens the default camera, round-trips its parameters and releases it; returns false when no
	 * camera is returned or any step throws, so a camera that opens but rejects setParameters also
	 * counts as unsupported. The release lets openDriver claim the camera later.
	 */
	public static boolean hardwareSupportCheck() {
		boolean flag = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			Camera.Parameters mParameters;
			mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			flag = false;
		}
		if (mCamera == null) {
			return false;
		} else {
			mCamera.release();
			return flag;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the gallery picker is up nothing here runs, so the camera stays closed until
		// didFinishPhotoRec.
		if (bCamera && !bPhotoReco) {
			if (orientationEventListener != null)
				orientationEventListener.enable();

			int surfaceViewID;
			if (RecCardManager.getInstance().isNative()) {
				surfaceViewID = ViewUtil.getResourseIdByName(RecCardManager
						.getInstance().getPackageName(), "id",
						"native_IDpreview_view");
			} else {
				surfaceViewID = ViewUtil.getResourseIdByName(RecCardManager
						.getInstance().getPackageName(), "id",
						"IDpreview_view");
			}

			mSurfaceView = (SurfaceView) findViewById(surfaceViewID);

			SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
			if (hasSurface) {
				// The activity was paused but not stopped, so the surface still
				// exists. Therefore
				// surfaceCreated() won't be called, so init the camera here.
				initCamera(surfaceHolder);
			} else {
				// Otherwise initCamera waits for surfaceCreated through this callback; the
				// push-buffers type is needed for camera preview on old platforms and ignored on
				// newer ones.
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			playBeep = true;
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Silent or vibrate ringer modes mute the beep; vibration is enabled either way.
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
			initBeepSound();
			vibrate = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
		// The camera handler is stopped before the camera closes, then dropped so initCamera
		// builds a fresh one after resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopDelay();
		if (sensorManager != null)
			sensorManager.unregisterListener(listener);
		RecCardManager.getInstance().finishAll();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		// Detaches the caller's view so the next onCreate can attach it again; removing
		// viewfinderView is a no-op when it was never added.
		if (view != null) {
			mainLayout.removeView(view);
			mainLayout.removeView(viewfinderView);
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (quadPhoto != null) {
			ProgressDialog dialog = quadPhoto.getDialog();
			if (dialog != null) {
				Log.d(TAG, "onDestroy-ProgressDialog-dismiss");
				dialog.dismiss();
			}
		}
	}

	/**
	 * On IOException or RuntimeException the user can only dismiss, which reports SCAN_FAILED.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Opens the camera on the given surface and sets its display rotation for the back camera;
		// a CaptureActivityHandler is created only when both succeed.
		try {
			CameraManager.get().openDriver(surfaceHolder);
			CameraManager.get()
					.setCameraDisplayOrientation(
							this,
							Camera.CameraInfo.CAMERA_FACING_BACK,
							CameraManager.get().getCamera());
		} catch (IOException | RuntimeException ioe) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("摄像头获取失败");
			dialog.setMessage("请重试");
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							manager.setStatus(Status.SCAN_FAILED);
							manager.nativeOnDetected();
							CaptureActivity.this.finish();
						}
					});
			dialog.setCancelable(true);
			dialog.create().show();
			return;
		}
		// An existing handler is reused; onPause and onPhotoBtnClickID null it, so each reopen
		// after them creates a new one.
		if (handler == null) {
			handler = new CaptureActivityHandler(CaptureActivity.this);

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Records the preview surface's size in pixels; it stays (0,0) until the first
		// surfaceChanged.
		viewFinderviewSize.set(mSurfaceView.getWidth(), mSurfaceView.getHeight());
	}

	public Point getViewFinderviewSize() {
		return viewFinderviewSize;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guarded so a repeated surfaceCreated, or one during a gallery pick, does not open the
		// camera again.
		if (!hasSurface && !bPhotoReco) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes onResume wait for the next surfaceCreated instead of opening the camera on a
		// destroyed surface.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Null input returns at once; a non-null bitmap only clears bLastWrong.
	 */
	public void handleDecode(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		bLastWrong = false;
	}

	/**
	 * Stores the result as SCAN_SUCCESS; non-custom mode reports it and closes, while custom mode
	 * notifies with true and leaves the camera screen running.
	 */
	public void nativehandleDecode(CardInfo data) {
		if (data == null) {
			return;
		}
		bLastWrong = false;
		if (data != null) {
			manager.setStatus(Status.SCAN_SUCCESS);
			manager.setResult(data);
		}
		if (!manager.isCustom()) {
			manager.nativeOnDetected();
			CaptureActivity.this.finish();
		} else {
			manager.customNativeOnDetected(true);
		}
	}

	@Override
	public void onBackPressed() {
		// An empty CardInfo is set with SCAN_CANCEL so callers always find a result object; super
		// then finishes the activity.
		CardInfo info = new CardInfo();
		manager.setStatus(Status.SCAN_CANCEL);
		manager.setResult(info);
		if (!manager.isCustom()) {
			manager.nativeOnDetected();
		} else {
			manager.onBack();
		}
		super.onBackPressed();
	}

	/**
	 * Builds the player at most once per activity and only when the beep is allowed; an
	 * IOException leaves mediaPlayer null, which playBeepSoundAndVibrate treats as no sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			int soundResID = ViewUtil.getResourseIdByName(RecCardManager
					.getInstance().getPackageName(), "raw", "beep");

			AssetFileDescriptor file = getResources().openRawResourceFd(
					soundResID);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Plays the beep and then vibrates for 200 ms, each part gated by its own flag set in
	 * onResume.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return false;
			}
			if (bCamera) {
				float x = event.getX();
				float y = event.getY();
				Point resolution = CameraManager.get().getResolution();
				// Only finger-up counts. A tap right of 80% of the camera resolution width and
				// above a quarter of its height is not consumed; with 1280x720 that corner is x
				// above 1024 and y below 180. Any other tap restarts autofocus.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x > resolution.x * 8 / 10 && y < resolution.y / 4) {
						return false;
					} else {
						handleDecode(null);
						if (handler != null) {
							handler.restartAutoFocus();
						}
						return true;
					}
				}
			}
		} catch (NullPointerException e) {
		}
		return false;
	}

	/**
	 * Rewinds after each play so the next start begins from the sound's start.
	 */
	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	}

	/**
	 * Plays the key-click sound effect when the shutter fires; exposed through getShutterCallback.
	 */
	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	};

	public Camera.ShutterCallback getShutterCallback() {
		return shutterCallback;
	}

	/**
	 * Shows the progress bar on the UI thread, as the caller may be on another thread, then asks
	 * the camera handler to take the picture; stopPb hides the bar again.
	 */
	public void onTakePicture(double[] quad) {
		handleDecode(null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pb.setVisibility(View.VISIBLE);
			}
		});
		handler.takePicture();
	}

	/**
	 * Counts entries named cpu plus one digit under /sys/devices/system/cpu, so cpu0..cpu9 count
	 * and cpu10 does not; any failure, including a null listing, returns 1.
	 */
	@SuppressWarnings("unused")
	private int getNumCores() {
		//Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				//Check if filename is "cpu", followed by a single digit number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			//Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			DebugLog.d("CPU Count: " + files.length);
			//Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			//Print exception
			DebugLog.d("CPU Count: Failed.");
			e.printStackTrace();
			//Default to return 1 core
			return 1;
		}
	}

	// 扫描获取结果显示
	public void setQuad(double[] quad, boolean empty) {
		// A found quad also sets the distance hints to normal and then close, with the redraw
		// delayed 2000 ms; an empty result redraws at once.
		if (!empty) {
			viewfinderView.setQuad(quad);
			viewfinderView.notOut();
			viewfinderView.isClose();
			viewfinderView.postInvalidateDelayed(2000);
		} else {
			DebugLog.i("扫描结果不为空");
			viewfinderView.setQuad(quad);
			viewfinderView.postInvalidate();
		}
	}

	public void takeClose() {
		viewfinderView.takeClose();
		viewfinderView.postInvalidate();
	}

	// 过近
	public void isClose() {
		viewfinderView.isClose();
		viewfinderView.postInvalidate();
	}

	// 过远
	public void isOut() {
		viewfinderView.isOut();
		viewfinderView.postInvalidate();
	}

	// 恢复正常
	public void notOut() {
		viewfinderView.notOut();
		viewfinderView.postInvalidate();
	}

	public void back(View v) {
		// Reports SCAN_CANCEL without setting a result object, unlike onBackPressed.
		manager.setStatus(Status.SCAN_CANCEL);
		manager.nativeOnDetected();
		CaptureActivity.this.finish();
	}

	public void flash(View v) {
		// Toggles from this activity's own bLight; the auto flash path sets the viewfinder's light
		// flag instead of bLight.
		if (bLight == true) {
			CameraManager.get().disableFlashlight();
			bLight = false;
		} else {
			CameraManager.get().enableFlashlight();
			bLight = true;
		}
	}

	public void stopPb() {
		pb.setVisibility(View.GONE);
	}

	public void angleOk() {
		viewfinderView.angleOk();
		viewfinderView.postInvalidate();
	}

	public void angleError() {
		viewfinderView.angleError();
		viewfinderView.postInvalidate();
	}

	// 相册选取
	public void onPhotoBtnClickID() {
		// Leaves camera mode fully before the picker opens: no timeout, no light sensor, handler
		// stopped and camera released, with bPhotoReco blocking any reopen.
		stopDelay();
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
		bPhotoReco = true;

		// pause camera
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();

		DebugLog.d("ID photo");
		// Before KitKat the generic content chooser is used; from KitKat on, a pick from the
		// MediaStore image collection.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent innerIntent = new Intent();
			innerIntent.setAction(Intent.ACTION_GET_CONTENT);
			innerIntent.setType("image/*");
			startActivityForResult(innerIntent, PHOTO_ID);
		} else {
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_ID);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful pick runs QuadPhoto recognition on the returned intent, then reopens the
		// camera; a cancel restarts the timeout first. Other result codes leave bPhotoReco set and
		// the camera closed.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_ID) {
				DebugLog.d("ID received data");
				quadPhoto = new QuadPhoto(CaptureActivity.this);
				quadPhoto.photoRec(data);
				didFinishPhotoRec();
			} 
		} else if (resultCode == RESULT_CANCELED) {
			 if (manager.isUseTimeOut()) {
			 startDelay();
			 }
		
			didFinishPhotoRec();
		}
	}

	/**
	 * Picks the preview id by mode, as onResume does.
	 */
	public void didFinishPhotoRec() {
		bPhotoReco = false;
		// Re-registers the light sensor only when onCreate created sensorManager, re-arming the
		// one-shot auto flash.
		if (sensorManager != null) {
			sensorManager.registerListener(listener,
					sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
					SensorManager.SENSOR_DELAY_FASTEST);
			first = true;
		}

		int surfaceViewID = ViewUtil.getResourseIdByName(
				RecCardManager.getInstance().getPackageName(), "id", 
				RecCardManager.getInstance().isNative() ? "native_IDpreview_view" : "IDpreview_view");
		SurfaceView surfaceView = (SurfaceView) findViewById(surfaceViewID);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

}
