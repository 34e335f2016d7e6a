/*
 * Groups the shared constants for the liveness-check flow: face-count and preview limits, two
 * numbered message-code ranges, Android resource type names, sound names, date patterns, Chinese
 * action labels, and string failure codes in the nested BAD_REASON class. Every member is static
 * final, so each primitive and string value is a compile-time constant copied into the classes
 * that read it. Changing one therefore means rebuilding those classes as well.
 */
package com.garrador.data;

public class ConstantValues {
    /**
     * MAX_FACE (10) and MAX_FACE_NUM (20) are separate limits with different values, so check
     * which one a caller reads before changing either.
     */
    public static final int MAX_FACE = 10;// 最多能识别到的人脸个数
    /**
     * Width 480 is less than height 640, which makes this a portrait-shaped preview size.
     */
    public static final int PREVIEW_WIDTH = 480;
    public static final int PREVIEW_HEIGHT = 640;
    public static final int MAX_FACE_NUM = 20; // 一次检测中支持的最大人脸数量
    public static final int SAVE_MOUTHANGLE_PIC_MAX_NUM = 10;
    public static final int TOTAL_GUIDE_TIME = 3; //动作语音指定倒数
    public static final int COUNT_DOWN = 60;
    public static final int DETE_TIME_COUSMING = 60;
    public static final int SAVE_PIC_SKIP_FRAME = 2; // 保存图片的帧数间隔
    public static final int NO_GUIDE_CHECK_MAX = 5;
    public static final int LAST_TIME_MAX = 10;
    /**
     * These are the starting codes of the SET_VIEW_n and LIVE_CALLBACK_n ranges, and each code
     * equals its base plus n: for example, SET_VIEW_7 = 5000 + 7 = 5007.
     */
    public static final int BASE_VALUE = 5000; // 更新ui的vlaue的基数
    public static final int BASE_VALUE_NEW = 6000; // 回调value的基数

    /**
     * Callback codes run from 6000 to 6021 (22 values) and view codes from 5000 to 5019 (20
     * values). The two ranges never overlap, so a handler can tell them apart by value alone; for
     * example, LIVE_CALLBACK_21 = 6000 + 21 = 6021.
     */
    public static final int LIVE_CALLBACK_0 = 6000; // 回调最新识别到的分数
    public static final int LIVE_CALLBACK_1 = 6001; // 回调点头状态
    public static final int LIVE_CALLBACK_2 = 6002;
    public static final int LIVE_CALLBACK_3 = 6003;
    public static final int LIVE_CALLBACK_4 = 6004;
    public static final int LIVE_CALLBACK_5 = 6005;
    public static final int LIVE_CALLBACK_6 = 6006;
    public static final int LIVE_CALLBACK_7 = 6007;
    public static final int LIVE_CALLBACK_8 = 6008;
    public static final int LIVE_CALLBACK_9 = 6009;
    public static final int LIVE_CALLBACK_10 = 6010;
    public static final int LIVE_CALLBACK_11 = 6011;
    public static final int LIVE_CALLBACK_12 = 6012;
    public static final int LIVE_CALLBACK_13 = 6013;
    public static final int LIVE_CALLBACK_14 = 6014;
    public static final int LIVE_CALLBACK_15 = 6015;
    public static final int LIVE_CALLBACK_16 = 6016;
    public static final int LIVE_CALLBACK_17 = 6017;
    public static final int LIVE_CALLBACK_18 = 6018;
    public static final int LIVE_CALLBACK_19 = 6019;
    public static final int LIVE_CALLBACK_20 = 6020;
    public static final int LIVE_CALLBACK_21 = 6021;

    /**
     * A new view code keeps the base-plus-n rule without meeting the callback range only while n
     * stays below 1000, because 5000 + 1000 = 6000.
     */
    public static final int SET_VIEW_0 = 5000; // 更新最新识别到的分数
    public static final int SET_VIEW_1 = 5001;
    public static final int SET_VIEW_2 = 5002;
    public static final int SET_VIEW_3 = 5003;
    public static final int SET_VIEW_4 = 5004;
    public static final int SET_VIEW_5 = 5005;
    public static final int SET_VIEW_6 = 5006;
    public static final int SET_VIEW_7 = 5007;
    public static final int SET_VIEW_8 = 5008;
    public static final int SET_VIEW_9 = 5009;
    public static final int SET_VIEW_10 = 5010;
    public static final int SET_VIEW_11 = 5011;
    public static final int SET_VIEW_12 = 5012;
    public static final int SET_VIEW_13 = 5013;
    public static final int SET_VIEW_14 = 5014;
    public static final int SET_VIEW_15 = 5015;
    public static final int SET_VIEW_16 = 5016;
    public static final int SET_VIEW_17 = 5017;
    public static final int SET_VIEW_18 = 5018;
    public static final int SET_VIEW_19 = 5019;


