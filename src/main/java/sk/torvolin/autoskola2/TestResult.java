package sk.torvolin.autoskola2;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class TestResult implements Serializable {

    /**
     * This order must match the cursor indices read in TestDatabase.getTestsOrderedBy.
     */
    public static final String[] COLUMNS = {"_id", "testNumber", "points", "answers", "correctAnswers", "duration", "testDate"};

    /**
     * Format the duration to mm:ss.
     *
     * @param duration Duration
     * @return Formatted string mm:ss
     */
    public static String formatDuration(long duration) {
        // Truncates to whole seconds, e.g. 125900 ms gives 2 minutes 5 seconds, shown as "2:05".
        int seconds = (int) (duration / 1000);
        int minutes = seconds / 60;
        seconds %= 60;
        return minutes + ((seconds < 10) ? ":0" : ":") + seconds;
    }

    private int correctAnswers;
    private long duration;
    private long rowId; // _id
    private int points;
    private Date testDate;
    private int testNumber;

    private final ArrayList<Question> questions = new ArrayList<>();
    /**
     * Fixed at 27 questions per test. Slots with no stored answer hold 0.
     */
    private final int[] answers = new int[27];

    public int[] getAnswers() {
        return answers;
    }

    /**
     * Get the correct answer count.
     *
     * @return Correct answer count.
     */
    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public String getScorePercentage() {
        // E.g. 18 correct gives 66.666…, formatted with the default locale's separators and
        // fraction digits.
        float percentage = correctAnswers / 27.0F * 100f;

        return NumberFormat.getInstance().format(percentage);
    }

    /**
     * Get the duration.
     *
     * @return duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Get the row id.
     *
     * @return the rowId
     */
    public long getRowId() {
        return rowId;
    }

    /**
     * Get the points.
     *
     * @return Points
     */
    public int getPoints() {
        return points;
    }

    /**
     * Get the list of questions.
     *
     * @return Questions. May be empty.
     */
    public ArrayList<Question> getQuestions() {
        return questions;
    }

    /**
     * Get the test date.
     *
     * @return Test date
     */
    public Date getTestDate() {
        return testDate;
    }

    /**
     * Get the test number.
     *
     * @return Test number.
     */
    public int getTestNumber() {
        return testNumber;
    }

    /**
     * Load the questions of this test.
     *
     * @param context App context
     */
    public void loadQuestions(App context) {
        // Replaces any earlier load, so calling this twice does not duplicate questions.
        questions.clear();
        Question question;
        String text = context.getCipher().readEncryptedAsset(Integer.toString(testNumber));
        // Each line holds one question. Blank lines and \r\n pairs produce no empty tokens.
        StringTokenizer qtokenizer = new StringTokenizer(text, "\n\r");
        String token;

        while (qtokenizer.hasMoreTokens()) {
            token = qtokenizer.nextToken();
            question = new Question();
            // Fields are text, three answers, correct answer and image. StringTokenizer skips
            // empty fields, so a blank field shifts later ones left, and missing trailing fields
            // stay unset.
            StringTokenizer tokenizer = new StringTokenizer(token, "|");
            if (tokenizer.hasMoreTokens()) {
                question.setText(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens()) {
                question.setFirstAnswer(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens()) {
                question.setSecondAnswer(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens()) {
                question.setThirdAnswer(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens()) {
                question.setCorrectAnswer(Integer.parseInt(tokenizer.nextToken()));
            }
            if (tokenizer.hasMoreTokens()) {
                question.setImage(tokenizer.nextToken());
            }

            questions.add(question);
        }
    }

    /**
     * Set the correct answer count
     *
     * @param correctAnswers Correct answer count.
     */
    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    /**
     * Set the duration.
     *
     * @param duration duration to set
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Set the row id.
     *
     * @param rowId the rowId to set
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Set the points.
     *
     * @param points Points
     */
    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Set the test date.
     *
     * @param testDate the testDate to set
     */
    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    /**
     * Set the test number.
     *
     * @param number Test number.
     */
    public void setTestNumber(int number) {
        testNumber = number;
    }
}
