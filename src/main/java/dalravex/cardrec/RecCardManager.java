/*
 * Singleton that configures and drives an ID-card recognition flow and turns raw recognition
 * results into callbacks. Callers set options through the public setters, then recognize() checks
 * the camera and starts CaptureActivity. setmContext hands it that activity's Handler, and the
 * package-private setters carry images, vertices, status and the CardInfo result back in.
 * nativeOnDetected or customNativeOnDetected then deliver them to a DataCallBack or ViewEvent. A
 * non-null custom View turns on custom mode, in which the public control methods post numbered
 * messages to that Handler, while recPhoto and recPhotoAsync recognize a still Bitmap through
 * QuadPhoto. The recognized CardInfo sits in one static field shared by all these paths, and each
 * delivery path clears or overwrites it.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import dalravex.engine.DataCallBack;
import dalravex.engine.PhotoCallBack;
import dalravex.engine.ViewEvent;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in the one instance from getInstance, so options set before one recognize() call
 * stay in force for the next unless their setter is called again.
 */
public class RecCardManager {

	/**
	 * Returns null until a recognize() call has passed the camera check, because appContext is
	 * only assigned there.
	 */
	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Private so getInstance is the only way in; seeding the static result with an empty CardInfo
	 * means a SCAN_SUCCESS delivery before any setResult takes the success branch rather than the
	 * null-result failure.
	 */
	private RecCardManager() {
		result = new CardInfo();
	}

	// 回调 
	private DataCallBack callBack;
	/**
	 * Receives custom-view events and recognize(ViewEvent...) results; onBack nulls it, so every
	 * viewEvent-guarded method does nothing until recognize(ViewEvent...) sets it again.
	 */
	private ViewEvent viewEvent;
	// 识别到的结果
	private static CardInfo result;
	// 完整图片
	private Bitmap fullImage = null;
	// 检测到的图片
	private Bitmap detectedImage = null;
	// 四角坐标
	private double[] vertex = null;
	// 用于发送识别状态
	private Status status = Status.SCAN_SUCCESS;
	// 外部配置的安卓包名
	private String packageName = null;
	// 内核边距
	private int mMargin = DEFAULT_MARGIN;
	// 卡类型
	private cardType mCardType = cardType.DALRAVEXCardTypeIDCARD;
	// 已打开的界面，用于统一关闭
	List<Activity> allActivity = new ArrayList<>();

	// 内核层边框宽度
	public static final int MIN_MARGIN = 1;
	/**
	 * setScanMode clamps the margin it sends to the engine into MIN_MARGIN..MAX_MARGIN, and its
	 * default branch sends DEFAULT_MARGIN.
	 */
	public static final int MAX_MARGIN = 128;
	public static final int DEFAULT_MARGIN = 10;

	// 提取图像模式
	private final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 1; // 快速模式
	/**
	 * These mode values are distinct powers of two, so adding them, as setScanMode does, gives the
	 * same result as a bitwise OR of the flags.
	 */
	private final int EXTRACT_IDCARD_IMAGE_MODE_FINE = 2; // 精细模式
	private final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 4; // 边框
	private final int EXTRACT_IDCARD_IMAGE_MODE_DETECT = 8; // 检测

	/**
	 * Set only by setView; true exactly while a custom View is stored, and it gates the light,
	 * draw-rect, activity and Handler-message methods.
	 */
	private boolean isCustom = false;
	// 是否暂停自定义识别
	private boolean Pause = false;
	private boolean real = false;
	// 引擎回调句柄
	private Handler recoHandler;
	// 上下文
	private WeakReference<CaptureActivity> weakReference;
	// 自定义视图对象
	private View mView = null;
	// 应用上下文
	private Context appContext;

	// 拍照识别是否使用原图
	private boolean photoRecUseOriginalImg = false;

