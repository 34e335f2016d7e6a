/*
 * Holds the liveness-detection settings and the latest result in static fields with defaults, read
 * and written through accessor pairs. Every field is static, yet many setters and some getters are
 * instance methods. Writing through any ValueUtils object therefore changes the one value that all
 * code sees, and the instance getters need an object only in order to read it. The boolean
 * constants near the top are final; everything else can be changed at run time by any caller, in
 * any order, with no range checks.
 */
package com.garrador.data;

public class ValueUtils {
    /**
     * OPEN_LOG and is5ik are compile-time constants, so any if on them is settled when the reading
     * class is compiled. Flipping one needs a rebuild of those classes, not just of this one.
     */
    public static final boolean OPEN_LOG = false; // 总开关，在当前类路径设置
    public static final boolean is5ik = false;//是否是5000张；1.true；2.false；

    /**
     * 以下是基本的6个检测，除0外都会对照如下6个字段来判断是否打开
     * 以下是一般常用的例子，如需要所有检测，改成'true'即可
     * 设置如下情况来验证是否通过
     */
    public static final boolean isCheckNoFace = true;// 是否检测无人脸情况
    /**
     * Like isCheckNoFace above, these flags are final and have no setters, so each check stays on
     * for the whole run and cannot be switched at run time.
     */
    public static final boolean isCheckMoreFace = true; // 是否检测多人脸情况
    public static final boolean isCheckBadMovement = true; //是否检测动作需要的情况
    public static final boolean isCheckBadColor = true;//是否检测肤色不正常
    public static final boolean isCheckBadContinuity = true; //是否检测肤色不连贯
    public static final boolean isCheckBad3DStructure = true; //是否检测结构不正常-只检测3D结构


