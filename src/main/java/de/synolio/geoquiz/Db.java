package de.synolio.geoquiz;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verbindung zum GeoQuiz-Server. Jede Methode schickt einen HTTP-POST mit Formular-Parametern an
 * Basis-URL + Aktion (z.B. "http://127.0.0.1:8080/suche") und liest die JSON-Antwort. Die Basis-URL
 * steht in der System-Property "geoquiz.server". Die Methoden laufen im Hintergrund (AsyncTask);
 * bei einem Verbindungsfehler ist die Antwort leer und das Ergebnis ein Fehlschlag.
 */
public class Db {

	public static final String SERVER = "geoquiz.server";

	/*Prüft ein Wort (vorschlag false) oder holt den ersten Begriff zum Buchstaben eingabe (vorschlag true)*/
	public static ArrayList<String> datenbank(String eingabe, String feld, boolean vorschlag) {
		ArrayList<String> liste = new ArrayList<String>();
		if (vorschlag) {
			liste.add(wert(anfrage("vorschlag", "feld", feld, "buchstabe", eingabe), "wort"));
			return liste;
		}
		String wort = wert(anfrage("suche", "feld", feld, "wort", eingabe), "wort");
		if (wort.length() > 0) {
			// Die Aufrufer vergleichen mit == "true", darum das Literal
			liste.add("true");
			liste.add(wort);
		} else {
			liste.add("false");
		}
		return liste;
	}

	/*Begriffsvorschlag senden*/
	public static void insertDB(String eingabe, String feld) {
		anfrage("eintragen", "feld", feld, "wort", eingabe);
	}

	/*{Ergebnis, Spieler-ID}*/
	public static String[] registerPlayer(String regid, String nickname, String passwort) {
		String antwort = anfrage("registrieren", "regid", regid, "nickname", nickname, "passwort", passwort);
		return new String[] {wahr(wert(antwort, "result")), wert(antwort, "id")};
	}

	public static String[] login(String regid, String nickname, String passwort) {
		String antwort = anfrage("login", "regid", regid, "nickname", nickname, "passwort", passwort);
		return new String[] {wahr(wert(antwort, "result")), wert(antwort, "id")};
	}

	/*JSON-Array [{"Game":{...}}]*/
	public static String getGames(String id) {
		return anfrage("spiele", "id", id);
	}

	/*JSON-Array [{"Friends":{"Friend","ID"}}]*/
	public static String getFriends(String id) {
		return anfrage("freunde", "id", id);
	}

	public static void addFriend(String my_id, String nickname) {
		anfrage("freund_neu", "id", my_id, "nickname", nickname);
	}

	public static void deleteFriend(String my_id, String nickname) {
		anfrage("freund_loeschen", "id", my_id, "nickname", nickname);
	}

	/*{Spieler gefunden und eingeladen, schon Freund}*/
	public static String[] newGame(String nickname, String my_id, String alphabet) {
		String antwort = anfrage("spiel_neu", "nickname", nickname, "id", my_id, "alphabet", alphabet);
		return new String[] {wahr(wert(antwort, "found")), wahr(wert(antwort, "friend"))};
	}

	/*{Gegner gefunden, Nickname des Gegners}*/
	public static String[] randomGame(String nickname, String my_id, String alphabet) {
		String antwort = anfrage("spiel_zufall", "nickname", nickname, "id", my_id, "alphabet", alphabet);
		return new String[] {wahr(wert(antwort, "result")), wert(antwort, "gegner")};
	}

	public static void acceptGame(String id, String game_id) {
		anfrage("spiel_annehmen", "id", id, "game_id", game_id);
	}

	public static void cancelGame(String id, String game_id) {
		anfrage("spiel_ablehnen", "id", id, "game_id", game_id);
	}

	/*JSON-Objekt {"buchstabe", "details":{"Round_1":{"<nickname>":[Antwort, "true"|"false", ...]}}}*/
	public static String getDetails(String game_id) {
		return anfrage("details", "game_id", game_id);
	}

	/*Antworten "stadt/land/fluss/tier/name/" einer Runde; JSON-Array [{"stadt","result_stadt"}, ...]*/
	public static String setGame(String eingaben, String ich, String game_id, String buchstabe) {
		return anfrage("spiel_setzen", "eingaben", eingaben, "ich", ich, "game_id", game_id, "buchstabe", buchstabe);
	}

	/*art "all" oder "friends"; JSON-Array [{"Name","Punkte"}], bester zuerst*/
	public static String getHighscores(String art, String name) {
		return anfrage("highscores", "art", art, "name", name);
	}

	private static String wahr(String s) {
		return s.equalsIgnoreCase("true") ? "true" : "false";
	}

	/*Wert eines Schlüssels der JSON-Antwort, "" wenn er fehlt*/
	private static String wert(String antwort, String schluessel) {
		try {
			return new JSONObject(antwort).optString(schluessel, "");
		} catch (JSONException e) {
			return "";
		}
	}

	/*Schickt die Parameter (Name, Wert, Name, Wert, ...) an die Aktion; gibt die Antwort zurück, "" bei Fehler*/
	private static String anfrage(String aktion, String... parameter) {
		try {
			StringBuilder formular = new StringBuilder();
			for (int i = 0; i + 1 < parameter.length; i += 2) {
				if (formular.length() > 0) {
					formular.append('&');
				}
				String w = parameter[i + 1] == null ? "" : parameter[i + 1];
				formular.append(URLEncoder.encode(parameter[i], "UTF-8")).append('=').append(URLEncoder.encode(w, "UTF-8"));
			}
			URL url = new URL(System.getProperty(SERVER, "") + aktion);
			HttpURLConnection verbindung = (HttpURLConnection) url.openConnection();
			verbindung.setConnectTimeout(10000);
			verbindung.setReadTimeout(10000);
			verbindung.setDoOutput(true);
			verbindung.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = verbindung.getOutputStream();
			out.write(formular.toString().getBytes("UTF-8"));
			out.close();
			if (verbindung.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("Db", aktion + ": HTTP " + verbindung.getResponseCode());
				verbindung.disconnect();
				return "";
			}
			InputStream in = verbindung.getInputStream();
			ByteArrayOutputStream antwort = new ByteArrayOutputStream();
			byte[] puffer = new byte[4096];
			for (int n; (n = in.read(puffer)) != -1; ) {
				antwort.write(puffer, 0, n);
			}
			in.close();
			return antwort.toString("UTF-8");
		} catch (IOException e) {
			Log.e("Db", aktion + ": " + e);
			return "";
		}
	}
}