	// 提示文字border距离界面顶部距离
	private int tipMarginTop = 400;
	// 提示文字
	private String tipText = "不要再相似背景环境使用";
	// 提示文字尺寸
	private int tipTextSize = 40;
	// 提示文字颜色
	private int tipTextColor = 0xffffff;
	// 是否自动开启闪光灯
	private boolean autoFlash = true;
	// 是否显示LOGO
	private boolean isShowLogo = true;
	// 是否使能超时
	private boolean useTimeOut = false;
	// 超时时间
	private long timeOut = 10 * 1000;
	// 是否使能log
	private boolean useLog = true;
	// 报错文字尺寸
	private int errorTextSize = 40;
	// 点错误
	private String pointErrorText = "缺角，请放置到屏幕中间";
	//角度错误
	private String angleErrorText = "变形过大，请放正一点";
	//区域错误
	private String areaErrorText = "距离太远，请靠近屏幕一些";
	// 是否显示提示文字
	private boolean showTip = false;
	// 是否显示过程图
	private boolean showPhoto = true;
	// 是否保存
	private boolean isSave = true;
	// 是否自己处理回调结果
	private boolean isNative = true;

	/**
	 * 上下文
	 * @param context
	 */
	void setmContext(CaptureActivity context) {
		// The activity is held weakly, so this singleton does not keep it reachable and
		// getActivity can return null once it is gone. The Handler is taken at the same time so
		// control messages go to this activity; a null context clears it, which turns the message
		// methods into no-ops.
		this.weakReference = new WeakReference<>(context);
		if (context != null)
			recoHandler = context.getmHandler();
		else
			recoHandler = null;
	}

	void onBack() {
		//返回操作
		if (viewEvent != null) {
			// Fires at most once per ViewEvent registration because the reference is dropped right
			// after.
			viewEvent.onBack();
			viewEvent = null;
		}
	}
	/**
	 * 提示文字上边距
	 */
	int getTipMarginTop() {
		return this.tipMarginTop;
	}
	/**
	 * 提示文字
	 */
	String getTipText() {
		return this.tipText;
	}
	/**
	 * 提示文字尺寸
	 */
	int getTipTextSize() {
		return this.tipTextSize;
	}
	/**
	 * 提示文字颜色
	 */
	int getTipTextColor() {
		// The stored colour is treated as RGB and forced opaque: the default 0xffffff becomes
		// 0xffffffff, and 0x80ff0000 passed with its own alpha still comes back as 0xffff0000.
		return 0xff00_0000 | this.tipTextColor;
	}
	
	boolean isPhotoRecUseOriginalImg() {
		return photoRecUseOriginalImg;
	}
	boolean isAutoFlash() {
		return this.autoFlash;
	}
	boolean isShowLogo() {
		return this.isShowLogo;
	}
	long getTimeOut() {
		return this.timeOut;
	}
	boolean isUseTimeOut() {
		return this.useTimeOut;
	}
	boolean isUseLog() {
		return this.useLog;
	}
	public void setUseLog(boolean useLog) {
		this.useLog = useLog;
	}
	int getErrorTextSize() {
		return this.errorTextSize;
	}
	String getPointErrorText() {
		return this.pointErrorText;
	}
	String getAngleErrorText() {
		return this.angleErrorText;
	}
	String getAreaErrorText() {
		return this.areaErrorText;
	}
	boolean isShowTip() {
		return this.showTip;
	}
	boolean isShowPhoto() {
		return this.showPhoto;
	}
	boolean isReal() {
		return real;
	}
	void setReal(boolean real) {
		this.real = real;
	}
	/*卡类型*/
	cardType getmCardType() {
		return mCardType;
	}

	void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	boolean isSave() {
		return isSave;
	}


	boolean isNative() {
		return isNative;
	}

	void setNative(boolean mNative) {
		isNative = mNative;
	}



