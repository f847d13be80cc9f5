/*
 * Robolectric helpers that act as a user of the app: they build the main menu, tap its buttons to
 * open list dialogs, choose an entry or the random button, and return the intent the app tried to
 * start. That intent can be checked with assertStarts and passed to open to launch the next
 * screen. answerAll loads a separate TestResult as the answer key and clicks through a running
 * test. The tint helpers search a button's background for the colour filter a screen set on it.
 */
package sk.torvolin.autoskola2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * What a user does on the screens, through the app's own intents.
 */
final class UserSteps {

    private UserSteps() {
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static MainActivity mainMenu() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before tests tap them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a main-menu button and then the list entry at position; returns the intent sent. */
    static Intent pick(MainActivity main, int buttonId, int position) {
        AlertDialog dialog = openList(main, buttonId);
        shadowOf(dialog).clickOnItem(position);
        // getNextStartedActivity removes the oldest recorded intent from the shadow's queue, so
        // each intent is returned once, and null comes back when none was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a main-menu button and then the list's "Náhodne"; returns the intent sent. */
    static Intent pickRandom(MainActivity main, int buttonId) {
        AlertDialog dialog = openList(main, buttonId);
        assertEquals("Náhodne", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the tasks the click queued on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    static AlertDialog openList(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        // This is whichever dialog was shown last; if the button opens none, an earlier dialog or
        // null comes back.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    static TestResult loaded(int testNumber) {
        // The test number is set before loadQuestions is called with the application.
        TestResult result = new TestResult();
        result.setTestNumber(testNumber);
        result.loadQuestions(app());
        return result;
    }

    /**
     * Answers every question of a running test, correctly except at the given indices, and returns
     * the intent that finishing sends.
     */
    static Intent answerAll(TestActivity activity, int testNumber, Integer... wrong) {
        List<Integer> wrongIndices = Arrays.asList(wrong);
        TestResult key = loaded(testNumber);
        // Assumes 27 questions with correct answers 1 to 3. A wrong answer is correct % 3 + 1,
        // which maps 1 to 2, 2 to 3 and 3 to 1, so it always differs from the correct one. The
        // indices in wrong count from 0.
        for (int i = 0; i < 27; i++) {
            int correct = key.getQuestions().get(i).getCorrectAnswer();
            int answer = wrongIndices.contains(i) ? correct % 3 + 1 : correct;
            click(activity, ANSWERS[answer - 1]);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Index is the answer number minus one.
     */
    static final int[] ANSWERS = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3};

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void assertStarts(Class<? extends Activity> expected, Intent intent) {
        // Only the class name is compared. A null intent fails with a NullPointerException rather
        // than an assertion error.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The colour that tints answer button n (1–3), or null when it is not tinted. */
    static Integer tint(Activity activity, int n) {
        return tint(activity.findViewById(ANSWERS[n - 1]).getBackground());
    }

    /** The theme's button background wraps its shapes, and a colour filter reaches the shapes. */
    static Integer tint(Drawable drawable) {
        // Checks this drawable's filter first, then unwraps a DrawableWrapper, then takes a
        // LayerDrawable's top layer (index 1 of 2 layers). Any filter found is cast to
        // PorterDuffColorFilter.
        if (drawable.getColorFilter() != null) {
            return ((PorterDuffColorFilter) drawable.getColorFilter()).getColor();
        } else if (drawable instanceof DrawableWrapper) {
            return tint(((DrawableWrapper) drawable).getDrawable());
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            return tint(layers.getDrawable(layers.getNumberOfLayers() - 1));
        }
        return null;
    }
}
