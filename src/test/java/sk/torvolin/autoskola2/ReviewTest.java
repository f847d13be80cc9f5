package sk.torvolin.autoskola2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.torvolin.autoskola2.UserSteps.app;
import static sk.torvolin.autoskola2.UserSteps.assertStarts;
import static sk.torvolin.autoskola2.UserSteps.click;
import static sk.torvolin.autoskola2.UserSteps.loaded;
import static sk.torvolin.autoskola2.UserSteps.mainMenu;
import static sk.torvolin.autoskola2.UserSteps.open;
import static sk.torvolin.autoskola2.UserSteps.pick;
import static sk.torvolin.autoskola2.UserSteps.text;
import static sk.torvolin.autoskola2.UserSteps.tint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /** Saves test number with every answer correct but those at the given indices. */
    private static TestResult save(int number, long date, int points, int... wrong) {
        TestResult result = loaded(number);
        for (int i = 0; i < 27; i++) {
            result.getAnswers()[i] = result.getQuestions().get(i).getCorrectAnswer();
        }
        for (int i : wrong) {
            result.getAnswers()[i] = result.getAnswers()[i] % 3 + 1;
        }
        result.setPoints(points);
        result.setCorrectAnswers(27 - wrong.length);
        result.setDuration(125900);
        result.setTestDate(new Date(date));
        return app().getDatabase().saveTest(result);
    }

    /** Lets a screen's background load finish and post its result. */
    private static void awaitLoaded() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showTestOpensATestReadOnly() {
        MainActivity main = mainMenu();
        Intent intent = pick(main, R.id.btnShowTest, 2);
        assertStarts(ShowTestActivity.class, intent);
        ShowTestActivity show = open(ShowTestActivity.class, intent).get();
        int correct = loaded(3).getQuestions().get(0).getCorrectAnswer();
        assertEquals("Test 3", show.getTitle().toString());
        assertEquals("Test 3, otázka 1: ktorá odpoveď je správna? (2b.)", text(show, R.id.tvQuestion));
        assertEquals("Správna odpoveď: " + correct, text(show, R.id.tvAnswer));
        assertEquals(View.GONE, show.findViewById(R.id.tvAnswer).getVisibility());
        assertEquals(Integer.valueOf(Color.GREEN), tint(show, correct));
        assertNull(tint(show, correct % 3 + 1));
        assertEquals(View.INVISIBLE, show.findViewById(R.id.btnPrevQuestions).getVisibility());
        click(show, R.id.btnNextQuestion);
        assertTrue(text(show, R.id.tvQuestion).startsWith("Test 3, otázka 2:"));
        assertEquals("Hlavné menu", text(show, R.id.btnFinishTest));
        click(show, R.id.btnFinishTest);
        assertStarts(MainActivity.class, shadowOf(show).getNextStartedActivity());

        ShowTestActivity second = open(ShowTestActivity.class, pick(main, R.id.btnCdtShowTest, 0)).get();
        assertTrue(text(second, R.id.tvQuestion).startsWith("Test 36, otázka 1:"));
    }

    @Test
    public void historyListsSavedTestsNewestFirstAndOpensThem() throws Exception {
        HistoryActivity empty = open(HistoryActivity.class, new Intent()).get();
        awaitLoaded();
        assertEquals(0, empty.getListView().getCount());

        save(5, 1000, 48, 0, 1, 2);
        save(40, 3000, 52, 23);
        save(12, 2000, 50, 0, 3, 6);
        MainActivity main = mainMenu();
        click(main, R.id.btnResults);
        HistoryActivity history = open(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).get();
        awaitLoaded();
        ListView list = history.getListView();
        assertEquals(3, list.getCount());
        int[][] rows = {{40, 52, R.drawable.failed}, {12, 50, R.drawable.passed}, {5, 48, R.drawable.failed}};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.testItemName);
            assertEquals("Test " + rows[i][0] + " (2:05)", name.getText().toString());
            assertEquals(((TestResult) list.getAdapter().getItem(i)).getTestDate().toString(),
                    ((TextView) row.findViewById(R.id.testItemDate)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.testItemPct)).getText().toString().startsWith(rows[i][1] + " bodov ("));
            assertEquals(rows[i][2], shadowOf(row.findViewById(R.id.testItemIcon).getBackground()).getCreatedFromResId());
        }

        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertStarts(ShowTestActivity.class, intent);
        ShowTestActivity show = open(ShowTestActivity.class, intent).get();
        int correct = loaded(5).getQuestions().get(0).getCorrectAnswer();
        int chosen = correct % 3 + 1;
        assertEquals("Zvolená odpoveď: " + chosen + ", správna odpoveď: " + correct, text(show, R.id.tvAnswer));
        assertEquals(Integer.valueOf(Color.RED), tint(show, chosen));
        assertEquals(Integer.valueOf(Color.GREEN), tint(show, correct));
    }

    @Test
    public void failedQuestionsPagesThroughEveryWrongAnswer() throws Exception {
        save(3, 1000, 40, 16, 2);
        MainActivity main = mainMenu();
        click(main, R.id.btnFailedQuestions);
        FailedQuestionsActivity failed = open(FailedQuestionsActivity.class, shadowOf(main).getNextStartedActivity()).get();
        awaitLoaded();

        TestResult key = loaded(3);
        int[] indices = {2, 16};
        for (int index : indices) {
            int correct = key.getQuestions().get(index).getCorrectAnswer();
            int chosen = correct % 3 + 1;
            assertEquals("Test 3", failed.getTitle().toString());
            assertEquals(key.getQuestions().get(index).getText() + " (2b.)", text(failed, R.id.tvQuestion));
            assertEquals("Zvolená odpoveď: " + chosen + ", správna odpoveď: " + correct, text(failed, R.id.tvAnswer));
            assertEquals(Integer.valueOf(Color.GREEN), tint(failed, correct));
            assertEquals(Integer.valueOf(Color.RED), tint(failed, chosen));
            assertEquals(index > 14 ? View.VISIBLE : View.INVISIBLE, failed.findViewById(R.id.ivImage).getVisibility());
            click(failed, R.id.btnNextQuestion);
        }
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.btnNextQuestion).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.btnPrevQuestions).getVisibility());
        click(failed, R.id.btnFinishTest);
        assertStarts(MainActivity.class, shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void failedQuestionsSaysSoWhenNothingIsWrong() throws Exception {
        save(8, 1000, 55);
        FailedQuestionsActivity failed = open(FailedQuestionsActivity.class, new Intent()).get();
        awaitLoaded();
        assertEquals("Žiadne nesprávne zodpovedané otázky", text(failed, R.id.tvQuestion));
        int[] hidden = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnNextQuestion, R.id.btnPrevQuestions};
        for (int id : hidden) {
            assertEquals(View.INVISIBLE, failed.findViewById(id).getVisibility());
        }
    }

    @Test
    public void failedQuestionsResumedMidLoadAndShowingAnUnansweredOne() throws Exception {
        TestResult taken = loaded(1);
        taken.getAnswers()[0] = taken.getQuestions().get(0).getCorrectAnswer() % 3 + 1;
        taken.setTestDate(new Date(1000));
        app().getDatabase().saveTest(taken);
        ActivityController<FailedQuestionsActivity> screen;
        Dialog first;
        synchronized (app().getAssets()) {
            screen = open(FailedQuestionsActivity.class, new Intent());
            first = ShadowDialog.getLatestDialog();
            screen.pause().resume();
        }
        awaitLoaded();
        assertFalse(first.isShowing());
        click(screen.get(), R.id.btnNextQuestion);
        assertEquals("Zvolená odpoveď: 0, správna odpoveď: " + taken.getQuestions().get(1).getCorrectAnswer(),
                text(screen.get(), R.id.tvAnswer));
    }

    @Test
    public void textAndColourSettingsChangeTheReviewScreens() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("pref_text", true).putBoolean("pref_color", false).commit();
        save(2, 1000, 53, 0);
        Intent intent = new Intent().putExtra("test", loaded(2)).putExtra("withAnswers", true);
        Activity[] screens = {open(ShowTestActivity.class, intent).get(),
                open(FailedQuestionsActivity.class, new Intent()).get()};
        awaitLoaded();
        for (Activity screen : screens) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tvAnswer).getVisibility());
            for (int n = 1; n <= 3; n++) {
                assertNull(tint(screen, n));
            }
        }
    }

    @Test
    public void failedQuestionsAreListedOnceInTestAndQuestionOrder() {
        save(9, 1000, 45, 10, 4);
        save(2, 2000, 51, 6);
        save(9, 3000, 45, 10, 4);
        TestResult other = save(9, 4000, 53, 1);
        ArrayList<FailedQuestion> failed = app().getDatabase().getFailedQuestions(app());
        String[] expected = {"2/6", "9/1", "9/4", "9/10"};
        assertEquals(expected.length, failed.size());
        for (int i = 0; i < expected.length; i++) {
            FailedQuestion q = failed.get(i);
            assertEquals(expected[i], q.getTestNumber() + "/" + q.getQuestionNumber());
        }
        assertEquals(other.getAnswers()[1], failed.get(1).getAnswer());
    }

    @Test
    public void maxPointsKeepsTheBestOfEachTest() {
        save(5, 1000, 40);
        save(5, 2000, 52);
        save(5, 3000, 47);
        save(7, 4000, 30);
        Map<Integer, Integer> best = app().getDatabase().getMaxPointsByTest();
        assertEquals(2, best.size());
        assertEquals(Integer.valueOf(52), best.get(5));
        assertEquals(Integer.valueOf(30), best.get(7));
    }

    @Test
    public void aVersion1DatabaseIsUpgradedAndKeepsItsRows() {
        Context context = app();
        app().getDatabase().close();
        context.deleteDatabase("autoskola.db");
        SQLiteDatabase old = context.openOrCreateDatabase("autoskola.db", 0, null);
        old.execSQL("create table Test(_id integer primary key autoincrement, testNumber integer not null, "
                + "points integer not null, answers text, correctAnswers integer, testDate integer not null)");
        old.execSQL("insert into Test(testNumber, points, answers, correctAnswers, testDate) values (?, ?, ?, ?, ?)",
                new Object[] {14, 50, "1;2;3", 25, 5000L});
        old.setVersion(1);
        old.close();

        TestDatabase database = new TestDatabase(context).openDatabase(true);
        TestResult row = database.getTestsOrderedBy("testNumber").get(0);
        assertEquals(14, row.getTestNumber());
        assertEquals(50, row.getPoints());
        assertEquals(3, row.getAnswers()[2]);
        assertEquals(0, row.getDuration());
        database.saveTest(row);
        assertEquals(2, database.getTestsOrderedBy("testNumber").size());
        database.close();
    }
}
