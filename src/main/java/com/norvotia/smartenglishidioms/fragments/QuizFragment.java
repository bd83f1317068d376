/*
 * Builds a quiz screen for one category and grades it. onCreateView loads the category's questions
 * from the database and calls buildQuiz. buildQuiz joins their toHtml output, splits it into lines
 * and turns each line into a view in a FlowLayout according to its prefix. Blanks become clickable
 * BlankSpans that the dialog classes fill in. The submit button asks for confirmation, then
 * countCorrectAnswers walks the same views to colour and mark each answer and sets the submitted
 * flag. questionCount, filled while building, is the denominator of the shown result.
 */
package com.norvotia.smartenglishidioms.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotia.smartenglishidioms.MainActivity;
import com.norvotia.smartenglishidioms.R;
import com.norvotia.smartenglishidioms.model.BlankRange;
import com.norvotia.smartenglishidioms.model.HighlightSpan;
import com.norvotia.smartenglishidioms.model.QuizQuestion;
import com.norvotia.smartenglishidioms.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class QuizFragment extends Fragment implements View.OnClickListener {
	private ArrayList<QuizQuestion> items;
	private FlowLayout flowLayout;
	private TextView scoreView;
	/**
	 * Reset by buildQuiz and raised by one per blank and per options group, and by requiredCount
	 * per checks group.
	 */
	private int questionCount;
	/**
	 * Set to true only by countCorrectAnswers; onClick then refuses a second submission.
	 */
	private boolean submitted = false;
	private AdView adView;
	/**
	 * Stored in onAttach; used as the Context for every created view and by BlankSpan for its
	 * dialog.
	 */
	FragmentActivity activity;

	/**
	 * Collects the check boxes between a checks: line and its checks_end line; questionView is the
	 * most recent checks_q text view, which receives the verdict.
	 */
	private class CheckGroup {
		public ArrayList<CheckBox> checkBoxes;
		public int requiredCount;
		public TextView questionView;
	}
	/**
	 * Replaced on every buildClickableText call, so it only holds the text built most recently.
	 */
	private SpannableStringBuilder spannedText = null;

	// Pads the answer with underscores up to the given length, or cuts it to that length.
	String padOrTruncate(String text, int length) {
		// Example with length 8: "take" gives "take____", and "takeover now" gives "takeover".
		String padded = text.trim();
		int len = padded.trim().length();
		if (len >= length) {
			return padded.substring(0, length);
		} else {
			for (int i=0; i<length - len;i++) {
				padded += "_";
			}
			return padded;
		}
	}

	private void setClickableText(TextView textView, String text) {
		// LinkMovementMethod is needed so taps on the spans reach their onClick handlers.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(buildClickableText(text),TextView.BufferType.SPANNABLE);
	}

	private boolean isAnswerMatch(String answer, String solution) {
		// Both sides are trimmed and compared ignoring case; a slash in the solution lists
		// alternatives, so "put off / delay" accepts "Delay" because each part is trimmed before
		// comparing.
		String a = answer.trim();
		String b = solution.trim();
		if (!b.contains("/")) {
			return a.equalsIgnoreCase(b);
		} else {
			String[] arrSolution = b.split("\\/");
			for (String s : arrSolution) {
				if (s.trim().equalsIgnoreCase(a)) {
					return true;
				}
			}
			return false;
		}
	}

	private void loadAdBanner(View view) {
		// Adds a banner to adViewContainer; the listener hides it when loading fails and shows it
		// once loaded. Any exception or NoClassDefFoundError hides the banner if it was already
		// created, and otherwise returns with nothing added.
		try {
			LinearLayout layout = view.findViewById(R.id.adViewContainer);
			adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int error) {
					adView.setVisibility(View.GONE);
				}
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
			adView.setVisibility(View.VISIBLE);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch(NoClassDefFoundError e) {
			if (adView==null) return;
			adView.setVisibility(View.GONE);
		} catch (Exception e) {
			if (adView==null) return;
			adView.setVisibility(View.GONE);
		}
	}

	// Blanks are written as {question^answer}; each one becomes a clickable span.
	private SpannableStringBuilder buildClickableText(String text) {

		// Bold tags are removed before any offset is found, so positions index the same string
		// that spannedText is built from.
		text = text.replace("<b>","");
		text = text.replace("</b>","");
		int pos = text.indexOf("{");
		spannedText = new SpannableStringBuilder(text);

		while (pos != -1) {
			// end is one past the closing brace; each '{' must have a later '}'.
			int end = text.indexOf("}", pos)+1;
			// The answer is the part after '^' with the brace removed, so each token needs a '^';
			// "{q^take}" gives question "q", answer "take" and range pos..pos+8.
			BlankRange target = new BlankRange(text.substring(pos, end).split("\\^")[1].trim().replace("}", ""), pos, end);

			String question = text.substring(pos, end).split("\\^")[0].trim().replace("{","");
			// The PassedTest argument picks the display: all underscores when false, the answer
			// itself when true. Both have the token's exact length, so offsets found in the
			// unchanged text stay valid for later tokens and for setSpan.
			boolean isPassedTest = getArguments().getBoolean("PassedTest");
			if (!isPassedTest) {
				spannedText = spannedText.replace(pos, end,  blankOut(text.substring(pos, end)));
			} else {
				// The "{q^take}" token, 8 characters long, is shown as "take____".
				spannedText = spannedText.replace(pos, end, padOrTruncate(text.substring(pos, end).split("\\^")[1].trim().replace("}", "").replace("{", " ").replace("}", " "), end - pos));
			}
			questionCount++;
			// The token length is passed to the span. The input listener later pads or cuts answers
			// to exactly that length.
			spannedText.setSpan(new BlankSpan(this, target, question, text.substring(pos, end).length()), pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The next search starts after this token, so each token is handled once.
			pos = text.indexOf("{",end);
		}
		return spannedText;
	}

	private String blankOut(String text) {
		// Returns one underscore per character, so "{q^take}" becomes eight underscores.
		String out = "";
		for (int i=0; i<text.length();i++) {
			out += "_";
		}
		return out;
	}

	private void buildQuiz() {
		// Each line's prefix chooses its view; state opened by checks:, options: and table:
		// carries over until the matching _end line adds the finished group.
		StringBuilder sb = new StringBuilder();
		for (QuizQuestion qq : items) {
			sb.append(qq.toHtml());
		}
		String[] lines = sb.toString().split("\n");
		flowLayout.setGravity(Gravity.CENTER_VERTICAL);
		questionCount = 0;
		scoreView.setText("");
		CheckGroup checkGroup = null;
		RadioGroup rdGroup = null;
		TableLayout table = null;
		TextView optionsQuestionView = null;
		TextView checksQuestionView = null;

		float layoutWeights [] = null;

		submitted = false;

		for (String line: lines) {
			// Comment lines and audio lines produce no view.
			if (line.startsWith("//") || line.startsWith("audio:")) {
				continue;
			}
			if (line.startsWith("chkx:")) {
				CheckBox chk = new CheckBox(activity);
				chk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				chk.setText(Html.fromHtml(line.substring(5)));
				// key_value1 holds 1 for a correct box and 0 for a wrong one and is read when
				// grading; key_value2 keeps the raw line text.
				chk.setTag(R.string.key_value1, 1);
				chk.setTag(R.string.key_value2, line.substring(5));

				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				lp.setNewLine(true);
				flowLayout.addView(chk, lp);
				// A chk line needs an earlier checks: line, otherwise checkGroup is still null
				// here.
				checkGroup.checkBoxes.add(chk);
			} else if (line.startsWith("chk:")) {
				CheckBox chk = new CheckBox(activity);
				chk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				chk.setText(Html.fromHtml(line.substring(4)));
				chk.setTag(R.string.key_value1, 0);
				chk.setTag(R.string.key_value2, line.substring(4));

				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				lp.setNewLine(true);
				flowLayout.addView(chk, lp);
				checkGroup.checkBoxes.add(chk);
			}  else if (line.startsWith("checks:")) {
				// The header is "question|count"; "checks:Pick two|2" requires two boxes and adds
				// 2 to questionCount. The checks_q line must come first, since its view is taken
				// from checksQuestionView.
				line = line.substring(7);
				checkGroup = new CheckGroup();
				String question = line.trim().split("\\|")[0];
				checkGroup.requiredCount  = Integer.parseInt(line.trim().split("\\|")[1]);
				checkGroup.questionView = checksQuestionView;
				checkGroup.checkBoxes = new ArrayList<CheckBox>();
				questionCount += checkGroup.requiredCount;

			} else if (line.startsWith("checks_end")) {
				// invisible marker view that carries the check group for grading
				View v = new View(activity);
				v.setTag(checkGroup);
				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(0, 0);
				flowLayout.addView(v, lp);
			} else if (line.startsWith("image:")) {
				// The line is "drawable name|width-to-height ratio"; width is the screen width
				// less 20 dp, so 1000 px wide with ratio 2.0 gives 500 px high.
				String fname = line.substring(6).split("\\|")[0].trim();
				float ratio = Float.parseFloat(line.substring(6).split("\\|")[1].trim());
				ImageView imageView = new ImageView(activity);
				int res = activity.getResources().getIdentifier(fname, "drawable", activity.getPackageName());
				imageView.setBackgroundResource(res);
				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				lp.setNewLine(true);
				lp.width = (getScreenWidth() - AppUtils.dpToPx(20, activity));
				lp.height = (int) (((float)lp.width / ratio));
				flowLayout.addView(imageView, lp);
			} else if (line.startsWith("options:")) {
				// The question number and the most recent options_q view are kept as tags for
				// grading; the group is only added to the layout at options_end.
				rdGroup = new RadioGroup(activity);
				rdGroup.setOrientation(LinearLayout.VERTICAL);
				rdGroup.setTag(R.string.question_number,line.substring(8).trim());
				rdGroup.setTag(R.string.options_question_view,optionsQuestionView);
				questionCount++;
			} else if (line.startsWith("opt:")) {
				String option = line.substring(4);
				RadioButton rb = new RadioButton(activity);
				rb.setText(option);
				rb.setTag(0); // 0 for wrong, 1 for right answer
				rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				ColorStateList colorStates = new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_checked},
								new int[]{android.R.attr.state_checked}
						},

						new int[]{
								Color.DKGRAY,
								Color.rgb(61, 63, 62)
						}
				);
				androidx.core.widget.CompoundButtonCompat.setButtonTintList(rb, colorStates);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				rdGroup.addView(rb, lp);
			} else if (line.startsWith("optx:")) { // right option
				// Same as an opt line, but tagged 1 so grading treats it as the right option.
				String option = line.substring(5);
				RadioButton rb = new RadioButton(activity);
				rb.setText(option);
				rb.setTag(1); // 0 for wrong, 1 for right answer
				rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				ColorStateList colorStates = new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_checked},
								new int[]{android.R.attr.state_checked}
						},
						new int[]{
								Color.DKGRAY,
								Color.rgb(61, 63, 62)
						}
				);
				androidx.core.widget.CompoundButtonCompat.setButtonTintList(rb, colorStates);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				rdGroup.addView(rb, lp);
			} else if (line.startsWith("options_end")) {
				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				lp.setNewLine(true);
				flowLayout.addView(rdGroup, lp);
			}  else if (line.startsWith("table:")) {

				// The header lists column weights such as "0.3|0.7"; cell i of every row uses
				// weight i, so a row may not have more cells than weights.
				table = new TableLayout(activity);
				table.setBackgroundColor(Color.rgb(224,233,232));
				String widths = line.substring(6);
				String[] headLine = widths.split("\\|");
				layoutWeights = new float[headLine.length];
				for (int iCount=0; iCount<headLine.length; iCount++) {
					layoutWeights[iCount] = Float.valueOf(headLine[iCount]);
				}
			} else if (line.startsWith("tr:")) {
				String tline = line.substring(3);

				// A row starting with "-----" becomes a 1 dp separator line with 5 dp margins
				// above and below.
				if (!tline.startsWith("-----")){
					TableRow tableRow = new TableRow(activity);
					tableRow.setLayoutParams(new TableLayout.LayoutParams
							(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
					tableRow.setWeightSum(1.0f);
					String[] strs = tline.split("\\|");
					int colIndex = 0;
					for (String item : strs) {
						TextView textView;
						TableRow.LayoutParams layoutParams;

						// Cells holding a blank get clickable spans like blank lines elsewhere;
						// other cells are plain HTML.
						if (item.contains("{") && item.contains("}")) {
							textView = new TextView(activity);
							textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

							textView.setTextColor(Color.BLACK);
							textView.setHighlightColor(Color.TRANSPARENT);
							textView.setLineSpacing(
									TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1.0f);
							textView.setPadding(0,0, AppUtils.dpToPx(3,activity),0 );
							setClickableText(textView, item);
							layoutParams = new TableRow.LayoutParams
									(0,TableRow.LayoutParams.WRAP_CONTENT, layoutWeights[colIndex]);
						} else {
							textView = new TextView(activity);
							textView.setText(Html.fromHtml(item));
							textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							// Rows that contain a font colour tag keep the default text colour.
							if (!tline.contains("<font color=")) {
								textView.setTextColor(Color.BLACK);
							}

							layoutParams = new TableRow.LayoutParams
									(0,TableRow.LayoutParams.WRAP_CONTENT, layoutWeights[colIndex]);
						}

						textView.setLayoutParams(layoutParams);
						tableRow.addView(textView);

						colIndex++;
					}
					table.addView(tableRow);
				} else {
					// horizontal separator line
					View separator= new View(activity);
					separator.setBackgroundColor(Color.rgb(204,212,212));
					TableLayout.LayoutParams lpv = new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1,activity));
					lpv.setMargins(0,AppUtils.dpToPx(5, activity), 0, AppUtils.dpToPx(5, activity));
					table.addView(separator,lpv );
				}

			} else if (line.startsWith("table_end")) {
				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				lp.setNewLine(true);
				flowLayout.addView(table, lp);
			}
			else if (line.contains("{") && line.contains("}")) {
				TextView tv = new TextView(activity);
				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				lp.setNewLine(true);
				lp.setMargins(8, 8, 8, 8);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setTextColor(Color.BLACK);
				tv.setHighlightColor(Color.TRANSPARENT);
				tv.setLineSpacing(
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1.0f);
				tv.setPadding(0, 0, AppUtils.dpToPx(3, activity), 0);
				setClickableText(tv, line);
				flowLayout.addView(tv, lp);
			}else if (line.equalsIgnoreCase("<br>")) {
				// A "<br>" line becomes an empty 10 dp spacer on a new row.
				View v = new View(activity);
				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10, activity));
				lp.setNewLine(true);
				flowLayout.addView(v, lp);
			} else if (!line.contains("{") && !line.contains("}")) {
				TextView textView = new TextView(activity);
				FlowLayout.LayoutParams lp;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				if (!line.contains("<font color=")) {
					textView.setTextColor(Color.BLACK);
				}
				if (line.startsWith("checks_q:")) {
					lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
					// The raw HTML is kept as the tag so grading can append a verdict to the
					// original question text; the view is remembered for the next checks: or
					// options: line.
					textView.setTag(line.substring(9));
					textView.setText(Html.fromHtml(line.substring(9)));
					checksQuestionView = textView;
				} else if (line.startsWith("options_q:")) {
					lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
					textView.setTag(line.substring(10));
					textView.setText(Html.fromHtml(line.substring(10)));
					optionsQuestionView = textView;
				} else if (line.startsWith("center:")) {
					lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					// Text after "center:" is shown centred across the full width.
					textView.setText(Html.fromHtml(line.substring(line.indexOf("center:")+7)));
				} else {
					lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
					textView.setText(Html.fromHtml(line));
				}
				lp.setNewLine(true);
				flowLayout.addView(textView, lp);
			}
		}
		// Shows the total before submission, later replaced by the result.
		scoreView.setText(String.valueOf(questionCount) + " Questions");

	}

	private int getScreenWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	private int countCorrectAnswers() {
		// Walks only the direct children of the FlowLayout and grades each by its type; table
		// cells are reached through the TableLayout branch.
		int count = 0;
		for (int iChild = 0; iChild < flowLayout.getChildCount(); iChild++) {
			View v = flowLayout.getChildAt(iChild);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				if (tv.getText() instanceof Spannable) {
					SpannableString text = (SpannableString) tv.getText();

					// Each span's text holds the answer stored by BlankInputListener; a match
					// turns it green and scores 1, anything else turns it red.
					HighlightSpan[] spans = text.getSpans(0, text.length(), HighlightSpan.class);

					for (HighlightSpan span : spans) {
						String answer = span.text.trim();
						if (isAnswerMatch(answer, span.target.answer)) {
							span.color = (Color.rgb(14, 153, 28));
							count++;
						} else {
							span.color = (Color.rgb(255, 0, 0));
						}
					}


					// The text is set again from a new builder so the changed span colours are
					// drawn.
					tv.setText(new SpannableStringBuilder(text), TextView.BufferType.SPANNABLE);
				}
			} else if (v instanceof View && v.getTag() instanceof CheckGroup) {
				if (v.getTag() instanceof CheckGroup) {
					CheckGroup cg = (CheckGroup) v.getTag();
					int countChecks = 0;
					for (CheckBox chkBox : cg.checkBoxes) {
						if (chkBox.isChecked()) {
							countChecks+=1;
						}
					}


					// The number checked must equal requiredCount: fewer gives MISSING and more
					// gives WRONG, both scoring nothing. With required 2, one right and one wrong
					// box score 1, with a tick and a cross appended.
					if (countChecks < cg.requiredCount) {
						cg.questionView.setText(Html.fromHtml(cg.questionView.getTag().toString()+" <b><font color='#D4981B'>MISSING</font></b>"));
						continue;
					} else if (countChecks > cg.requiredCount) {
						cg.questionView.setText(Html.fromHtml(cg.questionView.getTag().toString()+" <b><font color='#D40B13'>WRONG</font></b>"));
						continue;
					} else {
						for (CheckBox chkBox : cg.checkBoxes) {
							if (chkBox.isChecked()) {
								if (chkBox.getTag(R.string.key_value1).toString().equalsIgnoreCase("1")) {
									// right
									count++;
									chkBox.setText(Html.fromHtml(chkBox.getText().toString() + "&nbsp;<font color='#328D42'><b>&#10003;</b></font>"));
								} else {
									// wrong
									chkBox.setText(Html.fromHtml(chkBox.getText().toString() + "&nbsp;<font color='#C20E10'><b>&#10007;</b></font>"));
								}
							}
						}
					}
				}
			} else if (v instanceof EditText) {
				// The stored solution is compared with the typed text ignoring case and outer
				// spaces; the background shows whether it is missing, correct or wrong.
				String questionNumber = v.getTag(R.string.question_number).toString().replace("{", "");
				String answer = v.getTag(R.string.question_solution).toString().replace("}","");
				String userAnswer = ((EditText) v).getText().toString();
				if (userAnswer.trim().length() <= 0 ){
					// missing questions
					v.setBackgroundResource(R.drawable.missing_textview);
					break;
				} else if (answer.trim().equalsIgnoreCase(userAnswer.trim())) {
					// correct questions
					v.setBackgroundResource(R.drawable.correct_textview);
					count++;
				} else {
					// wrong questions
					v.setBackgroundResource(R.drawable.wrong_textview);
				}
			} else if (v instanceof RadioGroup) {
				// The verdict is appended to the options_q text; an unanswered group shows MISSING
				// and scores nothing.
				TextView textView = (TextView)v.getTag(R.string.options_question_view);
				RadioGroup rdGroup = (RadioGroup) v;
				RadioButton rb = rdGroup.findViewById(rdGroup.getCheckedRadioButtonId());
				if (rb != null) {
					if (rb.getTag().toString().equalsIgnoreCase("1")) {
						// correct questions
						count++;
						textView.setText(Html.fromHtml(textView.getTag().toString()+
								" <b><font color='#4DA844'>CORRECT</font></b>"));
					} else {
						// wrong question
						textView.setText(Html.fromHtml(textView.getTag().toString()+
								" <b><font color='#D40B13'>WRONG</font></b>"));
					}
				} else {
					textView.setText(Html.fromHtml(textView.getTag().toString()+" <b><font color='#B18735'>MISSING</font></b>"));
				}
				// After grading, every correct option gets a tick and a checked wrong option gets
				// a cross.
				for (int i= 0; i < rdGroup.getChildCount(); i++) {
					if (rdGroup.getChildAt(i) instanceof RadioButton) {
						RadioButton option = (RadioButton) rdGroup.getChildAt(i);
						if (option.getTag().toString().equalsIgnoreCase("1")) {
							option.setText(Html.fromHtml(option.getText().toString()+"&nbsp;<font color='#328D42'><b>&#10003;</b></font>"));
						} else if (option.isChecked()) {
							option.setText(Html.fromHtml(option.getText().toString()+"&nbsp;<font color='#C20E10'><b>&#10007;</b></font>"));
						}

					}
				}
			} else if (v instanceof TableLayout) {
				TableLayout table = (TableLayout) v;
				// Blanks inside table cells are graded the same way as blank lines outside tables.
				for (int i=0; i<table.getChildCount(); i++) {
					View vrow = table.getChildAt(i);
					if (vrow instanceof TableRow) {
						TableRow tableRow = (TableRow) vrow;
						for (int i2= 0; i2<tableRow.getChildCount(); i2++) {
							if (tableRow.getChildAt(i2) instanceof TextView) {
								TextView tv = (TextView) (tableRow.getChildAt(i2));
								if (tv.getText() instanceof Spannable) {
									SpannableString text = (SpannableString) tv.getText();

									HighlightSpan[] spans = text.getSpans(0, text.length(), HighlightSpan.class);

									for (HighlightSpan span : spans) {
										String answer = span.text.trim();
										if (isAnswerMatch(answer, span.target.answer)) {
											span.color = (Color.rgb(14, 153, 28));
											count++;
										} else {
											span.color = (Color.rgb(255, 0, 0));
											if (span.text.trim().length() <= 0) {
												continue;
											}
										}
									}


									tv.setText(new SpannableStringBuilder(text), TextView.BufferType.SPANNABLE);
								}
							}
						}
					}
				}
			}
		}
		// Marks the quiz as submitted, so later presses of the button only show a message.
		submitted = true;
		return count;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quiz, container, false);
		((MainActivity) this.activity).setActionBarTitle(this.getArguments().getString("category_name"));
		// The database is initialised before getQuizzes reads the category's questions.
		AppUtils.initDatabase(activity);
		int categoryId = this.getArguments().getInt("category_id");
		this.items = AppUtils.database.getQuizzes(categoryId);
		this.flowLayout = view.findViewById(R.id.flowContainer);
		scoreView = view.findViewById(R.id.txtScore);
		scoreView.setText("");

		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		// flowLayout and scoreView must be found before buildQuiz, which fills them.
		buildQuiz();
		loadAdBanner(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		// Stored before super.onAttach so activity is ready when the view is created.
		activity = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getArguments();
	}
	@Override
	public void onClick(final View view) {
		// The first submission asks for confirmation; "Yes" grades the quiz and shows, for
		// example, "Result: 7/10" for 7 correct out of 10 questions.
		if (view.getId() == R.id.submit_btn) {
			if (!submitted) {

				new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
				    .setTitle("Quiz")
				    .setMessage("Do you want to submit?")
				    .setNegativeButton("No", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	// do nothing
				        }
				    })
				    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	int score = countCorrectAnswers();
				        	scoreView.setText("Result: " + String.valueOf(score) + "/" + String.valueOf(questionCount));

				        }
				     })
				    .setIcon(android.R.drawable.ic_dialog_info)
				     .show();

			} else {
				AppUtils.showMessageDialog(activity, "You've submitted your quiz.");
			}
		}
	}
}
