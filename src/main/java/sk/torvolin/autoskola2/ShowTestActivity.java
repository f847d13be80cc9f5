/*
 * Shows a finished test read-only, one question at a time, with answer text and optional coloured
 * hints. onCreate reads display preferences and the TestResult passed in the "test" extra.
 * onResume renders the current question through updateQuestion, which labels its point value,
 * fills the three toggle buttons, calls highlightAnswer and loads an image for later questions.
 * The previous and next buttons move questionIndex and render again. The index and answers survive
 * recreation through the instance-state bundle, and ads load only while the app session is
 * inactive.
 */
package sk.torvolin.autoskola2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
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

public class ShowTestActivity extends Activity {
	private static final String TAG=ShowTestActivity.class.getCanonicalName();
	private TextView questionView;
	private int questionIndex=0;
	private TestResult test;
	private ToggleButton answerButton1;
	private ToggleButton answerButton2;
	private ToggleButton answerButton3;
	private ImageView imageView;
	private Button nextButton;
	private Button prevButton;
	private boolean withAnswers=false; // true ak sa ukazuje vysledok po vyplneni, ukazem zvolene odpovede a pod tym spravnu
	private ScrollView scrollView;
	
	/**
	 * Tint colours are read from preferences in onCreate, defaulting to red for a wrong choice and
	 * green for the correct answer.
	 */
	private int wrongColor; 
	private int correctColor; 
	private boolean colorEnabled=true; ///< ukazovat farebne pozadie na spravnu/zlu odpoved
	private AdView adView;
	private TextView answerText;
	private boolean stretchImages=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
        // An active session picks the layout variant used without ads; the ad view is looked up
        // only in the other branch.
        if(app.isSessionActive()){
            setContentView(R.layout.test_wo);
        }else{
            setContentView(R.layout.test);
        }
		
		final SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(this);
		boolean showText=p.getBoolean("pref_text", false);
		colorEnabled=p.getBoolean("pref_color", true);
		answerText=findViewById(R.id.tvAnswer);
		// highlightAnswer always fills the answer line, but this is the only place that makes it
		// visible, and only when the pref_text preference is on.
		if(showText)
			answerText.setVisibility(View.VISIBLE);

		wrongColor=p.getInt("pref.colorChosen", Color.RED);
		correctColor=p.getInt("pref.colorRight", Color.GREEN);
		
		stretchImages=p.getBoolean("pref_stretch_images", true);

		final Bundle intentParams=getIntent().getExtras();
		// The extra must be present, because test is dereferenced right away for the title.
		test=(TestResult)intentParams.get("test");
		withAnswers=intentParams.getBoolean("withAnswers", false);
		// ukazem cislo testu v nadpise
		setTitle("Test "+ test.getTestNumber());

		questionView=findViewById(R.id.tvQuestion);
		answerButton1=findViewById(R.id.btnAnswer1);
		answerButton2=findViewById(R.id.btnAnswer2);
		answerButton3=findViewById(R.id.btnAnswer3);
		nextButton=findViewById(R.id.btnNextQuestion);
		prevButton=findViewById(R.id.btnPrevQuestions);
		imageView=findViewById(R.id.ivImage);
		final Button finishButton=findViewById(R.id.btnFinishTest);
		scrollView=findViewById(R.id.scrollTest);

		// Clearing the transformation method shows answer text as written instead of applying a
		// style transformation such as all-caps.
		answerButton1.setTransformationMethod(null);
		answerButton2.setTransformationMethod(null);
		answerButton3.setTransformationMethod(null);
		String minHeightS=p.getString("pref_button_min_height", "0");
		int minHeightI=0;
		// The preference is stored as a string, so a blank or non-numeric value falls back to 0,
		// which leaves buttons at their natural height.
		try{minHeightI=Integer.parseInt(minHeightS);}catch(Exception ex){}
		answerButton1.setMinHeight(minHeightI);
		answerButton2.setMinHeight(minHeightI);
		answerButton3.setMinHeight(minHeightI);
		nextButton.setMinHeight(minHeightI);
		prevButton.setMinHeight(minHeightI);
		finishButton.setMinHeight(minHeightI);
		
