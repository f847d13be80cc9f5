package sk.torvolin.autoskola2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        assertTrue(activity instanceof MainActivity);
        int[] buttons = {R.id.btnTest, R.id.btnShowTest, R.id.btnCdtTest, R.id.btnCdtShowTest,
                R.id.btnResults, R.id.btnFailedQuestions};
        for (int id : buttons) {
            assertTrue(((Button) activity.findViewById(id)).getText().length() > 0);
        }
        assertEquals("Autoškola – testy", activity.getTitle().toString());
    }
}