    //是否检测活体阶段各帧情况
    //true:检测，false:不检测。只要有一帧不合格就阻断过程
    public static boolean action_single = false;
    //调动界面是单个/多个独立动作还是检测这帧通用。
    //true:单独，false:通用（只检测一帧）
    private static boolean needGuide = true;
    //是否需要引导语音
    private static boolean needCheck = false;
    //是否需要检测，false的话直接进行活检流程。
    private static boolean isLiveTimeSettable = true;
    //是否允许在配置文件中重置活体时间长短
    private static boolean isNoFaceInterrupted = true;
    //连续无人脸后是否直接中止检测流程
    private static boolean isMultiFaceInterrupted = true;
    //是否有多人脸是否直接中止检测流程
    private static boolean isRandomable = true;
    //是否允许随机动作，不允许则按顺序捡返回的字段执行，如:10,2,3,1,4
    private static String actions = "012";
    //动作顺序--0是点头，1是摇头，2是张嘴，3是眨眨眼，4是凝视
    private static String types = "124";
    //活体检测的交互动作的类型个数，通过这个个数多进行动作的随机（注意必须sdk有）
    private static int curProcessMaxNum = 100;
    //每次活动进行的次数
    private static int frameScale = 100;
    //活体检测的帧数占比；所有帧数1/3进入检测，点头开始的帧数为中心
    private static int activeMovementScale = 100;
    /**
     * The default of 120 is above activeMovementScale's 100. Neither setter compares the two, so
     * any pair of values is accepted.
     */
    private static int unActiveMovementScale = 120;
    /**
     * The default of 60 equals ConstantValues.COUNT_DOWN and DETE_TIME_COUSMING, but this is a
     * separate field, and changing one leaves the others as they are.
     */
    private static int processMaxFrames = 60;
    //活体检测过程最大帧数
    private static int maxEyeDis = 80;
    //辅助动作检测是否通过，是否在合适位置；活体检测，人脸检测合格时的最大值
    private static int longestTimeForLook = 20;
    //凝视动作检测最大时间
    private static int noFaceNum = 10;
    //检测到多少帧没人脸后流程自动停止
    private static int multiFaceNum = 3;
    //检测到多少帧多人脸后流程自动停止
    private static int liveTimeCount = 20;
    //单个交互动作的总检测时间，超过liveTimeCount+1在处理
    private static boolean isWaterable;
    //是否打水印
    private static String waterTitle = "内部专用";
    //水印的标题
    private static String waterPositions = "4";
    //水印位置；1左上，2右上；3左下；4右下;
    private static boolean isAddRectable = true;
    //是否添加检测框
    private static boolean isSizeSetable = true;
    /**
     * This value is read through an instance method, so a caller needs a ValueUtils object to get
     * it; the default is false.
     */
    private static boolean isThumbSavable = false;
    //是否保存缩略图
    private static boolean isCuttable;
    //是否处理过图片大小
    private static boolean isSaveSdcard = true;
    //是否保存sd卡
    private static boolean isPgpSaveSdcard = true;
    //是否保存pgp sd卡
    private static int maxImgNum = 3;  //最大检测图片数量
    /**
     * maxImgNum, intervalImgNum and selectImgNum default to 3, 2 and 1. Only maxImgNum has a
     * static setter; the other two are set through an instance.
     */
    private static int intervalImgNum = 2;  //间隔检测图片数量，开启活体检测的时候有效
    private static int selectImgNum = 1;  //用于活体与算法对比的图片数量
    /**
     * savePicMax (5) is independent of ConstantValues.SAVE_MOUTHANGLE_PIC_MAX_NUM (10), so each
     * limit must be changed where it is declared.
     */
    private static int savePicMax = 5;
    /**
     * Every min/max pair below defaults to 20 at both ends, so each allowed range is a single
     * value until its setters are called. The setters do not keep min at or below max.
     */
    private static int maxEyeDistance = 20;
    //活体检测，人脸检测合格时的最大值
    private static int minEyeDistance = 20;
    //活体检测，人脸检测合格时的最小值
    private static int maxLight = 20;
    //活体检测，人脸检测合格时的亮度最大值
    private static int minLight = 20;
    //活体检测，人脸检测合格时的亮度最小值
    private static int maxEulerAngle = 20;
    //活体检测，人脸检测合格时的角度最大值
    private static int minEulerAngle = 20;
    //活体检测，人脸检测合格时的角度最小值
    private static int maxMouthClose = 20;
    //活体检测，人脸检测合格时的嘴巴张度最大值
    private static int minMouthClose = 20;
    //活体检测，人脸检测合格时的嘴巴张度最小值
    private static int maxFuzzyDegree = 20;
    //活体检测，人脸检测合格时的模糊度最大值
    private static int minFuzzyDegree = 20;
    //活体检测，人脸检测合格时的模糊度最小值
    private static boolean isCheckSuccess;
    //检测结果
    private static String idNum;
    /**
     * Result fields such as name, idNum and reasonForFail are static, so only one result is held
     * at a time, and recording a second check through any instance overwrites the first.
     */
    private static String name; //姓名
    private static String reasonForFail;
    //如果失败，失败原因
    private static String version;
    /**
     * versionForSdk, anctionNumber and version start as null, and their getters return null until
     * the setters run.
     */
    private static String versionForSdk;
    private static String anctionNumber;
    /**
     * isDebug has static accessors, unlike most boolean settings here, so it can be set without an
     * object.
     */
    private static boolean isDebug = false;

    /**
     * The brightness mean bounds default to 30 (min) and 200 (max), while the exposure thresholds
     * are fractions: 0.30 for under and 0.40 for over. The setters accept any float, including a
     * min above its max.
     */
    private static float thresholdBrightMeanMax = 200.0f;
    private static float thresholdBrightMeanMin = 30.0f;
    private static float thresholdUnderExposure = 0.30f;
    private static float thresholdOverExposure = 0.40f;
    private static int thresholdFacesNum = 5;
    /**
     * distingguishReason has a getter but no setter, so it stays true for the life of the process.
     */
    private static boolean distingguishReason = true;
    private static int singleActionDectTime = 8;  //单个活体动作的检测时间
    private static boolean openSound = true;  //是否打开声音
    /**
     * The default is the string "-1", not null. In the comma format the comment describes, "3,2,1"
     * splits into three entries; the setter does not check the format.
     */
    private static String selectActionsNum = "-1";  //选定活体动作，以逗号分隔，如 3,2,1

    /**
     * dateForRelease starts as null. Its setter writes through the class name, which has the same
     * effect as writing through this.
     */
    private static String dateForRelease;

    /**
     * All three image arrays are stored and returned by reference with no copy. A caller that
     * edits an array after setting or getting it changes the shared value.
     */
    private static byte[] imageArrForWater;
    private static byte[] imageArrForCut;
    private static byte[] imageArrForThumb;