    /**
     * These strings equal Android's resource type names (as in R.layout, R.string, R.drawable),
     * which is the form the defType argument of Resources.getIdentifier takes.
     */
    public static final String RES_TYPE_LAYOUT = "layout";
    public static final String RES_TYPE_STRING = "string";
    public static final String RES_TYPE_DRAWABLE = "drawable";
    public static final String RES_TYPE_ID = "id";
    public static final String RES_TYPE_RAW = "raw";
    public static final String RES_TYPE_COLOR = "color";
    public static final String RES_TYPE_ANIM = "anim";
    public static final String RES_TYPE_STYLE = "style";
    public static final String RES_TYPE_INTEGER = "integer";

    /**
     * Sound names are plain lowercase strings with no extension, and some differ from their
     * constant names: SOUND_FAIL_2 is fail2s and SOUND_TRY_AGAIN is tryagian. Match on the string
     * value, not on the constant name.
     */
    public static final String SOUND_PASS = "pass";
    public static final String SOUND_FAIL = "fail";
    public static final String SOUND_FAIL_2 = "fail2s";
    public static final String SOUND_FAIL_3 = "fail3s";
    public static final String SOUND_TAKEOFFWEAR = "takeoffwear";
    public static final String SOUND_ANIM_BEGIN = "animbegin";
    public static final String SOUND_ENVIRONMENT_BEGIN = "environmentbegin";
    public static final String SOUND_TIMEOUT = "timeout";
    public static final String SOUND_FACE_IN = "facein";
    public static final String SOUND_TRY_AGAIN = "tryagian";
    public static final String SOUND_LEFT = "left";
    public static final String SOUND_RIGHT = "right";
    public static final String SOUND_SHAKE = "shake";
    public static final String SOUND_OPENMOUTH = "openmouth";
    public static final String SOUND_NOD = "nod";
    public static final String SOUND_GAZE = "gaze";
    public static final String SOUND_GREAT = "great";

    /**
     * These are SimpleDateFormat-style patterns. DATE_FORMAT_0 puts only hyphens between fields,
     * so its text has no spaces or colons, while DATE_FORMAT_2 adds milliseconds (SSS) after a
     * colon.
     */
    public static final String DATE_FORMAT_0 = "yyyy-MM-dd-HH-mm-ss";
    public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * The labels are Chinese text, so code that compares action names with equals must use these
     * constants and not English words.
     */
    public static final String ACTION_SHAKE = "摇头";
    public static final String ACTION_NOD = "点头";
    public static final String ACTION_BLINK = "眨眼";
    public static final String ACTION_GAZE = "凝视";
    public static final String ACTION_OPENMOUTCH = "张嘴";


    public final static String SDK_DATA_NAME = "sdkdataV72m";

    /**
     * Failure codes are negative numbers held as strings, numbered one after another from -1001 to
     * -1016 (16 codes). Compare them with equals, and convert them with Integer.parseInt if
     * numeric order is needed.
     */
    public static class BAD_REASON {
        public static final String GUIDE_TIME_OUT = "-1001";// 超过1min
        public static final String NO_FACE = "-1002";
        public static final String MORE_FACE = "-1003";
        public static final String NOT_LIVE = "-1004";
        public static final String BAD_MOVEMENT_TYPE = "-1005";
        public static final String TIME_OUT = "-1006";
        public static final String GET_PGP_FAILED = "-1007";
        public static final String CHECK_3D_FAILED = "-1008";
        public static final String CHECK_SKIN_COLOR_FAILED = "-1009";
        public static final String CHECK_CONTINUITY_COLOR_FAILED = "-1010";
        public static final String CHECK_ABNORMALITY_FAILED = "-1011";
        public static final String LIVE_DETECT_ENGINE_INIT_ERROR = "-1012";
        public static final String LIVE_DETECT_ENGINE_EXPIRES = "-1013";
        public static final String CAMER_OPEN_ERROR = "-1014";
        public static final String SD_OPEN_ERROR = "-1015";
        public static final String CHACK_FAIL = "-1016";
    }

}
