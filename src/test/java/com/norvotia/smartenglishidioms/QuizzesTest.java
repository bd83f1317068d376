/*
 * Drives the Quizzes section through AppDriver in two halves. Category quizzes lay out their
 * questions as direct children of a FlowLayout: blanks are HighlightSpans inside Spannable
 * TextViews and are filled through a dialog, next to radio groups, check boxes and tables, and one
 * submit grades them all. Definition quizzes show a meaning and four title buttons; the score is
 * shown in the toolbar title and the best score in menu item 100, and the best score is stored in
 * SharedPreferences separately for each kind of quiz. openAddedQuiz writes extra rows straight
 * into the app database before opening the list, so new question forms can be tested.
 */
package com.norvotia.smartenglishidioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norvotia.smartenglishidioms.model.HighlightSpan;
import com.norvotia.smartenglishidioms.model.Idiom;
import com.norvotia.smartenglishidioms.util.AppUtils;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuizzesTest {
    /**
     * Answer buttons in screen order; the right one carries the tag "1".
     */
    private static final int[] ANSWERS = {R.id.cmdAnswer1, R.id.cmdAnswer2, R.id.cmdAnswer3, R.id.cmdAnswer4};
    private final AppDriver app = new AppDriver();

    // --- Category quiz: "Phrasal Verbs Test 1" holds an option question with a {prompt^answer}
    // blank on its second line, and a second option question.

    private void openCategoryQuiz() {
        app.drawer(R.id.nav_quizzes);
        // Row 3 of the quiz list is this category, as the title check confirms.
        app.openRow(3);
        assertEquals("Phrasal Verbs Test 1", app.title());
    }

    private List<View> children(Class<?> type) {
        FlowLayout flow = (FlowLayout) app.view(R.id.flowContainer);
        List<View> found = new ArrayList<>();
        // Only direct children are scanned, in layout order, so nested views such as table cells
        // are reached through their table.
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (type.isInstance(flow.getChildAt(i))) {
                found.add(flow.getChildAt(i));
            }
        }
        return found;
    }

    private TextView blankLine() {
        for (View view : children(TextView.class)) {
            // Plain lines hold Strings, so the first Spannable line found is the one holding the
            // blank.
            if (((TextView) view).getText() instanceof Spannable) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no blank");
    }

    private static HighlightSpan[] spans(TextView line) {
        Spannable text = (Spannable) line.getText();
        return text.getSpans(0, text.length(), HighlightSpan.class);
    }

    private HighlightSpan blank() {
        return spans(blankLine())[0];
    }

    private void fillBlank(String typed, int button) {
        fillBlank(blankLine(), 0, typed, button);
    }

    private void fillBlank(TextView line, int blank, String typed, int button) {
        // Calls the span's onClick directly with its line, as a tap on the blank would, which
        // opens the fill-in dialog.
        spans(line)[blank].onClick(line);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fill in the blank", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    private RadioGroup group(int index) {
        return (RadioGroup) children(RadioGroup.class).get(index);
    }

    private String question(int index) {
        // Each RadioGroup keeps its question TextView as a tag under
        // R.string.options_question_view, and grading appends the verdict to that text.
        return ((TextView) group(index).getTag(R.string.options_question_view)).getText().toString();
    }

    private String option(int group, int option) {
        return ((RadioButton) group(group).getChildAt(option)).getText().toString();
    }

    private void submit(boolean yes) {
        app.tap(R.id.submit_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to submit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
    }

    private String score() {
        return ((TextView) app.view(R.id.txtScore)).getText().toString();
    }

    @Test
    public void categoryQuizShowsItsQuestionsAndGradesThemOnce() {
        openCategoryQuiz();
        // Before submitting, the score line counts the gradable items: two option groups and one
        // blank make 3.
        assertEquals("3 Questions", score());
        assertEquals(2, children(RadioGroup.class).size());
        assertTrue(((TextView) children(TextView.class).get(0)).getText().toString().startsWith("Question 1"));
        assertEquals("Last year my father ______________________________ smoking.", blankLine().getText().toString());

        fillBlank("had given up", DialogInterface.BUTTON_POSITIVE);
        // The typed text overwrites the front of the underscores, so the line keeps its length.
        assertEquals("Last year my father had given up__________________ smoking.", blankLine().getText().toString());
        ((RadioButton) group(0).getChildAt(1)).performClick();

        // Declining leaves the quiz ungraded.
        submit(false);
        assertEquals("3 Questions", score());
        submit(true);
        // 2 of 3: the blank and the first group are right, while the untouched second group counts
        // as missing.
        assertEquals("Result: 2/3", score());
        assertTrue(question(0).endsWith("CORRECT"));
        assertTrue(question(1).endsWith("MISSING"));
        // Right options gain a non-breaking space and a check mark; an unchosen wrong option is
        // left as it was.
        assertEquals("give up\u00a0\u2713", option(0, 1));
        assertEquals("look up\u00a0\u2713", option(1, 0));
        assertEquals("turn down", option(1, 1));
        assertEquals(Color.rgb(14, 153, 28), blank().color);

        // After grading, submit only says the quiz is done, and the score stays.
        app.tap(R.id.submit_btn);
        assertEquals("You've submitted your quiz.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Result: 2/3", score());
    }

    @Test
    public void wrongChoicesAreCrossedAndWrongBlanksColouredRed() {
        openCategoryQuiz();
        fillBlank("gave up smoking for good", DialogInterface.BUTTON_POSITIVE);
        // 24 typed characters overwrite as many underscores and leave 6, so the line keeps its
        // length.
        assertEquals("Last year my father gave up smoking for good______ smoking.", blankLine().getText().toString());
        fillBlank("stopped", DialogInterface.BUTTON_POSITIVE);
        ((RadioButton) group(0).getChildAt(0)).performClick();
        ((RadioButton) group(1).getChildAt(0)).performClick();

        submit(true);
        // Only the second group, answered with its first option, scores.
        assertEquals("Result: 1/3", score());
        assertTrue(question(0).endsWith("WRONG"));
        // A chosen wrong option gains a cross, and the right one still gets its check mark.
        assertEquals("put off\u00a0\u2717", option(0, 0));
        assertEquals("give up\u00a0\u2713", option(0, 1));
        assertEquals("look after", option(0, 2));
        assertTrue(question(1).endsWith("CORRECT"));
        assertEquals(Color.rgb(255, 0, 0), blank().color);
    }

    @Test
    public void blankKeepsItsTextOnCancelOrAnEmptyAnswerAndAcceptsAnyAlternative() {
        openCategoryQuiz();
        String before = blankLine().getText().toString();
        // Cancelling the dialog leaves the blank untouched, whatever was typed.
        fillBlank("gave up", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, blankLine().getText().toString());
        fillBlank("   ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, blankLine().getText().toString());

        // Spaces and case do not count: " GAVE UP " is accepted, and with no option chosen the
        // result is 1 of 3.
        fillBlank(" GAVE UP ", DialogInterface.BUTTON_POSITIVE);
        submit(true);
        assertEquals("Result: 1/3", score());
    }

    /** Adds a quiz category, the last one listed, of one question: its content, then options b right. */
    private void openAddedQuiz(String name, String content) {
        SQLiteDatabase db = AppUtils.database.getWritableDatabase();
        db.execSQL("INSERT INTO Categories (CatID, CatName, MenuID) VALUES (?, ?, ?)", new Object[]{304, name, 7});
        db.execSQL("INSERT INTO Quizzes (QuizID, CatID, Content, Answer) VALUES (?, ?, ?, ?)", new Object[]{8, 304,
                "Which idiom means \"very easy\"?\n" + content, "b"});
        String[] options = {"Hold your horses", "A piece of cake", "Spill the beans"};
        for (int i = 0; i < options.length; i++) {
            // substring(i, i + 1) gives the codes a, b and c in turn, so "A piece of cake" gets b,
            // the right code.
            db.execSQL("INSERT INTO QuizDetail (QuizID, Content, Code) VALUES (?, ?, ?)", new Object[]{8, options[i], "abc".substring(i, i + 1)});
        }
        db.close();
        app.drawer(R.id.nav_quizzes);
        // Position 5 is the row the title check ties to the added category.
        app.openRow(5);
        assertEquals(name, app.title());
        assertEquals("3 Questions", score());
    }

    @Test
    public void checkGroupLeftShortShowsMissingAndGradingGoesOn() {
        openAddedQuiz("Check Test", "checks_q:Tick the two idioms about money.\nchecks:money|2\n"
                + "chkx:Break the bank\nchk:Break a leg\nchkx:Cost an arm and a leg\nchecks_end");

        // Only one box is ticked, short of the group's full set, so the group is graded as
        // missing.
        children(CheckBox.class).get(0).performClick();
        ((RadioButton) group(0).getChildAt(1)).performClick();
        submit(true);
        assertEquals("Result: 1/3", score());
        TextView prompt = null;
        for (View view : children(TextView.class)) {
            // Each check-group prompt carries its own text as its tag, which is how it is found
            // here.
            if ("Tick the two idioms about money.".equals(view.getTag())) {
                prompt = (TextView) view;
            }
        }
        // The shortfall marks the prompt MISSING, while the option question still grades as
        // correct, for 1 of 3.
        assertEquals("Tick the two idioms about money. MISSING", prompt.getText().toString());
        assertTrue(question(0).endsWith("CORRECT"));
        assertEquals("A piece of cake\u00a0\u2713", option(0, 1));
    }

    @Test
    public void tableCellGradesEveryBlankPastOneLeftEmpty() {
        // The second cell of the single row holds two blanks, go and see, which together with the
        // option question make the 3 items.
        openAddedQuiz("Table Test", "table:0.5|0.5\ntr:go, see|{go^went} {see^saw}\ntable_end");
        TableLayout table = (TableLayout) children(TableLayout.class).get(0);
        TextView cell = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(1);
        // Only blank 1, the see blank, is filled; blank 0 stays empty and the option is left
        // unanswered.
        fillBlank(cell, 1, "saw", DialogInterface.BUTTON_POSITIVE);
        submit(true);
        assertEquals("Result: 1/3", score());
        // The empty blank is still graded and shown red, and the filled one green, for 1 of 3.
        assertEquals(Color.rgb(255, 0, 0), spans(cell)[0].color);
        assertEquals(Color.rgb(14, 153, 28), spans(cell)[1].color);
    }

    // --- Definition quizzes

    private Button button(int id) {
        return (Button) app.view(id);
    }

    private Button rightAnswer() {
        for (int id : ANSWERS) {
            if ("1".equals(button(id).getTag())) {
                return button(id);
            }
        }
        throw new AssertionError("no right answer");
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private String best() {
        // trim strips any spaces around the Best text.
        return ((TextView) app.toolbar().getMenu().findItem(100).getActionView()).getText().toString().trim();
    }

    /** Plays every question and one more: each shows its definition, four different titles, one right. */
    private void playRound(Map<String, String> definitions, int questions) {
        // q runs from 0 to questions inclusive, one more round than there are items: 18 idioms
        // give 19 rounds and Score: 19.
        for (int q = 0; q <= questions; q++) {
            HashSet<String> titles = new HashSet<>();
            for (int id : ANSWERS) {
                assertTrue(button(id).isEnabled());
                assertEquals(R.drawable.bluebutton, background(button(id)));
                titles.add(button(id).getText().toString());
            }
            // A set of size 4 proves the four titles differ.
            assertEquals(4, titles.size());
            String meaning = ((TextView) app.view(R.id.txtQuizMeaning)).getText().toString();
            // The shown meaning is the right title's stored definition after Html.fromHtml
            // rendering.
            assertEquals(Html.fromHtml(definitions.get(rightAnswer().getText().toString())).toString(), meaning);

            rightAnswer().performClick();
            AppDriver.idle();
            // After a right tap the first answer button is disabled and Next appears.
            assertEquals(R.drawable.correctbutton, background(rightAnswer()));
            assertFalse(button(R.id.cmdAnswer1).isEnabled());
            assertEquals(View.VISIBLE, app.view(R.id.cmdNextQuestion).getVisibility());
            app.tap(R.id.cmdNextQuestion);
        }
        assertEquals("Score: " + (questions + 1), app.title());
    }

    private static Map<String, String> definitions(List<Idiom> idioms) {
        Map<String, String> map = new HashMap<>();
        for (Idiom idiom : idioms) {
            map.put(idiom.getTitle(), idiom.getDefinition());
        }
        return map;
    }

    @Test
    public void idiomQuizScoresRightAnswersAcrossAReshuffleAndKeepsTheBestScore() {
        app.drawer(R.id.nav_quizzes);
        app.openRow(1);
        assertEquals("Score: 0", app.title());
        assertEquals("Best: 0", best());
        // 18 idioms come back; each becomes a round, plus the extra one.
        List<Idiom> idioms = AppUtils.database.getIdiomsNotMentionedInDefinition();
        assertEquals(18, idioms.size());
        playRound(definitions(idioms), idioms.size());
        assertEquals("Best: 19", best());
        // The best score is stored, so it outlives the screen, as the reopen below checks.
        assertEquals(19, app.activity.getSharedPreferences("idiomsquiz", Context.MODE_PRIVATE)
                .getInt("idiomsquiz_bestscore", 0));

        app.back();
        app.openRow(1);
        assertEquals("Best: 19", best());
    }

    @Test
    public void wrongTapShowsTheRightAnswerAndTheBestScoreOnlyRises() {
        app.activity.getSharedPreferences("idiomsquiz", Context.MODE_PRIVATE).edit()
                .putInt("idiomsquiz_bestscore", 1).commit();
        app.drawer(R.id.nav_quizzes);
        app.openRow(1);
        assertEquals("Best: 1", best());
        Button right = rightAnswer();
        // Takes the first or second button, whichever is not the right one.
        Button wrong = button(right.getId() == R.id.cmdAnswer1 ? R.id.cmdAnswer2 : R.id.cmdAnswer1);
        wrong.performClick();
        assertEquals(R.drawable.wrongbutton, background(wrong));
        // A wrong tap marks itself wrong and also reveals the right button.
        assertEquals(R.drawable.correctbutton, background(right));
        assertEquals("Score: 0", app.title());
        assertFalse(right.isEnabled());

        app.tap(R.id.cmdNextQuestion);
        rightAnswer().performClick();
        assertEquals("Score: 1", app.title());
        // A score equal to the best leaves the best alone; only 2 > 1 raises it.
        assertEquals("Best: 1", best());
        app.tap(R.id.cmdNextQuestion);
        rightAnswer().performClick();
        assertEquals("Best: 2", best());
    }

    @Test
    public void phrasalVerbQuizAsksEveryLineAndKeepsItsOwnBestScore() {
        app.drawer(R.id.nav_quizzes);
        app.openRow(0);
        // Eight verbs give nine rounds, which is the stored 9.
        List<Idiom> verbs = AppUtils.loadPhrasalVerbs(app.activity, true);
        assertEquals(8, verbs.size());
        Map<String, String> shown = definitions(verbs);
        // These two verbs show both meanings joined by <br>, which replaces whatever definition
        // was loaded for them.
        shown.put("give up", "to stop doing something<br>to stop trying");
        shown.put("turn down", "to refuse an offer or request<br>to reduce the volume");
        playRound(shown, verbs.size());
        assertEquals(9, app.activity.getSharedPreferences("pverbquiz", Context.MODE_PRIVATE)
                .getInt("pverbquiz_bestscore", 0));
        // The phrasal verb quiz keeps its best score in its own preferences and leaves the idiom
        // quiz's score at 0.
        assertEquals(0, app.activity.getSharedPreferences("idiomsquiz", Context.MODE_PRIVATE)
                .getInt("idiomsquiz_bestscore", 0));
        assertEquals("Best: 9", best());
    }
}