		nextButton.setOnClickListener(v -> showNextQuestion(v));
		prevButton.setOnClickListener(v -> showPrevQuestion(v));
		
		finishButton.setText(getString(R.string.hlavne_menu));
		finishButton.setOnClickListener(v -> openMainMenu(v));

        if(!app.isSessionActive()){
            adView=findViewById(R.id.adView);
            // Opening an ad extends the app session; onResume then removes the ad view once the
            // session is active.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdOpened(){
                    app.extendSession();
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(adView!=null)adView.destroy();
	}
	
	@Override
	protected void onPause(){
		if(adView!=null)adView.pause();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the restored index replaces the default. arraycopy writes the
		// saved answers into the test's existing array in place.
		questionIndex=savedInstanceState.getInt("currentQuestion");
		int[] answers=savedInstanceState.getIntArray("answers");
		if(answers != null)
			System.arraycopy(answers, 0, test.getAnswers(), 0, answers.length);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(adView!=null)adView.resume();
		
		final App app = (App)getApplication();
        // If the session became active while the activity was away, the ad is detached, destroyed
        // and nulled, so onPause and onDestroy skip it.
        if(app.isSessionActive() && adView!=null){
            LinearLayout bottomMenu=findViewById(R.id.bottomBar);
            adView.setVisibility(View.GONE);
            bottomMenu.removeView(adView);
            bottomMenu.invalidate();
            adView.destroy();
            adView=null;
        }

		updateQuestion();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("currentQuestion", questionIndex);
		outState.putIntArray("answers", test.getAnswers());
	}

	private void showNextQuestion(View v) {
		// updateQuestion clamps the index, so no bounds check is needed here.
		this.questionIndex++;
		updateQuestion();
		scrollView.scrollTo(0, 0);
	}

	private void showPrevQuestion(View v) {
		this.questionIndex--;
		updateQuestion();
		scrollView.scrollTo(0, 0);
	}