    /**
     * This is a final constant with no accessor, so read it directly as
     * ValueUtils.SOUND_BREAKABLE.
     */
    public static final boolean SOUND_BREAKABLE = false;  //语音播报是否能被动作音效打断

    /**
     * anctionNumber has static accessors and holds null until it is set.
     */
    public static String getAnctionNumber() {
        return anctionNumber;
    }

    public static void setAnctionNumber(String anctionNumber) {
        ValueUtils.anctionNumber = anctionNumber;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        ValueUtils.isDebug = isDebug;
    }


    /**
     * action_single is public as well as having accessors, so a direct field assignment also
     * changes it.
     */
    public static boolean isAction_single() {
        return action_single;
    }

    public static void setAction_single(boolean action_single) {
        ValueUtils.action_single = action_single;
    }

    public static boolean isNeedGuide() {
        return needGuide;
    }

    /**
     * This instance method writes a static field through this, so calling it on any ValueUtils
     * object sets the value that the static isNeedGuide returns to every caller. The other
     * instance setters below work the same way.
     */
    public void setNeedGuide(boolean needGuide) {
        this.needGuide = needGuide;
    }

    public static boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public static boolean isLiveTimeSettable() {
        return isLiveTimeSettable;
    }

    public void setLiveTimeSettable(boolean isLiveTimeSettable) {
        this.isLiveTimeSettable = isLiveTimeSettable;
    }

    public static boolean isNoFaceInterrupted() {
        return isNoFaceInterrupted;
    }

    public void setNoFaceInterrupted(boolean isNoFaceInterrupted) {
        this.isNoFaceInterrupted = isNoFaceInterrupted;
    }

    public static boolean isMultiFaceInterrupted() {
        return isMultiFaceInterrupted;
    }

    public void setMultiFaceInterrupted(boolean isMultiFaceInterrupted) {
        this.isMultiFaceInterrupted = isMultiFaceInterrupted;
    }

    public static boolean isRandomable() {
        return isRandomable;
    }

    public void setRandomable(boolean isRandomable) {
        this.isRandomable = isRandomable;
    }

    /**
     * actions defaults to "012" and types to "124". The getters return immutable String objects,
     * so callers can change these values only through the setters.
     */
    public static String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public static String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public static int getCurProcessMaxNum() {
        return curProcessMaxNum;
    }

    public void setCurProcessMaxNum(int curProcessMaxNum) {
        this.curProcessMaxNum = curProcessMaxNum;
    }

    public static int getFrameScale() {
        return frameScale;
    }

    public void setFrameScale(int frameScale) {
        this.frameScale = frameScale;
    }

    public static int getActiveMovementScale() {
        return activeMovementScale;
    }

    public void setActiveMovementScale(int activeMovementScale) {
        this.activeMovementScale = activeMovementScale;
    }

    public static int getUnActiveMovementScale() {
        return unActiveMovementScale;
    }

    public void setUnActiveMovementScale(int unActiveMovementScale) {
        this.unActiveMovementScale = unActiveMovementScale;
    }

    public static int getProcessMaxFrames() {
        return processMaxFrames;
    }

    public void setProcessMaxFrames(int processMaxFrames) {
        this.processMaxFrames = processMaxFrames;
    }

    public static int getMaxEyeDis() {
        return maxEyeDis;
    }

    public void setMaxEyeDis(int maxEyeDis) {
        this.maxEyeDis = maxEyeDis;
    }

    /**
     * This instance getter reads a static field, so the value (default 20) is the same whichever
     * object it is called on.
     */
    public int getLongestTimeForLook() {
        return longestTimeForLook;
    }

    public void setLongestTimeForLook(int longestTimeForLook) {
        this.longestTimeForLook = longestTimeForLook;
    }

    public static int getNoFaceNum() {
        return noFaceNum;
    }

    public void setNoFaceNum(int noFaceNum) {
        this.noFaceNum = noFaceNum;
    }

    public static int getMultiFaceNum() {
        return multiFaceNum;
    }

    public void setMultiFaceNum(int multiFaceNum) {
        this.multiFaceNum = multiFaceNum;
    }

    public static int getLiveTimeCount() {
        return liveTimeCount;
    }

    /**
     * setLiveTimeCount does not consult isLiveTimeSettable; that flag matters only where a caller
     * reads it and acts on it.
     */
    public void setLiveTimeCount(int liveTimeCount) {
        this.liveTimeCount = liveTimeCount;
    }

