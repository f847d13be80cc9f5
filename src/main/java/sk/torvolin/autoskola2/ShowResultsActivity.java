/*
 * Shows the outcome of a finished test passed in the intent extra test: the verdict, points,
 * correct answers with a percentage, and the duration. Tests up to 35 pass at 50 points, and any
 * test passes at 53; the same rule picks the verdict string in the shared text. The buttons return
 * to the main menu, reopen the test with answers in ShowTestActivity, or hand a plain-text summary
 * to a share chooser. The first two also finish this activity, so Back does not return to it.
 */
package sk.torvolin.autoskola2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Activity to show result of the test.
 */
public class ShowResultsActivity extends Activity
{
	/**
	 * Goes to main menu.
	 *
	 * @param v The view.
	 */
	private void goToMainMenu(View v)
	{
		Intent intent;
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish drops this screen, so Back from the main menu does not lead back to the result.
		finish();
	}

	/**
	 * Shows details of the test with answers.
	 *
	 * @param result The test result.
	 * @param v      The view.
	 */
	private void reviewTestWithAnswers(TestResult result, View v)
	{
		Intent intent;
		intent = new Intent(this, ShowTestActivity.class);
		intent.putExtra("test", result);
		// The database row id is sent under TEST_NUMBER, alongside the full result object and the
		// withAnswers flag.
		intent.putExtra("TEST_NUMBER", result.getRowId());
		intent.putExtra("withAnswers", true);
		startActivity(intent);
		finish();
	}

	private void reviewTestWithAnswersAgain(TestResult result, View v)
	{
		Intent intent;
		intent = new Intent(this, ShowTestActivity.class);
		intent.putExtra("test", result);
		intent.putExtra("TEST_NUMBER", result.getRowId());
		intent.putExtra("withAnswers", true);
		startActivity(intent);
		finish();
	}

	private void shareResult(TestResult result, View v)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The format arguments go in this order: points, test number, formatted duration, verdict
		// string, correct answers, percentage. Because && binds tighter than ||, the
		// unparenthesised verdict rule equals the one in onCreate.
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.share_text,
						result.getPoints(),
						result.getTestNumber(),
						TestResult.formatDuration(result.getDuration()),
						getString(result.getPoints() >= 50 && result.getTestNumber() <= 35 || result.getPoints() >= 53 ?
								R.string.gratulujeme_uspesny_test :
								R.string.neuspesny_test),
						result.getCorrectAnswers(), result.getScorePercentage()));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		startActivity(Intent.createChooser(sendIntent, getString(R.string.zdielat_pomocou)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		// The starting intent must carry a test extra; getExtras and the cast both assume it.
		TestResult result = (TestResult) getIntent().getExtras().get("test");

		TextView tvResult = findViewById(R.id.tvResult);
		TextView tvResultPoints = findViewById(R.id.tvResultPoints);
		TextView tvResultAnswers = findViewById(R.id.tvResultAnswers);
		TextView tvDuration = findViewById(R.id.tvDuration);

		int color;
		// Test 12 with 51 points passes by the first clause, test 40 with 51 fails, and test 40
		// with 53 passes by the second clause.
		if ((result.getPoints() >= 50 && result.getTestNumber() <= 35) || result.getPoints() >= 53) {
			tvResult.setText(getString(R.string.gratulujeme_uspesny_test));
			color = Color.GREEN;
		} else {
			tvResult.setText(getString(R.string.neuspesny_test));
			color = Color.RED;
		}
		tvResult.setTextColor(color);
		tvResultPoints.setText(getString(R.string.ziskali_ste_bodov,
			result.getPoints()));
		tvResultAnswers.setText(getString(
			R.string.pocet_spravny_odpovedi,
			result.getCorrectAnswers(), result.getScorePercentage()));
		tvDuration.setText(getString(R.string.cas,
			TestResult.formatDuration(result.getDuration())));
		TextView tvMax = findViewById(R.id.tvResultMin);
		// Tests above 35 show the minimum string and the rest show the maximum string, using the
		// same 35 boundary as the pass rule.
		tvMax.setText(getString(result.getTestNumber() > 35 ? R.string.minimum : R.string.maximum));

		final Button btnMainMenu = findViewById(R.id.btnMainMenu);
		final Button btnShowTest = findViewById(R.id.btnShowTest);
		Button btnShare = findViewById(R.id.btnShare);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Same parsing as the main menu: a missing or unparsable value leaves a minimum height of
		// 0.
		String minHeightStr = sp.getString("pref_button_min_height", "0");
		int minHeight = 0;
		try {
			minHeight = Integer.parseInt(minHeightStr);
		} catch (Exception e) {
		}
		btnMainMenu.setMinHeight(minHeight);
		btnShowTest.setMinHeight(minHeight);
		btnShare.setMinHeight(minHeight);

		btnMainMenu.setOnClickListener(v -> goToMainMenu(v));
		btnShowTest.setOnClickListener(v -> reviewTestWithAnswers(result, v));
		btnShowTest.setOnClickListener(v -> reviewTestWithAnswersAgain(result, v));
		btnShare.setOnClickListener(v -> shareResult(result, v));
	}
}
