/*
 * Runs a four-choice quiz in which each question shows one idiom's definition and the buttons
 * offer its title plus three other titles. Idioms come from the database and are shuffled;
 * questionIndex walks through them while the order array supplies the distractors. Button tags "1"
 * and "0" mark the correct answer. checkAnswer scores the press, colours the buttons, disables
 * them and reveals the next button, whose click builds the following question. The best score is
 * kept in SharedPreferences and shown in a view added to the action bar, and after the last
 * question the list is reshuffled and the index restarts while the score carries on.
 */
package com.norvotia.smartenglishidioms.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotia.smartenglishidioms.MainActivity;
import com.norvotia.smartenglishidioms.R;
import com.norvotia.smartenglishidioms.model.Idiom;
import com.norvotia.smartenglishidioms.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class IdiomQuizFragment extends Fragment implements
		View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

	private TextView meaningView;
	private FragmentActivity hostActivity;
	private TextView scoreView;
	/**
	 * Highest score so far, read from preferences when the menu is built.
	 */
	private int bestScore = 0;
	/**
	 * Starts at -1 so the first nextQuestion call moves to index 0.
	 */
	private int questionIndex = -1;
	private Button nextButton;
	/**
	 * Correct answers in this session; it is never reset, not even when the list is reshuffled.
	 */
	private int score = 0;

	private Button answer1;
	private Button answer2;
	private Button answer3;
	private Button answer4;
	private ArrayList<Idiom> idioms;
	private Idiom correctIdiom;
	private Idiom distractor1;
	private Idiom distractor2;
	private Idiom distractor3;
	
	private AdView adView;
	
	/**
	 * Indices into idioms, of the same length and rebuilt by resetOrder; pickDistractors reads it
	 * to choose the wrong answers.
	 */
	private int[] order;

	private void showBestScore() {
		// scoreView exists only after onCreateOptionsMenu has run, so calls made before that do
		// nothing.
		if (this.scoreView != null) {
			String bestScoreStr = "<font color='#FFFFFF'>" + "Best: " + "</font>"
					+ "<b><font color='YELLOW'>" + bestScore + "  " + "</font></b>";

			this.scoreView.setText(Html.fromHtml(bestScoreStr));
		}

	}

	/**
	 * Finds the first button tagged "1", checking buttons 1 to 4 in order, and gives it the
	 * correct background; if no button has that tag, nothing changes.
	 */
	private void highlightCorrectAnswer() {

		Button correctButton = null;

		if (this.answer1.getTag().toString() == "1") {
			correctButton = answer1;
		} else if (this.answer2.getTag().toString() == "1") {
			correctButton = answer2;
		} else if (this.answer3.getTag().toString() == "1") {
			correctButton = answer3;
		} else if (this.answer4.getTag().toString() == "1") {
			correctButton = answer4;
		} else {
			return;
		}

		correctButton.setBackgroundResource(R.drawable.correctbutton);
	}

	private void saveBestScore() {
		// Updates both the field and the "idiomsquiz_bestscore" preference; commit writes
		// synchronously.
		if (score > bestScore) {
			bestScore = score;
			SharedPreferences sp = hostActivity.getSharedPreferences("idiomsquiz",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putInt("idiomsquiz_bestscore", score);
			spEditor.commit();
		}
	}
	
	private void loadAd(View view){
		try{
			LinearLayout adLayout = view.findViewById(R.id.adViewContainer);
			
			adView = new AdView(this.hostActivity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			
			adView.setAdListener(new AdListener(){		
				@Override
				public void onAdFailedToLoad(int errorcode){	
					adView.setVisibility(View.GONE);	
				}
				
				@Override
				public void onAdLoaded(){		
					adView.setVisibility(View.VISIBLE);	
				}
				
			});
			
			adView.setVisibility(View.VISIBLE);	
			adLayout.addView(adView);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
		}catch(NoClassDefFoundError error){
			if (adView != null){
				adView.setVisibility(View.GONE);
			}
		}
		catch(Exception e){
			if (adView != null){
				adView.setVisibility(View.GONE);
			}
		}		
		
	}


	private void nextQuestion() {

		try {

			// The index moves first, then the colours are reset, the buttons re-enabled and next
			// hidden, so the screen is ready before the content is set. Past the end of the list
			// it returns with the old texts still shown.
			questionIndex++;
			resetButtonColors();
			enableAnswers();

			nextButton.setVisibility(View.INVISIBLE);

			if (questionIndex >= idioms.size()) {
				return;
			}

			correctIdiom = idioms.get(questionIndex);

			pickDistractors();
			meaningView.setText(Html.fromHtml(correctIdiom.getDefinition()));

			// The branches cover positions 1 to 4: the correct title goes at that position and the
			// distractors fill the rest, so position 3 puts distractor2 on answer1, distractor1 on
			// answer2 and distractor3 on answer4. Positions 1 to 3 leave answer4's tag to the
			// shared line after the chain, while position 4 sets all four tags and returns before
			// it.
			int correctButtonPos = AppUtils.randomInt(1, 4);

			if (correctButtonPos == 1) {

				answer1.setText(correctIdiom.getTitle());
				answer2.setText(distractor1.getTitle());
				answer3.setText(distractor2.getTitle());
				answer4.setText(distractor3.getTitle());
				answer1.setTag("1");
				answer2.setTag("0");
				answer3.setTag("0");
			} else if (correctButtonPos == 2) {
				answer2.setText(correctIdiom.getTitle());
				answer1.setText(distractor1.getTitle());
				answer3.setText(distractor2.getTitle());
				answer4.setText(distractor3.getTitle());
				answer1.setTag("0");
				answer2.setTag("1");
				answer3.setTag("0");

			} else if (correctButtonPos == 3) {
				answer3.setText(correctIdiom.getTitle());
				answer2.setText(distractor1.getTitle());
				answer1.setText(distractor2.getTitle());
				answer4.setText(distractor3.getTitle());
				answer1.setTag("0");
				answer2.setTag("0");
				answer3.setTag("1");
			} else if (correctButtonPos == 4) {
				answer4.setText(correctIdiom.getTitle());
				answer2.setText(distractor1.getTitle());
				answer3.setText(distractor2.getTitle());
				answer1.setText(distractor3.getTitle());
				answer1.setTag("0");
				answer2.setTag("0");
				answer3.setTag("0");
				answer4.setTag("1");
				return;
			} else {
				return;
			}

			// Reached only for positions 1 to 3.
			answer4.setTag("0");
		} catch (Exception e) {
		}
	}

	private void disableAnswers() {

		answer1.setEnabled(false);
		answer2.setEnabled(false);
		answer3.setEnabled(false);
		answer4.setEnabled(false);

	}

	private void enableAnswers() {

		answer1.setEnabled(true);
		answer2.setEnabled(true);
		answer3.setEnabled(true);
		answer4.setEnabled(true);

	}

	private void shuffleIdioms() {
		Collections.shuffle(idioms);
	}

	private void pickDistractors() {
		AppUtils.shuffleKeepingIndex(this.order, questionIndex); 
		// take the first three shuffled indices that are not the current question
		int i = 0;
		int d = 0;

		// Scans order from the start and skips the entry equal to questionIndex. With order [4, 0,
		// 2, 7] and questionIndex 0, the distractors are idioms 4, 2 and 7. The loop ends only on
		// the third pick, so order needs at least three entries other than questionIndex.
		while (true) {

			if (order[i] != questionIndex) {
				if (d == 0) {
					distractor1 = idioms.get(order[i]);
					d += 1;
				} else if (d == 1) {
					distractor2 = idioms.get(order[i]);
					d += 1;
				} else if (d == 2) {
					distractor3 = idioms.get(order[i]);
					break;
				}
			}

			i += 1;
		}

	}

	private void loadBestScore() {
		SharedPreferences sp = this.hostActivity.getSharedPreferences("idiomsquiz",
				Context.MODE_PRIVATE);

		bestScore = sp.getInt("idiomsquiz_bestscore", 0);

	}

	/**
	 * Builds the identity order, so 5 idioms give [0, 1, 2, 3, 4].
	 */
	private void resetOrder() {
		this.order = new int[idioms.size()];

		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	private void resetButtonColors() {
		answer1.setBackgroundResource(R.drawable.bluebutton);
		answer2.setBackgroundResource(R.drawable.bluebutton);
		answer3.setBackgroundResource(R.drawable.bluebutton);
		answer4.setBackgroundResource(R.drawable.bluebutton);
	}

	/**
	 * Releases the banner together with the fragment; onPause and onResume forward the same way.
	 */
	@Override
	public void onDestroy(){
		
		if (adView != null){
			adView.destroy();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Context context) {
		hostActivity = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		scoreView = new TextView(this.hostActivity);

		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		scoreView.setOnClickListener(this);
		scoreView.setPadding(5, 0, 5, 0);

		scoreView.setTypeface(null, Typeface.NORMAL);

		// The score view becomes the action view of a menu item with id 100 that is always shown;
		// the best score is loaded here so showBestScore has both a value and a view.
		MenuItem bestScoreItem = menu.add(Menu.NONE, 100, 1, "");
		bestScoreItem.setActionView(scoreView);
		bestScoreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		loadBestScore();

		this.showBestScore();

	}

	@Override
	public void onPause() {
	
		if (adView != null){
			adView.pause();
		}
		super.onPause();
	}
	
	public void checkAnswer(View v) {

		// A correct answer adds a point, updates the title and, on a new best, saves and shows it.
		// A wrong answer gives the pressed button the wrong background and marks the correct
		// button.
		if (v.getTag().toString() == "1") {
			score += 1;

			((MainActivity) hostActivity).setActionBarTitle("Score: " + score);
			Button pressedButton = (Button) v;
			pressedButton.setBackgroundResource(R.drawable.correctbutton);

			if (score > bestScore) {
				saveBestScore();
				showBestScore();
			}
		} else {
			Button pressedButton = (Button) v;
			pressedButton.setBackgroundResource(R.drawable.wrongbutton);

			highlightCorrectAnswer();
		}

		// The buttons stay disabled until nextQuestion re-enables them, so each question can score
		// at most once.
		disableAnswers();

		// After the last question (index 49 of 50 idioms, for example), the index goes back to -1
		// and the idioms are reshuffled with a new order, so the next press starts a fresh round
		// at index 0.
		if (questionIndex >= this.idioms.size() - 1) {
			questionIndex = -1;
			order = null;
			shuffleIdioms();
			resetOrder();
		}

		nextButton.setVisibility(View.VISIBLE);

	}

	@Override
    public void onResume() {
		super.onResume();
		
		if (adView != null){
			adView.resume();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getArguments();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_idiomsquiz, container,
				false);

		((MainActivity) hostActivity).setActionBarTitle("Score: 0");

		// Views are bound and listeners set before nextQuestion, which writes to all of them.
		meaningView = view.findViewById(R.id.txtQuizMeaning);
		answer1 = view.findViewById(R.id.cmdAnswer1);
		answer2 = view.findViewById(R.id.cmdAnswer2);
		answer3 = view.findViewById(R.id.cmdAnswer3);
		answer4 = view.findViewById(R.id.cmdAnswer4);

		nextButton = view.findViewById(R.id.cmdNextQuestion);

		answer1.setOnClickListener(this);
		answer2.setOnClickListener(this);
		answer3.setOnClickListener(this);
		answer4.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// The database is initialised before the idioms are read from it.
		AppUtils.initDatabase(this.hostActivity);
		idioms = AppUtils.database.getIdiomsNotMentionedInDefinition();
		Collections.shuffle(idioms);
		shuffleIdioms();
		// order must match the length of the idioms list before the first question picks its
		// distractors.
		resetOrder();

		nextQuestion();
		
		loadAd(view);

		return view;
	}

	@Override
	public void onClick(View v) {

		// The four answer buttons share checkAnswer and the next button builds the following
		// question; scoreView also has this listener, but its id matches no case.
		switch (v.getId()) {
		case R.id.cmdAnswer1:
			checkAnswer(v);
			break;
		case R.id.cmdAnswer2:
			checkAnswer(v);
			break;
		case R.id.cmdAnswer3:
			checkAnswer(v);
			break;
		case R.id.cmdAnswer4:
			checkAnswer(v);
			break;
		case R.id.cmdNextQuestion:
			onNextClicked(v); 
			break;
		}

	}

	public void onNextClicked(View v) {
		nextQuestion();
	}

}
