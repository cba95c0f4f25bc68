/*
 * Callback contract for a preview: a position with its checked status, and a pick.
 */
package com.rendavik.widget;

public interface OnPreviewListener {
    void onPreview( int position, boolean isCheckedStatus);

    void onPick();
}
