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

/**
 * Single-device round where the player fills in five fields for the current letter. It ends when
 * the timer runs out or the done button is pressed, and then Auswertung opens.
 */
public class Game extends Activity implements View.OnClickListener {
	ImageButton btn_fertig;
	private TextView aktuellerbuchstabe;
	String buchstabe;
	Typeface tf;
	private CountDownTimer timer;
	private TextView countdownDisplay;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;

	/**
	 * Length of the countdown timer in milliseconds.
	 */
	protected final int TIMER_RUNTIME = Einstellungen.getTime()*MILLIS_PER_SECOND;
	private final int SECONDS_TO_COUNTDOWN = Einstellungen.getTime();
	private static final int MILLIS_PER_SECOND = 1000;

	private EditText eingabe_stadt;
	private EditText eingabe_land;
	private EditText eingabe_fluss;
	private EditText eingabe_tier;
	private EditText eingabe_name;

	static String stadt;
	static String land;
	static String fluss;
	static String tier;
	static String name;
	private MediaPlayer mp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AndroidBug5497Workaround.assistActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mp = MediaPlayer.create(this, R.raw.click);
		MainActivity.register(this);

		tf = Typeface.createFromAsset(getAssets(),
				"fonts/Boogaloo-Regular.otf");
		// Read once here, so a later change to the letter does not update this screen.
		buchstabe = Buchstabe.getBuchstabe();
		initialize();
		/*
		 * Start the timer on a background thread.
		 */
		ProgressTask task = new ProgressTask();
		task.execute(TIMER_RUNTIME);
		countdown();
	}

	public void countdown() {
		try {
			showTimer(SECONDS_TO_COUNTDOWN * MILLIS_PER_SECOND);
		} catch (NumberFormatException ne) {
		}
	}

	private void showTimer(int countdownMillis) {
		if (timer != null) {
			timer.cancel();
		}

		timer = new CountDownTimer(countdownMillis,
				MILLIS_PER_SECOND) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 44990 ms remaining displays as 44.
				countdownDisplay.setText("Noch " + millisUntilFinished
						/ MILLIS_PER_SECOND + " Sekunden");
			}

			@Override
			public void onFinish() {
				// Stops the progress task before handing over, and closes the round as the done
				// button does.
				mbActive = false;
				uebergabe();
				Intent newGameScreen2 = new Intent(getApplicationContext(),
						Auswertung.class);
				startActivity(newGameScreen2);
				finish();
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroyed screen neither counts on nor opens the evaluation.
		timer.cancel();
		mbActive = false;
		mp.release();
	}

	public void initialize() {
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
		aktuellerbuchstabe.setText(res.getString(R.string.aktuellerbuchstabe,
				buchstabe));
		btn_fertig = (ImageButton) findViewById(R.id.fertig);
		btn_fertig.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mProgressBar.setProgress(0);
		countdownDisplay = (TextView) findViewById(R.id.countdown);
		countdownDisplay.setTypeface(tf);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fertig:
			mp.start();
			// Cancelling the timer keeps onFinish from saving and starting Auswertung a second
			// time.
			timer.cancel();
			// Stops the progress task's loop.
			mbActive = false;
			// Inputs are copied into static fields so they stay readable through the getters after
			// this activity finishes.
			uebergabe();
			Intent newGameScreen = new Intent(getApplicationContext(),
					Auswertung.class);
			startActivity(newGameScreen);
			finish();
		}

	}

	/**
	 * @return the stadt
	 */
	public static String getStadt() {
		return stadt;
	}

	/**
	 * @return the land
	 */
	public static String getLand() {
		return land;
	}

	/**
	 * @return the fluss
	 */
	public static String getFluss() {
		return fluss;
	}

	/**
	 * @return the tier
	 */
	public static String getTier() {
		return tier;
	}

	/**
	 * @return the name
	 */
	public static String getName() {
		return name;
	}

	public void uebergabe() {
		stadt = eingabe_stadt.getText().toString();
		land = eingabe_land.getText().toString();
		fluss = eingabe_fluss.getText().toString();
		tier = eingabe_tier.getText().toString();
		name = eingabe_name.getText().toString();

	}

	/**
	 * Makes a back press unavailable
	 */
	@Override
	public void onBackPressed() {
		// Nothing
	}

	/**
	 * Flag which displays whether the timerTask is running. Change to false to
	 * stop the timerTask.
	 */
	protected volatile boolean mbActive;
	protected ProgressBar mProgressBar;

	/**
	 * Async task to handle moving the progress bar without blocking the UI
	 * thread.
	 */
	private class ProgressTask extends AsyncTask<Integer, Integer, Void> {

		/**
		 * Holds the current progress of the timer.
		 */
		int myProgress;

		/**
		 * The code to be executed in a background thread.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			int max = params[0];

			/*
			 * Loop until the progress bar is full or the progress has been
			 * changed to false.
			 */
			while (myProgress < max && mbActive) {
				SystemClock.sleep(10);
				myProgress += 10;
				publishProgress(myProgress);
			}

			return null;
		}

		/**
		 * Method called just before the background thread is started.
		 */
		@Override
		protected void onPreExecute() {
			/*
			 * Reset the progress to 0.
			 */
			myProgress = 0;
			// Set on the UI thread before the task starts, so the done button can still stop it.
			mbActive = true;
		}

		/**
		 * Method to call every time publishProgress() is called within the
		 * doInBackground method. It changes the value of progress to
		 * 
		 * @param params
		 *            [0] in a fraction of the progress bar maximum. E.g. If
		 *            params[0] is 10 and the maximum is 100, then the progress
		 *            should be set to 1/10 of the maximum.
		 */
		@Override
		protected void onProgressUpdate(Integer... params) {
			if (null != mProgressBar) {
				// Ignore rounding error here.
				final int progress = mProgressBar.getMax() * params[0] / TIMER_RUNTIME;
				mProgressBar.setProgress(progress);
			}

		}

		/**
		 * Method called if the AsyncTask is cancelled prematurely.
		 */
		@Override
		protected void onCancelled() {
			mbActive = false;
		}
	}

}
