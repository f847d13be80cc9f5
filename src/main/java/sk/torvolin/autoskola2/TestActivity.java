/*
 * Runs a new test: it builds a TestResult for the TEST_NUMBER extra, loads its questions (indexed
 * 0–26) and lets the user pick one of three answers for each. Each answer click records 1–3 in the
 * test's answer array and moves on, and updateQuestion renders the current question, its checked
 * button and any image. finishTest refuses to score while any answer is 0; otherwise it totals the
 * points, saves the result through the app database and opens ShowResultsActivity. startTime feeds
 * both the saved duration and updateTitle, and the TimerHandler is started in onResume and stopped
 * in onPause.
 */
package sk.torvolin.autoskola2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class TestActivity extends Activity {
	private static final String TAG=TestActivity.class.getCanonicalName();
	private TextView questionView;
	private int questionIndex=0;
	private TestResult test;
	private ToggleButton answerButton1;
	private ToggleButton answerButton2;
	private ToggleButton answerButton3;
	private ImageView imageView;
	private Button nextButton;
	private Button prevButton;
	private ScrollView scrollView;
	private AdView adView;
	private boolean stretchImages=true;
	
	/**
	 * Set in onCreate and restored from the bundle after recreation, so elapsed time counts from
	 * the first start rather than from each recreation.
	 */
	private long startTime;
	
	/**
	 * Receives MSG_START in onResume and MSG_STOP in onPause.
	 */
	private TimerHandler timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final App app=(App)getApplication();
		Log.d(TAG, String.valueOf(app.isSessionActive()));
        if(app.isSessionActive()){
            setContentView(R.layout.test_wo);
        }else{
            setContentView(R.layout.test);
        }
		
		SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(this);
		stretchImages=p.getBoolean("pref_stretch_images", true);
		
		final Bundle intentParams=getIntent().getExtras();
		int testNumber=intentParams.getInt("TEST_NUMBER");
		// ukazem cislo testu v nadpise
		this.setTitle("Test "+ testNumber);

		// A failure here is only logged; updateQuestion tries loading again when the question list
		// is still null or empty.
		try {
			// vygenerujem test
			test = new TestResult();
			test.setTestNumber(testNumber);
			test.loadQuestions(app);
			
			questionView=findViewById(R.id.tvQuestion);
			answerButton1=findViewById(R.id.btnAnswer1);
			answerButton2=findViewById(R.id.btnAnswer2);
			answerButton3=findViewById(R.id.btnAnswer3);
			answerButton1.setTransformationMethod(null);
			answerButton2.setTransformationMethod(null);
			answerButton3.setTransformationMethod(null);
			nextButton=findViewById(R.id.btnNextQuestion);
			prevButton=findViewById(R.id.btnPrevQuestions);
			imageView=findViewById(R.id.ivImage);
			final Button finishButton=findViewById(R.id.btnFinishTest);
			scrollView=findViewById(R.id.scrollTest);
			
			String minHeightS=p.getString("pref_button_min_height", "0");
			int minHeightI=0;
			try{minHeightI=Integer.parseInt(minHeightS);}catch(Exception ex){}
			answerButton1.setMinHeight(minHeightI);
			answerButton2.setMinHeight(minHeightI);
			answerButton3.setMinHeight(minHeightI);
			nextButton.setMinHeight(minHeightI);
			prevButton.setMinHeight(minHeightI);
			finishButton.setMinHeight(minHeightI);
			
			// One listener serves all three answer buttons, and onAnswerClick tells them apart by
			// identity.
			final View.OnClickListener onAnswerClickListener=v -> onAnswerClick(v);
			answerButton1.setOnClickListener(onAnswerClickListener);
			answerButton2.setOnClickListener(onAnswerClickListener);
			answerButton3.setOnClickListener(onAnswerClickListener);
			nextButton.setOnClickListener(v -> onNextClick(v));
			prevButton.setOnClickListener(v -> onPrevClick(v));

			finishButton.setOnClickListener(v -> onFinishClick(v));
		}catch(Exception ex) {
			Log.e(TAG, "", ex);
		}
		
		startTime=System.currentTimeMillis();
		timer=new TimerHandler(this);

        // An active session skips the ad entirely, and opening an ad extends the session for later
        // screens.
        if(!app.isSessionActive()){
            adView=findViewById(R.id.adView);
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
		super.onPause();
		if(adView!=null)adView.pause();
		// Pairs with MSG_START in onResume, so the shown timer runs while the activity is in the
		// foreground.
		timer.sendEmptyMessage(TimerHandler.MSG_STOP);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		questionIndex=savedInstanceState.getInt("currentQuestion");
		// Runs after onCreate, so these values replace the fresh start time and the empty answers
		// of the newly built test.
		startTime=savedInstanceState.getLong("startedTime");
		int[] answers=savedInstanceState.getIntArray("answers");
		if(answers != null)
			System.arraycopy(answers, 0, test.getAnswers(), 0, answers.length);
	}

	@Override
	protected void onResume(){
		super.onResume();
		timer.sendEmptyMessage(TimerHandler.MSG_START);

		final App app = (App)getApplication();
		// Drops the ad once the session is active, so resume below is never called on a destroyed
		// view.
		if(app.isSessionActive() && adView!=null){
			LinearLayout bottomMenu=findViewById(R.id.bottomBar);
			adView.setVisibility(View.GONE);
			bottomMenu.removeView(adView);
			bottomMenu.invalidate();
			adView.destroy();
			adView=null;
		}
		if(adView!=null)adView.resume();
		updateQuestion();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("currentQuestion", questionIndex);
		outState.putIntArray("answers", test.getAnswers());
		outState.putLong("startedTime", startTime);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * Stores 1, 2 or 3 for the current question, then advances. On the last question (index 26) it
	 * calls finishTest instead, which scores only if every other question is answered.
	 */
	private void onAnswerClick(View v) {
		if(v == answerButton1)
			test.getAnswers()[questionIndex]=1;
		else if(v == answerButton2)
			test.getAnswers()[questionIndex]=2;
		else if(v == answerButton3)
			test.getAnswers()[questionIndex]=3;

		// posuniem na dalsiu otazku ak nie je na konci
		if(questionIndex<26){
			questionIndex++;
			updateQuestion();
			scrollView.scrollTo(0, 0);
		}else{
			finishTest();
		}
	}
	
	private void onNextClick(View v) {
		// updateQuestion clamps the index, so no bounds check is needed here.
		questionIndex++;
		updateQuestion();
		scrollView.scrollTo(0, 0);
	}
	
	private void onPrevClick(View v) {
		questionIndex--;
		updateQuestion();
		scrollView.scrollTo(0, 0);
	}
	
	private void onFinishClick(View v) {
		finishTest();
	}
	
	/** Prejdem otazky, porovnam spravne odpovede, ulozim vysledok a zobrazim vysledky testu v aktivite ShowResultsActivity */
	private void finishTest(){
		int points=0;
		int correctAnswers=0; // pocet spravnych odpovedi
		int[] answers=test.getAnswers();
		
		ArrayList<Question> questions=test.getQuestions();
		for(int i=0; i<questions.size(); i++){
			// The scan stops at the first 0. It shows a toast, jumps to that question and returns
			// before anything is scored or saved.
			if(answers[i]==0){
				Toast.makeText(this, "Otázka číslo "+(i+1)+" je nevyplnená!", Toast.LENGTH_SHORT).show();
				questionIndex=i;
				updateQuestion();
				return;
			}
			Question q=questions.get(i);
			boolean isCorrect=(q.getCorrectAnswer() == answers[i]);
			if(isCorrect){
				correctAnswers++;
				// 00 az 11 (vratane) = 2b
				// 12 - 14 = 1b
				// 15 - 22 = 2b
				// 23 - 26 = 3b
				if(i < 12){
					points+=2;
				}else if(i < 15){
					points+=1;
				}else if(i < 23){
					points+=2;
				}else{
					points+=3;
				}
			}
		}
		
		test.setPoints(points);
		test.setCorrectAnswers(correctAnswers);
		test.setTestDate(new Date());
		// Duration is the wall time in milliseconds since startTime.
		test.setDuration(System.currentTimeMillis()-startTime);
		
		// ulozim si test do databazy
		App app=(App)getApplication();
		TestDatabase db=app.getDatabase();
		// saveTest returns the object that is passed on, and it replaces the local one before it
		// goes to ShowResultsActivity.
		test=db.saveTest(test);
		
		Intent i=new Intent(this, ShowResultsActivity.class);
		i.putExtra("test", test);
		startActivity(i);
		// finish removes this activity, so Back does not return to the scored test.
		finish();
	}
	
	/** Zobrazim otazku podla aktualneho indexu (<i>questionIndex</i>) vratane obrazku ak je potrebny. */
	private void updateQuestion(){
		// opravim index otazky aby nebol vacsi ako 26 live od 0
		if(questionIndex<0)
			questionIndex=0;
		if(questionIndex>26)
			questionIndex=26;
		
		// The navigation button that would leave the 0–26 range is hidden.
		if(questionIndex==0)
			prevButton.setVisibility(View.INVISIBLE);
		else
			prevButton.setVisibility(View.VISIBLE);
		
		if(questionIndex==26)
			nextButton.setVisibility(View.INVISIBLE);
		else
			nextButton.setVisibility(View.VISIBLE);
		
		// Loads the questions again if the attempt in onCreate failed or left the list empty; a
		// second failure is only logged.
		if(test.getQuestions()==null || test.getQuestions().isEmpty()){
			App app=(App)getApplication();
			try{
				test.loadQuestions(app);
			}catch(Exception ex){
				Log.e(TAG, "", ex);
			}
		}
		
		Question question=test.getQuestions().get(questionIndex);
		StringBuilder questionText=new StringBuilder(question.getText());
		// These are the same point bands that finishTest uses for scoring.
		if(questionIndex < 12)
			questionText.append(" (2b.)");
		else if(questionIndex < 15)
			questionText.append(" (1b.)");
		else if(questionIndex < 23)
			questionText.append(" (2b.)");
		else 
			questionText.append(" (3b.)");

		questionView.setText(questionText.toString());
		
		answerButton1.setText(question.getAnswer1());
		answerButton2.setText(question.getAnswer2());
		answerButton3.setText(question.getAnswer3());
		
		answerButton1.setTextOn(question.getAnswer1());
		answerButton2.setTextOn(question.getAnswer2());
		answerButton3.setTextOn(question.getAnswer3());
		
		answerButton1.setTextOff(question.getAnswer1());
		answerButton2.setTextOff(question.getAnswer2());
		answerButton3.setTextOff(question.getAnswer3());
		
		// Reflects the stored answer on the buttons: all three are unchecked first, then the one
		// matching 1–3 is checked, and 0 leaves all unchecked.
		int answer=test.getAnswers()[questionIndex];
		answerButton1.setChecked(false);
		answerButton2.setChecked(false);
		answerButton3.setChecked(false);
		if(answer==0){
			// bez zvolenej odpovede
		}else if(answer == 1) {
			answerButton1.setChecked(true);
		}else if(answer==2) {
			answerButton2.setChecked(true);
		}else if(answer==3) {
			answerButton3.setChecked(true);
		}
		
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
					// Test 1 at index 22, for example, gives 1*8-8+22-14 = 8, so znacka-8.png.
					imgName.append((test.getTestNumber()*8)-8 + questionIndex-14);
				}else
					imgName.append(question.getImage());
				imgName.append(".png");
				try (InputStream ims = getAssets().open("img/"+imgName)) {
					Bitmap bitmap = BitmapFactory.decodeStream(ims);
					imageView.setImageBitmap(bitmap);
				}
				catch(IOException ex) {
					Log.e(TAG, "Load image error", ex);
				}
			} else {
				InputStream ims;
				Bitmap bitmap;

				// situacia 
				imgName.append("pic");
				imgName.append(question.getImage());
				imgName.append(".jpg");
				try {
					ims = getAssets().open("img/"+imgName);
					bitmap = BitmapFactory.decodeStream(ims);
					imageView.setImageBitmap(bitmap);
					ims.close();
				}
				catch(IOException ex) {
					Log.e(TAG, "Load image error", ex);
				}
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
	
	/**
	 * Puts the elapsed time since startTime, formatted by TestResult.formatDuration, into the
	 * title after the test number.
	 */
	public void updateTitle(){
		final long time=System.currentTimeMillis()-startTime;
		int num=test.getTestNumber();
		setTitle("Test "+num + " ("+TestResult.formatDuration(time)+")");
	}

}
