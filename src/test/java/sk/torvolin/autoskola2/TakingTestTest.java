package sk.torvolin.autoskola2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.torvolin.autoskola2.UserSteps.ANSWERS;
import static sk.torvolin.autoskola2.UserSteps.answerAll;
import static sk.torvolin.autoskola2.UserSteps.app;
import static sk.torvolin.autoskola2.UserSteps.assertStarts;
import static sk.torvolin.autoskola2.UserSteps.click;
import static sk.torvolin.autoskola2.UserSteps.mainMenu;
import static sk.torvolin.autoskola2.UserSteps.open;
import static sk.torvolin.autoskola2.UserSteps.openList;
import static sk.torvolin.autoskola2.UserSteps.pick;
import static sk.torvolin.autoskola2.UserSteps.pickRandom;
import static sk.torvolin.autoskola2.UserSteps.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TakingTestTest {

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static TestResult resultOf(Intent intent) {
        return (TestResult) intent.getSerializableExtra("test");
    }

    private static ShowResultsActivity results(int testNumber, int points) {
        TestResult result = new TestResult();
        result.setTestNumber(testNumber);
        result.setPoints(points);
        result.setCorrectAnswers(20);
        result.setDuration(125900);
        return open(ShowResultsActivity.class, new Intent().putExtra("test", result)).get();
    }

    @Test
    public void pickingATestRunsItsQuestions() throws Exception {
        MainActivity main = mainMenu();
        Intent intent = pick(main, R.id.btnTest, 4);
        assertStarts(TestActivity.class, intent);
        TestActivity test = open(TestActivity.class, intent).get();
        assertEquals("Test 5 (0:00)", test.getTitle().toString());
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Test 5 (0:01)", test.getTitle().toString());

        assertEquals("Test 5, otázka 1: ktorá odpoveď je správna? (2b.)", text(test, R.id.tvQuestion));
        assertEquals(View.INVISIBLE, visibility(test, R.id.btnPrevQuestions));
        assertEquals("Odpoveď B (test 5, otázka 1)", text(test, R.id.btnAnswer2));
        click(test, R.id.btnAnswer2);
        assertTrue(text(test, R.id.tvQuestion).startsWith("Test 5, otázka 2:"));
        assertEquals(View.VISIBLE, visibility(test, R.id.btnPrevQuestions));
        click(test, R.id.btnPrevQuestions);
        assertTrue(((ToggleButton) test.findViewById(R.id.btnAnswer2)).isChecked());

        for (int i = 0; i < 27; i++) {
            String question = text(test, R.id.tvQuestion);
            assertTrue(question.startsWith("Test 5, otázka " + (i + 1) + ":"));
            assertTrue(question.endsWith(i < 12 || (i >= 15 && i < 23) ? "(2b.)" : i < 15 ? "(1b.)" : "(3b.)"));
            ImageView image = test.findViewById(R.id.ivImage);
            assertEquals("image of question " + (i + 1), i >= 15, image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
            click(test, R.id.btnNextQuestion);
        }
        assertEquals(View.INVISIBLE, visibility(test, R.id.btnNextQuestion));

        Intent random = pickRandom(main, R.id.btnTest);
        assertStarts(TestActivity.class, random);
        int number = random.getIntExtra("TEST_NUMBER", 0);
        assertTrue(number >= 1 && number <= 35);
    }

    @Test
    public void finishingWithAnUnansweredQuestionStopsThere() {
        TestActivity test = open(TestActivity.class, new Intent().putExtra("TEST_NUMBER", 2)).get();
        click(test, R.id.btnFinishTest);
        assertEquals("Otázka číslo 1 je nevyplnená!", ShadowToast.getTextOfLatestToast());

        TestResult key = UserSteps.loaded(2);
        for (int i = 0; i < 27; i++) {
            if (i == 3) {
                click(test, R.id.btnNextQuestion);
            } else {
                click(test, ANSWERS[key.getQuestions().get(i).getCorrectAnswer() - 1]);
            }
        }
        assertEquals("Otázka číslo 4 je nevyplnená!", ShadowToast.getTextOfLatestToast());
        assertTrue(text(test, R.id.tvQuestion).startsWith("Test 2, otázka 4:"));
        assertNull(shadowOf(test).getNextStartedActivity());
        assertTrue(app().getDatabase().getTestsOrderedBy("testNumber").isEmpty());
    }

    @Test
    public void finishingScoresSavesAndShowsTheResult() {
        MainActivity main = mainMenu();
        TestActivity test = open(TestActivity.class, pick(main, R.id.btnTest, 4)).get();
        Intent intent = answerAll(test, 5);
        assertStarts(ShowResultsActivity.class, intent);
        assertTrue(test.isFinishing());
        TestResult result = resultOf(intent);
        assertEquals(55, result.getPoints());
        assertEquals(27, result.getCorrectAnswers());
        assertEquals(55, app().getDatabase().getTestsOrderedBy("testNumber").get(0).getPoints());

        ShowResultsActivity screen = open(ShowResultsActivity.class, intent).get();
        assertEquals("Gratulujeme, test ste úspešne absolvovali!", text(screen, R.id.tvResult));
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.tvResult)).getCurrentTextColor());
        assertEquals("Získali ste 55 bodov.", text(screen, R.id.tvResultPoints));
        assertEquals("Počet správnych odpovedí: 27 (100 %)", text(screen, R.id.tvResultAnswers));
        assertEquals("Čas: " + TestResult.formatDuration(result.getDuration()), text(screen, R.id.tvDuration));
        assertEquals(screen.getString(R.string.maximum), text(screen, R.id.tvResultMin));

        AlertDialog list = openList(mainMenu(), R.id.btnTest);
        assertEquals("5 (max. 55 bodov)", list.getListView().getAdapter().getItem(4));
        assertEquals("6", list.getListView().getAdapter().getItem(5));
    }

    @Test
    public void resultsLeadToTheMainMenuAndToTheReview() {
        TestActivity test = open(TestActivity.class, new Intent().putExtra("TEST_NUMBER", 3)).get();
        Intent finished = answerAll(test, 3, 0);

        ShowResultsActivity screen = open(ShowResultsActivity.class, finished).get();
        click(screen, R.id.btnMainMenu);
        assertStarts(MainActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());

        screen = open(ShowResultsActivity.class, finished).get();
        click(screen, R.id.btnShowTest);
        Intent review = shadowOf(screen).getNextStartedActivity();
        assertStarts(ShowTestActivity.class, review);
        ShowTestActivity show = open(ShowTestActivity.class, review).get();
        assertEquals("Test 3", show.getTitle().toString());
        int correct = UserSteps.loaded(3).getQuestions().get(0).getCorrectAnswer();
        assertEquals("Zvolená odpoveď: " + (correct % 3 + 1) + ", správna odpoveď: " + correct,
                text(show, R.id.tvAnswer));
    }

    @Test
    public void shareSendsTheResultText() {
        TestActivity test = open(TestActivity.class, new Intent().putExtra("TEST_NUMBER", 7)).get();
        Intent finished = answerAll(test, 7, 26);
        TestResult result = resultOf(finished);
        ShowResultsActivity screen = open(ShowResultsActivity.class, finished).get();
        click(screen, R.id.btnShare);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Zdieľať pomocou", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Získal(a) som 52 bodov v teste č. 7 za " + TestResult.formatDuration(result.getDuration())
                        + ". Gratulujeme, test ste úspešne absolvovali! Správne odpovede: 26 (96.296 %).",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recreatingKeepsQuestionAnswersAndStartTime() throws Exception {
        ActivityController<TestActivity> controller =
                open(TestActivity.class, new Intent().putExtra("TEST_NUMBER", 9));
        for (int i = 0; i < 3; i++) {
            click(controller.get(), R.id.btnAnswer3);
        }
        Thread.sleep(1100);
        TestActivity test = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Test 9 (0:01)", test.getTitle().toString());
        assertTrue(text(test, R.id.tvQuestion).startsWith("Test 9, otázka 4:"));
        click(test, R.id.btnPrevQuestions);
        assertTrue(((ToggleButton) test.findViewById(R.id.btnAnswer3)).isChecked());
        assertFalse(((ToggleButton) test.findViewById(R.id.btnAnswer1)).isChecked());
    }

    @Test
    public void aSecondRangeTestFailsBelow53() {
        MainActivity main = mainMenu();
        Intent intent = pick(main, R.id.btnCdtTest, 0);
        assertEquals(36, intent.getIntExtra("TEST_NUMBER", 0));
        TestActivity test = open(TestActivity.class, intent).get();
        assertEquals("Test 36 (0:00)", test.getTitle().toString());
        assertTrue(text(test, R.id.tvQuestion).startsWith("Test 36, otázka 1:"));

        ShowResultsActivity screen = open(ShowResultsActivity.class, answerAll(test, 36, 23)).get();
        assertEquals("Získali ste 52 bodov.", text(screen, R.id.tvResultPoints));
        assertEquals("Test ste neabsolvovali úspešne.", text(screen, R.id.tvResult));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.tvResult)).getCurrentTextColor());
        assertEquals(screen.getString(R.string.minimum), text(screen, R.id.tvResultMin));

        int number = pickRandom(main, R.id.btnCdtTest).getIntExtra("TEST_NUMBER", 0);
        assertTrue(number >= 36 && number <= 60);
    }

    @Test
    public void passMarkIs50UpToTest35And53From36() {
        int[][] cases = {{35, 50, 1}, {35, 49, 0}, {36, 52, 0}, {36, 53, 1}, {60, 53, 1}};
        for (int[] c : cases) {
            ShowResultsActivity screen = results(c[0], c[1]);
            String verdict = screen.getString(c[2] == 1 ? R.string.gratulujeme_uspesny_test : R.string.neuspesny_test);
            String label = "test " + c[0] + ", " + c[1] + " points";
            assertEquals(label, verdict, text(screen, R.id.tvResult));
            assertEquals(label, c[2] == 1 ? Color.GREEN : Color.RED,
                    ((TextView) screen.findViewById(R.id.tvResult)).getCurrentTextColor());
            assertEquals(label, screen.getString(c[0] > 35 ? R.string.minimum : R.string.maximum),
                    text(screen, R.id.tvResultMin));
            click(screen, R.id.btnShare);
            Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(label, send.getStringExtra(Intent.EXTRA_TEXT).contains(verdict));
        }
    }

    @Test
    public void eachBlockOfQuestionsScoresItsPoints() {
        int[][] cases = {{0, 2}, {11, 2}, {12, 1}, {14, 1}, {15, 2}, {22, 2}, {23, 3}, {26, 3}};
        for (int[] c : cases) {
            TestActivity test = open(TestActivity.class, new Intent().putExtra("TEST_NUMBER", 4)).get();
            TestResult result = resultOf(answerAll(test, 4, c[0]));
            assertEquals("wrong question " + (c[0] + 1), 55 - c[1], result.getPoints());
            assertEquals(26, result.getCorrectAnswers());
        }
    }

    @Test
    public void durationAndPercentageFormats() {
        assertEquals("0:00", TestResult.formatDuration(999));
        assertEquals("0:59", TestResult.formatDuration(59999));
        assertEquals("2:05", TestResult.formatDuration(125900));
        assertEquals("10:00", TestResult.formatDuration(600000));

        TestResult result = new TestResult();
        assertEquals("0", result.getScorePercentage());
        result.setCorrectAnswers(18);
        assertEquals("66.667", result.getScorePercentage());
        result.setCorrectAnswers(27);
        assertEquals("100", result.getScorePercentage());
    }

    @Test
    public void loadQuestionsReadsAShippedAssetAndAMissingOneAsEmpty() {
        TestResult result = UserSteps.loaded(60);
        assertEquals(27, result.getQuestions().size());
        Question first = result.getQuestions().get(0);
        assertEquals("Test 60, otázka 1: ktorá odpoveď je správna?", first.getText());
        assertEquals("Odpoveď C (test 60, otázka 1)", first.getAnswer3());
        assertTrue(first.getCorrectAnswer() >= 1 && first.getCorrectAnswer() <= 3);
        assertNull(first.getImage());
        assertNotNull(result.getQuestions().get(15).getImage());
        result.loadQuestions(app());
        assertEquals(27, result.getQuestions().size());

        assertTrue(UserSteps.loaded(61).getQuestions().isEmpty());
    }
}
