/*
 * Base for fragments: gives each one a TAG set to its concrete class name and a helper that
 * focuses a view and asks for the soft keyboard.
 */
package com.rendavik.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();

    public void showkeyboard(View view) {
        // Focus is requested first, because showSoftInput acts on the focused view; unlike
        // BaseActivity.showInput2, the view is not made focusable first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
