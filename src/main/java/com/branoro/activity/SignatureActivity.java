/*
 * Edits the user's personal signature: onCreate reads the old text, afterViews fills the input and
 * keeps a remaining-characters counter out of 30, and the send action posts the text. On success
 * the local user record is updated, a refresh event is posted, and the new text is returned as the
 * activity result under EXTRA_SIGNATURE.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.muc.api.MucSdk;
import com.branoro.bean.ContactBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.RefreshExtInfoEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class SignatureActivity extends McBaseActivity {
    public static final String EXTRA_SIGNATURE = "signature";
    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.word_number)
    TextView word_number;

    /**
     * Holds the toolbar title string, not the user's text.
     */
    String signature;
    String oldSignature;
    ContactBean contactBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ButterKnife.bind(this);
        oldSignature = getIntent().getStringExtra("oldSignature");
        signature = getString(R.string.signature);
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    void afterViews() {
        setToolbarTitle(this.signature);
        // Supplies the REST client used by updateSignature.
        contactBean = ContactBean.getInstance(getContext());
        input.setText(oldSignature);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows 30 minus the length, e.g. 12 characters gives "18/30".
                word_number.setText(String.valueOf(30 - s.length()));
                word_number.append("/30");
            }
        });


        // The counter and cursor are set once here for the prefilled text, because setText ran
        // before the watcher was added and so the watcher never saw it.
        int len = input.getText().length();
        word_number.setText(String.valueOf(30 - len));
        word_number.append("/30");
        input.setSelection(len);
    }

    void updateSignature(String signature) {
        SystemUtil.hideSoftInput(this);
        // The request sends the input's text as it stands at send time, along with the app key and
        // user id.
        contactBean.getRxRestClient().updatePersonalSign(MucSdk.appKey(), MucSdk.uid(), input.getText().toString())
                .subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .doOnNext(result -> {
                    if (result != null && result.isSuccess()) {
                        // Straight single quotes become U+2018 only in the local copy; the server
                        // received the raw text.
                        String signature_replaced = input.getText().toString().replaceAll("'", "\u2018");
                        OrgDaoFactory.getUserDao(getContext()).updateUserSignature(MucSdk.empId(), MucSdk.appKey(), signature_replaced);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::hideTipsDialog)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<String>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result<String> result) {
                        // Posts the refresh event, then returns the input text to the caller and
                        // closes.
                        EventBus.getDefault().post(new RefreshExtInfoEvent());
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_SIGNATURE, input.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        // Returning true asks McObserver to toast failures, since onFailed and
                        // report do nothing.
                        return true;
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_send:
                String content = input.getEditableText().toString();
                // Empty input is never sent.
                if (!TextUtils.isEmpty(content)) {
                    updateSignature(content);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
