package com.branoro.fragment;

import com.drarezo.base.BaseFragment;

/**
 * Base fragment of the app's own screens.
 */
public abstract class McBaseFragment extends BaseFragment {
}
