/*
 * Opens a "Fill in the blank" dialog when a blank in quiz text is clicked. It hands the dialog's
 * text field and the clicked view to BlankInputListener, which writes the answer into this span
 * and into the visible text.
 */
package com.norvotia.smartenglishidioms.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.norvotia.smartenglishidioms.R;
import com.norvotia.smartenglishidioms.model.BlankRange;
import com.norvotia.smartenglishidioms.model.HighlightSpan;

/**
 * Clickable blank that asks for an answer. QuizFragment passes the blank token's length.
 */
class BlankSpan extends HighlightSpan {

	BlankSpan(QuizFragment quiz, BlankRange target, String question, int length) {
		 super(target, question, length);
		 this.quiz = quiz;
	 }
	 final QuizFragment quiz;

	 @Override
	 public void onClick(final View view) {
		// A locked target ignores clicks, so its answer can no longer be changed.
		if (target.locked) return;
		// quiz.activity is only set once QuizFragment.onAttach has run, so the fragment must be
		// attached before a blank can open its dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(quiz.activity, R.style.MyAlertDialogStyle);
		builder.setTitle("Fill in the blank");
		final EditText input = new EditText(quiz.activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setTextColor(Color.WHITE);
		builder.setView(input);
		builder.setPositiveButton("OK", new BlankInputListener(BlankSpan.this, input, view));
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // Cancel only closes the dialog and leaves the blank's stored text as it was.
				 dialog.cancel();
			 }
		 });
		builder.show();
	 }
 }
