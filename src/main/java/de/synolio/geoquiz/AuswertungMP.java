/*
 * Shows the end-of-round evaluation of a two-player Bluetooth word game and lets each player
 * score, review and advance. On creation it counts the round, registers its handler with
 * BluetoothSetup and starts an AsyncTask. That task normalises the player's five answers from
 * GameMP, checks them against Db, sends words and verdicts to the peer and waits for the peer's
 * matching string. When it arrives, the main-thread handler parses it, runs punkteermittlung and
 * paints both columns, enabling review buttons for rejected words. Review requests, acceptances,
 * readiness and advancing travel as short text messages, with the peer's replies coming back
 * through the auswertung handler, while totals and the round counter sit in static fields that
 * outlive this screen.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Implements Runnable only with an empty run; the click listener is set in initialize on the menu
 * button, the ready/next button and the five review buttons.
 */
public class AuswertungMP extends Activity implements View.OnClickListener, Runnable {

	/**
	 * This player's five answers, filled in onPreExecute after editinput and possibly replaced by
	 * the database's spelling in auswertung.
	 */
	private String stadt = "";
	private String land = "";
	private String fluss = "";
	private String tier = "";
	private String name = "";

	/**
	 * This player's verdicts, "Richtig" or "Falsch" per category, set by feedback; a category can
	 * flip to "Richtig" when the opponent accepts a review request.
	 */
	private String feedback_stadt = "";
	private String feedback_land = "";
	private String feedback_fluss = "";
	private String feedback_tier = "";
	private String feedback_name = "";

	// Review requests still waiting for an answer, the latest last: the other side's dialogs
	// stack, so it answers the latest first.
	private ArrayList<Integer> felder = new ArrayList<Integer>();
	/**
	 * The ausgabe_* views are the word boxes and the ausw_* views the per-category point labels;
	 * the _2 variants form the opponent's column.
	 */
	private TextView ausgabe_stadt;
	private TextView ausgabe_stadt_2;
	private TextView ausgabe_land;
	private TextView ausgabe_land_2;
	private TextView ausgabe_fluss;
	private TextView ausgabe_fluss_2;
	private TextView ausgabe_tier;
	private TextView ausgabe_tier_2;
	private TextView ausgabe_name;
	private TextView ausgabe_name_2;
	private TextView ausw_stadt;
	private TextView ausw_stadt_2;
	private TextView ausw_land;
	private TextView ausw_land_2;
	private TextView ausw_fluss;
	private TextView ausw_fluss_2;
	private TextView ausw_tier;
	private TextView ausw_tier_2;
	private TextView ausw_name;
	private TextView ausw_name_2;
	private TextView rundenzahl;

	private TextView gesamt;
	private TextView gesamtpunkte;
	private TextView pkt;
	private TextView pkt_2;

	/**
	 * gesamtergebnis and gesamtergebnis_2 are the running totals including this round, while the
	 * _tmp pair holds the totals at the end of the previous round, so punkteermittlung can
	 * recompute this round any number of times without adding it twice.
	 */
	static int gesamtergebnis;
	static int punkte;
	static int gesamtergebnis_2;
	static int punkte_2;
	static int gesamtergebnis_tmp = 0;
	static int gesamtergebnis_tmp_2 = 0;
	/**
	 * Rounds played so far, raised in onCreate and compared with Einstellungen.getRounds() to
	 * decide whether the game ends after this screen.
	 */
	static int runden;
	Button btn_ueberpruefung1;
	Button btn_ueberpruefung2;
	Button btn_ueberpruefung3;
	Button btn_ueberpruefung4;
	Button btn_ueberpruefung5;
	ImageButton btn_neu;
	ImageButton btn_hauptmenu;
	Button btnYesPopup;
	Button btnNoPopup;
	Context mcontext;
	/**
	 * The opponent's raw answer string, captured by the background poll and parsed by the handler.
	 */
	String empfang = "";
	boolean bereit;
	/**
	 * Loop flag for doInBackground: reset in onPreExecute, set when the answer arrives or the poll
	 * is interrupted.
	 */
	boolean empfang_stop;
	private MediaPlayer mp;
	Typeface tf;

	/**
	 * The opponent's five words, filled by gegner_antworten from the received string.
	 */
	private String stadt_2 = "";
	private String land_2 = "";
	private String fluss_2 = "";
	private String tier_2 = "";
	private String name_2 = "";

	/**
	 * The opponent's verdicts as sent from their device; here a category turns "Richtig" when this
	 * player accepts the opponent's review request.
	 */
	private String feedback_stadt_2 = "";
	private String feedback_land_2 = "";
	private String feedback_fluss_2 = "";
	private String feedback_tier_2 = "";
	private String feedback_name_2 = "";

	/**
	 * Public static flag reset to false each time this screen is created.
	 */
	public static boolean ultrastop;

	/**
	 * Connection obtained from BluetoothSetup when the activity object is built; send writes
	 * through it and onDestroy stops it.
	 */
	private BluetoothService mChatService = BluetoothSetup.getMChat();
	/**
	 * Non-cancelable dialog shown from onCreate until the handler has finished painting the
	 * evaluation.
	 */
	ProgressDialog progress;

	/**
	 * Receives the AUSWERTUNG_* codes after onCreate hands it to BluetoothSetup. AUSWERTUNG_NO only
	 * drops the declined request and changes nothing else.
	 */
	private final Handler auswertung = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The peer pressed ready; only then can the side for which getPlayer is true, whose
			// button started disabled, advance both players.
			case AUSWERTUNG_BEREIT:
				btn_neu.setEnabled(true);
				btn_neu.setImageResource(R.drawable.btn_runde);
				break;

			// The peer pressed next. Mirrors the advancing branch of onClick: on the last round
			// send this player's total and open Spielende, otherwise take the snapshot and open
			// BuchstabeMP for a new letter.
			case AUSWERTUNG_WEITER:
				if (runden == Einstellungen.getRounds()) {
					// Passes nulls in place of the context and handler that onCreate registered,
					// before leaving this screen.
					BluetoothSetup.gHandler(null, null);
					send(integertostring(getGesamtpunkte()));
					Intent newGameScreen2 = new Intent(getApplicationContext(),
							Spielende.class);
					startActivity(newGameScreen2);
				} else {
					BluetoothSetup.gHandler(null, null);
					// Without this snapshot the next round's punkteermittlung would add onto the
					// older base and lose this round's points.
					gesamtergebnis_tmp = gesamtergebnis;
					gesamtergebnis_tmp_2 = gesamtergebnis_2;
					Intent newGameScreen3 = new Intent(getApplicationContext(),
							BuchstabeMP.class);
					startActivity(newGameScreen3);
				}
				break;

			// The opponent asks for one of their own words to be reviewed; the number 1 to 5 picks
			// stadt, land, fluss, tier or name for the dialog.
			case AUSWERTUNG_CHECK_STADT:
				initiatePopupWindow(1);
				break;