	/**
	 * 用于相应不同界面的回调
	 */
	void nativeOnDetected() {
		// Chooses the callback from the status last set through setStatus; the initial value is
		// SCAN_SUCCESS.
		switch (status) {
			case SCAN_SUCCESS: {
				// With SCAN_SUCCESS but no stored CardInfo, the failure callback fires and the
				// early return skips the reset at the end, so status stays SCAN_SUCCESS.
				if (result==null){
					if (callBack!=null)
						callBack.onRecFailed(status,null);
					return;
				}
				// This local shadows the static field; below, this.result is the stored CardInfo
				// and result is the EXIDCardResult being filled.
				EXIDCardResult result = null;
				// 识别成功回调
				switch (mCardType) {
					case DALRAVEXCardTypeIDCARD:
						// 身份证
						result = new EXIDCardResult();
						// The live-scan path passes the card image and the kernel image, while
						// both photo paths pass cardImg twice.
						result.setBitmap(this.result.cardImg,this.result.kernelImg);
						result.isComplete = this.result.hasShadow;
						// Each item is matched by its keyword to one field; a later matching item
						// overwrites an earlier one, so if two items share a keyword the last in
						// itemArray wins, and items with any other keyword are ignored.
						for (RecoItem item: this.result.itemArray){
							if (item.KeyWord.equals("姓名")){
								// type becomes 1 when a name item is seen and 2 when an
								// issuing-authority item is seen; if both occur, the later one in
								// itemArray decides.
								result.type=1;
								result.name = item.OCRText;
								// item.rect must hold four comma-separated integers read as left,
								// top, right, bottom: "10,20,110,60" gives a 100 by 40 Rect. Fewer
								// parts throw ArrayIndexOutOfBoundsException, and non-numeric or
								// space-padded parts throw NumberFormatException, which aborts the
								// whole delivery.
								String[] s = item.rect.split(",");
								result.rtName = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;

							}
							if (item.KeyWord.equals("性别")){
								result.sex = item.OCRText;
								String[] s = item.rect.split(",");
								result.rtSex = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
							}
							if (item.KeyWord.equals("民族")){
								result.nation = item.OCRText;
								String[] s = item.rect.split(",");
								result.rtNation = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
							}
							if (item.KeyWord.equals("住址")){
								result.address = item.OCRText;
								String[] s = item.rect.split(",");
								result.rtAddress = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
							}
							if (item.KeyWord.equals("公民身份号码")){
								result.cardnum = item.OCRText;
								String[] s = item.rect.split(",");
								result.rtIDNum = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
							}
							if (item.KeyWord.equals("出生日期")){
								// The birth-date item contributes text only; its rect is not
								// parsed.
								result.birth = item.OCRText;
							}
							if (item.KeyWord.equals("人脸区域")){
								String[] s = item.rect.split(",");
								// The face-region item contributes only a Rect, no text.
								result.rtFace = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
							}
							if (item.KeyWord.equals("签发机关")){
								result.type=2;
								result.office = item.OCRText;
								String[] s = item.rect.split(",");
								result.rtOffice = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
							}
							if (item.KeyWord.equals("有效日期")){
								result.validdate = item.OCRText;
								String[] s = item.rect.split(",");
								result.rtValid = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
							}
						}
						break;
					default:
						break;
				}
				// onRecParticularSuccess gets the per-field EXIDCardResult before onRecSuccess
				// gets the raw CardInfo.
				if (callBack!=null) {
					callBack.onRecParticularSuccess(status,result);
					callBack.onRecSuccess(status,this.result);
				}
			}
			break;
			case SCAN_CANCEL:
				if (callBack!=null)
					callBack.onRecCanceled(status);
				break;
			case SCAN_FAILED:
				if (callBack!=null)
					callBack.onRecFailed(status,null);
				break;
		}
		// The local is out of scope here, so this clears the static stored result; with status
		// forced to SCAN_FAILED, a second call without a new setStatus reports failure.
		result = null;
		setStatus(Status.SCAN_FAILED);
	}

