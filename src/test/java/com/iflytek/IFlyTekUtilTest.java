/*
 * Checks how IFlyTekUtil drives the SpeechRecognizer it creates. startSpeak does nothing before
 * initIflyTek. After init, the recognizer gets the given or default silence limits. The listener
 * records events in order, and stopSpeak must lead to exactly one complete call.
 */
package com.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IFlyTekUtilTest {

    @Test
    public void dictationStartsOnlyAfterInitWithDefaultSilenceLimitsAndCompletesOnStop() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        IFlyTekListener listener = new IFlyTekListener() {
            @Override
            public void complete() {
                events.add("complete");
            }

            @Override
            public void getIFlyTekResult(String text) {
                events.add(text);
            }

            @Override
            public void errorResult(String errorDes) {
                events.add("error " + errorDes);
            }
        };
        // Before init, startSpeak with null limits leaves no recognizer created.
        IFlyTekUtil.getInstance().startSpeak(context, null, null, listener);
        assertNull(SpeechRecognizer.getRecognizer());

        IFlyTekUtil.getInstance().initIflyTek(context, "appid");
        // The empty first limit falls back to "3000" for vad_bos, while "5000" passes straight to
        // vad_eos. asr_ptt is set to "1", and the audio path ends in msc/iat.wav.
        IFlyTekUtil.getInstance().startSpeak(context, "", "5000", listener);
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        assertEquals("3000", recognizer.getParameter("vad_bos"));
        assertEquals("5000", recognizer.getParameter("vad_eos"));
        assertEquals("1", recognizer.getParameter("asr_ptt"));
        assertTrue(recognizer.getParameter("asr_audio_path").endsWith("/msc/iat.wav"));

        // Stopping reports complete once and delivers no text or error.
        IFlyTekUtil.getInstance().stopSpeak();
        assertEquals("[complete]", events.toString());
    }
}
