/*
 * Sets a BottomNavigationView to show every item's label and not slide items sideways when one is
 * selected.
 */
package com.rendavik.wolf;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper {

    /**
     * 关闭切换动画：每一项都显示文字，选中时不平移、不放大。
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // LABELED shows labels on all items, however many there are.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
