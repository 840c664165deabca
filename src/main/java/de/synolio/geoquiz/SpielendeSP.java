/*
 * Final screen of a single-player game: shows the round count and total points that Auswertung
 * keeps in static state. Its one button plays a click, resets the total to 0 and returns to the
 * main menu while closing every registered screen. The back button is disabled, so that button is
 * the only way to leave.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Spielende im Einzelspieler-Modus: gespielte Runden und Gesamtpunkte, zurück ins Hauptmenü.
 */
public class SpielendeSP extends Activity implements View.OnClickListener {

	/**
	 * Click sound, loaded once in onCreate and started on each press of the menu button.
	 */
	private MediaPlayer mp;
	Typeface tf;
	Button btn_hptmn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spielende_sp);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Volume keys act on the music stream while this screen is shown, which is the stream the
		// click sound plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mp = MediaPlayer.create(this, R.raw.click);
		MainActivity.register(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");

		TextView spielende = (TextView) findViewById(R.id.spielende);
		spielende.setTypeface(tf);
		TextView runden = (TextView) findViewById(R.id.runden);
		runden.setTypeface(tf);
		runden.setText("Runden: " + Auswertung.getRunden());
		TextView endpkt = (TextView) findViewById(R.id.endpkt);
		endpkt.setTypeface(tf);
		endpkt.setText("Gesamtpunkte: " + Auswertung.getGesamtpunkte());

		btn_hptmn = (Button) findViewById(R.id.btn_hptmn);
		btn_hptmn.setTypeface(tf);
		btn_hptmn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hptmn:
			mp.start();
			// Wie der Hauptmenü-Button der Auswertung: Gesamtpunkte löschen, alle Screens schließen.
			Auswertung.setGesamtpunkte(0);
			// Started before finishAll runs, so the menu is already requested when this and the
			// other registered screens close.
			Intent newGameScreen = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(newGameScreen);
			MainActivity.finishAll();
			break;
		}
	}

	//Back Button ausschalten
	@Override
	public void onBackPressed() {
	}
}