			case AUSWERTUNG_CHECK_LAND:
				initiatePopupWindow(2);
				break;

			case AUSWERTUNG_CHECK_FLUSS:
				initiatePopupWindow(3);
				break;

			case AUSWERTUNG_CHECK_TIER:
				initiatePopupWindow(4);
				break;

			case AUSWERTUNG_CHECK_NAME:
				initiatePopupWindow(5);
				break;

			case AUSWERTUNG_YES:
				// feld is the latest category submitted for review in onClick that is still
				// unanswered. The opponent's acceptance applies to that category.
				int feld = felder.remove(felder.size() - 1);
				if (feld == 1) {
					feedback_stadt = "Richtig";
				}
				if (feld == 2) {
					feedback_land = "Richtig";
				}
				if (feld == 3) {
					feedback_fluss = "Richtig";
				}
				if (feld == 4) {
					feedback_tier = "Richtig";
				}
				if (feld == 5) {
					feedback_name = "Richtig";
				}
				// Rescored from zero against the unchanged _tmp base. E.g. Stadt Falsch here and
				// Richtig there was a 0:20 split; after acceptance both are Richtig with different
				// words, so it becomes 10:10.
				punkte = 0;
				punkte_2 = 0;
				punkteermittlung();
				// Repaints this player's word boxes in their new colours and every point label;
				// runOnUiThread runs the block at once when already on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						ausgabe_stadt
								.setBackgroundResource(R.drawable.rounded_corners);
						// mutate gives this view its own drawable state, so setting the colour
						// does not recolour other views that share the rounded_corners resource.
						GradientDrawable draw_ausgabe_stadt = (GradientDrawable) ausgabe_stadt
								.getBackground().mutate();
						ausw_stadt = (TextView) findViewById(R.id.auswertung_stadt);
						Resources res2 = getResources();
						ausw_stadt
								.setText(res2.getString(R.string.auswertung_stadt,
										punkte_stadt));
						if (feedback_stadt.equals("Richtig")) {
							draw_ausgabe_stadt.setColor(Color.GREEN);
						} else {
							draw_ausgabe_stadt.setColor(Color.RED);
						}

						ausgabe_land
								.setBackgroundResource(R.drawable.rounded_corners);
						GradientDrawable draw_ausgabe_land = (GradientDrawable) ausgabe_land
								.getBackground().mutate();
						ausw_land = (TextView) findViewById(R.id.auswertung_land);
						Resources res4 = getResources();
						ausw_land.setText(res4.getString(R.string.auswertung_land,
								punkte_land));
						if (feedback_land.equals("Richtig")) {
							draw_ausgabe_land.setColor(Color.GREEN);
						} else {
							draw_ausgabe_land.setColor(Color.RED);
						}

						ausgabe_fluss
								.setBackgroundResource(R.drawable.rounded_corners);
						GradientDrawable draw_ausgabe_fluss = (GradientDrawable) ausgabe_fluss
								.getBackground().mutate();
						ausw_fluss = (TextView) findViewById(R.id.auswertung_fluss);
						Resources res6 = getResources();
						ausw_fluss
								.setText(res6.getString(R.string.auswertung_fluss,
										punkte_fluss));
						if (feedback_fluss.equals("Richtig")) {
							draw_ausgabe_fluss.setColor(Color.GREEN);
						} else {
							draw_ausgabe_fluss.setColor(Color.RED);
						}

						ausgabe_tier
								.setBackgroundResource(R.drawable.rounded_corners);
						GradientDrawable draw_ausgabe_tier = (GradientDrawable) ausgabe_tier
								.getBackground().mutate();
						ausw_tier = (TextView) findViewById(R.id.auswertung_tier);
						Resources res8 = getResources();
						ausw_tier
								.setText(res8.getString(R.string.auswertung_tier,
										punkte_tier));
						if (feedback_tier.equals("Richtig")) {
							draw_ausgabe_tier.setColor(Color.GREEN);
						} else {
							draw_ausgabe_tier.setColor(Color.RED);
						}

						ausgabe_name
								.setBackgroundResource(R.drawable.rounded_corners);
						GradientDrawable draw_ausgabe_name = (GradientDrawable) ausgabe_name
								.getBackground().mutate();
						ausw_name = (TextView) findViewById(R.id.auswertung_name);
						Resources res9 = getResources();
						ausw_name
								.setText(res9.getString(R.string.auswertung_name,
										punkte_name));
						if (feedback_name.equals("Richtig")) {
							draw_ausgabe_name.setColor(Color.GREEN);
						} else {
							draw_ausgabe_name.setColor(Color.RED);
						}

						ausw_stadt_2 = (TextView) findViewById(R.id.auswertung_stadt_2);
						Resources res18 = getResources();
						ausw_stadt_2.setText(res18.getString(
								R.string.auswertung_stadt, punkte_stadt_2));

						ausw_land_2 = (TextView) findViewById(R.id.auswertung_land_2);
						Resources res19 = getResources();
						ausw_land_2.setText(res19.getString(
								R.string.auswertung_stadt, punkte_land_2));

						ausw_fluss_2 = (TextView) findViewById(R.id.auswertung_fluss_2);
						Resources res20 = getResources();
						ausw_fluss_2.setText(res20.getString(
								R.string.auswertung_stadt, punkte_fluss_2));

						ausw_tier_2 = (TextView) findViewById(R.id.auswertung_tier_2);
						Resources res21 = getResources();
						ausw_tier_2.setText(res21.getString(
								R.string.auswertung_stadt, punkte_tier_2));

						ausw_name_2 = (TextView) findViewById(R.id.auswertung_name_2);
						Resources res22 = getResources();
						ausw_name_2.setText(res22.getString(
								R.string.auswertung_name, punkte_name_2));

						pkt = (TextView) findViewById(R.id.pkt);
						Resources res10 = getResources();
						pkt.setText(res10
								.getString(R.string.pkt,
										integertostring(punkte)));

						pkt_2 = (TextView) findViewById(R.id.pkt_2);
						Resources res15 = getResources();
						pkt_2.setText(res15.getString(R.string.pkt_2,
								integertostring(punkte_2)));

