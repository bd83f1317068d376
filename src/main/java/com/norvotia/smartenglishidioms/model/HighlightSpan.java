/*
 * Draws the marked text bold in the public color field, which is blue unless a caller changes it.
 * The constructor stores the range and the length, and text stays an empty string.
 */
package com.norvotia.smartenglishidioms.model;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Styled clickable span tied to a BlankRange and its token length. Clicks do nothing here.
 */
public class HighlightSpan extends ClickableSpan {
    public BlankRange target;
    public String text = "";
    public int color = Color.BLUE;
    public int length;

    @Override
    public void onClick(View view) {
    }

    public HighlightSpan(BlankRange blankRange, String label, int length) {
        this.target = blankRange;
        this.length = length;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The superclass sets the link color and the underline; setting color afterwards replaces
        // the link color and leaves the underline.
        super.updateDrawState(textPaint);
        textPaint.setColor(this.color);
        textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));
    }
}
