/*
 * Bottom sheet dialog that offers English, Chinese and Japanese, and tells a LanguageListener
 * about a choice only when it differs from the app's current language. setupDialog inflates the
 * layout, links the sheet's hidden state to dismissing the fragment, and sends the four row clicks
 * to onClick. onClick calls checkLanguageValueChange, which first reloads mLanguage from
 * LocaleHelper through getLanguage and then compares it with the tapped row's tag. Every click,
 * cancel included, ends by dismissing the sheet. Callers build it with newInstance, attach a
 * listener, then call show.
 */
package com.drarezo.start.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.drarezo.util.LocaleHelper;
import com.branoro.ccs.R;

import java.util.Locale;

/**
 * 语言切换界面
 */

public class LanguageFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Receives the picked language; when it is null, a click only dismisses the sheet.
     */
    private LanguageListener listener;
    /**
     * Language code: 0 English, 1 Chinese, 2 Japanese; reloaded from the saved locale before each
     * comparison, then overwritten with the tapped code.
     */
    private int mLanguage;

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    /**
     * Returns this so the call can be chained between newInstance and show.
     */
    public LanguageFragment listener(LanguageListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Uses the class name as the fragment tag in the activity's support fragment manager.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), LanguageFragment.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_language, null);
        dialog.setContentView(contentView);
        // After setContentView, the inflated view's parent is the sheet container inside a
        // CoordinatorLayout, so its layout params carry the sheet behavior; the cast depends on
        // setContentView having run first.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        contentView.findViewById(R.id.language_en).setOnClickListener(this);
        contentView.findViewById(R.id.language_cn).setOnClickListener(this);
        contentView.findViewById(R.id.language_jp).setOnClickListener(this);
        contentView.findViewById(R.id.language_cancel).setOnClickListener(this);


    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state matters here: once the sheet is dragged down to hidden, the
            // fragment is dismissed as well.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_en:
                if (listener != null) {
                    // Example: a saved locale of "ja" gives mLanguage 2; tapping the English row
                    // with tag 0 sees 0 != 2, stores 0 and calls change(0, "en"); tapping Japanese
                    // returns false and only dismisses.
                    if (checkLanguageValueChange(v.getTag())) {
                        listener.change(mLanguage, "en");
                    }
                }
                break;
            case R.id.language_cn:
                if (listener != null) {
                    if (checkLanguageValueChange(v.getTag())) {
                        listener.change(mLanguage, "zh");
                    }
                }
                break;
            case R.id.language_jp:
                if (listener != null) {
                    if (checkLanguageValueChange(v.getTag())) {
                        listener.change(mLanguage, "ja");
                    }
                }
                break;
        }
        dismiss();
    }

    /**
     * The tag must be a numeric string in the same 0/1/2 scheme as getLanguage for the comparison
     * to work; a null tag counts as no change.
     */
    private boolean checkLanguageValueChange(Object newTag) {
        getLanguage();
        if (newTag != null && Integer.valueOf(newTag.toString()) != mLanguage) {
            mLanguage = Integer.valueOf(newTag.toString());
            return true;
        }
        return false;
    }

    /**
     * Maps the stored language string to a code: "zh" gives 1, "ja" gives 2, and anything else,
     * null included, gives 0.
     */
    private void getLanguage() {
        String locale = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), locale)) {
            mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), locale)) {
            mLanguage = 2;
        } else {
            mLanguage = 0;
        }
    }

    /**
     * language is the new numeric code; locat is the language string, which LoginFragment passes
     * to LocaleHelper.setLocale.
     */
    public interface LanguageListener {
        void change(int language, String locat);
    }
}