    public static boolean isWaterable() {
        return isWaterable;
    }

    /**
     * isWaterable has no initializer, so it starts false, while waterTitle and waterPositions
     * already hold defaults that are read separately.
     */
    public void setWaterable(boolean isWaterable) {
        this.isWaterable = isWaterable;
    }

    public static String getWaterTitle() {
        return waterTitle;
    }

    public void setWaterTitle(String waterTitle) {
        this.waterTitle = waterTitle;
    }

    public static String getWaterPositions() {
        return waterPositions;
    }

    /**
     * waterPositions is a string with the default "4", and the setter accepts any text, including
     * values outside 1 to 4.
     */
    public void setWaterPositions(String waterPositions) {
        this.waterPositions = waterPositions;
    }

    public static boolean isAddRectable() {
        return isAddRectable;
    }

    public void setAddRectable(boolean isAddRectable) {
        this.isAddRectable = isAddRectable;
    }

    public boolean isSizeSetable() {
        return isSizeSetable;
    }

    public void setSizeSetable(boolean isSizeSetable) {
        this.isSizeSetable = isSizeSetable;
    }

    public boolean isThumbSavable() {
        return isThumbSavable;
    }

    public void setThumbSavable(boolean isThumbSavable) {
        this.isThumbSavable = isThumbSavable;
    }

    public static boolean isCuttable() {
        return isCuttable;
    }

    /**
     * isCuttable has no initializer and starts false.
     */
    public void setCuttable(boolean isCuttable) {
        this.isCuttable = isCuttable;
    }

    public static boolean isSaveSdcard() {
        return isSaveSdcard;
    }

    /**
     * This setter is static, so it can be called without an object, unlike setPgpSaveSdcard below.
     */
    public static void setSaveSdcard(boolean isSaveSdcard) {
        ValueUtils.isSaveSdcard = isSaveSdcard;
    }

    public static boolean isPgpSaveSdcard() {
        return isPgpSaveSdcard;
    }

    public void setPgpSaveSdcard(boolean isPgpSaveSdcard) {
        this.isPgpSaveSdcard = isPgpSaveSdcard;
    }

    public static int getMaxImgNum() {
        return maxImgNum;
    }

    /**
     * This static setter has no lower bound, so zero or negative counts are stored as given.
     */
    public static void setMaxImgNum(int maxImgNum) {
        ValueUtils.maxImgNum = maxImgNum;
    }

    public static int getIntervalImgNum() {
        return intervalImgNum;
    }

    public void setIntervalImgNum(int intervalImgNum) {
        this.intervalImgNum = intervalImgNum;
    }

    public int getSelectImgNum() {
        return selectImgNum;
    }

    public void setSelectImgNum(int selectImgNum) {
        this.selectImgNum = selectImgNum;
    }

    public static int getSavePicMax() {
        return savePicMax;
    }

    public void setSavePicMax(int savePicMax) {
        this.savePicMax = savePicMax;
    }

    public int getMaxEyeDistance() {
        return maxEyeDistance;
    }

    public void setMaxEyeDistance(int maxEyeDistance) {
        this.maxEyeDistance = maxEyeDistance;
    }

    public int getMinEyeDistance() {
        return minEyeDistance;
    }

    public void setMinEyeDistance(int minEyeDistance) {
        this.minEyeDistance = minEyeDistance;
    }

    public int getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(int maxLight) {
        this.maxLight = maxLight;
    }

    public int getMinLight() {
        return minLight;
    }

    public void setMinLight(int minLight) {
        this.minLight = minLight;
    }

    public int getMaxEulerAngle() {
        return maxEulerAngle;
    }

    public void setMaxEulerAngle(int maxEulerAngle) {
        this.maxEulerAngle = maxEulerAngle;
    }

    public int getMinEulerAngle() {
        return minEulerAngle;
    }

    public void setMinEulerAngle(int minEulerAngle) {
        this.minEulerAngle = minEulerAngle;
    }

    public int getMaxMouthClose() {
        return maxMouthClose;
    }

    public void setMaxMouthClose(int maxMouthClose) {
        this.maxMouthClose = maxMouthClose;
    }

    public int getMinMouthClose() {
        return minMouthClose;
    }

    public void setMinMouthClose(int minMouthClose) {
        this.minMouthClose = minMouthClose;
    }

    public int getMaxFuzzyDegree() {
        return maxFuzzyDegree;
    }

