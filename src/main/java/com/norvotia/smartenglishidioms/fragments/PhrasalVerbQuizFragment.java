/*
 * Runs a four-choice quiz in which a meaning is shown and the user taps the phrasal verb that
 * matches it, keeping a running score and a stored best score. onCreateView loads and shuffles the
 * list, builds the index array and shows the first question through nextQuestion, which fills the
 * buttons and tags the correct one "1". Taps reach onClick, which sends answer taps to
 * onAnswerClick to score, colour and lock the buttons, and Next taps to nextQuestion. The best
 * score lives in private preferences and is shown in an action-bar view built in
 * onCreateOptionsMenu.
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

/**
 * Phrasal verb quiz: shows a meaning and asks the user to pick the matching
 * phrasal verb out of four answers.
 */
public class PhrasalVerbQuizFragment extends Fragment implements View.OnClickListener, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {

    private int bestScore = 0;
    /**
     * Position in idioms of the current question; starting at -1 lets the first nextQuestion call
     * land on 0.
     */
    private int index = -1;
    private TextView meaningView;
    private Idiom idiom;
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    private Button nextButton;
    private FragmentActivity activity;
    private TextView scoreView;

    private ArrayList<Idiom> idioms;

    private Idiom wrongIdiom1;
    private Idiom wrongIdiom2;
    private Idiom wrongIdiom3;

    // Ad view
    private AdView adView;
    private int score = 0;
    /**
     * Holds the values 0..size-1 as set by initOrder; pickWrongChoices reads it to choose the
     * wrong answers, and it must stay the same length as idioms.
     */
    private int[] order;

    /**
     * Set the score text format
     */
    private void showBestScore() {

        // scoreView only exists once onCreateOptionsMenu has run, so a call before that leaves the
        // display untouched.
        if (this.scoreView != null) {
            String text = "<font color='#FFFFFF'>Best: </font><b><font color='YELLOW'>" + this.bestScore + "  </font></b>";

            this.scoreView.setText(Html.fromHtml(text));
        }
    }

    /**
     *  Highlight the correct answer
     */
    private void highlightCorrectAnswer() {
        // Finds the button that nextQuestion tagged "1"; if none carries that tag, nothing is
        // highlighted.
        Button button = null;
        if (answerButton1.getTag().toString() == "1") {
            button = answerButton1;
        } else if (answerButton2.getTag().toString() == "1") {
            button = answerButton2;
        } else if (answerButton3.getTag().toString() == "1") {
            button = answerButton3;
        } else if (answerButton4.getTag().toString() == "1") {
            button = answerButton4;
        } else {
            return;
        }
        button.setBackgroundResource(R.drawable.correctbutton);
    }

