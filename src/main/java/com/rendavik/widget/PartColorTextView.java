/*
 * TextView with a helper that colours its whole text one colour and the first match of a substring
 * another colour.
 */
package com.rendavik.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一段文字里部分文字换一种颜色，如回复里的昵称。
 */
public class PartColorTextView extends TextView {

    public PartColorTextView(Context context) {
        super(context);
    }

    public PartColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * allText 整体用 colorA，其中第一次出现的 partText 用 colorB；找不到 partText 时全部为 colorA。
     */
    public void setPartText(String allText, String partText, int colorA, int colorB) {
        SpannableString spannableString = new SpannableString(allText);
        spannableString.setSpan(new ForegroundColorSpan(colorA), 0, allText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // partText must not be null, or indexOf throws. An empty partText is found at 0 and gives
        // an empty span, so everything stays colorA.
        int start = allText.indexOf(partText);
        if (start >= 0) {
            // Example: "Tom: hi" with partText "Tom" sets colorB on characters 0 to 3, over the
            // colorA span.
            spannableString.setSpan(new ForegroundColorSpan(colorB), start, start + partText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannableString);
    }
}
