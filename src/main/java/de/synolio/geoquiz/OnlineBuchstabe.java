/*
 * Shows the round's letter on a lead-in screen with a progress bar and a countdown label, then
 * moves on to OnlineGame. A background thread fills the bar over about five seconds and then
 * starts the next screen. Meanwhile a CountDownTimer counts down from six seconds in the label.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OnlineBuchstabe extends Activity {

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
		tf=Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
		
		MainActivity.register(this);
		
		// The letter is read from OnlineDetails and kept in a static field.
		buchstabe = OnlineDetails.getBuchstabe();	//Buchstabe holen
		
		//BUCHSTABE in ELEMENT zuteilen und Schriftart zuteilen
		final TextView zufallsbuchstabe = (TextView) findViewById(R.id.buchstabe);
		final TextView buchst = (TextView) findViewById(R.id.buchst);
		zufallsbuchstabe.setTypeface(tf);
		buchst.setTypeface(tf);
		Resources res= getResources();
		zufallsbuchstabe.setText(res.getString(R.string.buchstabe,buchstabe));
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		countdownDisplay = (TextView) findViewById(R.id.countdown);
		countdownDisplay.setVisibility(View.GONE);
		tf=Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
		countdownDisplay.setTypeface(tf);
		// The progress thread and the countdown run side by side; the thread alone decides when
		// OnlineGame starts.
		timerThread.start();
        countdown();
        countdownDisplay.setVisibility(View.VISIBLE);
		}

	public void countdown() {
		 try {
             // 6 * 1000 = 6000 ms of countdown, ticking once per second.
             showTimer(SECONDS_TO_COUNTDOWN * MILLIS_PER_SECOND);
     } catch (NumberFormatException e) {

     }
	}

	private void showTimer(int countdownMillis) {

        // Cancelling an earlier timer keeps a single countdown writing to the label.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(countdownMillis, MILLIS_PER_SECOND) {

            @Override
            public void onTick(long millisUntilFinished) {
        // Integer division shows whole seconds: 5400 ms left displays "Start in: 5".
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
				// The bar advances in 10 ms steps until 5000 ms have passed, about 500 updates.
				while (mbActive && (waited < TIMER_RUNTIME)) {
					sleep(10);
					if (mbActive) {
						waited += 10;
						updateProgress(waited);
					}
				}
			} catch (InterruptedException e) {
			} finally {
				// Placed in finally, so the next screen is started even when the sleep is
				// interrupted.
				onContinue();
			}
		};
	};
	
	public void updateProgress(int timePassed) {
		if (null != mProgressBar) {
			// Multiplying before dividing keeps the fraction: with a maximum of 100 and 2500 ms
			// passed, 100 * 2500 / 5000 = 50, whereas 2500 / 5000 would already be 0.
			final int progress = mProgressBar.getMax() * timePassed / TIMER_RUNTIME;
			mProgressBar.setProgress(progress);
		}
	}
	
	public void onContinue() {
		Intent newGameScreen = new Intent(getApplicationContext(), OnlineGame.class);
        startActivity(newGameScreen);
        // Finishing removes this lead-in screen from the back stack once OnlineGame is started.
        finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick writes to the label after the activity is destroyed.
		timer.cancel();
	}

	@Override
    public void onBackPressed() {
		// The back key is ignored, so the lead-in cannot be left before the game starts.
		return;
    }
}
