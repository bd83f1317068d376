/*
 * Applies the answer typed into a blank's dialog when OK is pressed. The trimmed input is stored
 * on the span, then drawn into the clicked TextView in place of the blank, padded with underscores
 * or cut to the blank's length. Empty or all-space input changes nothing.
 */
package com.norvotia.smartenglishidioms.fragments;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class BlankInputListener implements DialogInterface.OnClickListener {
	final BlankSpan blankSpan;
	final EditText input;
	final View view;

	BlankInputListener(BlankSpan blankSpan, EditText input, View view) {
		this.blankSpan = blankSpan;
		this.input = input;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = input.getText().toString().trim();
		if (value.length() > 0) {
			blankSpan.text = value;
			// The view must be the TextView holding the span; because the replacement has exactly
			// the blank's length, the range start..end and the offsets after it stay valid.
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(((TextView) view).getText());
			spannableStringBuilder = spannableStringBuilder.replace(blankSpan.target.start, blankSpan.target.end,
					blankSpan.quiz.padOrTruncate(value, blankSpan.length));
			((TextView) view).setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

		}
	}
}