	private void openMainMenu(View v) {
		final Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Tints the correct answer's button (1–3) and clears the other two, because the same buttons
	 * are reused for every question and would otherwise keep an earlier tint. With withAnswers, a
	 * wrong user choice is also pressed and tinted with wrongColor. For example, correct 2 and
	 * user 3 leaves button 2 in correctColor and button 3 pressed in wrongColor. A user answer of
	 * 0, or a correct one, adds no extra mark.
	 */
	private void highlightAnswer(int correctAnswer) {
		if(colorEnabled){
			if(correctAnswer == 1) {
				answerButton1.getBackground().setColorFilter(correctColor, Mode.SRC_IN);
				answerButton2.getBackground().clearColorFilter();
				answerButton3.getBackground().clearColorFilter();
			}else if(correctAnswer == 2) {
				answerButton2.getBackground().setColorFilter(correctColor, Mode.SRC_IN);
				answerButton1.getBackground().clearColorFilter();
				answerButton3.getBackground().clearColorFilter();
			}else if(correctAnswer == 3) {
				answerButton3.getBackground().setColorFilter(correctColor, Mode.SRC_IN);
				answerButton1.getBackground().clearColorFilter();
				answerButton2.getBackground().clearColorFilter();
			}
		}
		if(withAnswers){
			int userAnswer=test.getAnswers()[this.questionIndex];
			answerButton1.setPressed(false);
			answerButton2.setPressed(false);
			answerButton3.setPressed(false);
			if(userAnswer==0){
				// bez vysvetlivky
			}else if(userAnswer == 1){
				if(correctAnswer != 1 && colorEnabled){
					answerButton1.setPressed(true);
					answerButton1.getBackground().setColorFilter(wrongColor, Mode.SRC_IN);
				}
			}else if(userAnswer == 2){
				if(correctAnswer != 2 && colorEnabled){
					answerButton2.setPressed(true);
					answerButton2.getBackground().setColorFilter(wrongColor, Mode.SRC_IN);
				}
			}else if(userAnswer == 3){
				if(correctAnswer != 3 && colorEnabled){
					answerButton3.setPressed(true);
					answerButton3.getBackground().setColorFilter(wrongColor, Mode.SRC_IN);
				}
			}
			// The zvolena_odpoved format receives the chosen answer number and the correct one, in
			// that order.
			answerText.setText(getString(R.string.zvolena_odpoved, userAnswer, correctAnswer));
		}else{
			answerText.setText(getString(R.string.spravna_odpoved, correctAnswer));
		}
	}
	
	/** Zobrazim otazku podla aktualneho indexu (<i>questionIndex</i>) vratane obrazku ak je potrebny. */
	private void updateQuestion(){
		// Clamps the index to 0–26, so the previous and next buttons can overshoot without an
		// index error. The button that would leave the range is then hidden.
		if(questionIndex<0)
			questionIndex=0;
		if(questionIndex>26)
			questionIndex=26;
		
		if(questionIndex==0)
			prevButton.setVisibility(View.INVISIBLE);
		else
			prevButton.setVisibility(View.VISIBLE);
		
		if(questionIndex==26)
			nextButton.setVisibility(View.INVISIBLE);
		else
			nextButton.setVisibility(View.VISIBLE);
		
		Question question=test.getQuestions().get(questionIndex);
		StringBuilder questionText=new StringBuilder(question.getText());
		// Point labels follow the scoring bands: indices 0–11 and 15–22 are worth 2, 12–14 are
		// worth 1, and 23–26 are worth 3. Index 13, for example, gets " (1b.)".
		if(questionIndex < 12)
			questionText.append(" (2b.)");
		else if(questionIndex < 15)
			questionText.append(" (1b.)");
		else if(questionIndex < 23)
			questionText.append(" (2b.)");
		else
			questionText.append(" (3b.)");
		int correctAnswer=question.getCorrectAnswer();
		questionView.setText(questionText.toString());
		
		answerButton1.setText(question.getAnswer1());
		answerButton2.setText(question.getAnswer2());
		answerButton3.setText(question.getAnswer3());
		
		// ToggleButton swaps its label to textOn or textOff when its checked state changes, so
		// both are set to the answer to keep the label fixed.
		answerButton1.setTextOn(question.getAnswer1());
		answerButton2.setTextOn(question.getAnswer2());
		answerButton3.setTextOn(question.getAnswer3());
		
		answerButton1.setTextOff(question.getAnswer1());
		answerButton2.setTextOff(question.getAnswer2());
		answerButton3.setTextOff(question.getAnswer3());
		
		highlightAnswer(correctAnswer);
		
		// Indices 15–26 carry an image: 15–22 use a znacka-*.png asset and 23–26 a pic*.jpg asset,
		// both under img/.
		if(questionIndex > 14){
			// ukazem obrazok
			imageView.setVisibility(View.VISIBLE);
			if(stretchImages){
				((LinearLayout.LayoutParams)imageView.getLayoutParams()).weight=2;
			}
			StringBuilder imgName=new StringBuilder();
			if(questionIndex < 23) {
				// znacka 
				imgName.append("znacka-");// pomlcka 
				if(question.getImage()==null){
					// Without an explicit image name, the number is derived from the test number
					// and the position. Test 2 at index 15 gives 2*8-8+15-14 = 9, so znacka-9.png,
					// and each test covers eight consecutive numbers.
					imgName.append((test.getTestNumber()*8)-8 + questionIndex-14);
				}else
					imgName.append(question.getImage());
				imgName.append(".png");
			} else {
				// situacia 
				imgName.append("pic");
				imgName.append(question.getImage());
				imgName.append(".jpg");
			}
			// try-with-resources closes the asset stream; a load failure is only logged.
			try (InputStream ims = getAssets().open("img/"+imgName)) {
				Bitmap bitmap = BitmapFactory.decodeStream(ims);
				imageView.setImageBitmap(bitmap);
			}
			catch(IOException ex) {
				Log.e(TAG, "can not load img:"+imgName);
			}
		}else {
			// skryjem obrazok a dam tam prazdny by neostal stary obrazok
			imageView.setVisibility(View.INVISIBLE);
			// The transparent resource clears the previous question's bitmap, and weight 0 gives
			// the hidden view no share of the layout's spare space.
			imageView.setImageResource(android.R.color.transparent);
			((LinearLayout.LayoutParams)imageView.getLayoutParams()).weight=0;
		}
	}

}
