/*
 * Lists finished tests newest first. Each entry shows its duration, date, points and percentage,
 * with a passed or failed icon. On every resume a background thread reloads the results from the
 * database and posts refreshListRunnable to copy them into the adapter and dismiss the progress
 * dialog. Tapping an entry loads that test's questions, opens ShowTestActivity with answers shown,
 * and finishes this screen.
 */
package sk.torvolin.autoskola2;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryActivity extends ListActivity implements AdapterView.OnItemClickListener {

    private TestHistoryAdapter adapter;
    private ProgressDialog progressDialog = null;
    /**
     * Initially this is the adapter's own list. loadTests then replaces it with the database
     * result, whose items refreshListRunnable copies into the adapter. Positions in the two lists
     * therefore match for onItemClick.
     */
    private ArrayList<TestResult> tests = null;
	private static final String TAG = HistoryActivity.class.getName();

	/**
	 * Runs on the background thread. "testDate DESC" puts the newest test first.
	 */
	private void loadTests() {
        tests = ((App) getApplication()).getDatabase().getTestsOrderedBy("testDate DESC");
        runOnUiThread(refreshListRunnable);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.history);
        tests = new ArrayList<>();
        adapter = new TestHistoryAdapter(this, R.layout.test_item, tests);
        setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
    }

	/**
	 * If loading the questions fails, the error is only logged and the result is still passed on.
	 * Putting the TestResult object into the Intent requires it to be Serializable or Parcelable.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		TestResult result = tests.get(position);
		try {
			result.loadQuestions((App) getApplication());
		} catch (Exception e) {
			Log.e(TAG, "Can not load questions", e);
		}
		Intent intent = new Intent(getBaseContext(), ShowTestActivity.class);
		intent.putExtra("test", result);
		intent.putExtra("TEST_NUMBER", result.getRowId());
		intent.putExtra("withAnswers", true);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The refresh is posted to the UI thread from the worker, so it runs after this method has
		// assigned progressDialog.
		final Runnable viewTests = this::loadTests;
		final Thread thread = new Thread(null, viewTests, "MagentoBackground");
		thread.start();
		progressDialog = ProgressDialog.show(HistoryActivity.this, "Prosím čakajte...", "Získavam dáta...", true);
	}

	/**
	 * Clears and refills the adapter so that each reload replaces the list rather than appending
	 * to it. A null result leaves the list empty.
	 */
	private final Runnable refreshListRunnable = new Runnable() {
        public void run() {
            adapter.clear();
            if (tests != null) {
                for (int i = 0; i < tests.size(); i++) {
                    adapter.add(tests.get(i));
                }
            }
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
        }
    };

    private class TestHistoryAdapter extends ArrayAdapter<TestResult> {

        private final ArrayList<TestResult> items;

        TestHistoryAdapter(Context context, int textViewResourceId, ArrayList<TestResult> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Reuses convertView when one is given and inflates test_item only otherwise. The text
         * views are null-checked but the icon is not, so test_item must contain testItemIcon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.test_item, null);
            }
            TestResult test = items.get(position);
            if (test != null) {
                TextView testItemName = v.findViewById(R.id.testItemName);
                TextView testItemDate = v.findViewById(R.id.testItemDate);
                TextView testItemPct = v.findViewById(R.id.testItemPct);
                ImageView testItemIcon = v.findViewById(R.id.testItemIcon);
                if (testItemName != null) {
                    testItemName.setText(getString(R.string.test_item_text, test.getTestNumber(), TestResult.formatDuration(test.getDuration())));
                }
                if (testItemDate != null) {
                    testItemDate.setText(test.getTestDate().toString());
                }
                if (testItemPct != null) {
                    testItemPct.setText(getString(R.string.test_item_body, test.getPoints(), test.getScorePercentage()));
                }
                // && binds tighter than ||, so a test passes with at least 53 points, or with at
                // least 50 points when the test number is 35 or less. For example, 51 points
                // passes for test 10 and fails for test 40.
                if (test.getPoints() >= 50 && test.getTestNumber() <= 35 || (test.getPoints() >= 53)) {
                    testItemIcon.setBackgroundResource(R.drawable.passed);
                } else {
                    testItemIcon.setBackgroundResource(R.drawable.failed);
                }
            }
            return v;
        }
    }
}
