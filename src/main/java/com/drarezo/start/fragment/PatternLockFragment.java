/*
 * Drawing works in two rounds, kept apart by the first field. The first draw is stored and the
 * user is asked to confirm it. A matching second draw is saved through LockBean and the failure
 * count is reset. A mismatch drops the stored draw, so the next one starts over. After saving, the
 * activity finishes, and only in SET mode does it launch the WebHelper page first.
 */
package com.drarezo.start.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.branoro.ccs.R;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.drarezo.base.BaseFragment;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.bean.LockBean;

import java.util.List;

/**
 * Sets the pattern lock (LockActivity SET, after the tip, or SETTING): the pattern is drawn twice;
 * when both match LockBean keeps it. After SET the main module opens, as the tip's cancel does.
 */
public class PatternLockFragment extends BaseFragment {

    /**
     * Holds the first-round pattern; null means the fragment is waiting for the first draw. It is
     * not saved in state, so a recreated fragment starts over.
     */
    private List<PatternLockView.Dot> first;

    public static PatternLockFragment newInstance(int mode) {
        PatternLockFragment fragment = new PatternLockFragment();
        Bundle args = new Bundle();
        args.putInt(LockActivity.EXTRA_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_lock, container, false);
        TextView tip = view.findViewById(R.id.pattern_lock_tip);
        PatternLockView lockView = view.findViewById(R.id.pattern_lock_view);
        lockView.addPatternLockListener(pattern -> {
            // Cleared at once so that each round starts on an empty grid.
            lockView.clearPattern();
            if (first == null) {
                first = pattern;
                tip.setText(R.string.p_start_pattern_confirm);
            } else if (first.equals(pattern)) {
                LockBean lockBean = LockBean.getInstance(getContext());
                lockBean.openPatternLock(pattern);
                lockBean.resetPatternFailedTimes();
                // With no arguments, or any mode other than SET, the fragment only finishes.
                if (getArguments() != null && getArguments().getInt(LockActivity.EXTRA_MODE) == LockActivity.SET) {
                    WebHelper.intent(getContext())
                            .identifier("com.branoro.msd.wholesaleMall")
                            .from(From.MAIN)
                            .userAgent(UserAgentType.AppStore)
                            .start();
                }
                getActivity().finish();
            } else {
                first = null;
                tip.setText(R.string.p_start_pattern_mismatch);
            }
        });
        return view;
    }
}