    /**
     * Save the bestscore
     */
    private void saveBestScore() {
        // bestScore is raised before the write so that a following showBestScore call displays the
        // new value.
        if (score>bestScore) {
            bestScore = score;
            // This uses the same preferences file and key as loadBestScore. MODE_PRIVATE keeps the
            // file private to the app, and commit writes it synchronously.
            SharedPreferences settings = this.activity.getSharedPreferences("pverbquiz", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("pverbquiz_bestscore", score);

            editor.commit();
        }
    }

    /**
     * Load an ad (Admob)
     * @param view
     */
    private void loadAd(View view) {
        try {
            // Getting the ad container from the layout
            LinearLayout adLayout = view.findViewById(R.id.adViewContainer);

            // The activity field set in onAttach is the context here, so this runs only after
            // attachment.
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // The banner is hidden when loading fails and shown again once an ad arrives, so the
            // container takes no space without an ad.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int err) {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });

            adView.setVisibility(View.VISIBLE);
            adLayout.addView(adView);

            //Initiate a generic request to load it withan ad
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } catch (NoClassDefFoundError e) {
            if (adView!=null) adView.setVisibility(View.GONE);
        } catch (Exception e) {
            if (adView!=null) adView.setVisibility(View.GONE);
        }
    }

    /**
     * Load the next question
     */
    private void nextQuestion() {
        try {
             // Advancing first means the -1 left by onAnswerClick after the last question wraps
             // back to 0.
             index++;
            resetButtonColors();
            enableAnswers();
            // Next stays hidden until an answer is given, so the user cannot skip a question.
            nextButton.setVisibility(View.INVISIBLE );
            // After index passes the end, the buttons are reset but keep their old text and no new
            // question is loaded.
            if (index < this.idioms.size()) {

                int nextRandom;

                this.idiom = this.idioms.get(index);
                // Wrong choices must be picked after idiom is set, because pickWrongChoices skips
                // the entry at index.
                pickWrongChoices();

                // The stored meaning marks line breaks with **newline**, which becomes <br> before
                // the HTML is rendered.
                this.meaningView.setText(Html.fromHtml(this.idiom.getMeaning().replace("**newline**", "<br>")));

                // Each branch puts the correct phrase on one button and tags it "1", with "0" on
                // the other three; onAnswerClick and highlightCorrectAnswer rely on these tags.
                // For example, 3 places the correct phrase on button 3 and moves the first wrong
                // choice to button 2 and the second to button 1.
                nextRandom = AppUtils.randomInt(1,4);
                if (nextRandom == 1) {
                    answerButton1.setText(this.idiom.getPhrase());
                    answerButton2.setText(this.wrongIdiom1.getPhrase());
                    answerButton3.setText(this.wrongIdiom2.getPhrase());
                    answerButton4.setText(this.wrongIdiom3.getPhrase());
                    answerButton1.setTag("1");
                    answerButton2.setTag("0");
                    answerButton3.setTag("0");
                    answerButton4.setTag("0");

                } else if (nextRandom == 2) {
                    answerButton2.setText(this.idiom.getPhrase());
                    answerButton1.setText(this.wrongIdiom1.getPhrase());
                    answerButton3.setText(this.wrongIdiom2.getPhrase());
                    answerButton4.setText(this.wrongIdiom3.getPhrase());
                    answerButton1.setTag("0");
                    answerButton2.setTag("1");
                    answerButton3.setTag("0");
                    answerButton4.setTag("0");
                } else if (nextRandom == 3) {
                    answerButton3.setText(this.idiom.getPhrase());
                    answerButton2.setText(this.wrongIdiom1.getPhrase());
                    answerButton1.setText(this.wrongIdiom2.getPhrase());
                    answerButton4.setText(this.wrongIdiom3.getPhrase());
                    answerButton1.setTag("0");
                    answerButton2.setTag("0");
                    answerButton3.setTag("1");
                    answerButton4.setTag("0");
                } else if (nextRandom == 4) {
                    answerButton4.setText(this.idiom.getPhrase());
                    answerButton2.setText(this.wrongIdiom1.getPhrase());
                    answerButton3.setText(this.wrongIdiom2.getPhrase());
                    answerButton1.setText(this.wrongIdiom3.getPhrase());
                    answerButton1.setTag("0");
                    answerButton2.setTag("0");
                    answerButton3.setTag("0");
                    answerButton4.setTag("1");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Disable the answer buttons
     */
    private void disableAnswers() {
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);
        answerButton4.setEnabled(false);
    }

    /**
     * Enable the answer buttons
     */
    private void enableAnswers() {
        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);
        answerButton4.setEnabled(true);
    }

    /**
     *  Shuffle the questions
     */
    private void shuffleQuestions() {
        Collections.shuffle(this.idioms);
    }

    /**
     * Randomly pick the wrong answers
     */
    private  void pickWrongChoices() {

        int wrongPick = 0;

        // Works on the shared order array with the current index; the loop below then takes the
        // first three entries that differ from index.
        AppUtils.shuffleKeepingIndex(order, index);

        // Find the wrong choices; the loop only ends after the third one is picked
        for (int i =0; ; i++) {
            if (order[i]!=index) {

                if (wrongPick==0) {
                    this.wrongIdiom1 = this.idioms.get(order[i]);
                } else if (wrongPick==1) {
                    this.wrongIdiom2 = this.idioms.get(order[i]);
                } else if (wrongPick==2) {
                    this.wrongIdiom3 = this.idioms.get(order[i]);
                    break;
                }
                wrongPick++;
            }
        }
    }

    /**
     * Load the best score
     */
    private void loadBestScore() {
        SharedPreferences settings = this.activity.getSharedPreferences("pverbquiz", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet, so a first run shows Best: 0.
        this.bestScore = settings.getInt("pverbquiz_bestscore", 0);
    }

    /**
     * Initialise the random order
     */
    private void initOrder() {
        // Must run after idioms is loaded, since the array size follows the list; with five idioms
        // it becomes {0,1,2,3,4}.
        order = new int[this.idioms.size()];

        for (int i=0; i<order.length; i++) {
            order[i]=i;
        }
    }

    /**
     * Reset the button color
     */
    private void resetButtonColors() {
        answerButton1.setBackgroundResource(R.drawable.bluebutton);
        answerButton2.setBackgroundResource(R.drawable.bluebutton);
        answerButton3.setBackgroundResource(R.drawable.bluebutton);
        answerButton4.setBackgroundResource(R.drawable.bluebutton);
    }

    @Override
    public void onDestroy() {
        // adView is null if loadAd failed before it was created, hence the guard here and in
        // onPause and onResume.
        if (adView!=null) adView.destroy();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // --- OnCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_phrasalverbquiz, container, false);

        ((MainActivity) activity).setActionBarTitle("Score: 0");

        this.meaningView = rootView.findViewById(R.id.txtQuizMeaning);
        this.answerButton1 = rootView.findViewById(R.id.cmdAnswer1);
        this.answerButton2 = rootView.findViewById(R.id.cmdAnswer2);
        this.answerButton3 = rootView.findViewById(R.id.cmdAnswer3);
        this.answerButton4 = rootView.findViewById(R.id.cmdAnswer4);
        this.nextButton = rootView.findViewById(R.id.cmdNextQuestion);

        this.answerButton1.setOnClickListener(this);
        this.answerButton2.setOnClickListener(this);
        this.answerButton3.setOnClickListener(this);
        this.answerButton4.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);

        AppUtils.initDatabase(this.activity);
        // The list has to be ready before initOrder and nextQuestion, which both read its size and
        // entries.
        this.idioms = AppUtils.loadPhrasalVerbs(this.activity, true);
        Collections.shuffle(this.idioms);

        shuffleQuestions();
        initOrder();
        nextQuestion();

        // Ad View
        loadAd(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before the other lifecycle calls, since onCreateView, loadAd and the preference
        // methods all use this field.
        activity  = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The best-score text is shown as the action view of menu item 100, which is always
        // visible in the action bar.
        scoreView = new TextView(activity);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        scoreView.setOnClickListener(this);
        scoreView.setPadding(5, 0, 5, 0);
        scoreView.setTypeface(null, Typeface.NORMAL);

        MenuItem m = menu.add(Menu.NONE, 100, 1, "");
        m.setActionView(scoreView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Loading must come before showing, or the display would show bestScore's starting 0
        // instead of the saved value.
        loadBestScore();
        showBestScore();
    }

    @Override
    public void onPause() {
        if (adView!=null) adView.pause();
        super.onPause();
    }

    public void onAnswerClick(View view) {
        // Compares against the tag that nextQuestion set on the tapped button.
        if (view.getTag().toString()=="1") {
            score++;
            ((MainActivity) activity).setActionBarTitle("Score: " + score);
            ((Button)view).setBackgroundResource(R.drawable.correctbutton);

            // Only a new high score is written to preferences and shown.
            if (score>this.bestScore) {
                saveBestScore();
                showBestScore();
            }
        } else {
            ((Button)view).setBackgroundResource(R.drawable.wrongbutton);
            highlightCorrectAnswer();
        }
        // Buttons stay disabled until nextQuestion re-enables them, so each question can be scored
        // only once.
        disableAnswers();

        // On the last question the list is reshuffled and the order rebuilt; with ten idioms, an
        // answer at index 9 sets index to -1 and the next tap on Next starts again at 0. The score
        // is not reset.
        if (index >= this.idioms.size()-1) {
            index = -1;
            order=null;
            shuffleQuestions();
            initOrder();
        }
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView!=null) adView.resume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the best-score view would
        // never be created.
        setHasOptionsMenu(true);
        getArguments();
    }

    public void onNextClick(View view) {
        nextQuestion();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // scoreView also has this listener, but its id matches no case, so a tap on it does
        // nothing.
        switch (view.getId()) {
            case R.id.cmdAnswer1:
            case R.id.cmdAnswer2:
            case R.id.cmdAnswer3:
            case R.id.cmdAnswer4:
                onAnswerClick(view);
                break;

            case R.id.cmdNextQuestion:
                onNextClick(view);
                break;
        }
    }
}
