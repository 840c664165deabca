/*
 * Shows the signed-in player's online games as a list and reacts to game-related push messages.
 * Each load runs AsyncTaskRunner, which fetches the games for the session's user id off the UI
 * thread, then refills codeGameList and binds a fresh CodeGameAdapter to the list view. Messages
 * reach the screen in two ways: onStart reads pending ones from GcmIntentService, and a local
 * "REFRESH" broadcast receiver, registered only between onResume and onPause, handles new ones.
 * Messages starting with "Spiel gegen" just reload the list; others open a dialog whose buttons
 * accept or decline a request, or reload. Highscores are fetched into static fields before the
 * tabs screen opens.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineStart extends Activity implements OnClickListener{

	SessionManager session;
	ImageButton btn_neu, btn_highscores, btn_zuruck, refresh;
	CodeGameAdapter gameListAdapter;
	String message;
	ProgressDialog progress;
	/**
	 * Filled by GetData and read through the static getters at the end; being static, the values
	 * stay with the class rather than with one activity instance.
	 */
	static String highscore_all;
	static String highscore_friends;
	static Boolean dialog;
	ImageView cPlayer;
	TextView title, title_games;
	String[] games;
	Context context;
	Typeface tf;
	/**
	 * Rows shown by CodeGameAdapter; setDataForListView, the adapter and
	 * AsyncTaskRunner.onPostExecute all touch it, each of them on the UI thread.
	 */
	List<codeGame> codeGameList = new ArrayList<codeGame>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_start);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Loaded before initialize runs, because initialize applies it to the title.
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
		MainActivity.register(this);
		GoogleCloudMessaging.getInstance(this);
		session = new SessionManager(getApplicationContext());
		initialize();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loops until GcmIntentService.isHandled is true. Each pass reads the current message and
		// game id, and every message not starting with "Spiel gegen" opens a dialog. Messages with
		// that prefix are skipped here, and the list load below shows the games.
		if(!GcmIntentService.isHandled){
			String message;
			String id;
			while(!GcmIntentService.isHandled){
				message = GcmIntentService.getMessage();
				id = GcmIntentService.getGameID();
				if(!message.startsWith("Spiel gegen")){
					dialogs(message, id);
				}
			}
		}
		// Runs on every start, including each press of the refresh button, so the list is rebuilt
		// each time.
		AsyncTaskRunner runner = new AsyncTaskRunner();
		runner.execute();
	}	
		
		// Called when notification gets received
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {

				// receive message
				GcmIntentService.isHandled = true;
				// Setting isHandled first ends the loop in onStart for this message.
				message = intent.getExtras().getString("message");
				String game_id = intent.getExtras().getString("gameid");
				// Replacing both pending lists with empty ones drops anything queued before this
				// broadcast.
				GcmIntentService.messages = new ArrayList<String>();
				GcmIntentService.game_ids = new ArrayList<String>();
				// A new game only reloads the list; any other text goes to dialogs, which picks
				// the dialog type by its prefix.
				if(message.startsWith("Spiel gegen")){
					runOnUiThread(new Runnable() {
						public void run() {
							AsyncTaskRunner runner = new AsyncTaskRunner();
							runner.execute();
						}
					});
				}else{
					dialogs(message, game_id);
				}
				
			}
		};

		protected void onResume() {
			super.onResume();
			// Registered only while in the foreground; onPause removes it, so each register is
			// paired with one unregister.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("REFRESH"));
		}

		@Override
		protected void onPause() {
			super.onPause();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}


		/**
		 * Posts to the UI thread, so it may be called from any thread. "Du hast" messages get a
		 * single Ok that reloads the list. All others are treated as a request for game_id, with
		 * accept and decline each running a server task that ends by reloading. Neither dialog can
		 * be dismissed with back.
		 */
		public void dialogs(String message, final String game_id) {

			final String dia_message = message;
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alert;
					if (dia_message.startsWith("Du hast")) {
						AlertDialog.Builder b = new AlertDialog.Builder(
								OnlineStart.this);
						b.setIcon(R.drawable.ic_launcher);
						b.setMessage(dia_message).setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AsyncTaskRunner runner = new AsyncTaskRunner();
								runner.execute();                                       
							}
						});

						alert = b.create();
						alert.show();

					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(
								OnlineStart.this);
						b.setIcon(R.drawable.ic_launcher);
						b.setMessage(dia_message).setCancelable(false)
						.setPositiveButton("Annehmen", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new acceptNewGame().execute(game_id);                                       
							}
						}).setNegativeButton("Ablehnen", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new cancelNewGame().execute(game_id);   

							}
						});

						alert = b.create();
						alert.show();

					}
				}
			});
		}

	@Override
	public void onClick(View v) {
		// Back goes to Modus and finishes this screen. New game opens OnlineNeu and keeps this
		// screen on the stack. Highscores are loaded first, and the tabs screen opens when they
		// are done.
		switch (v.getId()) {

		case R.id.zuruck:
			Intent newGameScreen3 = new Intent(getApplicationContext(), Modus.class);
			startActivity(newGameScreen3);
			finish();
			break;



		case R.id.mp_on_neu:
			Intent newGameScreen2 = new Intent(getApplicationContext(), OnlineNeu.class);
			startActivity(newGameScreen2);
			break;

		case R.id.mp_on_highscores:
			GetData gD = new GetData();
			gD.execute();
			break;

		default:
			break;
		}
	}

	/**
	 * initialize sets no listener on the refresh button. For the refresh id this reruns onStart,
	 * which replays pending messages and reloads the games.
	 */
	public void refreshClick(View v) {
		switch (v.getId()) {

		case R.id.refresh:
			onStart();
			break;
		}

	}

	/**
	 * back button
	 */
	@Override
	public void onBackPressed() {}


	/**
	 * initialize
	 */
	private void initialize () {
		title = (TextView) findViewById(R.id.onlinestart);
		title.setTypeface(tf);
		btn_neu = (ImageButton) findViewById(R.id.mp_on_neu);
		btn_neu.setOnClickListener(this); 
		btn_highscores = (ImageButton) findViewById(R.id.mp_on_highscores);
		btn_highscores.setOnClickListener(this); 
		btn_zuruck = (ImageButton) findViewById(R.id.zuruck);
		btn_zuruck.setOnClickListener(this); 
		refresh = (ImageButton) findViewById(R.id.refresh); 

	}


	/**
	 * Adds one row to the list. The list is emptied in AsyncTaskRunner.onPostExecute, so rows never
	 * carry over from an earlier load.
	 */
	public void setDataForListView(String name, String runde, String punkte_ich, String punkte_gegner, Boolean current,
			String game_id, Boolean isfriend) {
		codeGame game = new  codeGame();
		game.playerName =name;
		game.runde = runde;
		game.punkte_ich = punkte_ich;
		game.punkte_gegner = punkte_gegner;
		game.currentPlayer = current;
		game.game_id = game_id;
		game.friend_status = isfriend;
		codeGameList.add(game);
	}

	/**
	 * Reads codeGameList directly, so it shows whatever the list holds at draw time; onPostExecute
	 * creates a new instance after each refill.
	 */
	private class CodeGameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return codeGameList.size();
		}

		@Override
		public codeGame getItem(int position) {
			return codeGameList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when the list view has no recycled row to reuse; recycled rows
			// get every field set again below.
			if(convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.listitem, parent, false);

			}

			TextView gamenickame = (TextView) convertView.findViewById(R.id.textView1);
			TextView gamedetails = (TextView) convertView.findViewById(R.id.textView2);
			// cPlayer is an activity field, so after drawing it points at the last row bound.
			// Games where the signed-in player is current get the ic_launcher icon, the rest
			// ic_launcher_sw.
			cPlayer = (ImageView) convertView.findViewById(R.id.status);
			codeGame game = codeGameList.get(position);
			if(!game.currentPlayer){
				cPlayer.setBackgroundResource(R.drawable.ic_launcher_sw);
			}else{
				cPlayer.setBackgroundResource(R.drawable.ic_launcher);
			}
			// A round of "Ende" is shown as that word alone, e.g. "Spiel gegen X (Ende)"; round 3
			// reads "Spiel gegen X (Runde 3)".
			if(!game.runde.equalsIgnoreCase("Ende")){
				gamenickame.setText("Spiel gegen " +game.playerName+ " (Runde "+game.runde+")");
			}else{
				gamenickame.setText("Spiel gegen " +game.playerName+ " ("+game.runde+")");

			}
			// Own score comes first: 5 and 2 give "Punktestand: 5:2".
			gamedetails.setText("Punktestand: " +game.punkte_ich +":" +game.punkte_gegner);
			return convertView;

		}


		/**
		 * Returns the same row as getItem; the item click handler uses it.
		 */
		public codeGame getCodePlayGame(int position) {

			return  codeGameList.get(position);
		}

	}
	
	/**
	 * One list row; values stay as the server's strings, except the two flags.
	 */
	public class codeGame {
		String playerName,runde,punkte_ich,punkte_gegner, game_id;
		Boolean currentPlayer, friend_status;

	}


	/*
	 * BACKGROUNDTASK 
	 */
	
	//Get Games From DB
	private class AsyncTaskRunner extends AsyncTask<String, Void, Void> {

		/**
		 * Raw response from Db.getGames, written in doInBackground and parsed in onPostExecute;
		 * the other string fields hold only the entry being parsed.
		 */
		String result = "";
		String   gegner = "";
		String   runde = "";
		String   punkte_ich = "";
		String   punkte_gegner = "";
		String   current_player = "";
		String   name = "";
		String   game_id = "";
		Boolean  friend_status;
		JSONArray json_games;
		// Each load shows and dismisses its own dialog, also when two loads overlap.
		ProgressDialog progress;

		@Override
		protected Void doInBackground(String... params) {
			String id;
			// Runs off the UI thread and uses the session's "id" entry as the user id.
			HashMap<String, String> spieler = session.getUserDetails();
			id = spieler.get("id");
			result = Db.getGames(id);
			return null;
		}

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(OnlineStart.this);
			progress.setTitle("Bitte warten...");
			progress.setMessage("Lade Online Daten...");
			progress.setCancelable(false);
			progress.show();


		}

		@Override
		protected void onPostExecute(Void result) {

			// The list is emptied here, after the fetch, so after a load it holds only the games
			// from that load, even when two loads overlap. If a JSONException occurs, games parsed
			// before the bad entry stay in the list and later entries are skipped. The adapter is
			// still set and the dialog is still dismissed.
			codeGameList.clear();
			try {
				json_games = new JSONArray(this.result);
				for(int i = 0;i < json_games.length(); i++){
					JSONObject json_data = json_games.getJSONObject(i);
					JSONObject innerObject = json_data.getJSONObject("Game");
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text yields false.
					friend_status = Boolean.valueOf(innerObject.getString("FriendStatus"));
					gegner = innerObject.getString("Gegner");
					runde = innerObject.getString("Runde");
					punkte_ich = innerObject.getString("Punkte_Ich");
					punkte_gegner = innerObject.getString("Punkte_Gegner");
					current_player = innerObject.getString("CurrentPlayer");
					game_id = innerObject.getString("GameID");
					// The signed-in name is read again for each entry. current is true when
					// CurrentPlayer equals that name ignoring case, so "player1" matches
					// "Player1".
					HashMap<String, String> spieler = session.getUserDetails();
					name = spieler.get("name");
					Boolean current;
					if(!current_player.equalsIgnoreCase(name)){
						current = false;
					}else{
						current = true;
					}
					// Localize needed Data from GetGames Array
					setDataForListView(gegner, runde, punkte_ich, punkte_gegner, current, game_id, friend_status);

				}
			} catch (JSONException e) {
				Log.e(" log_tag "," Error parsing data " + e.toString());
			}

			// A new adapter and click listener are attached after every load, replacing the
			// previous ones.
			gameListAdapter = new CodeGameAdapter();
			ListView codeChooseGame = (ListView) findViewById(R.id.games);
			codeChooseGame.setAdapter(gameListAdapter);

			codeChooseGame.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

					codeGame game = gameListAdapter.getCodePlayGame(position);
					Intent newGameScreen = new Intent(getApplicationContext(), OnlineDetails.class);
					// Hands the row's values to OnlineDetails as extras, with current and isfriend
					// passed as Boolean flags.
					newGameScreen.putExtra("name", game.playerName).putExtra("punkte_ich", game.punkte_ich).putExtra("punkte_gegner", game.punkte_gegner).putExtra("current", game.currentPlayer).putExtra("game_id", game.game_id).putExtra("runde", game.runde)
					.putExtra("isfriend", game.friend_status);
					startActivity(newGameScreen);



				}
			});

			// Dismisses the dialog held in this task's own field, not the activity's shared one.
			progress.dismiss();
		}


	}
	
	// Get Highscores From DB
	private class GetData extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Both rankings are requested by the player's name, not by the id used for games.
			HashMap<String, String> spieler = session.getUserDetails();
			String name = spieler.get("name");
			// Results go to static fields instead of intent extras; the tabs screen is opened only
			// after both calls have returned.
			highscore_all = Db.getHighscores("all", name);
			highscore_friends = Db.getHighscores("friends", name);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Uses the activity's shared progress field, unlike AsyncTaskRunner, and this dialog
			// stays cancelable.
			progress = new ProgressDialog(OnlineStart.this);
			progress.setTitle("Bitte warten...");
			progress.setMessage("Ranglisten werden abgerufen!");
			progress.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			Intent newGameScreen = new Intent(getApplicationContext(), TabsFragmentActivity.class);
			startActivity(newGameScreen);
		}
	}
	
	private class acceptNewGame extends AsyncTask<String, Void, Void> {
		private String game_id;

		@Override
		protected Void doInBackground(String... params) {
			HashMap<String, String> spieler = session.getUserDetails();
			String id = spieler.get("id");
			game_id = params[0];
			Db.acceptGame(id, game_id);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Stored in the shared activity field and dismissed in onPostExecute through that same
			// field.
			progress = new ProgressDialog(OnlineStart.this);
			progress.setTitle("Bitte warten...");
			progress.setMessage("Spielanfrage wird akzeptiert...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is reloaded after the server call so it matches the server after accepting.
			progress.dismiss();
			//Refresh List
			AsyncTaskRunner runner = new AsyncTaskRunner();
			runner.execute();
		}
	}
	
	private class cancelNewGame extends AsyncTask<String, Void, Void> {
		private String game_id;

		@Override
		protected Void doInBackground(String... params) {
			HashMap<String, String> spieler = session.getUserDetails();
			String id = spieler.get("id");
			game_id = params[0];
			Db.cancelGame(id, game_id);
			return null;
		}

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(OnlineStart.this);
			progress.setTitle("Bitte warten...");
			progress.setMessage("Spielanfrage wird abgelehnt...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is reloaded after the server call so it matches the server after declining.
			progress.dismiss();
			//Refresh List
			AsyncTaskRunner runner = new AsyncTaskRunner();
			runner.execute();
		}
	}
	
	/**
	 * Returns whatever GetData last stored.
	 */
	public static String getHighscoreAll() {
		return highscore_all;
	}
	
	public static String getHighscoreFriends() {
		return highscore_friends;
	}
}
