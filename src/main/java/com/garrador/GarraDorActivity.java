package com.garrador;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.garrador.data.ConstantValues;
import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;
import com.garrador.utils.PowerWatcher;
import com.garrador.utils.ToolUtils;
import com.garrador.view.BaseSurfaceView;
import com.hisign.facelivedetection.api.GarraDorHelper;

/**
 * The face liveness screen, started by name (MideaCcsPlugin, request 100) with the page's settings in
 * the Bundle extra {@value #EXTRA_COMPREHENSIVE_SET}. It takes the settings, watches for the screen
 * going off, needs a front camera and starts the face engine. A refusal (a missing camera, or the
 * engine's code, such as its expired licence -1013) is shown, voiced, kept in {@link ValueUtils} and
 * ends the screen with RESULT_CANCELED. A running engine leads the check from its start on.
 */
public class GarraDorActivity extends Activity {

    public static final String EXTRA_COMPREHENSIVE_SET = "comprehensive_set";

    private BaseSurfaceView voice;
    private PowerWatcher powerWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtils.init(getApplication());
        setContentView(R.layout.activity_garrador);
        Bundle settings = getIntent().getBundleExtra(EXTRA_COMPREHENSIVE_SET);
        if (settings == null) {
            settings = new Bundle();
        }
        String actions = settings.getString("selectActionsNum", "3");
        ToolUtils.getInstance().setAnctionNom(settings, actions.matches("\\d") ? Integer.parseInt(actions) : 3);

        voice = new BaseSurfaceView(this, null);
        voice.setFailCompletionCallback(new BaseSurfaceView.FailCompletionCallback() {
            @Override
            public void onFailCompletionCallback() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
        powerWatcher = new PowerWatcher(this);
        powerWatcher.setOnPowerPressedListener(new PowerWatcher.OnPowerPressedListener() {
            @Override
            public void onLockPressed() {
                fail(ConstantValues.BAD_REASON.CHACK_FAIL);
            }
        });
        powerWatcher.startWatch();

        if (!ToolUtils.hasFrontFacingCamera()) {
            fail(ConstantValues.BAD_REASON.CAMER_OPEN_ERROR);
            return;
        }
        int code = GarraDorHelper.initEngine(this);
        if (code != 0) {
            fail(String.valueOf(code));
        }
    }

    /** Ends the check as failed for the reason (a ConstantValues.BAD_REASON code). */
    private void fail(String reason) {
        ValueUtils values = new ValueUtils();
        values.setCheckSuccess(false);
        values.setReasonForFail(reason);
        ((TextView) findViewById(R.id.garrador_tip)).setText(getString(R.string.garrador_refused, reason));
        voice.play(BaseSurfaceView.AUDIO_FAIL, 0);
    }

    @Override
    protected void onDestroy() {
        powerWatcher.stopWatch();
        voice.stop();
        super.onDestroy();
    }
}
