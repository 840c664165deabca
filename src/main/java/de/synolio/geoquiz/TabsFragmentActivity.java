package de.synolio.geoquiz;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Highscores in two tabs: all players and the player's friends, each ranked by points. Both lists
 * were fetched by OnlineStart before it opened this screen.
 */
public class TabsFragmentActivity extends Activity {

	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tabs);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MainActivity.register(this);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("all").setIndicator("Alle Spieler").setContent(R.id.highscore_all));
		tabHost.addTab(tabHost.newTabSpec("friends").setIndicator("Freunde").setContent(R.id.highscore_friends));

		setList(R.id.highscore_all, OnlineStart.getHighscoreAll());
		setList(R.id.highscore_friends, OnlineStart.getHighscoreFriends());
	}

	/**
	 * Fills one list with rows like "1. Anna: 40 Punkte", in the server's order (best first). The
	 * reply must be a JSON array like [{"Name":"Anna","Punkte":"40"}].
	 */
	private void setList(int listId, String highscores) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.device_name);
		try {
			JSONArray players = new JSONArray(highscores);
			for (int i = 0; i < players.length(); i++) {
				JSONObject player = players.getJSONObject(i);
				adapter.add((i + 1) + ". " + player.getString("Name") + ": " + player.getString("Punkte") + " Punkte");
			}
		} catch (JSONException e) {
			Log.e(" log_tag ", " Error parsing data " + e.toString());
		}
		((ListView) findViewById(listId)).setAdapter(adapter);
	}
}
