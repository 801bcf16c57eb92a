/*
 * A TextView that picks its text size by trial: it starts from the size it was created with and
 * steps down one pixel at a time until the text fits the available width within the view's maximum
 * lines, or the minimum is reached. The fit is recomputed whenever the text changes and whenever
 * the width changes.
 */
package com.lanlarix.sentieriparlanti.common.utils;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to a minimum, until the text fits its width
 * within its maximum number of lines. The size set in the layout is the largest one.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 10;

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The size from the layout is captured once as the ceiling, and each resize starts from
        // it, not from the current size.
        mMaxTextSize = getTextSize();
        // 10sp converted to pixels, capped at the maximum so that the minimum never exceeds it.
        mMinTextSize = Math.min(mMaxTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout the width is 0, so this call returns early until onSizeChanged supplies a
        // real width.
        resizeText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height-only changes don't affect wrapping, so they are ignored.
        if (w != oldw) {
            resizeText(w);
        }
    }

    private void resizeText(int width) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Called by TextView's constructor too, before init()
        if (mMaxTextSize == 0 || availableWidth <= 0) {
            return;
        }

        // Works on a copy, so trial sizes never change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float textSize = mMaxTextSize;
        // For example, with a maximum of 48px and a minimum of 30px it tries 48, 47, … and stops
        // at the first size that fits, or at 30.
        while (textSize > mMinTextSize && !fits(paint, textSize, availableWidth)) {
            textSize = Math.max(mMinTextSize, textSize - 1);
        }

        // The size is set only when it differs, which avoids an extra relayout.
        if (textSize != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private boolean fits(TextPaint paint, float textSize, int availableWidth) {
        CharSequence text = getText();
        paint.setTextSize(textSize);
        // A negative value means no line limit is known.
        int maxLines = TextViewCompat.getMaxLines(this);
        if (maxLines < 0) {
            // no limit known: the text wraps as it needs
            return true;
        }
        if (maxLines == 1) {
            // A single line only needs the measured width.
            return paint.measureText(text, 0, text.length()) <= availableWidth;
        }
        // Lays the text out at the trial size with no extra line spacing, then compares the
        // resulting line count with the limit.
        StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount() <= maxLines;
    }
}
