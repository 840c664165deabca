package de.synolio.geoquiz;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Hält die Anmeldung (Nickname und Spieler-ID vom Server) in den SharedPreferences, so dass sie
 * von einem Start der App bis zum nächsten erhalten bleibt.
 */
public class SessionManager {

	private static final String PREF_NAME = "GeoQuizSession";
	private static final String IS_LOGIN = "IsLoggedIn";
	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "id";

	SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/*Anmeldung speichern*/
	public void createLoginSession(String name, String id) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_NAME, name);
		editor.putString(KEY_ID, id);
		editor.commit();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	/*Nickname unter "name", Spieler-ID unter "id"*/
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		user.put(KEY_ID, pref.getString(KEY_ID, null));
		return user;
	}
}
