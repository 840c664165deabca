/*
 * Shows the game's help text in the app font, full screen and without a title bar; the text is
 * built once in onCreate and includes the round time currently set in Einstellungen.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Hilfe: erklärt die Spielregeln so, wie das Spiel sie umsetzt.
 */
public class Anleitung extends Activity {

	Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be dropped before setContentView, because window features can no
		// longer be requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_anleitung);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); //Vollbildmodus
		// Registered like the other screens so that MainActivity.finishAll also closes this one.
		MainActivity.register(this);

		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
		TextView anleitung = (TextView) findViewById(R.id.anleitung);
		anleitung.setTypeface(tf);
		// The seconds are read from Einstellungen.getTime() each time the screen is created, so a
		// changed round time shows the next time help is opened.
		anleitung.setText("Spielanleitung\n\n"
				+ "Jede Runde bekommt einen zufälligen Buchstaben. Trage zu den fünf Kategorien "
				+ "Stadt, Land, Fluss, Tier und Name je einen Begriff ein, der mit diesem Buchstaben "
				+ "beginnt. Du hast dafür " + Einstellungen.getTime() + " Sekunden Zeit; mit \"Fertig\" "
				+ "beendest Du die Runde früher. Innerhalb eines Spiels kommt kein Buchstabe doppelt.\n\n"
				+ "Einzelspieler\nWähle 3, 13 oder 26 Runden. Jede richtige Antwort bringt 10 Punkte. "
				+ "Zu einer falschen Antwort bekommst Du einen Vorschlag.\n\n"
				+ "Zwei Spieler (Bluetooth)\nHat nur einer eine richtige Antwort, bekommt er 20 Punkte. "
				+ "Haben beide verschiedene richtige Antworten, bekommt jeder 10 Punkte, bei der "
				+ "gleichen Antwort jeder 5 Punkte. Wer mehr Punkte hat, gewinnt.\n\n"
				+ "Online\nRegistriere Dich und spiele gegen Deine Freunde oder einen zufälligen Gegner. "
				+ "Ein Online-Spiel hat sechs Runden, Ihr spielt abwechselnd.");
	}
}
