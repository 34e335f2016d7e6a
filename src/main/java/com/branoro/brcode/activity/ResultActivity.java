/*
 * Shows a scan result or collects one typed by hand, depending on the EXTRA_MODE int extra. In the
 * default mode the EXTRA_RESULT string is displayed, and a copy menu item puts it on the
 * clipboard. In INPUT_MODE an edit field is revealed and focused with the soft keyboard, and the
 * OK button returns its text to the caller. The mode field set in onCreate decides whether
 * onCreateOptionsMenu inflates the menu.
 */
package com.branoro.brcode.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarezo.base.BaseActivity;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.brcode.R;

public class ResultActivity extends BaseActivity {
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_MODE = "mode";
    public static final int NORMAL = 0;
    public static final int INPUT_MODE = 1;
    private String result;
    private int mode;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources and strings for this screen come from the context returned by
        // LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.brcode_back;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setWindowLightStatusBar(true);
        mode = getIntent().getIntExtra(EXTRA_MODE, NORMAL);
        if (mode == INPUT_MODE) {
            setToolbarTitle(R.string.scan_manual_input);
            final EditText inputArea = (EditText) findViewById(R.id.input_area);
            View parent = (View) inputArea.getParent();
            parent.setVisibility(View.VISIBLE);
            // The focus and keyboard request waits until the main message queue is idle. Returning
            // false removes the idle handler, so it runs only once.
            Looper.myQueue().addIdleHandler(() -> {
                inputArea.requestFocus();
                InputMethodManager imm = (InputMethodManager) ResultActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputArea, 0);
                }
                return false;
            });
            findViewById(R.id.action_ok).setOnClickListener(v -> {
                Intent data = new Intent();
                String text = inputArea.getText().toString();
                // The same text goes under both the SCAN_RESULT and result keys, so a caller
                // reading either key gets it.
                data.putExtra("SCAN_RESULT", text);
                data.putExtra("result", text);
                setResult(RESULT_OK, data);
                finish();
            });
        } else {
            setToolbarTitle(R.string.scan_result);
            result = getIntent().getStringExtra(EXTRA_RESULT);
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            TextView content = (TextView) findViewById(R.id.content);
            content.setText(result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In input mode the result field is never set, so the copy action is left out of the menu.
        if (mode != INPUT_MODE) {
            getMenuInflater().inflate(R.menu.brcode_result, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(null, result);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showShort(this, R.string.copy_success);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
