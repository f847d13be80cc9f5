/*
 * Stores finished driving-test results in an SQLite table named Test and reads them back as
 * TestResult objects. The constructor opens the database once for writing and then closes it.
 * Doing so makes the helper create or upgrade the schema. Callers must call openDatabase before
 * saveTest or any query, because those methods use the database field that openDatabase sets.
 * Answers are stored as one semicolon-joined string and are split again when read.
 * getFailedQuestions reads every stored test, reloads its questions, and collects each distinct
 * wrong answer, sorted by test number and then question number.
 */
package sk.torvolin.autoskola2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TestDatabase {

    private static final String TAG = TestDatabase.class.getName();
    private SQLiteDatabase database;
    private final DatabaseHelper dbHelper;

    public TestDatabase(Context context) {
        // Schema version 2; the helper's onUpgrade runs when an existing database file carries a
        // lower version.
        dbHelper = new DatabaseHelper(context, "autoskola.db", 2);

        // Opening and closing here forces onCreate or onUpgrade to run at construction time; a
        // failure is only logged.
        try {
            openDatabase(true);
            close();
        } catch (SQLException e) {

            Log.e(TAG, "error opening");

        }
    }

    /**
     * Orders by test number, then by question number within one test. For example, test 3 question
     * 5 against test 3 question 2 gives a positive result, and anything from test 1 sorts before
     * test 2. The answer value never affects the order.
     */
    private static int compareFailedQuestions(FailedQuestion q1, FailedQuestion q2) {
        if (q1.equals(q2)) {
            return 0;
        }

        if (q1.getTestNumber() == q2.getTestNumber()) {
            return Integer.compare(q1.getQuestionNumber(), q2.getQuestionNumber());
        }

        if (q1.getTestNumber() > q2.getTestNumber()) {
            return 1;
        }

        if (q1.getTestNumber() < q2.getTestNumber()) {
            return -1;
        }

        return 0;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Requires an earlier openDatabase(true). Answers are joined as, for example, {1,3,2} to
     * "1;3;2;", and the trailing ';' is then deleted. TestResult always holds 27 answers, so the
     * builder is never empty when deleteCharAt runs.
     */
    public TestResult saveTest(TestResult result) {
        ContentValues cv = new ContentValues();
        cv.put("testNumber", result.getTestNumber());

        StringBuilder sb = new StringBuilder();
        int[] answers = result.getAnswers();

        for (int i : answers) {
            sb.append(i);
            sb.append(';');
        }
        sb.deleteCharAt(sb.length() - 1);
        cv.put("answers", sb.toString());

        cv.put("points", result.getPoints());
        cv.put("correctAnswers", result.getCorrectAnswers());
        cv.put("testDate", result.getTestDate().getTime());
        cv.put("duration", result.getDuration());

        // The id returned by insert is stored back on the result, so the caller gets the new row
        // id.
        long id = database.insert("Test", null, cv);
        result.setRowId(id);
        return result;
    }

    public ArrayList<FailedQuestion> getFailedQuestions(App app) {
        ArrayList<FailedQuestion> result = new ArrayList<>();

        // Tests come back in testNumber order; loadQuestions failures are logged, and that test is
        // still scanned with whatever questions it holds.
        ArrayList<TestResult> list = getTestsOrderedBy("testNumber");
        for (TestResult testResult : list) {
            try {
                testResult.loadQuestions(app);
            } catch (Exception ex) {
                Logger.getLogger(TestDatabase.class.getName()).log(Level.SEVERE, null, ex);
            }

            // index pairs the i-th question with the i-th stored answer and also becomes the
            // zero-based question number.
            int index = 0;
            for (Question question : testResult.getQuestions()) {
                if (question.getCorrectAnswer() != testResult.getAnswers()[index]) {
                    FailedQuestion item = new FailedQuestion();
                    item.setQuestion(question);
                    item.setTestNumber(testResult.getTestNumber());
                    item.setAnswer(testResult.getAnswers()[index]);
                    item.setQuestionNumber(index);

                    // The duplicate check uses FailedQuestion.equals, which compares test number,
                    // question number and answer. The same wrong answer repeated across attempts
                    // of one test is therefore listed once, while a different wrong answer to the
                    // same question gets its own entry.
                    boolean exists = false;
                    for (FailedQuestion failedQuestion : result) {
                        if (item.equals(failedQuestion)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        result.add(item);
                    }
                }

                index++;
            }
        }

        Collections.sort(result, (FailedQuestion q1, FailedQuestion q2) -> compareFailedQuestions(q1, q2));

        return result;
    }

    /**
     * column becomes the ORDER BY clause. Cursor fields are read by position in TestResult.COLUMNS
     * order: 0 _id, 1 testNumber, 2 points, 3 answers, 4 correctAnswers, 5 duration, 6 testDate.
     */
    public ArrayList<TestResult> getTestsOrderedBy(String column) {
        ArrayList<TestResult> result = new ArrayList<>();

        String[] columns = TestResult.COLUMNS;
        Cursor cursor = database.query("Test", columns, null, null, null, null, column);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TestResult test = new TestResult();

            test.setRowId(cursor.getLong(0));
            test.setTestNumber(cursor.getInt(1));
            test.setPoints(cursor.getInt(2));

            // Splits the stored text back into the test's fixed answer array; "1;3;2" fills the
            // first three slots. StringTokenizer skips empty tokens, so adjacent separators add
            // nothing.
            String answers = cursor.getString(3);
            int[] a = test.getAnswers();
            int index = 0;
            StringTokenizer tokenizer = new StringTokenizer(answers, ";");
            while (tokenizer.hasMoreTokens()) {
                a[index] = Integer.parseInt(tokenizer.nextToken());
                index++;
            }
            test.setCorrectAnswers(cursor.getInt(4));
            test.setDuration(cursor.getLong(5));
            test.setTestDate(new Date(cursor.getLong(6)));

            result.add(test);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    public HashMap<Integer, Integer> getMaxPointsByTest() {
        HashMap<Integer, Integer> result = new HashMap<>();

        // One row per test number with its best score, giving a map of testNumber to maximum
        // points.
        Cursor cursor = database.rawQuery("select testNumber, max(points) from Test group by testNumber", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Integer key = cursor.getInt(0);
            Integer maxPoints = cursor.getInt(1);

            result.put(key, maxPoints);

            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * write selects a writable or a readable connection; returning this allows chaining right
     * after construction.
     */
    public TestDatabase openDatabase(boolean write) {
        if (write) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }

        return this;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String db, int version) {
            super(context, db, null, version);
        }

        /**
         * Add the 'duration' column to the database.
         *
         * @param db SQLiteDatabase
         * @return true if ok
         */
        private boolean addDurationColumn(SQLiteDatabase db) {
            // Adds duration to tables created before version 2; onCreate already includes the
            // column.
            db.execSQL("ALTER TABLE " + "Test" + " ADD COLUMN duration INTEGER");
            return true;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + "Test" + "( "
                    + "_id integer primary key autoincrement, "
                    + "testNumber integer not null, "
                    + "points integer not null, "
                    + "answers text, "
                    + "correctAnswers integer, "
                    + "duration integer, "
                    + "testDate  integer not null"
                    + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Steps through each version from oldVersion+1 up to newVersion inside one
            // transaction, and only version 2 has a step. If a step reports failure, the loop
            // stops, the transaction is not marked successful, and endTransaction rolls it back.
            // For example, going from old 1 to new 2 adds the column and commits.
            if (newVersion > oldVersion) {
                int version = oldVersion;
                db.beginTransaction();

                boolean ok = true;
                while (version < newVersion) {
                    version++;

                    switch (version) {
                        case 2:
                            // added 'duration' column in this version.
                            ok = addDurationColumn(db);
                            break;
                        default:
                            break;
                    }
                    if (!ok) {
                        break;
                    }
                }
                if (ok) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            } else {
                db.execSQL("drop table Test");
                onCreate(db);
            }
        }
    }
}
