/*
 * A TextView with helpers that restyle ranges of its current text by wrapping it in a
 * SpannableString: consecutive font sizes, or one strikethrough range. The static forms work on
 * any TextView, and the instance methods forward to them.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;

public class ExtendTextView extends TextView {
    public ExtendTextView(Context context) {
        super(context);
    }

    public ExtendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFontSize(int[] arr) {
        ExtendTextView.setFontSize(this, arr);
    }

    public void setStrikethrough(int[] arr) {
        ExtendTextView.setStrikethrough(this, arr);
    }

    /**
     * arr holds (length, size in sp) pairs applied back to back from index 0. {2, 18, 3, 12} makes
     * characters 0-1 18sp and 2-4 12sp. arr needs an even length, and the ranges must fit the
     * text, or an exception is thrown.
     */
    public static void setFontSize(TextView textView, int[] arr) {
        Spannable sp = new SpannableString(textView.getText());
        int left = 0;
        for (int i = 0; i < arr.length; i += 2) {
            sp.setSpan(new AbsoluteSizeSpan(Default.sp2px(arr[i + 1], textView.getContext())),
                    left, left + arr[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            left += arr[i];
        }
        textView.setText(sp);
    }

    /**
     * arr[0] is the start index and arr[1] the length, so {4, 3} strikes out characters 4 to 6.
     */
    public static void setStrikethrough(TextView textView, int[] arr) {
        Spannable sp = new SpannableString(textView.getText());
        sp.setSpan(new StrikethroughSpan(), arr[0], arr[0] + arr[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
}
