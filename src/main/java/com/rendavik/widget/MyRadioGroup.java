/*
 * RadioGroup subclass that adds nothing beyond the two standard constructors, so it behaves as a
 * plain RadioGroup.
 */
package com.rendavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 举报原因的单选组。RadioButton 需作为它的直接子 view（RadioGroup 只管理直接子 view）。
 */
public class MyRadioGroup extends RadioGroup {

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
