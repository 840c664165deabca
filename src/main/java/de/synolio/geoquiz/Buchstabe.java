package de.synolio.geoquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Buchstabe einer Einzelspieler-Runde: zieht den Zufallsbuchstaben aus dem Alphabet von
 * Einstellungen (Modus hat es zurückgesetzt, so wiederholt sich kein Buchstabe), zeigt ihn an,
 * füllt den Fortschrittsbalken über TIMER_RUNTIME ms und öffnet dann Game.
 */
public class Buchstabe extends Activity {

	protected ProgressBar mProgressBar;
	private TextView countdownDisplay;
	protected static final int TIMER_RUNTIME = 5000;
	private static final int SECONDS_TO_COUNTDOWN = 6;
	private static final int MILLIS_PER_SECOND = 1000;
	static String buchstabe;
	Typeface tf;
	protected boolean mbActive;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buchstabe_mp);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//SCHRIFTART in tf speichern (font:"boogaloo")
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");

		MainActivity.register(this);

		// Der gezogene Buchstabe wird aus dem Alphabet gelöscht und für Game und Auswertung
		// gemerkt.
		buchstabe = Einstellungen.getRandomLetter();	//Buchstabe ziehen

		//BUCHSTABE in ELEMENT zuteilen und Schriftart zuteilen
		TextView zufallsbuchstabe = (TextView) findViewById(R.id.buchstabe);
		TextView buchst = (TextView) findViewById(R.id.buchst);
		zufallsbuchstabe.setTypeface(tf);
		buchst.setTypeface(tf);
		Resources res = getResources();
		zufallsbuchstabe.setText(res.getString(R.string.buchstabe, buchstabe));
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		countdownDisplay = (TextView) findViewById(R.id.countdown);
		countdownDisplay.setTypeface(tf);
		// Der Balken-Thread startet Game nach 5000 ms.
		timerThread.start();
		countdown();
	}

	public void countdown() {
		showTimer(SECONDS_TO_COUNTDOWN * MILLIS_PER_SECOND);
	}

	private void showTimer(int countdownMillis) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(countdownMillis, MILLIS_PER_SECOND) {

			@Override
			public void onTick(long millisUntilFinished) {
				countdownDisplay.setText("Start in: " + millisUntilFinished / MILLIS_PER_SECOND);
			}

			@Override
			public void onFinish() {
				countdownDisplay.setText("LOS!");
			}
		}.start();
	}

	//Thread (Fortschrittbalken)
	final Thread timerThread = new Thread() {
		@Override
		public void run() {
			mbActive = true;
			try {
				int waited = 0;
				while (mbActive && (waited < TIMER_RUNTIME)) {
					sleep(10);
					if (mbActive) {
						waited += 10;
						updateProgress(waited);
					}
				}
			} catch (InterruptedException e) {
			} finally {
				onContinue();
			}
		};
	};

	public void updateProgress(int timePassed) {
		if (null != mProgressBar) {
			final int progress = mProgressBar.getMax() * timePassed / TIMER_RUNTIME;
			mProgressBar.setProgress(progress);
		}
	}

	public void onContinue() {
		Intent newGameScreen = new Intent(getApplicationContext(), Game.class);
		startActivity(newGameScreen);
		finish();
	}

	/**
	 * @return der Buchstabe der laufenden Runde
	 */
	public static String getBuchstabe() {
		return buchstabe;
	}

	//Back Button ausschalten
	@Override
	public void onBackPressed() {
		return;
	}
}
