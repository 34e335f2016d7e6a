/*
 * Codes that are scanned or typed in are looked up as goods through a REST client built in the
 * constructor, and each hit is collected in scanList. A code whose bar code is already in the list
 * is rejected with a short tip, and no request is sent. A successful lookup adds the first
 * returned item and shows a tip that closes itself. A disabled result opens a dialog that either
 * continues scanning or finishes with REQUEST_UNIVERSAL_CODE. An optional QrCodeResultCallBack
 * gets handleStart before each lookup and handleEnd once the tip, the failure dialog or an error
 * ends it.
 */
package com.drarezo.scan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.zxing.Result;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.log.MLog;
import com.drarezo.widget.dialog.McTipsDialog;
import com.branoro.brcode.activity.ResultActivity;
import com.branoro.brcode.result.ResultHandler;
import com.branoro.ccs.R;
import com.branoro.commonui.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.McsAppClient;
import com.branoro.rest.param.GetCommodityByBarCodeParams;
import com.branoro.rest.result.GetCommodityByBarCodeResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Scan callback that looks up scanned bar codes as goods and collects them.
 */
public class McMideaScanCallback extends MideaScanCallback {
    /**
     * Milliseconds the tip dialog stays up before the delayed job dismisses it.
     */
    private static final long DEFAULT_DURATION = 1000L;
    /**
     * Result code for the universal-code choice; it differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so callers can tell it apart.
     */
    public static final int REQUEST_UNIVERSAL_CODE = 2;

    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private McTipsDialog tipDialog;
    private McsAppClient mcsAppClient;
    /**
     * Collected goods, sent back as "SCAN_RESULT"; entries are only added, and bar codes are
     * checked against it before each lookup.
     */
    private ArrayList<GetCommodityByBarCodeResult.Data> scanList = new ArrayList<>();
    /**
     * Kept so an earlier auto-dismiss can be removed before a new tip is shown, and again in
     * onDestroy.
     */
    private Runnable delayJob;
    private QrCodeResultCallBack qrCodeResultCallBack;
    /**
     * Holds every lookup subscription so onDestroy can cancel responses still in flight.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public McMideaScanCallback(@NonNull Context context) {
        super(context);
        initClient(context);
    }

    public void setQrCodeResultCallBack(QrCodeResultCallBack qrCodeResultCallBack) {
        this.qrCodeResultCallBack = qrCodeResultCallBack;
    }

    @Override
    public void onViewCreated(@NonNull Fragment fragment, @NonNull View view) {
        super.onViewCreated(fragment, view);
        View rootView = view.getRootView();
        // The mode box is found on the root view and may be absent, hence the null check.
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.btn_mode);
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
        rootView.findViewById(R.id.tv_scan_finish).setOnClickListener(v -> {
            // With an empty list the activity finishes without a result being set here.
            if (scanList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("SCAN_RESULT", scanList);
                activity.setResult(Activity.RESULT_OK, intent);
            }
            activity.finish();
        });
    }

    @Override
    protected void handleDefault(@NonNull ResultHandler resultHandler, @NonNull Result rawResult) {
        // Only in FROM_TYPE_H5 mode are scans looked up; other modes show the raw contents in
        // ResultActivity.
        if (mFromType == FROM_TYPE_H5) {
            for (GetCommodityByBarCodeResult.Data data : scanList) {
                if (data.getBarCode().equals(rawResult.getText())) {
                    // Icon type 4 with the already-scanned text; the method returns before any
                    // request.
                    showGoodsInfoSuccessTips(4, null,
                            activity.getResources().getString(R.string.alread_scan));
                    return;
                }
            }
            getGoodsInfoForResult(null, rawResult.getText());
        } else {
            Intent intent = new Intent(activity, ResultActivity.class);
            intent.putExtra("result", resultHandler.getDisplayContents());
            activity.startActivity(intent);
            finishActivity(false);
        }
    }

    @Override
    protected void inputCodeConfirm(String code) {
        // The same duplicate check as for scans, applied whatever the mode.
        for (GetCommodityByBarCodeResult.Data data : scanList) {
            if (data.getBarCode().equals(code)) {
                showGoodsInfoSuccessTips(4, null,
                        activity.getResources().getString(R.string.alread_scan));
                return;
            }
        }
        getGoodsInfoForResult(null, code);
    }

    private void getGoodsInfoForResult(String itemCode, String barCode) {
        if (qrCodeResultCallBack != null) {
            qrCodeResultCallBack.handleStart();
        }
        // The request runs on the io scheduler and its result arrives on the main thread, so
        // scanList and the dialogs are only touched there.
        disposables.add(mcsAppClient.getCommodityByBarCode(new GetCommodityByBarCodeParams(
            new GetCommodityByBarCodeParams.RestParams(itemCode, barCode)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {
                if (result.isEnable()) {
                    // Only the first item in the returned data is stored.
                    scanList.add(result.getData().get(0));
                    if (qrCodeResultCallBack != null) {
                        // For example, after the third distinct good is found this reports 3.
                        qrCodeResultCallBack.handleSuccess(scanList.size());
                    }
                    showGoodsInfoSuccessTips(2,
                            activity.getResources().getString(R.string.scan_code_success),
                            result.getData().get(0).getItemName());
                } else {
                    showScanFailedDialog();
                }
            }, e -> {
                // No dialog opens on error, so handleEnd is called directly here.
                getGoodsInfoForResultEnd();
                MLog.e(e.getMessage());
            }));
    }

    private void showGoodsInfoSuccessTips(int tipIconType, String tipTitle, String tipWord) {
        // Dismissing the old tip fires its dismiss listener, so handleEnd is reported for it as
        // well.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new McTipsDialog.Builder(activity).setIconType(tipIconType)
            .setTipTitle(tipTitle)
            .setTipWord(tipWord)
            .setCancelable(false)
            .create();
        // handleEnd fires whenever the tip closes, whether by timer, by being replaced, or
        // otherwise.
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getGoodsInfoForResultEnd();
            }
        });
        tipDialog.show();
        // The old timer must go, or it could close the new tip early.
        if (delayJob != null) {
            handler.removeCallbacks(delayJob);
        }
        delayJob = () -> {
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
        };
        // A tip shown at time t closes at about t + 1000 ms.
        handler.postDelayed(delayJob, DEFAULT_DURATION);
    }

    private void showScanFailedDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_scan_tips_dialog, null);
        TextView tvNext = (TextView) view.findViewById(R.id.btn_next);
        TextView tvAllPowerful = ((TextView) view.findViewById(R.id.tv_all_powerful));

        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.InputDialog)
            .setView(view).create();
        McDialogFragment dialogFragment = McDialogFragment.newInstance(alertDialog);
        // Continue closes the dialog and reports handleEnd, so scanning can resume.
        tvNext.setOnClickListener(v -> {
            getGoodsInfoForResultEnd();
            dialogFragment.dismiss();
        });
        // This choice leaves the scanner and returns REQUEST_UNIVERSAL_CODE to the caller.
        tvAllPowerful.setOnClickListener(v -> {
            handleRequestUniversalCode();
            dialogFragment.dismiss();
        });
        alertDialog.setOnCancelListener(d -> getGoodsInfoForResultEnd());
        dialogFragment.setCancelable(false);
        dialogFragment.show(activity.getSupportFragmentManager());
    }

    private void handleRequestUniversalCode() {
        Intent intent = new Intent();
        activity.setResult(REQUEST_UNIVERSAL_CODE, intent);
        activity.finish();
    }

    private void getGoodsInfoForResultEnd() {
        if (qrCodeResultCallBack != null) {
            qrCodeResultCallBack.handleEnd();
        }
    }

    private void initClient(Context context) {
        mcsAppClient = new HttpClientFactory.Builder()
            .okHttpClientBuilder(MapSDK.getMamHttpBuilder(context))
            .url(com.drarezo.util.BuildConfigHelper.Companion.string("SCAN_API"))
            .build(McsAppClient.class);
    }

    @Override
    public void onDestroy() {
        // This removes the pending dismiss so it won't run against a destroyed screen.
        if (null != delayJob) {
            handler.removeCallbacks(delayJob);
        }
        // clear() disposes the lookups, so no late response reaches the finished activity.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Progress hooks: handleStart before a lookup, handleSuccess with the new list size, and
     * handleEnd when the lookup's feedback is over.
     */
    public interface QrCodeResultCallBack {
        void handleEnd();
        void handleStart();
        void handleSuccess(int goodsCounts);
    }

}
