/*
 * Shows, one at a time, the questions the user answered wrongly, with the correct answer and the
 * wrong choice tinted. Each onResume starts a thread that fetches the list from the database. That
 * thread posts onQuestionsLoaded back to the UI thread, which renders the current question and
 * dismisses the progress dialog. currentIndex is the only navigation state: the buttons change it,
 * showCurrentQuestion clamps it, and it is saved and restored across recreation. An ad banner is
 * shown only without an active session, and opening the ad extends the session.
 */
package sk.torvolin.autoskola2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FailedQuestionsActivity extends Activity {

    private TextView questionText;
    private ToggleButton answerButton1;
    private ToggleButton answerButton2;
    private ToggleButton answerButton3;
    private Button nextButton;
    private Button previousButton;
    private TextView answerStatusText;
    private ImageView questionImage;
    private ScrollView scrollView;


	/**
	 * This can leave the valid range through the buttons or a restored value. showCurrentQuestion
	 * pulls it back into range before use.
	 */
	private int currentIndex = 0;
    /**
     * Reassigned on the background thread. It is read on the UI thread only after
     * onQuestionsLoaded has been posted.
     */
    private ArrayList<FailedQuestion> questions;
    private ProgressDialog progressDialog = null;
    private boolean colorEnabled = true;
    private boolean stretchImages = true;
    private int wrongColor;
    private int correctColor;
	private AdView adView;
	private static final String TAG = FailedQuestionsActivity.class.getName();

    /**
     * No range check is done here; showCurrentQuestion clamps the index. Scrolling to the top
     * makes the new question start at its beginning.
     */
    private void onNextClicked(View view) {
        currentIndex++;
        showCurrentQuestion();
		scrollView.scrollTo(0, 0);
    }

    private void onPreviousClicked(View view) {
        currentIndex--;
        showCurrentQuestion();
		scrollView.scrollTo(0, 0);
    }

    private void onMainMenuClicked(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Runs on the UI thread. An empty list must not reach showCurrentQuestion, because its upper
     * clamp would set the index to -1 and get(-1) would throw. Instead, a message is shown and the
     * answer and navigation buttons are hidden.
     */
    private void onQuestionsLoaded() {

        if (questions.isEmpty()) {
			questionText.setText(getString(R.string.ziadne_nespravne_zodpovedane_otazky));

			answerButton1.setVisibility(View.INVISIBLE);
			answerButton2.setVisibility(View.INVISIBLE);
			answerButton3.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.INVISIBLE);
        } else {
			showCurrentQuestion();
		}

        progressDialog.dismiss();
    }


    /**
     * Runs on the background thread. Only the database call happens here, and the UI update is
     * handed back to the UI thread.
     */
    private void loadQuestions(App app) {
        questions = app.getDatabase().getFailedQuestions(app);

        runOnUiThread(this::onQuestionsLoaded);
    }

    /**
     * Clamps the low end first, then the high end. With 3 questions, an index of 5 becomes 2 and
     * the next button is hidden. The list must not be empty.
     */
    private void showCurrentQuestion() {
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex >= questions.size()) {
            currentIndex = questions.size() - 1;
        }

        if (currentIndex == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        if (currentIndex == questions.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        FailedQuestion testQuestion = questions.get(currentIndex);
        setTitle("Test " + testQuestion.getTestNumber());

        StringBuilder sb = new StringBuilder(testQuestion.getQuestion().getText());
        // Adds a points suffix based on the question number: below 12 gives 2b, 12–14 gives 1b,
        // 15–22 gives 2b, and 23 or more gives 3b. For example, question 13 gets " (1b.)".
        if (testQuestion.getQuestionNumber() >= 12) {
            if (testQuestion.getQuestionNumber() < 15) {
                sb.append(" (1b.)");
            } else if (testQuestion.getQuestionNumber() < 23) {
                sb.append(" (2b.)");
            } else {
                sb.append(" (3b.)");
            }
        } else {
            sb.append(" (2b.)");
        }
        int correctAnswer = testQuestion.getQuestion().getCorrectAnswer();
        questionText.setText(sb.toString());

        // ToggleButton shows textOn or textOff depending on its checked state. Setting all three
        // keeps the answer text visible whichever state the button is in.
        answerButton1.setTextOn(testQuestion.getQuestion().getAnswer1());
        answerButton1.setTextOff(testQuestion.getQuestion().getAnswer1());
        answerButton1.setText(testQuestion.getQuestion().getAnswer1());

        answerButton2.setTextOn(testQuestion.getQuestion().getAnswer2());
        answerButton2.setText(testQuestion.getQuestion().getAnswer2());
        answerButton2.setTextOff(testQuestion.getQuestion().getAnswer2());

        answerButton3.setText(testQuestion.getQuestion().getAnswer3());
        answerButton3.setTextOn(testQuestion.getQuestion().getAnswer3());
        answerButton3.setTextOff(testQuestion.getQuestion().getAnswer3());

		// With no transformation method, the answer text appears exactly as stored and not altered
		// by the button style, for example into capitals.
		answerButton1.setTransformationMethod(null);
		answerButton2.setTransformationMethod(null);
		answerButton3.setTransformationMethod(null);

        if (testQuestion.getQuestionNumber() > 14) { // questions after number 14 come with an image

            questionImage.setVisibility(View.VISIBLE);
            if (stretchImages) {
				((LinearLayout.LayoutParams) questionImage.getLayoutParams()).weight = 2.0f;
			}

			StringBuilder imageName = new StringBuilder();

            // Questions 15–22 use "znacka-N.png". When no image name is stored, N is (test × 8 −
            // 8) + question − 14, giving each test its own block of 8 numbers. For test 3,
            // question 17: 16 + 3 = 19, so the file is znacka-19.png. Questions 23 and above use
            // "pic" + image name + ".jpg".
            if (testQuestion.getQuestionNumber() < 23) {
				imageName.append("znacka-");
				if (testQuestion.getQuestion().getImage() == null) {
					imageName.append((testQuestion.getTestNumber() * 8 - 8) + testQuestion.getQuestionNumber() - 14);
				} else {
					imageName.append(testQuestion.getQuestion().getImage());
				}
				imageName.append(".png");
            } else {
				imageName.append("pic");
				imageName.append(testQuestion.getQuestion().getImage());
                imageName.append(".jpg");
            }

            // try-with-resources closes the asset stream. An image that cannot be opened is only
            // logged and does not stop the question from showing.
            try (InputStream ims = getAssets().open("img/" + imageName)) {
				Bitmap bitmap = BitmapFactory.decodeStream(ims);
                questionImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                Log.e(TAG, "can not load img:" + imageName);
            }
        } else {
            // INVISIBLE keeps the view in the layout, and weight 0 takes away its share of the
            // space.
            questionImage.setVisibility(View.INVISIBLE);
            questionImage.setImageResource(android.R.color.transparent);
            ((LinearLayout.LayoutParams) questionImage.getLayoutParams()).weight = 0.0f;

        }

		// Only the correct answer gets correctColor. The other two have their filters cleared so
		// that tints from the previously shown question do not remain. With colors off, the
		// filters are left untouched.
		if (colorEnabled) {
			if (correctAnswer == 1) {
				answerButton1.getBackground().setColorFilter(correctColor, PorterDuff.Mode.SRC_IN);
				answerButton2.getBackground().clearColorFilter();
				answerButton3.getBackground().clearColorFilter();
			} else if (correctAnswer == 2) {
				answerButton2.getBackground().setColorFilter(correctColor, PorterDuff.Mode.SRC_IN);
				answerButton1.getBackground().clearColorFilter();
				answerButton3.getBackground().clearColorFilter();
			} else if (correctAnswer == 3) {
				answerButton3.getBackground().setColorFilter(correctColor, PorterDuff.Mode.SRC_IN);
				answerButton1.getBackground().clearColorFilter();
				answerButton2.getBackground().clearColorFilter();
			}
		}

		// 0 means no answer was recorded. A wrong choice is marked pressed and tinted wrongColor,
		// but only when colors are on. A correct choice keeps its correct tint.
		int selectedAnswer = testQuestion.getAnswer();

        // Clears pressed state left over from the previous question before the chosen answer is
        // marked.
        answerButton1.setPressed(false);
        answerButton2.setPressed(false);
        answerButton3.setPressed(false);

		if (selectedAnswer != 0) {
			if (selectedAnswer == 1) {
				if (correctAnswer != 1 && colorEnabled) {
					answerButton1.setPressed(true);
					answerButton1.getBackground().setColorFilter(wrongColor, PorterDuff.Mode.SRC_IN);
				}
			} else if (selectedAnswer == 2) {
				if (correctAnswer != 2 && colorEnabled) {
					answerButton2.setPressed(true);
					answerButton2.getBackground().setColorFilter(wrongColor, PorterDuff.Mode.SRC_IN);
				}
			} else if (selectedAnswer == 3) {
				if (correctAnswer != 3 && colorEnabled) {
					answerButton3.setPressed(true);
					answerButton3.getBackground().setColorFilter(wrongColor, PorterDuff.Mode.SRC_IN);
				}
			}
		}
        // Shows the chosen and correct answer numbers. The view is made visible only when the
        // pref_text preference is set.
        answerStatusText.setText(getString(R.string.zvolena_odpoved, selectedAnswer, correctAnswer));
    }

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		App app = (App) getApplication();

		// An active session selects the test_wo layout. Otherwise the test layout is used, and the
		// ad code below looks up adView in it.
		setContentView(app.isSessionActive() ? R.layout.test_wo : R.layout.test);

		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		boolean showAnswer = defaultSharedPreferences.getBoolean("pref_text", false);
		colorEnabled = defaultSharedPreferences.getBoolean("pref_color", true);
		stretchImages = defaultSharedPreferences.getBoolean("pref_stretch_images", true);
		answerStatusText = findViewById(R.id.tvAnswer);
		if (showAnswer) {
            answerStatusText.setVisibility(View.VISIBLE);
        }
		wrongColor = defaultSharedPreferences.getInt("pref.colorChosen", Color.RED);
		correctColor = defaultSharedPreferences.getInt("pref.colorRight", Color.GREEN);

        questionText = findViewById(R.id.tvQuestion);

		answerButton1 = findViewById(R.id.btnAnswer1);
		answerButton2 = findViewById(R.id.btnAnswer2);
		answerButton3 = findViewById(R.id.btnAnswer3);

        nextButton = findViewById(R.id.btnNextQuestion);
        previousButton = findViewById(R.id.btnPrevQuestions);
        questionImage = findViewById(R.id.ivImage);
        Button mainMenuButton = findViewById(R.id.btnFinishTest);
		scrollView = findViewById(R.id.scrollTest);

		answerButton1.setTransformationMethod(null);
		answerButton2.setTransformationMethod(null);
		answerButton3.setTransformationMethod(null);

		// The preference is stored as a string. A value that does not parse leaves the minimum
		// height at 0.
		String minHeightString = defaultSharedPreferences.getString("pref_button_min_height", "0");
		int minHeight = 0;
		try {
			minHeight = Integer.parseInt(minHeightString);
		} catch (Exception ignore) {
		}
		answerButton1.setMinHeight(minHeight);
		answerButton2.setMinHeight(minHeight);
		answerButton3.setMinHeight(minHeight);
		nextButton.setMinHeight(minHeight);
		previousButton.setMinHeight(minHeight);
		mainMenuButton.setMinHeight(minHeight);

        nextButton.setOnClickListener(this::onNextClicked);

        previousButton.setOnClickListener(this::onPreviousClicked);

        mainMenuButton.setText(getString(R.string.hlavne_menu));
        mainMenuButton.setOnClickListener(this::onMainMenuClicked);

		// adView stays null while a session is active. onPause, onResume and onDestroy all check
		// for null before using it.
		if (!app.isSessionActive()) {
			adView = findViewById(R.id.adView);
			// When the ad is opened, the session is extended by two hours.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdOpened() {
					((App) getApplication()).extendSession();
				}
			});

			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Dismissing here keeps the dialog from outliving the activity window if loading has not
	 * finished.
	 */
	@Override
	protected void onPause() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

    /**
     * The framework calls this after onCreate and before onResume, so the restored index is in
     * place when onResume starts the reload.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentIndex = savedInstanceState.getInt("currentQuestion");
    }

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}

        App app = (App) getApplication();
		// Opening the ad extends the session, so the session may have become active since the
		// banner was created. In that case the banner is removed and destroyed, and adView is set
		// to null so later lifecycle calls skip it.
		if (app.isSessionActive() && adView != null) {
			LinearLayout bottomBar = findViewById(R.id.bottomBar);

			adView.setVisibility(View.GONE);
			bottomBar.removeView(adView);
			bottomBar.invalidate();

			adView.destroy();
			adView = null;
		}

		// The list is reloaded on every resume. runOnUiThread called from the worker posts to the
		// main queue, so onQuestionsLoaded runs only after this method returns. By then
		// progressDialog has been assigned and can be dismissed.
		Runnable viewQuestions = () -> loadQuestions(app);

		Thread thread = new Thread(null, viewQuestions, "MagentoBackground");
		thread.start();

		progressDialog = ProgressDialog.show(FailedQuestionsActivity.this, "Prosím čakajte...", "Získavam dáta...", true);
	}

    /**
     * Stores the index under the same key that onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentQuestion", currentIndex);
    }
}
