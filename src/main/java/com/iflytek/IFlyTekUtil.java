/*
 * Wraps the iFlytek cloud SDK as a process-wide singleton for Mandarin dictation. A caller runs
 * initIflyTek once with the app id, then startSpeak, which builds a fresh recognizer, applies the
 * parameters and starts listening; stopSpeak or cancelSpeak end the session. The recognizer
 * callbacks share the stored listener and the sn-keyed result map. Each partial result is added to
 * the map and the whole joined text is passed on, while errors and the end of speech also go to
 * the listener. Status messages are only logged.
 */
package com.iflytek;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IFlyTekUtil {

    private static final String TAG = "IFlyTekUtil:";
    private SpeechRecognizer speechRecognizer;
    private String mEngineType = "cloud";
    /**
     * Keyed by each result's sn; insertion order keeps pieces in arrival order, and a repeated sn
     * replaces its earlier text in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    /**
     * Replaced on every startSpeak, so the shared callbacks report to the most recent caller's
     * listener.
     */
    private IFlyTekListener iflyTekListener;

    /**
     * The instance is created when getInstance first loads this holder, and class initialization
     * makes that creation happen once.
     */
    private static class Singleton {
        private static IFlyTekUtil sInstance = new IFlyTekUtil();
    }

    public static IFlyTekUtil getInstance() {
        return Singleton.sInstance;
    }

    private IFlyTekUtil() {

    }

    /**
     * Must run before startSpeak; the id reaches the SDK as the string appid=<apiKey>.
     */
    public void initIflyTek(Context context, String apiKey) {
        SpeechUtility.createUtility(context, "appid" + "=" + apiKey);
    }

    public void startSpeak(Context context, String vadBos, String vadEos, IFlyTekListener iflyTekListener) {
        this.iflyTekListener = iflyTekListener;
        mIatResults.clear();
        // A new recognizer is created on each call; a null one is only logged, so the listener
        // hears nothing.
        speechRecognizer = SpeechRecognizer.createRecognizer(context, mInitListener);
        if (speechRecognizer == null) {
            Log.e(TAG, "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return;
        }
        setParam(vadBos, vadEos);
        int ret = speechRecognizer.startListening(mRecognizerListener);

        // A nonzero code means listening did not start, so the listener gets an error instead of
        // results.
        if (ret != 0) {
            showTip("听写失败,错误码：" + ret);
            if (iflyTekListener != null) {
                iflyTekListener.errorResult("初始化失败");
            }
        }
    }

    public void stopSpeak() {
        if (speechRecognizer != null) {
            //停止识别
            speechRecognizer.stopListening();
        }
        showTip("停止听写");
    }

    public void cancelSpeak() {
        if (speechRecognizer != null) {
            //取消识别
            speechRecognizer.cancel();
        }
        showTip("取消听写");
    }

    private void setParam(String vadBos, String vadEos) {
        // 清空参数
        speechRecognizer.setParameter("params", null);

        // 设置听写引擎
        speechRecognizer.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", "json");

        //设置语言区域
        speechRecognizer.setParameter("language", "zh_cn");

        speechRecognizer.setParameter("accent", "mandarin");

        //设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        String vad_bos_input;
        // Null or empty input falls back to 3000: startSpeak(ctx, "", "5000", l) sets vad_bos to
        // 3000 and vad_eos to 5000.
        if (TextUtils.isEmpty(vadBos)) {
            vad_bos_input = "3000";
        } else {
            vad_bos_input = vadBos;
        }
        speechRecognizer.setParameter("vad_bos", vad_bos_input);
        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        String vad_eos_input;
        if (TextUtils.isEmpty(vadEos)) {
            vad_eos_input = "3000";
        } else {
            vad_eos_input = vadEos;
        }
        speechRecognizer.setParameter("vad_eos", vad_eos_input);

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer.setParameter("asr_ptt", "1");


        // 设置音频保存格式和路径
        speechRecognizer.setParameter("audio_format","wav");
        speechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A nonzero code is only logged; the caller's listener is not told.
            if (code != 0) {
                Log.e(TAG, "SpeechRecognizer init failed code = " + code);
            }
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
            if (iflyTekListener != null) {
                iflyTekListener.errorResult(error.getErrorDescription());
            }
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
            if (iflyTekListener != null) {
                iflyTekListener.complete();
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            String text = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If parsing fails sn stays null, and all such pieces share the one null key, each
            // overwriting the last.
            mIatResults.put(sn, text);

            StringBuffer resultBuffer = new StringBuffer();
            // Entries are cleared when a new session starts, so only this session's text is in the
            // joined result.
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            // The full text so far is sent, not just this piece, and isLast is not checked: sn 1
            // "hello" then sn 2 " world" deliver "hello" and then "hello world".
            if (iflyTekListener != null) {
                iflyTekListener.getIFlyTekResult(resultBuffer.toString());
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only the length of the audio buffer is logged; the volume value is unused.
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    /**
     * Status messages go only to the debug log, never to the screen.
     */
    private void showTip(String str) {
        Log.d(TAG, str);
    }
}
