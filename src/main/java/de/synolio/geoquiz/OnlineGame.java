/*
 * Runs one timed answer round of an online game: the letter comes from OnlineDetails.getBuchstabe,
 * five text fields take the answers, and a CountDownTimer and a background ProgressTask run side
 * by side for the time set in Einstellungen. When the timer finishes or the finish button is
 * pressed, lesen copies the trimmed answers into static fields that the getters expose, and the
 * OnlineAuswertung screen replaces this one. The shared mbActive flag stops the progress loop in
 * each of these cases and on destroy.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OnlineGame extends Activity implements View.OnClickListener {

	private MediaPlayer mp;
	
	private TextView aktuellerbuchstabe,textView1,textView2,textView3,textView4,textView5;
	private TextView countdownDisplay;
	
	private EditText eingabe_stadt;
	private EditText eingabe_land;
	private EditText eingabe_fluss;
	private EditText eingabe_tier;
	private EditText eingabe_name;

	ImageButton btn_fertig;
	
	Typeface tf;
	
	String buchstabe;
	/**
	 * Static and written only by lesen, so they hold the last round's answers until the next round
	 * overwrites them.
	 */
	static String stadt;
	static String land;
	static String fluss;
	static String tier;
	static String name;

	/** Milliseconds per second */
	private static final int MILLIS_PER_SECOND = 1000;

	// Progress Bar
	protected ProgressBar mProgressBar;
	/**
	 * Written on the UI thread and read by the progress loop on a background thread; volatile so
	 * the loop sees false promptly and ends.
	 */
	protected volatile boolean mbActive;
	/**
	 * Evaluated for each new screen: a 60 s setting gives 60000 ms. The setting must be above
	 * zero, because onProgressUpdate divides by this value.
	 */
	protected final int TIMER_RUNTIME = Einstellungen.getTime() *MILLIS_PER_SECOND;
	
	/** The number of seconds of the round countdown */
	private final int SECONDS_TO_COUNTDOWN = Einstellungen.getTime();

	/** The Countdown timer */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AndroidBug5497Workaround.assistActivity(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mp = MediaPlayer.create(OnlineGame.this, R.raw.click);
		MainActivity.register(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
 		// Read from the static field that OnlineDetails sets when its details load, so that screen
 		// must have loaded the game first.
 		buchstabe = OnlineDetails.getBuchstabe();
		
		// initialize must run before the timer starts, since onTick and lesen use the views it
		// looks up.
		initialize();
		ProgressTask myTask = new ProgressTask();		
		// execute thread
		myTask.execute(TIMER_RUNTIME);	
		
		countdown();
	}

	/** Starts the round countdown */
	public void countdown() {
		try {
			
			// Example: a 60 s setting counts down 60000 ms with one tick per second.
			showTimer(SECONDS_TO_COUNTDOWN * MILLIS_PER_SECOND);
			
		} catch (NumberFormatException nfe) {
			
		}
	}

	/** Starts the timer, cancelling a running one */
	private void showTimer(int countdownMillis) {
		// Cancelling an older timer leaves only one countdown that can open the evaluation.
		if (timer != null)
			timer.cancel();
		timer = new CountDownTimer(countdownMillis, MILLIS_PER_SECOND) {

            /** This method will be invoked on finishing */
            public void onFinish() {
            	
            	// Stops the progress loop before the answers are read and the evaluation opens;
            	// finish keeps back navigation from returning to a finished round.
            	mbActive = false;
            	
            	lesen();
            
            	// callback when timer is over		
				Intent newGameScreen = new Intent(getApplicationContext(),OnlineAuswertung.class);
				startActivity(newGameScreen);
				finish();
            }

            /** This method will be invoked in every 1000 milli seconds */
            @Override
            public void onTick(long millisUntilFinished) {
            	// Integer division truncates: 59400 ms left shows "Noch 59 Sekunden".
            	countdownDisplay.setText("Noch " + (millisUntilFinished / MILLIS_PER_SECOND) + " Sekunden");
            }
		}.start();
	}
	
	@Override
	public void onDestroy()
	{
	
		super.onDestroy();
		// A destroyed screen neither counts on nor opens the evaluation.
		timer.cancel();
		mbActive = false;
		mp.release();
	}
	
	public void initialize(){
		
		eingabe_stadt = (EditText) findViewById(R.id.stadt);
		eingabe_land = (EditText) findViewById(R.id.land);
		eingabe_fluss = (EditText) findViewById(R.id.fluss);
		eingabe_tier = (EditText) findViewById(R.id.tier);
		eingabe_name = (EditText) findViewById(R.id.name);
		
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		
		textView1.setTypeface(tf);
		textView2.setTypeface(tf);
		textView3.setTypeface(tf);
		textView4.setTypeface(tf);
		textView5.setTypeface(tf);
		
		aktuellerbuchstabe = (TextView) findViewById(R.id.aktuellerbuchstabe);
		aktuellerbuchstabe.setTypeface(tf);
		
		Resources res = getResources();
    	aktuellerbuchstabe.setText(res.getString(R.string.aktuellerbuchstabe, buchstabe));
		
		btn_fertig = (ImageButton) findViewById(R.id.fertig);
		btn_fertig.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mProgressBar.setProgress(0);
		
		countdownDisplay = (TextView) findViewById(R.id.countdown);	
		countdownDisplay.setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		
        switch(v.getId())
        {
            case R.id.fertig:
            	// Plays the click, then takes the same steps as onFinish; cancelling the timer
            	// first keeps onFinish from opening the evaluation a second time.
            	mp.start();
            	timer.cancel();	
        		mbActive = false;
        		lesen();
            	
            	Intent newGameScreen = new Intent(getApplicationContext(),OnlineAuswertung.class);
				startActivity(newGameScreen);
				finish();
            	
            	break;
        }
    }
	
	public static String getStadt(){
		return stadt;
	}
	
	public static String getLand(){
		return land;
	}
	
	public static String getFluss(){
		return fluss;
	}

	public static String getTier(){
		return tier;
	}
	
	public static String getName(){
		return name;
	}

	public void lesen(){
		
		// trim drops leading and trailing whitespace, so an answer of only spaces is stored as an
		// empty string.
		stadt = eingabe_stadt.getText().toString().trim();
		land = eingabe_land.getText().toString().trim();
		fluss = eingabe_fluss.getText().toString().trim();
		tier = eingabe_tier.getText().toString().trim();
		name = eingabe_name.getText().toString().trim();
	}
	
	/** Called when the user clicks the back button */
	@Override
	public void onBackPressed() {
	
	}
	
	// Progress Bar
		private class ProgressTask extends AsyncTask<Integer, Integer, Void> 
		{
			int myProgress;

			@Override
            protected void onPreExecute() {
				myProgress = 0;
				// Set on the UI thread before the task starts, so the finish button can still stop it.
				mbActive = true;
			}

			@Override
			protected Void doInBackground(Integer... params) 
			{
				// params[0] is TIMER_RUNTIME in ms; each pass sleeps 10 ms and adds 10, so a 60000
				// ms round needs about 6000 passes unless mbActive turns false first.
				int maxTime = params[0];
				
				while (myProgress < maxTime && mbActive) {
					SystemClock.sleep(10);
					myProgress = myProgress + 10;
					// Invoke onProgressUpdate()
					publishProgress(myProgress);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values)
			{
				if (null != mProgressBar)
				{
					// Scales the elapsed ms to the bar's range: with max 100 and TIMER_RUNTIME
					// 60000, 30000 ms gives 100*30000/60000 = 50. Multiplying first keeps integer
					// precision, and the product must fit in an int.
					int updateVal = (mProgressBar.getMax() * values[0]) / (TIMER_RUNTIME);
					mProgressBar.setProgress(updateVal);
				}
			}

			@Override
			protected void onCancelled() 
			{

				mbActive = false;
			}
		}
}
