/*
 * Builds the main menu screen, where six buttons open test pickers or other screens, and the
 * options menu offers an about dialog, a store page and settings. Tests 1–35 and tests 36–60 each
 * get two picker dialogs: one starts a test in TestActivity and one shows its questions in
 * ShowTestActivity. Each picker labels its entries from the database's per-test points and turns
 * the tapped list position into a test number. The minimum button height comes from the shared
 * preference pref_button_min_height and is applied in onCreate and again in onResume, so a value
 * changed in settings shows on return.
 */
package sk.torvolin.autoskola2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends Activity {
	private static final String TAG = MainActivity.class.getCanonicalName();

	/**
	 * Lists tests 36 to 60 for taking. startCdtTest turns the picked list position into a test
	 * number, and the neutral button picks a random test instead.
	 */
	private void showCdtTestDialog(final App app, View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Vybrať test číslo:");

		// Keyed by test number. A test with no entry is labelled with its bare number; otherwise
		// its stored points are appended, so test 40 with 47 gives "40 (max. 47 bodov)".
		final Map<Integer, Integer> testResults = app.getDatabase().getMaxPointsByTest();

		List<String> list = new ArrayList<>();
		// Produces 25 entries, so list position 0 is test 36 and position 24 is test 60;
		// startCdtTest relies on this offset.
		for (Integer i = 36; i <= 60; ++i) {
			Integer points = testResults.get(i);
			if (points == null)
				list.add(i.toString());
			else
				list.add(i + " (max. " + points + " bodov)");
		}

		// Checked item -1 leaves nothing preselected, and a tap fires the listener at once, so the
		// test starts without a confirm button.
		builder.setSingleChoiceItems(
				new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list),
				-1, (dialog, item) -> startCdtTest(dialog, item));

		builder.setNeutralButton("Náhodne", (dialog, which) -> startRandomCdtTest(dialog, which));

		builder.show();
	}

	/**
	 * Close handler for the about dialog; which is not used.
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Completion callback for MobileAds.initialize in onCreate; it only logs the status.
	 */
	private static void logMobileAdsInit(InitializationStatus initializationStatus) {
		Log.d(TAG, "MobileAdds init" + initializationStatus);
	}

	/**
	 * Starts a test from the 1–35 picker. The list position is zero-based, so item 0 sends
	 * TEST_NUMBER 1 and item 34 sends 35.
	 */
	private void startTestByNumber(DialogInterface dialog, int item) {
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra("TEST_NUMBER", item + 1);
		startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Opens the questions of a test picked in the 36–60 viewer dialog.
	 */
	private void showCdtTestResult(DialogInterface dialog, int item) {
		Intent intent = new Intent(this, ShowTestActivity.class);
		TestResult result = new TestResult();
		// Position 0 becomes 0 + 1 + 35 = 36, which matches the labels built in
		// showCdtShowTestDialog.
		result.setTestNumber(item + 1 + 35);
		// A load failure is only logged, and ShowTestActivity is still started with the result as
		// far as it was filled.
		try {
			result.loadQuestions((App) getApplication());
		} catch (Exception e) {
			Log.e(TAG, "Can not load questions", e);
		}
		intent.putExtra("test", result);
		startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Uses the same 36–60 labels as showCdtTestDialog, but opens the questions for viewing and has
	 * no random option.
	 */
	private void showCdtShowTestDialog(final App app, View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Vybrať test číslo:");

		final Map<Integer, Integer> testResults = app.getDatabase().getMaxPointsByTest();

		List<String> list = new ArrayList<>();
		for (Integer i = 36; i <= 60; ++i) {
			Integer points = testResults.get(i);
			if (points == null)
				list.add(i.toString());
			else
				list.add(i + " (max. " + points + " bodov)");
		}

		builder.setSingleChoiceItems(
				new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list),
				-1, (dialog, item) -> showCdtTestResult(dialog, item));

		builder.show();
	}


	private void openFailedQuestions(View v) {
		Intent intent = new Intent(this, FailedQuestionsActivity.class);
		startActivity(intent);
	}

	private void startRandomTest(DialogInterface dialog, int which) {
		// nextInt(35) yields 0–34, so the random test lies in 1–35, the same range as the normal
		// picker.
		int nr1 = 1 + new Random().nextInt(35);
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra("TEST_NUMBER", nr1);
		startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Picker for taking tests 1–35. startTestByNumber maps the position to item + 1, and the
	 * neutral button calls startRandomTest.
	 */
	private void showTestDialog(final App app, View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.vybrat_test);

		final Map<Integer, Integer> testResults = app.getDatabase().getMaxPointsByTest();

		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= 35; ++i) {
			Integer points = testResults.get(i);
			String text;
			if (points == null)
				text = Integer.toString(i);
			else
				text = i + " (max. " + points + " bodov)";
			list.add(text);
		}

		builder.setSingleChoiceItems(
				new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list),
				-1, (dialog, item) -> startTestByNumber(dialog, item));

		builder.setNeutralButton("Náhodne", (dialog, which) -> startRandomTest(dialog, which));

		builder.show();
	}

	/**
	 * Viewer counterpart of startTestByNumber. Position 3 loads the questions of test 4 into a
	 * fresh TestResult for ShowTestActivity, and load errors are only logged.
	 */
	private void showTestResult(DialogInterface dialog, int item) {
		Intent intent = new Intent(this, ShowTestActivity.class);
		TestResult result = new TestResult();
		result.setTestNumber(item + 1);
		try {
			result.loadQuestions((App) getApplication());
		} catch (Exception e) {
			Log.e(TAG, "Can not load questions", e);
		}
		intent.putExtra("test", result);
		startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Uses the same labels as showTestDialog, but a tap opens the questions through showTestResult
	 * instead of starting a test.
	 */
	private void showShowTestDialog(final App app, View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Vybrať test číslo:");

		final Map<Integer, Integer> testResults = app.getDatabase().getMaxPointsByTest();

		List<String> list = new ArrayList<String>();
		for (Integer i = 1; i <= 35; ++i) {
			Integer points = testResults.get(i);
			if (points == null)
				list.add(i.toString());
			else
				list.add(i + " (max. " + points + " bodov)");
		}

		builder.setSingleChoiceItems(
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list),
				-1, (dialog, item) -> showTestResult(dialog, item));

		builder.show();
	}

	private void openHistory(View v) {
		Intent intent = new Intent(this, HistoryActivity.class);
		startActivity(intent);
	}

	private void startCdtTest(DialogInterface dialog, int item) {
		// Position 0 gives test 36, the first of the 25 entries built in showCdtTestDialog.
		int nr = 36 + item;
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra("TEST_NUMBER", nr);
		startActivity(intent);
		dialog.dismiss();
	}


	private void startRandomCdtTest(DialogInterface dialog, int which) {
		// nextInt(25) yields 0–24, so the pick lands in 36–60.
		int nr1 = 36 + new Random().nextInt(25);
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra("TEST_NUMBER", nr1);
		startActivity(intent);
		dialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		MobileAds.initialize(this, initializationStatus -> logMobileAdsInit(initializationStatus));

		AppRater.maybeShowRatingDialog(this);

		// Cast once and captured by the picker listeners. They query the database each time a
		// dialog opens, so the labels reflect the latest stored points.
		final App app = (App) getApplication();

		final Button btnTest = findViewById(R.id.btnTest);
		btnTest.setOnClickListener(v -> showTestDialog(app, v));

		final Button btnShowTest = findViewById(R.id.btnShowTest);
		btnShowTest.setOnClickListener(v -> showShowTestDialog(app, v));

		final Button btnResults = findViewById(R.id.btnResults);
		btnResults.setOnClickListener(v -> openHistory(v));

		final Button btnCdtTest = findViewById(R.id.btnCdtTest);
		btnCdtTest.setOnClickListener(v -> showCdtTestDialog(app, v));

		final Button btnCdtShowTest = findViewById(R.id.btnCdtShowTest);
		btnCdtShowTest.setOnClickListener(v -> showCdtShowTestDialog(app, v));

		Button btnFailedQuestions = findViewById(R.id.btnFailedQuestions);
		btnFailedQuestions.setOnClickListener(v -> openFailedQuestions(v));

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored as a string with default "0". A value that does not parse as an integer, such as
		// "abc", leaves 0, while "120" gives a 120-pixel minimum.
		String minHeightStr = sp.getString("pref_button_min_height", "0");
		int minHeight = 0;
		try {
			minHeight = Integer.parseInt(minHeightStr);
		} catch (Exception e) {
		}
		btnTest.setMinHeight(minHeight);
		btnShowTest.setMinHeight(minHeight);
		btnResults.setMinHeight(minHeight);
		btnCdtTest.setMinHeight(minHeight);
		btnCdtShowTest.setMinHeight(minHeight);
		btnFailedQuestions.setMinHeight(minHeight);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "onOptionsItemSelected");
		final LayoutInflater inflater =
				(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// About and rate return true to mark the event consumed. Any other item, settings
		// included, falls through to return false after its action.
		if (item.getItemId() == R.id.mainmenu_about) {
			final View layout = inflater.inflate(R.layout.about,
					findViewById(R.id.about_layout_root));
			// The version name comes from the package manager. If the lookup fails, the text keeps
			// its layout default and the failure is only logged.
			try {
				((TextView) layout.findViewById(R.id.about_text)).setText(
						getString(R.string.app_name) +
								" " +
								getPackageManager().getPackageInfo(
										getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException nnfEx) {
				Log.e(TAG, "can not get app version", nnfEx);
			}
			{
				final TextView tv = layout.findViewById(R.id.about_soferuj_link);
				// LinkMovementMethod makes the HTML anchors tappable; without it the links render
				// but do nothing when tapped.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(Html.fromHtml("<a href=\"http://portal.example\">portal.example</a> "));
			}
			{
				final TextView tv = layout.findViewById(R.id.about_email_link);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(Html.fromHtml("<a href=\"mailto:contact@mail.example\">contact@mail.example</a>"));
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setNeutralButton("Zatvoriť", (dialog, which) -> dismissDialog(dialog, which));
			final AlertDialog dialog = builder.create();
			dialog.setTitle("O aplikácii");
			dialog.show();
			return true;
		} else if (item.getItemId() == R.id.mainmenu_rate) {
			// A market: URI, which only store apps resolve.
			Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			PackageManager pm = getPackageManager();
			// The activity is started only when at least one activity resolves the intent, which
			// avoids ActivityNotFoundException on devices without a store app. Otherwise the tap
			// does nothing.
			List<ResolveInfo> otherApps = pm.queryIntentActivities(i, 0);
			if (otherApps.size() > 0)
				startActivity(i);
			return true;
		} else if (item.getItemId() == R.id.mainmenu_settings) {
			Intent settings = new Intent(this, SettingsActivity.class);
			startActivity(settings);
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Re-reads the height preference each time the screen returns to the front, so a change
		// made in SettingsActivity applies without recreating the activity.
		super.onResume();

		final Button btnTest = findViewById(R.id.btnTest);

		final Button btnShowTest = findViewById(R.id.btnShowTest);

		final Button btnResults = findViewById(R.id.btnResults);

		final Button btnCdtTest = findViewById(R.id.btnCdtTest);

		final Button btnCdtShowTest = findViewById(R.id.btnCdtShowTest);

		Button btnFailedQuestions = findViewById(R.id.btnFailedQuestions);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String minHeightStr = sp.getString("pref_button_min_height", "0");
		int minHeight = 0;
		try {
			minHeight = Integer.parseInt(minHeightStr);
		} catch (Exception e) {
		}
		btnTest.setMinHeight(minHeight);
		btnShowTest.setMinHeight(minHeight);
		btnResults.setMinHeight(minHeight);
		btnCdtTest.setMinHeight(minHeight);
		btnCdtShowTest.setMinHeight(minHeight);
		btnFailedQuestions.setMinHeight(minHeight);
	}
}