    public void setMaxFuzzyDegree(int maxFuzzyDegree) {
        this.maxFuzzyDegree = maxFuzzyDegree;
    }

    public int getMinFuzzyDegree() {
        return minFuzzyDegree;
    }

    public void setMinFuzzyDegree(int minFuzzyDegree) {
        this.minFuzzyDegree = minFuzzyDegree;
    }

    /**
     * isCheckSuccess starts false, so a read made before any result has been recorded reports
     * failure.
     */
    public boolean isCheckSuccess() {
        return isCheckSuccess;
    }

    public void setCheckSuccess(boolean isCheckSuccess) {
        this.isCheckSuccess = isCheckSuccess;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getImageArrForWater() {
        return imageArrForWater;
    }

    /**
     * The setter stores the caller's array itself, and passing null clears the shared value.
     */
    public void setImageArrForWater(byte[] imageArrForWater) {
        ValueUtils.imageArrForWater = imageArrForWater;
    }

    public byte[] getImageArrForCut() {
        return imageArrForCut;
    }

    public void setImageArrForCut(byte[] imageArrForCut) {
        ValueUtils.imageArrForCut = imageArrForCut;
    }

    public byte[] getImageArrForThumb() {
        return imageArrForThumb;
    }

    public void setImageArrForThumb(byte[] imageArrForThumb) {
        ValueUtils.imageArrForThumb = imageArrForThumb;
    }

    public String getReasonForFail() {
        return reasonForFail;
    }

    public void setReasonForFail(String reasonForFail) {
        this.reasonForFail = reasonForFail;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        ValueUtils.version = version;
    }

    public String getVersionForSdk() {
        return versionForSdk;
    }

    public void setVersionForSdk(String versionForSdk) {
        this.versionForSdk = versionForSdk;
    }

    public String getDateForRelease() {
        return dateForRelease;
    }

    public void setDateForRelease(String dateForRelease) {
        ValueUtils.dateForRelease = dateForRelease;
    }


    public static float getThresholdBrightMeanMax() {
        return thresholdBrightMeanMax;
    }

    /**
     * The static threshold setters can be called in any order, and none of them compares a min
     * with its max.
     */
    public static void setThresholdBrightMeanMax(float thresholdBrightMeanMax) {
        ValueUtils.thresholdBrightMeanMax = thresholdBrightMeanMax;
    }

    public static float getThresholdBrightMeanMin() {
        return thresholdBrightMeanMin;
    }

    public static void setThresholdBrightMeanMin(float thresholdBrightMeanMin) {
        ValueUtils.thresholdBrightMeanMin = thresholdBrightMeanMin;
    }

    public static float getThresholdUnderExposure() {
        return thresholdUnderExposure;
    }

    public static void setThresholdUnderExposure(float thresholdUnderExposure) {
        ValueUtils.thresholdUnderExposure = thresholdUnderExposure;
    }


    public static float getThresholdOverExposure() {
        return thresholdOverExposure;
    }

    public static void setThresholdOverExposure(float thresholdOverExposure) {
        ValueUtils.thresholdOverExposure = thresholdOverExposure;
    }

    public static int getThresholdFacesNum() {
        return thresholdFacesNum;
    }

    public static void setThresholdFacesNum(int thresholdFacesNum) {
        ValueUtils.thresholdFacesNum = thresholdFacesNum;
    }

    public static boolean isDistingguishReason() {
        return distingguishReason;
    }


    /**
     * Any int is stored as given, including zero or a negative value, and getSingleActionDectTime
     * returns it unchanged.
     */
    public static void setSingleActionDectTime(int singleActionDectTime) {

        ValueUtils.singleActionDectTime = singleActionDectTime;
    }

    public static int getSingleActionDectTime() {
        return singleActionDectTime;
    }

    /**
     * openSound defaults to true, and both of its accessors are static.
     */
    public static void setOpenSound(boolean openSound) {
        ValueUtils.openSound = openSound;
    }

    public static boolean isOpenSound() {
        return openSound;
    }

    public static String getSelectActionsNum() {
        return selectActionsNum;
    }

    /**
     * The string is stored unparsed, so a malformed list such as "3,,x" is kept as is for whoever
     * reads it.
     */
    public static void setSelectActionsNum(String selectActionsNum) {
        ValueUtils.selectActionsNum = selectActionsNum;
    }
}
