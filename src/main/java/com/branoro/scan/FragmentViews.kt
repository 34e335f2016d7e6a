package com.branoro.scan

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, which the scan fragments read once it is created (the support library's
 * Fragment has no requireView of its own).
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
