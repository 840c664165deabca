/*
 * Shows the game-mode menu and sends the player to a single-player game, a Bluetooth game, an
 * online game or back to the main menu. onCreate builds the screen, connects the four buttons to
 * onClick through initialize, and loads a banner ad whose lifecycle follows onPause, onResume and
 * onDestroy. Each mode button plays a click sound and sets the static MP flag, which other screens
 * read through getMP. The single-player and online buttons reset the round counter of their
 * evaluation class, and the online mode also needs a logged-in session and a connected Wi-Fi or
 * mobile network.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Modus extends Activity implements View.OnClickListener {
	
ImageButton btn_sp, btn_mp, btn_zuruck, btn_begriff, btn_mp_on;
final Context context = this;
private AdView adView;
Typeface tf;
SessionManager session;
/**
 * Static, so the chosen mode outlives this activity and any screen can read it through getMP;
 * false means single-player, true means Bluetooth or online.
 */
static boolean MP;
/**
 * Click-sound player, created in onCreate and released in onDestroy; onClick starts it for every
 * button except zuruck.
 */
private MediaPlayer mp;
					
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_modus);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mp = MediaPlayer.create(Modus.this, R.raw.click);
		
		session = new SessionManager (getApplicationContext());
	  	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Vollbildmodus
		MainActivity.register(this); //MainActivity wird registriert
		
		TextView modus = (TextView) findViewById(R.id.modus);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
		modus.setTypeface(tf);
		
		// initialize must run after setContentView, because it looks up the buttons in
		// activity_modus.
		initialize();
				
		// Two fixed test devices and the emulator are registered, so the ad view gets test ads on
		// them.
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("712F475D4972CD4AD6C9D201285F7475")
			.addTestDevice("D8D9BA36BD6CC6943BA89D98C06F9DAB")
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.build();
		adView.loadAd(adRequest);
				
	}
	
	  @Override
	    public void onPause() {
	        // The ad is paused before super.onPause and resumed after super.onResume, so it only
	        // runs while the activity is in the foreground.
	        if(adView != null){
	        adView.pause();
	        }

	        super.onPause();

	    }

	    @Override
	    public void onResume() {

	        super.onResume();

	        if(adView != null){
	        adView.resume();
	        }

	    }

	  @Override
	    public void onDestroy() {
	        if(adView != null){
	        adView.destroy();
	        }
	        // Released after the ad is destroyed; the player cannot be started again afterwards.
	        mp.release();
	        super.onDestroy();
	    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) { //Zuweisung der ausgelösten Aktion mit der jeweiligen View-ID
			case R.id.sp: //Klick-Aktion Btn_sp
				
				mp.start();
				MP = false; //Modus -> Singleplayer
				
				// The round counter and the letter pool are reset before the dialog appears, so a
				// cancelled dialog still leaves them reset, with MP already false.
				Auswertung.setRunden(0); //Runden auf 0
				Einstellungen.initializeAlphabet();
				
				AlertDialog.Builder alert = new AlertDialog.Builder(Modus.this);
				alert.setTitle("Anzahl der Runden:");
				alert.setCancelable(true);
				alert.setIcon(R.drawable.ic_launcher);
				
					// Maps the chosen list position to a round count: position 0 gives 3, position
					// 1 gives 13, and any other position gives 26. The game screen opens only
					// after a choice, so cancelling the dialog starts nothing.
					alert.setItems(R.array.rounds, new DialogInterface.OnClickListener(){
					  public void onClick (DialogInterface dialog, int which) {
						  if (which == 0 ) {
							  Einstellungen.setRounds(3);
							} else if(which == 1) {
								Einstellungen.setRounds(13);
							} else  {
								Einstellungen.setRounds(26);
							};
						  Intent newGameScreen = new Intent(getApplicationContext(), Buchstabe.class); //Weiterleitung zur Buchstabe Activity
						  startActivity(newGameScreen);
					  }
				  });
				  alert.show();
				  break;	
				 	

			case R.id.mp: //Klick-Aktion Btn_mp
			
				mp.start();
				// The Bluetooth path resets no round counter here; it only sets the flag and opens
				// the setup screen.
				MP = true; //Muliplayermodus aktiviert
				  
			    Intent newGameScreen3 = new Intent(getApplicationContext(), BluetoothSetup.class); //Weiterleitung zur Bluetooth Activity
				startActivity(newGameScreen3);
				break;
				
			case R.id.mp_on: 
				mp.start();
				// The reset runs before the login and network checks, so it happens even when
				// neither dialog leads to a game.
				AuswertungMP.setRunden(0); //Runden auf 0
				
				// MP becomes true only when both checks pass; on failure it keeps its previous
				// value.
				if(session.isLoggedIn()){
					
					if (checkNetworkConnection() ) {
						MP = true; //Multiplayermodus aktiviert
						Intent newGameScreen4 = new Intent(getApplicationContext(), OnlineStart.class);
						newGameScreen4.putExtra("new", false);
						startActivity(newGameScreen4);
						
					} else {
						  AlertDialog.Builder b = new AlertDialog.Builder(Modus.this);
						  b.setIcon(R.drawable.ic_launcher);
						  b.setMessage("Du hast zur Zeit leider keine Verbindung zum Internet! \r\n\r\nBitte versuche es erneut, wenn Du verbunden bist.")
						  .setCancelable(false)
						  .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
						  	// Empty handler: the dialog is not cancelable, so Okay is the only way
						  	// to close it.
						  	public void onClick(DialogInterface dialog, int id) {
						  		
						  	}});
					
					  AlertDialog alert2= b.create();
					  alert2.show();
					}
				
				} else {
				
					AlertDialog.Builder alert42 = new AlertDialog.Builder(Modus.this);
					alert42.setIcon(R.drawable.ic_launcher);
					alert42.setMessage("Du musst registriert und angemeldet sein, um Online gegen Deine Freunde spielen zu können."+ "\r\n\r\n" + "Möchtest Du dich jetzt anmelden?")
					  .setCancelable(false)
					  .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					  	// Yes opens the registration screen; Jetzt nicht just closes the dialog.
					  	public void onClick(DialogInterface dialog, int id) {
						  
					  		Intent newGameScreen = new Intent(getApplicationContext(), Registration.class);
		                    startActivity(newGameScreen);
						  
					  }
					})
					  
					  .setNegativeButton("Jetzt nicht", new DialogInterface.OnClickListener() {
					  		public void onClick(DialogInterface dialog, int id) {
							 
					  }});

					 AlertDialog alert2 = alert42.create();
					 alert2.show();
				
				}  
				break;
	    		  
			// The only way back to the main menu, since the system back key is disabled.
			case R.id.zuruck:
				  Intent newGameScreen4 = new Intent(getApplicationContext(), MainActivity.class); //Zurueck zum Hauptmenu
				  startActivity(newGameScreen4);
	    	}
	}

    /**
     * Returns the mode chosen last in this menu; before any choice it is false, the default for a
     * static boolean.
     */
    public static boolean getMP() {
 		return MP;
 	}
    
	/**
	 * Left empty, so the system back key does nothing on this screen.
	 */
	@Override 
	public void onBackPressed() {
		//Back Button soll deaktiviert werden
	}
	
	/**
	 * Registers this activity as the listener on all four buttons; onClick tells them apart by
	 * view ID.
	 */
	public void initialize() {
		
		btn_sp=(ImageButton) findViewById(R.id.sp);
		btn_sp.setOnClickListener(this);
		btn_mp=(ImageButton) findViewById(R.id.mp);
		btn_mp.setOnClickListener(this);
		btn_mp_on=(ImageButton) findViewById(R.id.mp_on);
		btn_mp_on.setOnClickListener(this);
		btn_zuruck=(ImageButton) findViewById(R.id.zuruck);
		btn_zuruck.setOnClickListener(this);
		

	}
	
	  /**
	   * Returns true when at least one network whose type name is WIFI or MOBILE
	   * (case-insensitive) reports connected. Networks of other types are ignored, and an empty
	   * list gives false.
	   */
	  private boolean checkNetworkConnection() {
			boolean isConnected = false;

			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						isConnected = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						isConnected = true;
			}
			return isConnected;
		}
	  
}