	/**
	 * 自定义模式回调
	 * @param success
	 */
	void customNativeOnDetected(boolean success) {

		// Passing true requires a CardInfo stored through setResult, because this branch reads
		// this.result without a null check.
		if (success) {
			EXIDCardResult result = null;
			switch (mCardType) {
				case DALRAVEXCardTypeIDCARD:
					// 身份证
					result = new EXIDCardResult();
					// Same keyword mapping as nativeOnDetected; a change to the keywords or the
					// Rect parsing has to be made in each of the four copies in this class.
					result.setBitmap(this.result.cardImg,this.result.kernelImg);
					result.isComplete = this.result.hasShadow;
					for (RecoItem item: this.result.itemArray){
						if (item.KeyWord.equals("姓名")){
							result.type=1;
							result.name = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtName = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;

						}
						if (item.KeyWord.equals("性别")){
							result.sex = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtSex = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("民族")){
							result.nation = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtNation = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("住址")){
							result.address = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtAddress = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("公民身份号码")){
							result.cardnum = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtIDNum = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("出生日期")){
							result.birth = item.OCRText;
						}
						if (item.KeyWord.equals("人脸区域")){
							String[] s = item.rect.split(",");
							result.rtFace = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("签发机关")){
							result.type=2;
							result.office = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtOffice = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("有效日期")){
							result.validdate = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtValid = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
					}
					break;
				default:
					break;
			}
			// Results go to the ViewEvent rather than the DataCallBack, and only when one is
			// registered; the per-field result comes first, then the raw CardInfo.
			if (viewEvent!=null) {
				viewEvent.onRecoCompleted(result);
				viewEvent.onRecoCompletedCommon(this.result);
			}

		} else {
			// On failure both ViewEvent methods receive null, so implementations must accept null.
			if (viewEvent!=null) {
				viewEvent.onRecoCompleted(null);
				viewEvent.onRecoCompletedCommon(null);
			}
		}

		// Clears the static result but, unlike nativeOnDetected, leaves the status as it was.
		result = null;
	}

	/**
	 * 相机获取光线值回调
	 * @param ev
	 */
	public void onLightChanged(float ev) {
		// Light readings are forwarded only in custom mode with a registered ViewEvent.
		if (isCustom && viewEvent!=null)
			viewEvent.onLightChange(ev);
	}

	/**
	 * 图像错误回调
	 * @param isAreaError
	 * @param isPointError
	 * @param isAngleError
	 * @param orientationRecord
	 */
	public void imageOnError(boolean isAreaError, boolean isPointError, boolean isAngleError, final int orientationRecord) {
			// Only the first true flag in the order area, point, angle is reported: with area and
			// angle both true only IMAGE_AREA_ERROR is sent, and with all false IMAGE_NO_ERROR is
			// sent with the same orientation.
			if (viewEvent==null)
				return;
			if (isAreaError) {
				viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_AREA_ERROR, orientationRecord);
			} else if (isPointError) {
				viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_POINT_ERROR, orientationRecord);
			} else if (isAngleError) {
				viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_ANGLE_ERROR, orientationRecord);
			} else {
				viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_NO_ERROR, orientationRecord);
			}
	}

	/**
	 * 识别超时回调
	 * @param orignalBitmap
	 */
	public void onTimeOut(Bitmap orignalBitmap) {
		// A timeout without a frame is dropped rather than passed on as null.
		if (viewEvent!=null && orignalBitmap!=null) {
			viewEvent.onRecoTimeOut(orignalBitmap);
		}
	}

	/**
	 * 添加限制目标区域的自定义视图
	 * @param corner0
	 * @param corner1
	 * @param corner2
	 * @param corner3
	 */
	void customDrawRect(final PointF corner0, final PointF corner1, final PointF corner2, final PointF corner3) {

		// All four corners must be present and custom mode on; one null corner drops the whole
		// rectangle.
		if (null != corner0 && null != corner1 && null != corner2 && null != corner3 && isCustom) {
			if (viewEvent!=null)
				viewEvent.onDrawRect(corner0, corner1, corner2, corner3);
		}
	}

	/**
	 * 自定义视图
	 * @return
	 */
	View getView() {
		return mView;
	}

	/**
	 * 是否使用自定义模式识别
	 * @return
	 */
	boolean isCustom() {
		return isCustom;
	}

	/**
	 * 是否暂停自定义识别
	 * @return
	 */
	boolean isPause() {
		// True only after pauseRecognizeWithStopStream ran with a ViewEvent registered;
		// stopRecognize and continueRecognizeWithSide set it back to false.
		return Pause;
	}

	// **************************************************
	// 一次识别的图像 begin
	// **************************************************

	/**
	 * 供内部模块使用，传递结果图片
	 * 
	 * @return
	 */
	Bitmap getFullImage() {
		return fullImage;
	}

	/**
	 * 供内部模块使用，传递结果图片
	 * 
	 * @param fullImage
	 */
	void setFullImage(Bitmap fullImage) {
		// The image fields just hold the last Bitmap set; nothing in this class clears them, so
		// they carry into the next session until overwritten.
		this.fullImage = fullImage;
	}

	/**
	 * 供内部模块使用，传递结果图片
	 * 
	 * @return
	 */
	Bitmap getDetectedImage() {
		return detectedImage;
	}

	/**
	 * 供内部模块使用，传递结果图片
	 * 
	 * @param detectedImage
	 */
	void setDetectedImage(Bitmap detectedImage) {
		this.detectedImage = detectedImage;
	}

	/**
	 * 供内部模块使用，传递结果坐标
	 * 
	 * @return
	 */
	double[] getVertex() {
		return vertex;
	}

	/**
	 * 供内部模块使用，传递结果坐标
	 * 
	 * @param vertex
	 */
	void setVertex(double[] vertex) {
		this.vertex = vertex;
	}

	/**
	 * 供内部模块使用，传递识别结果状态
	 * 
	 * @param status
	 */
	void setStatus(Status status) {
		// Selects which callback nativeOnDetected fires, so it must be set before each delivery,
		// since that method leaves status at SCAN_FAILED afterwards.
		this.status = status;
	}

	/**
	 * 供内部模块使用，获取识别包名
	 * 
	 * @return
	 */
	String getPackageName() {
		return packageName;
	}

	/**
	 * 供内部模块使用，传递识别结果
	 * 
	 * @param result
	 */
	void setResult(CardInfo result) {
		// Writes the static field, which recPhoto and recPhotoAsync also overwrite, so the last
		// writer decides what nativeOnDetected and customNativeOnDetected deliver.
		RecCardManager.result = result;
	}

	/** 设备支持检查* */
	private static boolean hardwareSupportCheck() {
		boolean flag = true;
		Camera mCamera = null;
		try {
			// Camera.open() returns null when the device has no back-facing camera; the next call
			// then throws NullPointerException, which is caught, and the null check below returns
			// false. Setting the parameters back unchanged tests that the camera accepts
			// configuration, and any exception, such as from a busy camera or a denied permission,
			// yields false.
			mCamera = Camera.open();
			mCamera.setParameters(mCamera.getParameters());
		} catch (Exception e) {
			flag = false;
			if (mCamera != null)
				mCamera.release();
		}
		if (mCamera == null)
			return false;
		// On success the camera is released before returning true; an unreleased camera would
		// block the next open of it.
		if (flag) {
			mCamera.release();
		}
		return flag;
	}

	/**
	 * 启动识别
	 * @param callBack
	 * @param context
	 * @param type
	 */
	public void recognize(final DataCallBack callBack, final Context context, cardType type) {
		// The card type and DataCallBack are stored before the camera check, and the ViewEvent
		// field is left untouched, so a ViewEvent from an earlier session still gets custom
		// events. On a failed check onCameraDenied is called on the passed callBack, which must be
		// non-null; no activity starts and appContext keeps its old value.
		mCardType = type;
		setNative(true);
		this.callBack = callBack;

		//检查相机是否可用
		if (hardwareSupportCheck()) {
			Intent intent = new Intent(context,	CaptureActivity.class);
			context.startActivity(intent);
			appContext = context.getApplicationContext();
		}else {
			callBack.onCameraDenied();
		}
	}

	/**
	 * 启动识别
	 * @param callBack
	 * @param context
	 * @param type
	 */
	public void recognize(final ViewEvent callBack, final Context context, cardType type) {
		// Same flow as the DataCallBack overload, but stores a ViewEvent and leaves the
		// DataCallBack field as it was.
		mCardType = type;
		setNative(true);
		this.viewEvent = callBack;

		//检查相机是否可用
		if (hardwareSupportCheck()) {
			Intent intent = new Intent(context,	CaptureActivity.class);
			context.startActivity(intent);
			appContext = context.getApplicationContext();
		}else {
			callBack.onCameraDenied();
		}
	}

	/**
	 * 是否启用自定义模式
	 * @param view
	 */
	public void setView(View view) {
		// A non-null View turns custom mode on and null turns it off; the View itself is only
		// stored and returned by getView.
		mView = view;
		if (mView != null) {
			isCustom = true;
		} else {
			isCustom = false;
		}

	}


	/**
	 * 设置识别超时
	 * @param time 超时时间
	 */
	public void setTimeOut(long time) {
		// Any call enables the timeout, whatever the value, and the value is stored unchecked.
		useTimeOut = true;
		timeOut = time;
	}

	/**
	 * 是否自动开启闪光灯
	 * @param autoFlash
	 */
	public void setAutoFlash(boolean autoFlash) {
		this.autoFlash = autoFlash;
	}

	public int getMargin() {
		return mMargin;
	}

	/**
	 * 设置识别参数
	 * @param mode
	 * @param marginValue 内核给的范围 1-128
	 */
	public void setScanMode(scanMode mode, int marginValue) {
		// The raw marginValue is stored before clamping, so getMargin can return a value outside 1
		// to 128 while the engine receives the clamped one. The margin only reaches the engine in
		// IMAGEMODE_HIGH; LOW and MEDIUM send a single flag and ignore it, and a null mode throws
		// NullPointerException in the switch.
		mMargin = marginValue;
		if (marginValue < MIN_MARGIN)
			marginValue = MIN_MARGIN;
		if (marginValue > MAX_MARGIN)
			marginValue = MAX_MARGIN;
		switch (mode) {
			case IMAGEMODE_LOW:
				// 快速模式
				DALRAVEXEngine.nativeSetExtractImageMode(EXTRACT_IDCARD_IMAGE_MODE_FAST);
				break;
			case IMAGEMODE_MEDIUM:
				// 精细模式
				DALRAVEXEngine.nativeSetExtractImageMode(EXTRACT_IDCARD_IMAGE_MODE_FINE);
				break;
			case IMAGEMODE_HIGH:
				// 检测模式
				DALRAVEXEngine.nativeSetExtractImageMode2(EXTRACT_IDCARD_IMAGE_MODE_FINE + EXTRACT_IDCARD_IMAGE_MODE_BOARDER + EXTRACT_IDCARD_IMAGE_MODE_DETECT, marginValue);
				break;
			default:
				// Sends the full flag set with DEFAULT_MARGIN, ignoring marginValue.
				DALRAVEXEngine.nativeSetExtractImageMode2(EXTRACT_IDCARD_IMAGE_MODE_FINE + EXTRACT_IDCARD_IMAGE_MODE_BOARDER + EXTRACT_IDCARD_IMAGE_MODE_DETECT, DEFAULT_MARGIN);
				break;
		}
	}

	public enum scanMode {
		IMAGEMODE_LOW,
		IMAGEMODE_MEDIUM,
		IMAGEMODE_HIGH
	}

	/**
	 * With one constant, every mapping switch in this class runs the ID-card case.
	 */
	public enum cardType {
		DALRAVEXCardTypeIDCARD // 身份证
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setErrorTextSize(int errorTextSize) {
		this.errorTextSize = errorTextSize;
	}

	public void setPointErrorText(String pointErrorText) {
		this.pointErrorText = pointErrorText;
	}

	public void setAngleErrorText(String angleErrorText) {
		this.angleErrorText = angleErrorText;
	}

	public void setAreaErrorText(String areaErrorText) {
		this.areaErrorText = areaErrorText;
	}

	public void setShowPhoto(boolean showPhoto) {
		this.showPhoto = showPhoto;
	}

	public void setShowLogo(boolean isShowLogo) {
		this.isShowLogo = isShowLogo;
	}

	/**
	 * 设置提示文字上边距
	 * @param margin
	 */
	public void setTipMarginTop(int margin) {
		tipMarginTop = margin;
	}
	/**
	 * 设置提示文字
	 * @param text
	 */
	public void setTipText(String text) {
		// Null or empty text is ignored and the previous tip kept; whitespace-only text is
		// accepted.
		if (null !=text && !"".equals(text))
			tipText = text;
	}
	/**
	 * 设置提示文字尺寸
	 * @param size
	 */
	public void setTipTextSize(int size) {
		// Zero or negative sizes are ignored and the previous size kept.
		if (size > 0)
			tipTextSize = size;
	}
	/**
	 * 设置提示文字颜色
	 * @param color
	 */
	public void setTipTextColor(int color) {
		// Only the low 24 bits matter, because getTipTextColor forces full alpha over whatever is
		// stored.
		tipTextColor = color;
	}
	/**
	 * 是否显示提示文字
	 * @param show
	 */
	public void setShowTip(boolean show) {
		showTip = show;
	}


	/**
	 * 设置拍照识别是否使用原图
	 * @param photoRecUseOriginalImg
	 */
	public void setPhotoRecUseOriginalImg(boolean photoRecUseOriginalImg) {
		this.photoRecUseOriginalImg = photoRecUseOriginalImg;
	}

	/**
	 * Runs QuadPhoto recognition on the caller's thread. On success it fires onPhotoRecSuccess
	 * before onPhotoRecParticularSuccess, the reverse of nativeOnDetected's order; on failure it
	 * hands back the input bitmap.
	 */
	public void recPhoto(PhotoCallBack photoCallBack, Bitmap bitmap, RecCardManager.cardType type) {
		CardInfo cardInfo = QuadPhoto.photoRec(bitmap, type);
		// 需有全局变量给相机保存本次识别结果
		result = cardInfo;
		if (cardInfo != null){
			// 识别成功
			EXIDCardResult result = null;
			// 识别成功回调
			switch (type) {
				case DALRAVEXCardTypeIDCARD:
					// 身份证
					result = new EXIDCardResult();
					result.setBitmap(this.result.cardImg,this.result.cardImg);
					result.isComplete = this.result.hasShadow;
					for (RecoItem item: this.result.itemArray){
						if (item.KeyWord.equals("姓名")){
							result.type=1;
							result.name = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtName = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;

						}
						if (item.KeyWord.equals("性别")){
							result.sex = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtSex = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("民族")){
							result.nation = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtNation = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("住址")){
							result.address = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtAddress = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("公民身份号码")){
							result.cardnum = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtIDNum = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("出生日期")){
							result.birth = item.OCRText;
						}
						if (item.KeyWord.equals("人脸区域")){
							String[] s = item.rect.split(",");
							result.rtFace = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("签发机关")){
							result.type=2;
							result.office = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtOffice = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
						if (item.KeyWord.equals("有效日期")){
							result.validdate = item.OCRText;
							String[] s = item.rect.split(",");
							result.rtValid = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])) ;
						}
					}
					// The concatenation turns a missing name into the text "null" in the log.
					Log.i("TAG", result.name+"");
					break;
				default:
					break;
			}
			if (photoCallBack != null) {
				photoCallBack.onPhotoRecSuccess(cardInfo);
				photoCallBack.onPhotoRecParticularSuccess(result);
			}
		} else {
			// 识别失败
			if (photoCallBack != null)
				photoCallBack.onPhotoRecFailed(bitmap);
		}
	}

	/**
	 * The mCardType parameter shadows the field, so the session's card type is left unchanged.
	 */
	public void recPhotoAsync(final PhotoCallBack photoCallBack, final Bitmap bitmap, final RecCardManager.cardType mCardType) {
		// Recognition, the mapping and the callbacks all run on the new thread, so callbacks
		// arrive off the caller's thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final CardInfo cardInfo = QuadPhoto.photoRec(bitmap, mCardType);
				// 需有全局变量给相机保存本次识别结果
				result = cardInfo;
				if (cardInfo != null) {
					// 识别成功
					EXIDCardResult result = null;
					// 识别成功回调
					switch (mCardType) {
						case DALRAVEXCardTypeIDCARD:
							// 身份证
							result = new EXIDCardResult();
							result.setBitmap(cardInfo.cardImg, cardInfo.cardImg);
							result.isComplete = cardInfo.hasShadow;
							for (RecoItem item : cardInfo.itemArray) {
								if (item.KeyWord.equals("姓名")) {
									result.type = 1;
									result.name = item.OCRText;
									String[] s = item.rect.split(",");
									result.rtName = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));

								}
								if (item.KeyWord.equals("性别")) {
									result.sex = item.OCRText;
									String[] s = item.rect.split(",");
									result.rtSex = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
								}
								if (item.KeyWord.equals("民族")) {
									result.nation = item.OCRText;
									String[] s = item.rect.split(",");
									result.rtNation = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
								}
								if (item.KeyWord.equals("住址")) {
									result.address = item.OCRText;
									String[] s = item.rect.split(",");
									result.rtAddress = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
								}
								if (item.KeyWord.equals("公民身份号码")) {
									result.cardnum = item.OCRText;
									String[] s = item.rect.split(",");
									result.rtIDNum = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
								}
								if (item.KeyWord.equals("出生日期")) {
									result.birth = item.OCRText;
								}
								if (item.KeyWord.equals("人脸区域")) {
									String[] s = item.rect.split(",");
									result.rtFace = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
								}
								if (item.KeyWord.equals("签发机关")) {
									result.type = 2;
									result.office = item.OCRText;
									String[] s = item.rect.split(",");
									result.rtOffice = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
								}
								if (item.KeyWord.equals("有效日期")) {
									result.validdate = item.OCRText;
									String[] s = item.rect.split(",");
									result.rtValid = new Rect(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
								}
							}
							Log.i("TAG", result.name + "");
							break;
						default:
							break;
					}
					if (photoCallBack != null) {
						photoCallBack.onPhotoRecSuccess(cardInfo);
						photoCallBack.onPhotoRecParticularSuccess(result);
					}
				} else {
					// 识别失败
					if (photoCallBack != null)
						photoCallBack.onPhotoRecFailed(bitmap);
				}
			}
		});

		// The method returns at once; the caller gets no handle to join or cancel the thread.
		thread.start();

	}

	public Activity getActivity() {
		// Returns the activity only in custom mode while it is still reachable; setmContext must
		// have run before, because the WeakReference field starts null.
		if (isCustom && weakReference.get()!=null)
			return weakReference.get();
		return null;
	}

	/**
	 * 调起相册
	 */
	public void openPhoto(){
		if (isCustom){
			if (recoHandler!=null){
				// 打开相册消息
				Message msg = recoHandler.obtainMessage(1006);
				recoHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 停止识别
	 */
	public void stopRecognize() {
		if (isCustom) {
			// Stopping also clears the pause flag; the message is posted only if a Handler is set.
			Pause = false;
			if (recoHandler!=null){
				// 停止识别消息
				Message msg = recoHandler.obtainMessage(1002);
				recoHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 继续识别
	 */
	public void continueRecognizeWithSide() {
		if (isCustom) {
			Pause = false;
			// Needs both a Handler and a ViewEvent; without either, only Pause is cleared and no
			// message is sent. The view is refreshed before the message is queued.
			if (recoHandler != null && viewEvent != null) {
				viewEvent.refreshScanViewByRecoContinue();
				// 继续识别消息
				Message msg = recoHandler.obtainMessage(1004);
				recoHandler.sendMessage(msg);
			}			
		}
	}

	/**
	 * 暂停识别
	 * @param stopCamera 是否停止预览流
	 */
	public void pauseRecognizeWithStopStream(boolean stopCamera) {
		if (isCustom) {
			
			if (viewEvent != null) {
				// Pause is set only when a ViewEvent exists; stopCamera is autoboxed into the
				// message's obj.
				Pause = true;
				viewEvent.refreshScanViewByRecoPause();		
				if (recoHandler != null) {
					// 暂停识别消息
					Message msg = recoHandler.obtainMessage(1005, stopCamera);
					recoHandler.sendMessage(msg);
				}	
			}										
		}
	}

	/**
	 * 是否打开闪关灯
	 * @param flashOn
	 */
	public void setFlash(boolean flashOn) {
		if (isCustom) {
			if (recoHandler != null) {
				// 闪光灯消息
				Message msg = recoHandler.obtainMessage(1007, flashOn);
				recoHandler.sendMessage(msg);
			}
		}
	}

	void addAcivity(Activity activity){
		// No duplicate check, so an activity added twice gets finish() twice in finishAll.
		allActivity.add(activity);
	}

	void finishAll(){
		// Each registered activity is finished, then the list is emptied so a later finishAll does
		// not finish them again.
		if (!allActivity.isEmpty()){
			for (Activity activity : allActivity){
				activity.finish();
			}
		}
		allActivity.clear();

	}

	/**
	 * 单实例 - 静态内部类
	 *
	 * @return
	 */
	public static RecCardManager getInstance() {
		// LazyHolder is initialized on the first getInstance call, and the JVM's
		// class-initialization rules build exactly one instance even with concurrent callers.
		return LazyHolder.INSTANCE;
	}
	
	private static class LazyHolder {
		private static RecCardManager INSTANCE = new RecCardManager();
	}


}
