/*
 * Starts a Bluetooth multiplayer round by sharing a letter between two devices. When
 * BluetoothSetup.getPlayer() is true, this side draws the letter, shows it and sends it; otherwise
 * run() waits on a background thread for it, parses it, and posts to handler so the letter appears
 * on the UI thread. Both sides start timerThread, which fills the progress bar and then opens
 * GameMP, plus a six-second on-screen countdown. onDestroy sets stop and clears mbActive, which
 * ends the wait and the progress loop without opening GameMP.
 */
package de.synolio.geoquiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class BuchstabeMP extends Activity implements Runnable{
	
		public static final int MESSAGE_STATE_CHANGE = 1;
		public static final int MESSAGE_READ = 2;
		public static final int MESSAGE_WRITE = 3;
		public static final int MESSAGE_TOAST = 5;
		
		public static final String TOAST = "toast";

		/**
		 * Read from BluetoothSetup when the field is initialised, so the connection must exist
		 * before this activity is created; sendMessage relies on it.
		 */
		private BluetoothService mChatService = BluetoothSetup.getMChat();
		
		Typeface tf;
		/**
		 * Static so getBuchstabe can hand it to later screens; written by run() on the worker
		 * thread and shown by handler on the UI thread.
		 */
		static String buchstabe;

		private CountDownTimer timer;
		private TextView countdownDisplay;
		
		/**
		 * Runtime of the progress timer in milliseconds.
		 */
		protected static final int TIMER_RUNTIME = 5000;
		protected ProgressBar mProgressBar;
		protected volatile boolean mbActive;
		// Set when the screen is left: the wait for the letter ends and GameMP is not opened.
		private volatile boolean stop = false;
		private static final int SECONDS_TO_COUNTDOWN = 6;
		private static final int MILLIS_PER_SECOND = 1000;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_buchstabe_mp);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        MainActivity.register(this);
	        
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
			
			countdownDisplay = (TextView) findViewById(R.id.countdown);
			countdownDisplay.setVisibility(View.GONE);
			
			tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
			countdownDisplay.setTypeface(tf);
			System.out.println("BuchstabeMP");
			if(BluetoothSetup.getPlayer()){
				// getRandomLetter removes the drawn letter from Einstellungen' alphabet (while
				// more than one remains), so later rounds on this device do not repeat it.
				buchstabe=Einstellungen.getRandomLetter();
				TextView zufallsbuchstabe = (TextView) findViewById(R.id.buchstabe);
				TextView buchst = (TextView) findViewById(R.id.buchst);
				zufallsbuchstabe.setTypeface(tf);
				buchst.setTypeface(tf);
				Resources res = getResources();
				zufallsbuchstabe.setText(res.getString(R.string.buchstabe,buchstabe));
				// In round 0 the message also carries the settings; with the defaults of 3 rounds
				// and 45 seconds and letter K it is "K#3#45". Later rounds send the bare letter.
				if(Einstellungen.getRunde()==0){
					String rounds= String.valueOf(Einstellungen.getRounds());
					String time= String.valueOf(Einstellungen.getTime());
					String setup= buchstabe+"#"+rounds+"#"+time;
					sendMessage(setup);
				}else{
				sendMessage(buchstabe);
				}
				timerThread.start();
				countdown();
				countdownDisplay.setVisibility(View.VISIBLE);
			}else{
				TextView zufallsbuchstabe = (TextView) findViewById(R.id.buchstabe);
				TextView buchst = (TextView) findViewById(R.id.buchst);
				zufallsbuchstabe.setTypeface(tf);
				buchst.setTypeface(tf);
				Resources res = getResources();
				// The label shows no letter until handler fills it in after the message arrives.
				zufallsbuchstabe.setText(res.getString(R.string.buchstabe,""));
				// run() busy-waits, so it gets its own thread to keep the UI responsive.
				Thread thread = new Thread(this);
				thread.start();
				timerThread.start();
				countdown();
				countdownDisplay.setVisibility(View.VISIBLE);
			}
			
			
			
			
		}

		@Override
		public void onDestroy(){
			super.onDestroy();
			stop = true;
			mbActive = false;
			// Cancels the countdown so onTick no longer writes to a destroyed screen.
			timer.cancel();
		}
		
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {

			// The Handler is built during field initialisation on the UI thread, so this runs
			// there. After showing the letter it clears BluetoothSetup's read flag and message, so
			// the next wait starts from an empty state.
			public void handleMessage(Message msg) {
				 TextView zufallsbuchstabe = (TextView) findViewById(R.id.buchstabe);
				 Resources res = getResources();
				 zufallsbuchstabe.setText(res.getString(R.string.buchstabe,buchstabe)); 
				 BluetoothSetup.setRead(false);
				 BluetoothSetup.setReadMessage("");
			}
		};
		
		public void run() {

			if(Einstellungen.getRunde()==0){
				// Spins until the read flag is set or the stored message has length 1, or until
				// onDestroy sets stop.
				while((!BluetoothSetup.getRead() && BluetoothSetup.getReadMessage().length() != 1) && !stop){
					
				}
				if(stop){
					return;
				}
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				String setup=BluetoothSetup.getReadMessage();
				// "K#3#45" splits into ["K", "3", "45"]. A message with fewer than three parts
				// makes the indexing below throw on this thread, and the letter is never shown.
				String[] splitResult = setup.split("#");
				buchstabe=splitResult[0];
				String rounds=splitResult[1];
				String time=splitResult[2];
				System.out.println("Erste Runde: "+buchstabe+", "+rounds+", "+time);
				int r=Integer.parseInt(rounds);
				int t=Integer.parseInt(time);
				// Stores the sender's settings, so later reads of Einstellungen on this device
				// match the other player.
				Einstellungen.setRounds( r );
				Einstellungen.setTime( t );
				
				// Views may only be changed on the UI thread, so the update goes through handler.
				handler.sendEmptyMessage(0);
			}else{
			
			while((!BluetoothSetup.getRead() && BluetoothSetup.getReadMessage().length() != 1) && !stop){
				
			}
			if(stop){
				return;
			}
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// After round 0 the whole stored message is taken as the letter.
			buchstabe=BluetoothSetup.getReadMessage();
			System.out.println("Empfangener Buchstabe: "+buchstabe);
			handler.sendEmptyMessage(0);
			}
		}
		
	    /**
	     * Sends a message.
	     *
	     * @param message A string of text to send.
	     */
	    void sendMessage(String message) {
	        // Check that we're actually connected before trying anything
	        if (mChatService.getState() != BluetoothService.STATE_CONNECTED) {
	            // The message is dropped, not queued, when there is no connection.
	            Toast.makeText(this, "Not Connected", Toast.LENGTH_SHORT).show();
	            return;
	        }

	        // Check that there's actually something to send
	        if (message.length() > 0) {
	            // Get the message bytes and tell the BluetoothService to write
	            byte[] send = message.getBytes();
	            mChatService.write(send);
	        }
	    }
	    
	    public void countdown(){
			try {
				showTimer(
						SECONDS_TO_COUNTDOWN * MILLIS_PER_SECOND);
			} catch (NumberFormatException e) {
			}	
		}
		
		/**
		 * Cancels any running timer, so a repeated countdown() call does not leave two timers
		 * writing to the same view.
		 */
		private void showTimer( int countdownMillis) {
			if (timer != null) {
				timer.cancel();
			}

			timer = new CountDownTimer( countdownMillis,
					MILLIS_PER_SECOND) {

				@Override
				public void onTick( long millisUntilFinished) {
					countdownDisplay.setText("Start in: " + millisUntilFinished / MILLIS_PER_SECOND);
				}

				@Override
				public void onFinish() {
					countdownDisplay.setText("LOS!");
				}
			}.start();
		}

		/**
		 * @return the buchstabe
		 */
		public static String getBuchstabe() {
			return buchstabe;
		}
		
		final Thread timerThread = new Thread() {
            @Override
			public void run() {
               mbActive = true;
               try {
                   int waited = 0;
                   // waited counts 10 ms sleeps, not elapsed time, so 500 steps reach 5000; sleep
                   // overhead can make the bar take longer than five seconds.
                   while(mbActive && (waited < TIMER_RUNTIME)) {
                       sleep(10);
                       if(mbActive) {
                           waited += 10;
                           updateProgress(waited);
                       }
                   }
               } catch (InterruptedException e) {
               } finally {
            	   // In finally so GameMP opens even if the sleep is interrupted, but not once the
            	   // screen has been left.
            	   if(!stop){
            		   onContinue();
            	   }
               }
           }
		};
		 
	public void updateProgress(final int timePassed) {
		if (null != mProgressBar) {
			// Ignore rounding error here.
			final int progress = mProgressBar.getMax() * timePassed / TIMER_RUNTIME;
			mProgressBar.setProgress(progress);
		}
	}
	 
	/**
	 * Called from timerThread once the bar is full; finish() removes this screen so Back does not
	 * return to it.
	 */
	public void onContinue() {
		Intent newGameScreen = new Intent(getApplicationContext(), GameMP.class);
		startActivity(newGameScreen);
		finish();
	}
}
