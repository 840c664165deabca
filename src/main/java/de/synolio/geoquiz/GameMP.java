/*
 * Runs one timed multiplayer round over Bluetooth: the player fills five answer fields for the
 * letter taken from BuchstabeMP, while a CountDownTimer shows the seconds left and an AsyncTask
 * fills a progress bar. The round ends through the "fertig" button, a GAME_STOP message reaching
 * the handler registered with BluetoothSetup, or the timer finishing on the device where
 * BluetoothSetup.getPlayer() is true. Each of these paths stops the timer, clears mbActive, resets
 * BluetoothSetup's read state, copies the fields into the static result strings through uebergabe
 * and opens AuswertungMP. Only the button and timer paths send "stop" to the other device.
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
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class GameMP extends Activity implements View.OnClickListener {
		
		//Ergebnisse
		static String stadt = "";
		/**
		 * The five results are static so the static getters can still return them after this
		 * screen is gone; initialize sets them to "" and uebergabe fills them.
		 */
		static String land = "";
		static String fluss = "";
		static String tier = "";
		static String name = "";
		/**
		 * The only message.what that handleMessage acts on; any other code falls through to
		 * default and is ignored.
		 */
		public static final int GAME_STOP = 7;
		
		//Für Timer
		private static final int MILLIS_PER_SECOND = 1000;
		/**
		 * Read for each new screen, so the time adopted from the other device counts. For example,
		 * 60 gives 60000 ms for the progress bar.
		 */
		protected final int TIMER_RUNTIME = Einstellungen.getTime()*MILLIS_PER_SECOND;
		/**
		 * The countdown runs one second longer than the progress bar: with a setting of 60 the
		 * timer gets 61000 ms while ProgressTask counts to 60000.
		 */
		private final int SECONDS_TO_COUNTDOWN = Einstellungen.getTime()+1;
		/**
		 * Volatile because it is cleared on the main thread (handler, onClick, onFinish,
		 * onCancelled) while doInBackground polls it on a worker thread; clearing it ends the
		 * progress loop.
		 */
		protected volatile boolean mbActive;
		protected ProgressBar mProgressBar;
		/**
		 * Created by showTimer and cancelled on every path that ends the round.
		 */
		private CountDownTimer timer;
		
		//Objekte
		private EditText eingabe_stadt;
		private EditText eingabe_land;		
		private EditText eingabe_fluss;
		private EditText eingabe_tier;
		private EditText eingabe_name;
		private TextView aktuellerbuchstabe;
		private TextView countdownDisplay;
		ImageButton btn_fertig;
		private MediaPlayer mp;
		Typeface tf;
		/**
		 * Fetched once when the activity object is constructed; sendMessage checks its state
		 * before each write.
		 */
		private BluetoothService mChatService = BluetoothSetup.getMChat();
		
		//Textviews
		private TextView textView1;
		private TextView textView2;
		private TextView textView3;
		private TextView textView4;
		private TextView textView5;
		
		//Buchstabe
		String buchstabe;
		
		//Handler für Nachrichten
		private final Handler game = new Handler(){
	    	// The handler is created as a field, so it binds to the main thread's looper and this
	    	// runs on the UI thread. Unlike the button and timer paths, this path sends no "stop",
	    	// and it unregisters itself from BluetoothSetup before leaving.
	    	public void handleMessage(Message msg){
	    		switch (msg.what) {
			        case GAME_STOP:	
			        	timer.cancel();
			            mbActive = false;
			            BluetoothSetup.setRead(false);
			            BluetoothSetup.setReadMessage("");
			            BluetoothSetup.gHandler(null,null);	
						uebergabe();
						Intent newGameScreen = new Intent(getApplicationContext(),AuswertungMP.class); 
						startActivity(newGameScreen);
			        break;
		        default:
		        break;
		        }
	    	}
	    };
		
		/**
		 * Order matters here: tf and buchstabe must be set before initialize, which applies the
		 * font and formats the letter. initialize must also run before the handler is registered,
		 * because a GAME_STOP calls uebergabe, which reads the EditText fields.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_game_mp);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			AndroidBug5497Workaround.assistActivity(this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mp = MediaPlayer.create(this, R.raw.click);
			tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
			// Registering lets MainActivity.finishAll close this screen along with the others.
			MainActivity.register(this);
			
			//Buchstabe aus BuchstabeMP
			buchstabe = BuchstabeMP.getBuchstabe();
			initialize();
			BluetoothSetup.gHandler(this,game);
			
			/*Progressbar für Timer*/
			ProgressTask task = new ProgressTask();
	        // The progress task and the countdown below run independently; the bar is never synced
	        // with the timer.
	        task.execute(TIMER_RUNTIME);
			countdown();
			
			//Button anfangs nicht klickbar aber sichtbar			
			btn_fertig.setEnabled(false);
			btn_fertig.setImageResource(R.drawable.btn_fertig_no);
			
			//Bei Wechseln von Texteingabe rufe watcher auf
			eingabe_stadt.addTextChangedListener(watcher);
			eingabe_land.addTextChangedListener(watcher);
			eingabe_fluss.addTextChangedListener(watcher);
			eingabe_tier.addTextChangedListener(watcher);
			eingabe_name.addTextChangedListener(watcher);
		}
		
		public void onDestroy() { 
			super.onDestroy();
			mp.release();
		}
		
		/**
		 * Back is swallowed, so the round can only be left through one of the three ending paths.
		 */
		@Override
		public void onBackPressed() {
			
		}
		
		/*Nachricht senden*/
		void sendMessage(String message) {
			// Check that we're actually connected before trying anything
			if (mChatService.getState() != BluetoothService.STATE_CONNECTED) {
	        	//Anzeige Not Connected
				Toast.makeText(this, "Not Connected", Toast.LENGTH_SHORT).show();
	            // Without a connection only a toast appears and nothing is sent; callers still go
	            // on to end the round locally.
	            return;
	        }
			//Nachricht senden
			if (message.length() > 0) {
	            // Get the message bytes and tell the BluetoothService to write
	            byte[] send = message.getBytes();
	            // Empty strings are skipped; getBytes uses the platform default charset.
	            mChatService.write(send);
	        }
	    }
			    
		public void countdown(){
			//Timer anzeigen
			try {
				// Example: a setting of 30 gives 31 * 1000 = 31000 ms.
				showTimer(SECONDS_TO_COUNTDOWN * MILLIS_PER_SECOND);
			} catch (NumberFormatException e) {
				return;
			}
		}
		
		private void showTimer(int countdownMillis) {
			// Cancelling any earlier timer keeps only one countdown ticking.
			if (timer != null) {
				timer.cancel();
			}
			timer = new CountDownTimer(countdownMillis, MILLIS_PER_SECOND) {
			// Ausgabe der anzahl an Sekunden bis das Zeit endet
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 45500 ms left shows "Noch 45 Sekunden".
				countdownDisplay.setText("Noch " + (millisUntilFinished / MILLIS_PER_SECOND) + " Sekunden");
			}
			
			public void onFinish() {
				//Player führt abfrage durch (verhindert doppelte Auswertung)
				if(BluetoothSetup.getPlayer()){
					BluetoothSetup.setRead(false);
	                BluetoothSetup.setReadMessage("");
	                // The handler is unregistered and mbActive cleared before "stop" is sent, so
	                // the progress loop ends here too.
	                BluetoothSetup.gHandler(null,null);
					mbActive = false;
					sendMessage("stop");
					try {
						// Blocks for 150 ms between sending "stop" and opening the results screen.
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					uebergabe();
					Intent newGameScreen = new Intent(getApplicationContext(),AuswertungMP.class); 
					startActivity(newGameScreen);
				}		
			}
			}.start();
		}
			
		/**
		 * Must run after setContentView, because it looks up every view. Clearing the fields here
		 * fires no watcher yet, since onCreate adds the listeners afterwards.
		 */
		public void initialize() {
			//Buttons		
		    eingabe_stadt = (EditText) findViewById(R.id.stadt);
		    eingabe_land = (EditText) findViewById(R.id.land);
		    eingabe_fluss = (EditText) findViewById(R.id.fluss);
		    eingabe_tier = (EditText) findViewById(R.id.tier);
		    eingabe_name = (EditText) findViewById(R.id.name);
		 // Reset der Eingabe
			eingabe_stadt.setText("");
			eingabe_land.setText("");
			eingabe_fluss.setText("");
			eingabe_tier.setText("");
			eingabe_name.setText("");
			//Ergebnisse in Stringobjekten
			stadt = "";
			land = "";
			fluss = "";
			tier = "";
			name = "";
			//Neuer Buchstabe
			aktuellerbuchstabe = (TextView) findViewById(R.id.aktuellerbuchstabe);
			aktuellerbuchstabe.setTypeface(tf);
			Resources res = getResources();
			// The string resource is a format string that takes buchstabe as its argument.
			aktuellerbuchstabe.setText(res.getString(R.string.aktuellerbuchstabe, buchstabe));
			//Textviews
			textView1 = (TextView) findViewById(R.id.textView1);
			textView2 = (TextView) findViewById(R.id.textView2);
			textView3 = (TextView) findViewById(R.id.textView3);
			textView4 = (TextView) findViewById(R.id.textView4);
			textView5 = (TextView) findViewById(R.id.textView5);
			//Schriftarten der Textviews
			textView1.setTypeface(tf);
			textView2.setTypeface(tf);
			textView3.setTypeface(tf);
			textView4.setTypeface(tf);
			textView5.setTypeface(tf);
			//Progressbar und Timer
			mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
			countdownDisplay = (TextView) findViewById(R.id.countdown);
			//Buttons
			btn_fertig = (ImageButton) findViewById(R.id.fertig);
			btn_fertig.setOnClickListener(this);
		}
		/* OnClick-Listener um Interaktion der Buttons zu realisieren*/
		public void onClick(View v) {
			// The fertig button can only be clicked once all five fields hold text. This path
			// plays the click, sends "stop", stops the timer and progress loop, clears the
			// Bluetooth read state, stores the answers and opens AuswertungMP.
			switch(v.getId()){
			case R.id.fertig:
				BluetoothSetup.gHandler(null, null);
				mp.start();
				sendMessage("stop");
				timer.cancel();
				mbActive = false;
				BluetoothSetup.setRead(false);
                BluetoothSetup.setReadMessage("");
				uebergabe();
				System.out.println("fertig");
				Intent newGameScreen = new Intent(getApplicationContext(),AuswertungMP.class); 
				startActivity(newGameScreen);
				break;
			}
		}
		
		/*Button fertig erst aktiv, wenn alle Felder ausgefüllt sind*/
		private TextWatcher watcher = new TextWatcher() {
			    // One watcher is shared by all five fields and rechecks all of them on each
			    // change, so it does not matter which field fired. Lengths are not trimmed here,
			    // so a field holding only spaces counts as filled, even though uebergabe later
			    // stores it as " ".
			    public void afterTextChanged(Editable s) {
			    	//Deine Überprüfung
			    	boolean stadt = eingabe_stadt.getText().length() > 0;
			    	boolean land = eingabe_land.getText().length() > 0;
			    	boolean fluss = eingabe_fluss.getText().length() > 0;
			    	boolean tier = eingabe_tier.getText().length() > 0;
			    	boolean maerchen = eingabe_name.getText().length() > 0;
			    	btn_fertig.setEnabled(stadt&&land&&fluss&&tier&&maerchen);
			    	//Grafisch darstellen
				    if(btn_fertig.isEnabled()){
				    	btn_fertig.setImageResource(R.drawable.btn_fertig);
				    }else{
				    	btn_fertig.setImageResource(R.drawable.btn_fertig_no);
				    }
			    }
			    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			    public void onTextChanged(CharSequence s, int start, int before,int count) {}
		};
		
		/*Übergabe der Begriffe an die jeweiligen Strings (bei nichteingabe " ")*/
		public void uebergabe(){
			// Each field is trimmed, and a blank field becomes a single space instead of "".
			// Example: "  Berlin " is stored as "Berlin", and "   " is stored as " ".
			if(eingabe_stadt.getText().toString().trim().isEmpty()){
	    		stadt = " ";
	    	}else{
	    		stadt = eingabe_stadt.getText().toString().trim();
	    	}
	    	if(eingabe_land.getText().toString().trim().isEmpty()){
	    		land = " ";
	    	}else{
	    		land = eingabe_land.getText().toString().trim();
	    	}
	    	if(eingabe_fluss.getText().toString().trim().isEmpty()){
	    		fluss = " ";
	    	}else{
	    		fluss = eingabe_fluss.getText().toString().trim();
	    	}
	    	if(eingabe_tier.getText().toString().trim().isEmpty()){
	    		tier = " ";
	    	}else{
	    		tier = eingabe_tier.getText().toString().trim();
	    	}
	    	if(eingabe_name.getText().toString().trim().isEmpty()){
	    		name = " ";
	    	}else{
	    		name = eingabe_name.getText().toString().trim();
	    	}
	    }
		/*Rückgabe des Strings*/
		public static String getStadt(){
	    	// Each getter returns the value from the last uebergabe, or "" between initialize and
	    	// the end of the round.
	    	return stadt;
	    }
		/*Rückgabe des Strings*/
	    public static String getLand(){
	    	return land;
	    }
	    /*Rückgabe des Strings*/
	    public static String getFluss(){
	    	return fluss;
	    }
	    /*Rückgabe des Strings*/
	    public static String getTier(){
	    	return tier;
	    }
	    /*Rückgabe des Strings*/
	    public static String getName(){
	    	return name;
	    }
	   /*Asynctask für die Progressbar, die die verbleibende Spielzeit anzeigt*/
	   private class ProgressTask extends AsyncTask <Integer, Integer, Void> {
		   /**
		    * myProgress counts simulated elapsed milliseconds and is reset to 0 before each run.
		    */
		   int myProgress;
		   @Override
		   protected void onPreExecute() {
		      	myProgress = 0;
		      	mbActive = true;
		   }		    
		   @Override
		   protected Void doInBackground(Integer... params) { 
		      // params[0] is the round length in ms, TIMER_RUNTIME from onCreate.
		      int end = params[0];
		      while ((myProgress < end) && (mbActive)) {
		      	// Each 10 ms sleep adds 10, so myProgress approximates elapsed time. The loop
		      	// stops early as soon as mbActive is cleared.
		      	SystemClock.sleep(10);
		      	myProgress += 10;
		      	publishProgress(myProgress);
		      }
		      return null;
		   } 
		   @Override
		   protected void onProgressUpdate(Integer... values) {
		      if (mProgressBar != null) {
		      	// The value is scaled to the bar's max: with max 100 and TIMER_RUNTIME 60000, a
		      	// value of 30000 gives 100 * 30000 / 60000 = 50.
		      	int progress =( mProgressBar.getMax() * values[0])/ TIMER_RUNTIME;
		        mProgressBar.setProgress(progress);
			  }     
		   }     
		   @Override
		   protected void onCancelled() {
		      // A cancelled task also clears the flag, which stops the polling loop.
		      mbActive = false;
		   }
		}
}