						gesamtpunkte = (TextView) findViewById(R.id.gesamtpunkte);
						Resources res11 = getResources();
						gesamtpunkte.setTypeface(tf);
						gesamtpunkte.setText(res11.getString(
								R.string.gesamtpunkte, getGesamtpunkte() + " : "
										+ getGesamtpunkte_2()));

					}
				});
				break;

			// The opponent declined: the latest request is removed so a later YES matches the
			// right category, and that review button stays disabled.
			case AUSWERTUNG_NO:
				felder.remove(felder.size() - 1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Judges each word through auswertung, then sends. auswertung may replace a word with the
	 * database's spelling before senden reads it, so the opponent receives the corrected form.
	 * Called from onPreExecute on the main thread.
	 */
	private void feedback() {
		feedback_stadt = booleantostring(auswertung(stadt, "stadt"));
		feedback_land = booleantostring(auswertung(land, "land"));
		feedback_fluss = booleantostring(auswertung(fluss, "fluss"));
		feedback_tier = booleantostring(auswertung(tier, "tier"));
		feedback_name = booleantostring(auswertung(name, "name"));
		senden();
	}

	/**
	 * Builds ten '#'-separated fields, word then verdict, in the order stadt, land, fluss, tier,
	 * name; gegner_antworten reads the same layout. E.g.
	 * "Berlin#Richtig#Belgien#Richtig##Falsch#Biber#Richtig##Falsch" carries two empty answers.
	 */
	public void senden() {
		String uebergabe = stadt + "#" + feedback_stadt + "#" + land + "#"
				+ feedback_land + "#" + fluss + "#" + feedback_fluss + "#"
				+ tier + "#" + feedback_tier + "#" + name + "#" + feedback_name;
		send(uebergabe);

	}

	/**
	 * Index 2k holds a word and 2k+1 its verdict. An empty word leaves an empty field between two
	 * '#', which split keeps, because it only drops trailing empty strings and the last field is a
	 * verdict word.
	 */
	public void gegner_antworten(String antwort) {
		String[] splitResult = antwort.split("#");
		stadt_2 = splitResult[0];
		feedback_stadt_2 = splitResult[1];
		land_2 = splitResult[2];
		feedback_land_2 = splitResult[3];
		fluss_2 = splitResult[4];
		feedback_fluss_2 = splitResult[5];
		tier_2 = splitResult[6];
		feedback_tier_2 = splitResult[7];
		name_2 = splitResult[8];
		feedback_name_2 = splitResult[9];
	}

	public int rundenpunkte() {
		return punkte;
	}

	public int rundenpunkte_2() {
		return punkte_2;
	}

	public String integertostring(int zahl) {
		return String.valueOf(zahl);
	}

	public static int getGesamtpunkte() {
		return gesamtergebnis;
	}

	public static int getGesamtpunkte_2() {
		return gesamtergebnis_2;
	}

	/**
	 * Sets both players' totals, and the snapshot the next round adds to, to the same value.
	 */
	public static void setGesamtpunkte(int ergebnis) {
		gesamtergebnis = ergebnis;
		gesamtergebnis_2 = ergebnis;
		gesamtergebnis_tmp = ergebnis;
		gesamtergebnis_tmp_2 = ergebnis;
	}

	public static int getRunden() {
		return runden;
	}

	public static void setRunden(int anzahl) {
		runden = anzahl;
	}

	/**
	 * Turns the check result into the verdict words that scoring and colouring compare against.
	 */
	public String booleantostring(Boolean wert) {
		if (wert) {
			return "Richtig";
		} else {
			return "Falsch";
		}
	}

	/**
	 * Returns false without a lookup for an empty word or one not starting with the round's
	 * letter, and without network after showing a toast. Otherwise asks Db; when the first entry
	 * is the "true" marker and a second entry exists, that entry replaces the stored word of the
	 * category named by feld.
	 */
	public Boolean auswertung(String eingabe, String feld) {
		Boolean ergebnis;
		if (eingabe.length() > 0 && anfangsbuchstabe(eingabe)) {
			if (isNetworkAvailable()) {
				ArrayList<String> tmp = Db.datenbank(eingabe, feld, false);
				if (tmp.get(0) == "true") {
					ergebnis = true;
					if (tmp.size() > 1) {
						if (feld == "stadt") {
							stadt = tmp.get(1);
						}
						if (feld == "land") {
							land = tmp.get(1);
						}
						if (feld == "fluss") {
							fluss = tmp.get(1);
						}
						if (feld == "tier") {
							tier = tmp.get(1);
						}
						if (feld == "name") {
							name = tmp.get(1);
						}
					}
				} else {
					ergebnis = false;
				}
			} else {
				ergebnis = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(AuswertungMP.this,
								"Keine Internetverbindung!", Toast.LENGTH_SHORT)
								.show();

					}
				});
			}
		} else {
			ergebnis = false;
		}
		return ergebnis;
	}

	/**
	 * Case-sensitive prefix test against the letter chosen in BuchstabeMP; editinput has already
	 * capitalised the first character of the word.
	 */
	public Boolean anfangsbuchstabe(String eingabe) {
		Boolean ergebnis;
		if (eingabe.startsWith(BuchstabeMP.getBuchstabe())) {
			ergebnis = true;
		} else {
			ergebnis = false;
		}
		return ergebnis;
	}

	/**
	 * Normalises a typed answer: umlauts and ß become two-letter forms, the space after the first
	 * "- " is removed, and the first letter plus letters after '-' or a space are capitalised.
	 * E.g. "bad- ems" becomes "Bad-Ems" and "münchen" becomes "Muenchen". Empty input comes back
	 * unchanged.
	 */
	public String editinput(String wort) {
		String eingabe = wort;
		if (!eingabe.isEmpty()) {
			char eingabe2[];

			// Umlauts are spelled out before any check, so "Österreich" is looked up, compared and
			// sent as "Oesterreich".
			eingabe = eingabe.replaceAll("Ö", "Oe");
			eingabe = eingabe.replaceAll("Ä", "Ae");
			eingabe = eingabe.replaceAll("Ü", "Ue");
			eingabe = eingabe.replaceAll("ö", "oe");
			eingabe = eingabe.replaceAll("ä", "ae");
			eingabe = eingabe.replaceAll("ü", "ue");
			eingabe = eingabe.replaceAll("ß", "ss");

			eingabe2 = eingabe.toCharArray();

			// Remove the space after the first "- "
			Boolean stop;
			stop = false;
			int i = 0;
			while (!stop) {
				// The i < length - 1 guard keeps i + 1 inside the array; a one-character word
				// stops at once because i == length - 1.
				if (i < eingabe2.length - 1 && eingabe2[i] == '-' && eingabe2[i + 1] == ' ') {
					// Shifts everything after the space one place left, overwriting the space and
					// duplicating the last character, so the copy below drops the final slot. E.g.
					// b,a,d,-,' ',e,m,s becomes b,a,d,-,e,m,s,s and then "bad-ems".
					for (int k = i; k <= eingabe2.length - 3; k++) {
						eingabe2[k + 1] = eingabe2[k + 2];
					}

					char[] eingabe3 = new char[eingabe2.length - 1];
					for (int j = 0; j < eingabe2.length - 1; j++) {
						eingabe3[j] = eingabe2[j];
					}
					eingabe2 = eingabe3;
					// Only the first "- " is handled; any later one keeps its space.
					stop = true;

				} else {
					if (i == eingabe2.length - 1) {
						stop = true;
					} else {
						i++;
					}
				}
			}

			// Index 0 exists here: empty input skipped this block, and the shift only removes a
			// space that followed a '-'.
			eingabe2[0] = (Character.toUpperCase(eingabe2[0]));
			// Stops at length - 2 so eingabe2[i + 1] stays in bounds; a trailing '-' or space has
			// nothing after it to capitalise.
			for (i = 1; i <= eingabe2.length - 2; i++) {
				if (eingabe2[i] == '-') {
					eingabe2[i + 1] = (Character.toUpperCase(eingabe2[i + 1]));
				} else if (eingabe2[i] == ' ' && eingabe2[i + 1] != ' '
						&& Character.isLowerCase(eingabe2[i + 1])) {
					eingabe2[i + 1] = (Character.toUpperCase(eingabe2[i + 1]));
				}
			}
			eingabe = String.valueOf(eingabe2);
		}
		return eingabe;
	}

	/**
	 * Paints the whole evaluation from the fields: each category's two word boxes, green for
	 * "Richtig" and red otherwise, the point labels from punkteermittlung, round points, totals as
	 * "own : opponent" and the round count. It looks up and stores every view, so it must run
	 * before the review dialog and AUSWERTUNG_YES, which reuse the stored ausgabe_* views.
	 */
	public void ausgabe() {
		ausgabe_stadt = (TextView) findViewById(R.id.stadt);
		ausgabe_stadt.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_stadt = (GradientDrawable) ausgabe_stadt
				.getBackground().mutate();
		Resources res = getResources();
		ausgabe_stadt.setText(res.getString(R.string.stadt, stadt));
		if (feedback_stadt.equals("Richtig")) {
			draw_ausgabe_stadt.setColor(Color.GREEN);
		} else {
			draw_ausgabe_stadt.setColor(Color.RED);
		}

		ausw_stadt = (TextView) findViewById(R.id.auswertung_stadt);
		Resources res2 = getResources();
		ausw_stadt.setText(res2.getString(R.string.auswertung_stadt,
				punkte_stadt));

		ausw_stadt_2 = (TextView) findViewById(R.id.auswertung_stadt_2);
		Resources res18 = getResources();
		ausw_stadt_2.setText(res18.getString(R.string.auswertung_stadt,
				punkte_stadt_2));

		ausgabe_stadt_2 = (TextView) findViewById(R.id.stadt_2);
		ausgabe_stadt_2.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_stadt_2 = (GradientDrawable) ausgabe_stadt_2
				.getBackground().mutate();
		Resources res13 = getResources();
		ausgabe_stadt_2.setText(res13.getString(R.string.stadt_2, stadt_2));
		if (feedback_stadt_2.equals("Richtig")) {
			draw_ausgabe_stadt_2.setColor(Color.GREEN);
		} else {
			draw_ausgabe_stadt_2.setColor(Color.RED);
		}

		ausgabe_land = (TextView) findViewById(R.id.land);
		ausgabe_land.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_land = (GradientDrawable) ausgabe_land
				.getBackground().mutate();
		Resources res3 = getResources();
		ausgabe_land.setText(res3.getString(R.string.land, land));
		if (feedback_land.equals("Richtig")) {
			draw_ausgabe_land.setColor(Color.GREEN);
		} else {
			draw_ausgabe_land.setColor(Color.RED);
		}

		ausw_land = (TextView) findViewById(R.id.auswertung_land);
		Resources res4 = getResources();
		ausw_land.setText(res4.getString(R.string.auswertung_land, punkte_land));

		ausw_land_2 = (TextView) findViewById(R.id.auswertung_land_2);
		Resources res19 = getResources();
		ausw_land_2.setText(res19.getString(R.string.auswertung_stadt,
				punkte_land_2));

		ausgabe_land_2 = (TextView) findViewById(R.id.land_2);
		ausgabe_land_2.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_land_2 = (GradientDrawable) ausgabe_land_2
				.getBackground().mutate();
		Resources res14 = getResources();
		ausgabe_land_2.setText(res14.getString(R.string.land_2, land_2));
		if (feedback_land_2.equals("Richtig")) {
			draw_ausgabe_land_2.setColor(Color.GREEN);
		} else {
			draw_ausgabe_land_2.setColor(Color.RED);
		}

		ausgabe_fluss = (TextView) findViewById(R.id.fluss);
		ausgabe_fluss.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_fluss = (GradientDrawable) ausgabe_fluss
				.getBackground().mutate();
		Resources res5 = getResources();
		ausgabe_fluss.setText(res5.getString(R.string.fluss, fluss));
		if (feedback_fluss.equals("Richtig")) {
			draw_ausgabe_fluss.setColor(Color.GREEN);
		} else {
			draw_ausgabe_fluss.setColor(Color.RED);
		}

		ausw_fluss = (TextView) findViewById(R.id.auswertung_fluss);
		Resources res6 = getResources();
		ausw_fluss
				.setText(res6.getString(R.string.auswertung_fluss, punkte_fluss));

		ausw_fluss_2 = (TextView) findViewById(R.id.auswertung_fluss_2);
		Resources res20 = getResources();
		ausw_fluss_2.setText(res20.getString(R.string.auswertung_stadt,
				punkte_fluss_2));

		ausgabe_fluss_2 = (TextView) findViewById(R.id.fluss_2);
		ausgabe_fluss_2.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_fluss_2 = (GradientDrawable) ausgabe_fluss_2
				.getBackground().mutate();
		Resources res15 = getResources();
		ausgabe_fluss_2.setText(res15.getString(R.string.fluss_2, fluss_2));
		if (feedback_fluss_2.equals("Richtig")) {
			draw_ausgabe_fluss_2.setColor(Color.GREEN);
		} else {
			draw_ausgabe_fluss_2.setColor(Color.RED);
		}

		ausgabe_tier = (TextView) findViewById(R.id.tier);
		ausgabe_tier.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_tier = (GradientDrawable) ausgabe_tier
				.getBackground().mutate();
		Resources res7 = getResources();
		ausgabe_tier.setText(res7.getString(R.string.tier, tier));
		if (feedback_tier.equals("Richtig")) {
			draw_ausgabe_tier.setColor(Color.GREEN);
		} else {
			draw_ausgabe_tier.setColor(Color.RED);
		}

		ausw_tier = (TextView) findViewById(R.id.auswertung_tier);
		Resources res8 = getResources();
		ausw_tier
				.setText(res8.getString(R.string.auswertung_tier, punkte_tier));

		ausw_tier_2 = (TextView) findViewById(R.id.auswertung_tier_2);
		Resources res21 = getResources();
		ausw_tier_2.setText(res21.getString(R.string.auswertung_stadt,
				punkte_tier_2));

		ausgabe_tier_2 = (TextView) findViewById(R.id.tier_2);
		ausgabe_tier_2.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_tier_2 = (GradientDrawable) ausgabe_tier_2
				.getBackground().mutate();
		Resources res16 = getResources();
		ausgabe_tier_2.setText(res16.getString(R.string.tier_2, tier_2));
		if (feedback_tier_2.equals("Richtig")) {
			draw_ausgabe_tier_2.setColor(Color.GREEN);
		} else {
			draw_ausgabe_tier_2.setColor(Color.RED);
		}

		ausgabe_name = (TextView) findViewById(R.id.name);
		ausgabe_name.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_name = (GradientDrawable) ausgabe_name
				.getBackground().mutate();
		Resources res9 = getResources();
		ausgabe_name.setText(res9.getString(R.string.name, name));
		if (feedback_name.equals("Richtig")) {
			draw_ausgabe_name.setColor(Color.GREEN);
		} else {
			draw_ausgabe_name.setColor(Color.RED);
		}

		ausw_name = (TextView) findViewById(R.id.auswertung_name);
		Resources res23 = getResources();
		ausw_name.setText(res23
				.getString(R.string.auswertung_name, punkte_name));

		ausw_name_2 = (TextView) findViewById(R.id.auswertung_name_2);
		Resources res22 = getResources();
		ausw_name_2.setText(res22.getString(R.string.auswertung_name,
				punkte_name_2));

		ausgabe_name_2 = (TextView) findViewById(R.id.name_2);
		ausgabe_name_2.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable draw_ausgabe_name_2 = (GradientDrawable) ausgabe_name_2
				.getBackground().mutate();
		Resources res25 = getResources();
		ausgabe_name_2.setText(res25.getString(R.string.name_2, name_2));
		if (feedback_name_2.equals("Richtig")) {
			draw_ausgabe_name_2.setColor(Color.GREEN);
		} else {
			draw_ausgabe_name_2.setColor(Color.RED);
		}

		pkt = (TextView) findViewById(R.id.pkt);
		Resources res10 = getResources();
		pkt.setText(res10.getString(R.string.pkt, integertostring(punkte)));

		pkt_2 = (TextView) findViewById(R.id.pkt_2);
		Resources res17 = getResources();
		pkt_2.setText(res17.getString(R.string.pkt_2, integertostring(punkte_2)));

		gesamtpunkte = (TextView) findViewById(R.id.gesamtpunkte);
		Resources res11 = getResources();
		gesamtpunkte.setTypeface(tf);
		gesamtpunkte.setText(res11.getString(R.string.gesamtpunkte,
				getGesamtpunkte() + " : " + getGesamtpunkte_2()));

		Resources res12 = getResources();
		// Relies on rundenzahl, which onCreate looks up before the task starts; e.g. the third of
		// five rounds shows "3/5".
		rundenzahl.setText(res12.getString(R.string.rundenzahl, integertostring(runden)
				+ "/" + Einstellungen.getRounds()));

	}

	/**
	 * Resets this player's words and round points, wires the buttons and disables the five review
	 * buttons until the handler decides which words may be reviewed.
	 */
	public void initialize() {
		stadt = "";
		land = "";
		fluss = "";
		tier = "";
		name = "";
		gesamt = (TextView) findViewById(R.id.gesamt);
		gesamt.setTypeface(tf);
		punkte = 0;
		punkte_2 = 0;
		bereit = false;
		btn_hauptmenu = (ImageButton) findViewById(R.id.hauptmenu);
		btn_hauptmenu.setOnClickListener(this);
		btn_ueberpruefung1 = (Button) findViewById(R.id.ueberpruefung1);
		btn_ueberpruefung1.setOnClickListener(this);
		btn_ueberpruefung2 = (Button) findViewById(R.id.ueberpruefung2);
		btn_ueberpruefung2.setOnClickListener(this);
		btn_ueberpruefung3 = (Button) findViewById(R.id.ueberpruefung3);
		btn_ueberpruefung3.setOnClickListener(this);
		btn_ueberpruefung4 = (Button) findViewById(R.id.ueberpruefung4);
		btn_ueberpruefung4.setOnClickListener(this);
		btn_ueberpruefung5 = (Button) findViewById(R.id.ueberpruefung5);
		btn_ueberpruefung5.setOnClickListener(this);

		btn_ueberpruefung1.setEnabled(false);
		btn_ueberpruefung2.setEnabled(false);
		btn_ueberpruefung3.setEnabled(false);
		btn_ueberpruefung4.setEnabled(false);
		btn_ueberpruefung5.setEnabled(false);

		btn_neu = (ImageButton) findViewById(R.id.neu);
		// When getPlayer is true this side waits for the peer's "bereit", which AUSWERTUNG_BEREIT
		// turns into an enabled button, and then advances both; otherwise this side's button
		// announces readiness.
		if (BluetoothSetup.getPlayer()) {
			btn_neu.setImageResource(R.drawable.btn_runde_no);
			btn_neu.setEnabled(false);
		} else {
			btn_neu.setImageResource(R.drawable.btn_bereit);
		}
		btn_neu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.neu:
			mp.start();
			// Ready side: announces readiness once and disables itself; it moves on when the
			// peer's "weiter" arrives in AUSWERTUNG_WEITER.
			if (!BluetoothSetup.getPlayer()) {
				send("bereit");
				// Clears the shared read state so a stale answer string left in BluetoothSetup
				// cannot satisfy the next round's poll.
				BluetoothSetup.setRead(false);
				BluetoothSetup.setReadMessage("");
				btn_neu.setEnabled(false);
				btn_neu.setImageResource(R.drawable.btn_bereit_no);
			} else {
				send("weiter");
				BluetoothSetup.setRead(false);
				BluetoothSetup.setReadMessage("");

				// On the last round the total follows "weiter" after a 150 ms pause; the peer
				// sends its own total from AUSWERTUNG_WEITER before both open Spielende.
				if (runden == Einstellungen.getRounds()) {
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					send(integertostring(getGesamtpunkte()));
					Intent newGameScreen2 = new Intent(getApplicationContext(),
							Spielende.class);
					startActivity(newGameScreen2);
				} else {
					gesamtergebnis_tmp = gesamtergebnis;
					gesamtergebnis_tmp_2 = gesamtergebnis_2;
					Intent newGameScreen3 = new Intent(getApplicationContext(),
							BuchstabeMP.class);
					startActivity(newGameScreen3);
				}
			}
			break;
		case R.id.hauptmenu:
			mp.start();
			Intent newGameScreen = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(newGameScreen);
			// Calls MainActivity.finishAll after starting the menu; onCreate registered this
			// screen with MainActivity.
			MainActivity.finishAll();
			break;
		case R.id.ueberpruefung1:
			mp.start();
			// Asks the peer to review this word. The disabled button keeps the category from being
			// queued twice in a round, and the number pushed on felder tells AUSWERTUNG_YES or
			// AUSWERTUNG_NO which request is answered.
			send("check_stadt");
			btn_ueberpruefung1.setEnabled(false);
			felder.add(1);
			break;
		case R.id.ueberpruefung2:
			mp.start();
			send("check_land");
			btn_ueberpruefung2.setEnabled(false);
			felder.add(2);
			break;
		case R.id.ueberpruefung3:
			mp.start();
			send("check_fluss");
			btn_ueberpruefung3.setEnabled(false);
			felder.add(3);
			break;
		case R.id.ueberpruefung4:
			mp.start();
			send("check_tier");
			btn_ueberpruefung4.setEnabled(false);
			felder.add(4);
			break;
		case R.id.ueberpruefung5:
			mp.start();
			send("check_name");
			btn_ueberpruefung5.setEnabled(false);
			felder.add(5);
			break;
		default:
			break;
		}
	}

	int feld_gegner;

	/**
	 * Shows a non-cancelable dialog naming the opponent's word for feldNummer, with 1 to 4 for
	 * stadt to tier and any other number treated as name. Accepting sends "check_yes", marks the
	 * opponent's verdict "Richtig", rescores and repaints; declining only sends "check_no". Built
	 * on mcontext, the activity stored in onCreate.
	 */
	private void initiatePopupWindow(final int feldNummer) {
		try {
			// Kept for this dialog, because the accept listener reads it later, when the button is
			// pressed, and a further request may have opened a dialog of its own by then.
			final int feld_gegner = feldNummer;
			String message = "";
			if (feld_gegner == 1) {
				message = "Dein Gegner bittet um Überprüfung von '" + stadt_2
						+ "'.\n Wort akzeptieren?";
			} else if (feld_gegner == 2) {
				message = "Dein Gegner bittet um Überprüfung von '" + land_2
						+ "'.\n Wort akzeptieren?";
			} else if (feld_gegner == 3) {
				message = "Dein Gegner bittet um Überprüfung von '" + fluss_2
						+ "'.\n Wort akzeptieren?";
			} else if (feld_gegner == 4) {
				message = "Dein Gegner bittet um Überprüfung von '" + tier_2
						+ "'.\n Wort akzeptieren?";
			} else {
				message = "Dein Gegner bittet um Überprüfung von '" + name_2
						+ "'.\n Wort akzeptieren?";
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					mcontext);
			dialogBuilder
					.setMessage(message)
					.setIcon(R.drawable.ic_launcher)
					.setCancelable(false)
					.setPositiveButton("Akzeptieren",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Sent first so the requester can mark its own verdict in
									// AUSWERTUNG_YES; both sides then rescore from the same
									// verdicts.
									send("check_yes");
									if (feld_gegner == 1) {
										feedback_stadt_2 = "Richtig";
									}
									if (feld_gegner == 2) {
										feedback_land_2 = "Richtig";
									}
									if (feld_gegner == 3) {
										feedback_fluss_2 = "Richtig";
									}
									if (feld_gegner == 4) {
										feedback_tier_2 = "Richtig";
									}
									if (feld_gegner == 5) {
										feedback_name_2 = "Richtig";
									}
									// Rescoring from zero on the _tmp base lets an acceptance
									// change the round and the total without counting the round
									// twice.
									punkte = 0;
									punkte_2 = 0;
									punkteermittlung();
									// Recolours the opponent's column, using the views ausgabe
									// stored earlier.
									ausgabe_stadt_2
											.setBackgroundResource(R.drawable.rounded_corners);
									GradientDrawable draw_ausgabe_stadt_2 = (GradientDrawable) ausgabe_stadt_2
											.getBackground().mutate();
									ausw_stadt = (TextView) findViewById(R.id.auswertung_stadt);
									Resources res2 = getResources();
									ausw_stadt.setText(res2
											.getString(
													R.string.auswertung_stadt,
													punkte_stadt));
									if (feedback_stadt_2.equals("Richtig")) {
										draw_ausgabe_stadt_2
												.setColor(Color.GREEN);
									} else {
										draw_ausgabe_stadt_2
												.setColor(Color.RED);
									}

									ausgabe_land_2
											.setBackgroundResource(R.drawable.rounded_corners);
									GradientDrawable draw_ausgabe_land_2 = (GradientDrawable) ausgabe_land_2
											.getBackground().mutate();
									ausw_land = (TextView) findViewById(R.id.auswertung_land);
									Resources res4 = getResources();
									ausw_land
											.setText(res4
													.getString(
															R.string.auswertung_land,
															punkte_land));
									if (feedback_land_2.equals("Richtig")) {
										draw_ausgabe_land_2
												.setColor(Color.GREEN);
									} else {
										draw_ausgabe_land_2
												.setColor(Color.RED);
									}

									ausgabe_fluss_2
											.setBackgroundResource(R.drawable.rounded_corners);
									GradientDrawable draw_ausgabe_fluss_2 = (GradientDrawable) ausgabe_fluss_2
											.getBackground().mutate();
									ausw_fluss = (TextView) findViewById(R.id.auswertung_fluss);
									Resources res6 = getResources();
									ausw_fluss
											.setText(res6
													.getString(
															R.string.auswertung_fluss,
															punkte_fluss));
									if (feedback_fluss_2.equals("Richtig")) {
										draw_ausgabe_fluss_2
												.setColor(Color.GREEN);
									} else {
										draw_ausgabe_fluss_2
												.setColor(Color.RED);
									}

									ausgabe_tier_2
											.setBackgroundResource(R.drawable.rounded_corners);
									GradientDrawable draw_ausgabe_tier_2 = (GradientDrawable) ausgabe_tier_2
											.getBackground().mutate();
									ausw_tier = (TextView) findViewById(R.id.auswertung_tier);
									Resources res8 = getResources();
									ausw_tier
											.setText(res8
													.getString(
															R.string.auswertung_tier,
															punkte_tier));
									if (feedback_tier_2.equals("Richtig")) {
										draw_ausgabe_tier_2
												.setColor(Color.GREEN);
									} else {
										draw_ausgabe_tier_2
												.setColor(Color.RED);
									}

									ausgabe_name_2
											.setBackgroundResource(R.drawable.rounded_corners);
									GradientDrawable draw_ausgabe_name_2 = (GradientDrawable) ausgabe_name_2
											.getBackground().mutate();
									ausw_name = (TextView) findViewById(R.id.auswertung_name);
									Resources res9 = getResources();
									ausw_name
											.setText(res9
													.getString(
															R.string.auswertung_name,
															punkte_name));
									if (feedback_name_2.equals("Richtig")) {
										draw_ausgabe_name_2
												.setColor(Color.GREEN);
									} else {
										draw_ausgabe_name_2
												.setColor(Color.RED);
									}

									ausw_stadt_2 = (TextView) findViewById(R.id.auswertung_stadt_2);
									Resources res18 = getResources();
									ausw_stadt_2.setText(res18.getString(
											R.string.auswertung_stadt,
											punkte_stadt_2));

									ausw_land_2 = (TextView) findViewById(R.id.auswertung_land_2);
									Resources res19 = getResources();
									ausw_land_2.setText(res19.getString(
											R.string.auswertung_stadt,
											punkte_land_2));

									ausw_fluss_2 = (TextView) findViewById(R.id.auswertung_fluss_2);
									Resources res20 = getResources();
									ausw_fluss_2.setText(res20.getString(
											R.string.auswertung_stadt,
											punkte_fluss_2));

									ausw_tier_2 = (TextView) findViewById(R.id.auswertung_tier_2);
									Resources res21 = getResources();
									ausw_tier_2.setText(res21.getString(
											R.string.auswertung_stadt,
											punkte_tier_2));

									ausw_name_2 = (TextView) findViewById(R.id.auswertung_name_2);
									Resources res22 = getResources();
									ausw_name_2.setText(res22.getString(
											R.string.auswertung_name,
											punkte_name_2));

									pkt = (TextView) findViewById(R.id.pkt);
									Resources res10 = getResources();
									pkt.setText(res10.getString(R.string.pkt,
											integertostring(punkte)));

									pkt_2 = (TextView) findViewById(R.id.pkt_2);
									Resources res15 = getResources();
									pkt_2.setText(res15.getString(
											R.string.pkt_2,
											integertostring(punkte_2)));

									gesamtpunkte = (TextView) findViewById(R.id.gesamtpunkte);
									Resources res11 = getResources();
									gesamtpunkte.setTypeface(tf);
									gesamtpunkte.setText(res11.getString(
											R.string.gesamtpunkte,
											getGesamtpunkte() + " : "
													+ getGesamtpunkte_2()));

									// Closes the dialog here, since setCancelable(false) blocks
									// the back key and outside touches.
									dialog.cancel();

								}
							})
					.setNegativeButton("Ablehnen",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									send("check_no");
									dialog.cancel();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a text message to the peer. When the connection is not STATE_CONNECTED the screen
	 * finishes and the message is dropped; an empty message is never written. getBytes uses the
	 * platform default charset.
	 */
	void send(String message) {

		if (mChatService.getState() != BluetoothService.STATE_CONNECTED) {
			finish();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send = message.getBytes();
			mChatService.write(send);
		}
	}

	/**
	 * True only when an active network exists and reports connected; a null active network counts
	 * as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Runs one exchange: onPreExecute prepares and sends this player's answers on the main thread,
	 * doInBackground waits for the peer's, onPostExecute hands over to handler.
	 */
	private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {

		// Waits until the opponent's answers have arrived
		@Override
		protected Void doInBackground(Void... params) {
			// Polls BluetoothSetup every 100 ms. A full answer string has nine '#' separators and
			// five verdict words, so the 10-character minimum keeps shorter messages such as
			// "bereit" from being taken as the answer. An interrupt ends the wait with empfang
			// unchanged.
			while (!empfang_stop) {
				while (!empfang_stop) {
					if (BluetoothSetup.getRead()
							&& BluetoothSetup.getReadMessage().length() >= 10) {
						empfang_stop = true;
						empfang = BluetoothSetup.getReadMessage();
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							empfang_stop = true;
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Normalised before judging, so the letter check, the database lookup and the opponent
			// all see the same form.
			stadt = editinput(GameMP.getStadt());
			land = editinput(GameMP.getLand());
			fluss = editinput(GameMP.getFluss());
			tier = editinput(GameMP.getTier());
			name = editinput(GameMP.getName());
			empfang_stop = false;
			// This side sends before the wait begins, so each device sends first and then waits
			// for the other.
			feedback();
		}

		@Override
		protected void onPostExecute(Void result) {

			// handler belongs to the main thread, so parsing and painting happen there.
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Finishes the evaluation once the peer's answer is in: clears the read state, parses, scores,
	 * paints, enables review buttons and dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			BluetoothSetup.setRead(false);
			BluetoothSetup.setReadMessage("");
			gegner_antworten(empfang);
			punkteermittlung();
			ausgabe();

			// Only a rejected word that starts with the round's letter can be sent for review;
			// empty words and wrong letters cannot.
			if (feedback_stadt.equals("Falsch") && anfangsbuchstabe(stadt)) {
				runOnUiThread(new Runnable() {
					public void run() {
						btn_ueberpruefung1.setEnabled(true);
					}
				});
			}
			if (feedback_land.equals("Falsch") && anfangsbuchstabe(land)) {
				runOnUiThread(new Runnable() {
					public void run() {
						btn_ueberpruefung2.setEnabled(true);
					}
				});
			}
			if (feedback_fluss.equals("Falsch") && anfangsbuchstabe(fluss)) {
				runOnUiThread(new Runnable() {
					public void run() {
						btn_ueberpruefung3.setEnabled(true);
					}
				});
			}
			if (feedback_tier.equals("Falsch") && anfangsbuchstabe(tier)) {
				runOnUiThread(new Runnable() {
					public void run() {
						btn_ueberpruefung4.setEnabled(true);
					}
				});
			}
			if (feedback_name.equals("Falsch") && anfangsbuchstabe(name)) {
				runOnUiThread(new Runnable() {
					public void run() {
						btn_ueberpruefung5.setEnabled(true);
					}
				});
			}
			// Dismissed last, so the screen stays blocked until scores and review buttons are
			// ready.
			progress.dismiss();
		}
	};

	/**
	 * Order matters: the progress dialog is up before the wait starts, initialize and the
	 * rundenzahl lookup run before the AsyncTask so ausgabe finds every view, and runden is raised
	 * first so ausgabe shows the current round.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auswertung_mp);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle("Hinweis");
		progress.setMessage("Auswertung läuft");
		progress.show();

		mcontext = this;
		mp = MediaPlayer.create(this, R.raw.click);
		ultrastop = false;
		tf = Typeface.createFromAsset(getAssets(),
				"fonts/Boogaloo-Regular.otf");
		MainActivity.register(this);
		initialize();
		// From here the auswertung handler receives the peer's control messages for this screen.
		BluetoothSetup.gHandler(this, auswertung);
		rundenzahl = (TextView) findViewById(R.id.rundenzahl);
		rundenzahl.setTypeface(tf);

		// Raised once per evaluation screen; e.g. after the first round runden becomes 1 and
		// Einstellungen records round 1.
		runden++;
		Einstellungen.setRunde(runden);

		AsyncTaskRunner MessageTask = new AsyncTaskRunner();
		MessageTask.execute();
	}

	/**
	 * Back is swallowed; leaving goes through the menu or the ready/next button.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onStop() {
		System.out.println("onStop!");
		super.onStop();
	}

	/**
	 * Stops the Bluetooth service and finishes the activity. send finishes the screen when the
	 * connection state is not STATE_CONNECTED.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mChatService != null)
			mChatService.stop();
		mp.release();

		finish();
	}

	@Override
	public void run() {

	}

	/**
	 * Message codes the auswertung handler switches on.
	 */
	public static final int AUSWERTUNG_BEREIT = 8;
	public static final int AUSWERTUNG_WEITER = 9;
	public static final int AUSWERTUNG_CHECK_STADT = 10;
	public static final int AUSWERTUNG_CHECK_LAND = 11;
	public static final int AUSWERTUNG_CHECK_FLUSS = 12;
	public static final int AUSWERTUNG_CHECK_TIER = 13;
	public static final int AUSWERTUNG_YES = 14;
	public static final int AUSWERTUNG_NO = 15;
	public static final int AUSWERTUNG_CHECK_NAME = 17;

	/**
	 * Point labels per category such as "10 Pkt", set by punkteermittlung and shown by ausgabe and
	 * the repaint blocks.
	 */
	String punkte_stadt = "";
	String punkte_land = "";
	String punkte_fluss = "";
	String punkte_tier = "";
	String punkte_name = "";

	String punkte_stadt_2 = "";
	String punkte_land_2 = "";
	String punkte_fluss_2 = "";
	String punkte_tier_2 = "";
	String punkte_name_2 = "";

	/**
	 * Scores each category from both verdicts and both words. Same verdict and both "Richtig": 5
	 * each if the words match ignoring case, else 10 each. Same verdict otherwise: 0 each.
	 * Different verdicts: 20 to this player when its verdict contains "Richtig", otherwise 20 to
	 * the opponent. E.g. Berlin vs berlin, both Richtig, gives 5:5.
	 */
	public void punkteermittlung() {
		punkte = 0;
		punkte_2 = 0;

		if (feedback_stadt.equalsIgnoreCase(feedback_stadt_2)) {
			if (feedback_stadt.contains("Richtig")) {
				if (stadt.equalsIgnoreCase(stadt_2)) {
					punkte_stadt = "5 Pkt";
					punkte_stadt_2 = "5 Pkt";
					punkte = punkte + 5;
					punkte_2 = punkte_2 + 5;
				} else {
					punkte_stadt = "10 Pkt";
					punkte_stadt_2 = "10 Pkt";
					punkte = punkte + 10;
					punkte_2 = punkte_2 + 10;
				}
			} else {
				punkte_stadt = "0 Pkt";
				punkte_stadt_2 = "0 Pkt";
			}

		} else {
			if (feedback_stadt.contains("Richtig")) {
				punkte_stadt = "20 Pkt";
				punkte_stadt_2 = "0 Pkt";
				punkte = punkte + 20;
			} else {
				punkte_stadt = "0 Pkt";
				punkte_stadt_2 = "20 Pkt";
				punkte_2 = punkte_2 + 20;
			}
		}

		if (feedback_land.equalsIgnoreCase(feedback_land_2)) {
			if (feedback_land.contains("Richtig")) {
				if (land.equalsIgnoreCase(land_2)) {
					punkte_land = "5 Pkt";
					punkte_land_2 = "5 Pkt";
					punkte = punkte + 5;
					punkte_2 = punkte_2 + 5;
				} else {
					punkte_land = "10 Pkt";
					punkte_land_2 = "10 Pkt";
					punkte = punkte + 10;
					punkte_2 = punkte_2 + 10;
				}
			} else {
				punkte_land = "0 Pkt";
				punkte_land_2 = "0 Pkt";
			}

		} else {
			if (feedback_land.contains("Richtig")) {
				punkte_land = "20 Pkt";
				punkte_land_2 = "0 Pkt";
				punkte = punkte + 20;
			} else {
				punkte_land = "0 Pkt";
				punkte_land_2 = "20 Pkt";
				punkte_2 = punkte_2 + 20;
			}
		}

		if (feedback_fluss.equalsIgnoreCase(feedback_fluss_2)) {
			if (feedback_fluss.contains("Richtig")) {
				if (fluss.equalsIgnoreCase(fluss_2)) {
					punkte_fluss = "5 Pkt";
					punkte_fluss_2 = "5 Pkt";
					punkte = punkte + 5;
					punkte_2 = punkte_2 + 5;
				} else {
					punkte_fluss = "10 Pkt";
					punkte_fluss_2 = "10 Pkt";
					punkte = punkte + 10;
					punkte_2 = punkte_2 + 10;
				}
			} else {
				punkte_fluss = "0 Pkt";
				punkte_fluss_2 = "0 Pkt";
			}

		} else {
			if (feedback_fluss.contains("Richtig")) {
				punkte_fluss = "20 Pkt";
				punkte_fluss_2 = "0 Pkt";
				punkte = punkte + 20;
			} else {
				punkte_fluss = "0 Pkt";
				punkte_fluss_2 = "20 Pkt";
				punkte_2 = punkte_2 + 20;
			}
		}

		if (feedback_tier.equalsIgnoreCase(feedback_tier_2)) {
			if (feedback_tier.contains("Richtig")) {
				if (tier.equalsIgnoreCase(tier_2)) {
					punkte_tier = "5 Pkt";
					punkte_tier_2 = "5 Pkt";
					punkte = punkte + 5;
					punkte_2 = punkte_2 + 5;
				} else {
					punkte_tier = "10 Pkt";
					punkte_tier_2 = "10 Pkt";
					punkte = punkte + 10;
					punkte_2 = punkte_2 + 10;
				}
			} else {
				punkte_tier = "0 Pkt";
				punkte_tier_2 = "0 Pkt";
			}

		} else {
			if (feedback_tier.contains("Richtig")) {
				punkte_tier = "20 Pkt";
				punkte_tier_2 = "0 Pkt";
				punkte = punkte + 20;
			} else {
				punkte_tier = "0 Pkt";
				punkte_tier_2 = "20 Pkt";
				punkte_2 = punkte_2 + 20;
			}
		}

		if (feedback_name.equalsIgnoreCase(feedback_name_2)) {
			if (feedback_name.contains("Richtig")) {
				if (name.equalsIgnoreCase(name_2)) {
					punkte_name = "5 Pkt";
					punkte_name_2 = "5 Pkt";
					punkte = punkte + 5;
					punkte_2 = punkte_2 + 5;
				} else {
					punkte_name = "10 Pkt";
					punkte_name_2 = "10 Pkt";
					punkte = punkte + 10;
					punkte_2 = punkte_2 + 10;
				}
			} else {
				punkte_name = "0 Pkt";
				punkte_name_2 = "0 Pkt";
			}

		} else {
			if (feedback_name.contains("Richtig")) {
				punkte_name = "20 Pkt";
				punkte_name_2 = "0 Pkt";
				punkte = punkte + 20;
			} else {
				punkte_name = "0 Pkt";
				punkte_name_2 = "20 Pkt";
				punkte_2 = punkte_2 + 20;
			}
		}
		// Totals are rebuilt from the previous-round snapshot, so repeated calls replace this
		// round's share instead of adding to it; e.g. base 30 with round points 25 gives 55, and a
		// later rescore to 35 gives 65.
		gesamtergebnis = gesamtergebnis_tmp + punkte;
		gesamtergebnis_2 = gesamtergebnis_tmp_2 + punkte_2;
	}
}
