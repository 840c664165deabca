/*
 * Evaluates one online round and shows, for each category, whether the answer was right or wrong.
 * The five answers from OnlineGame are normalised by editinput and sent in the background together
 * with the user name, game ID and letter. doInBackground turns the JSON reply into answer/result
 * pairs, and onPostExecute converts them to feedback, counts correct answers and calls ausgabe to
 * colour each field green or red. The continue button leads back to OnlineStart, and the system
 * back key is disabled.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAuswertung extends Activity implements View.OnClickListener {
	
	private TextView gesamtpunkte, rundenzahl, ausw_stadt, ausw_land, ausw_fluss, ausw_tier, ausw_name, ausgabe_stadt, ausgabe_land, ausgabe_fluss, ausgabe_tier, ausgabe_name, pkt, tt;
	/**
	 * Static, so this value is shared by all instances of the class; onPostExecute assigns it like
	 * the other answers.
	 */
	private static String land;
	private String stadt, fluss, name, tier, ergebnis, vorschlag = "";
	String feedback_stadt, feedback_land, feedback_fluss, feedback_tier, feedback_name;
	ImageButton btn_hauptmenu, btn_neu;
	static int runden;
	int punkte_alt;
	Context c;	
	Typeface tf;
	SessionManager session;
	/**
	 * Number of categories marked correct, from 0 to 5; counted once in onPostExecute and shown by
	 * ausgabe.
	 */
	int counttrue = 0;
	ProgressDialog progress;
	private MediaPlayer mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_auswertung);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Vollbildmodus
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mp = MediaPlayer.create(OnlineAuswertung.this, R.raw.click);
        
		MainActivity.register(this); //MainActivity wird registriert
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf"); //Font zuweisen

		c = getApplicationContext();
		
		punkte_alt = OnlineDetails.getPoints();
		
		tt = (TextView) findViewById(R.id.rundenzahl);
		tt.setTypeface(tf);
		
		session = new SessionManager (getApplicationContext());
		
		// initialize must run before the task starts, because onPostExecute calls ausgabe, which
		// writes to the views that initialize looks up.
		initialize(); //Aufruf Initialisierung
		
		// Senden vorbereiten
		AsyncTaskRunner runner = new AsyncTaskRunner();
		// The five answers are passed in the order stadt, land, fluss, tier, name; doInBackground
		// relies on this order when it joins them.
		runner.execute( editinput(OnlineGame.getStadt()), editinput(OnlineGame.getLand()), editinput(OnlineGame.getFluss()),  editinput(OnlineGame.getTier()), editinput(OnlineGame.getName()));
            
	}
	
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {    
		/**
		 * Filled by doInBackground with answer/score pairs, so a complete reply gives ten entries:
		 * index 2i holds the answer and 2i+1 the score of category i.
		 */
		ArrayList <String> list = new ArrayList<>();
		
		@Override
		protected String doInBackground(String... params) {
			// Joins the answers with a slash after each one; for example a, b, c, d, e give
			// a/b/c/d/e/.
			String eingaben = params[0] + "/" + params[1] + "/" + params[2] + "/" + params[3] + "/" + params[4] + "/"; 
			String ich = session.getUserDetails().get("name");
			String res = Db.setGame(eingaben, ich, OnlineDetails.getGameID(), OnlineDetails.getBuchstabe());
			String[] feld = {"stadt", "land", "fluss", "tier", "name"};
			String[] feld_result = {"result_stadt", "result_land", "result_fluss","result_tier", "result_name"};
			JSONArray result;
			try {
				result = new JSONArray(res);
				// Element i of the reply is read with key feld[i] and result key feld_result[i],
				// so the reply array must be ordered stadt, land, fluss, tier, name.
				for (int i = 0; i < result.length(); i++){
					JSONObject object = result.optJSONObject(i);
					String fe = object.getString(feld[i]);
					// An empty answer is stored as a single space.
					if(fe.length() == 0){
						fe = " ";
					} 
					String re;
					// Only the text true, in any case, counts as correct and is stored as 10 Pkt.;
					// anything else becomes 0 Pkt.
					if (object.getString(feld_result[i]).equalsIgnoreCase("true")){
						re = "10 Pkt.";
					}else {re = "0 Pkt.";};
					list.add(fe);
					list.add(re);
				}
			} catch (JSONException e) {
				// A parse error ends the loop early, and the entries added so far stay in the
				// list; onPostExecute then rejects the list because it has fewer than ten entries.
				e.printStackTrace();
			}
			
			// fertig
			return "";
		}
		

		
		@Override
		protected void onPreExecute() {
			// Created on the UI thread before doInBackground runs, and dismissed on both paths of
			// onPostExecute.
			progress=new ProgressDialog(OnlineAuswertung.this);
	        progress.setTitle("Bitte warten...");
	        progress.setMessage("Auswertung läuft");
	        progress.show();

		}

		@Override
		protected void onPostExecute(String r) {
			// A reply that failed or lists fewer than five categories is not shown.
			if (list.size() < 10) {
				progress.dismiss();
				Toast.makeText(c, "Auswertung fehlgeschlagen!", Toast.LENGTH_LONG).show();
				return;
			}
			// "10 Pkt." is replaced first because "0 Pkt." is contained in it; in the other order
			// "10 Pkt." would become "1Falsch".
			stadt = list.get(0);
			feedback_stadt = list.get(1).replace("10 Pkt.", "Richtig").replace("0 Pkt.", "Falsch");
			land = list.get(2);
			feedback_land = list.get(3).replace("10 Pkt.", "Richtig").replace("0 Pkt.", "Falsch");
			fluss = list.get(4);
			feedback_fluss = list.get(5).replace("10 Pkt.", "Richtig").replace("0 Pkt.", "Falsch");
			tier = list.get(6);
			feedback_tier = list.get(7).replace("10 Pkt.", "Richtig").replace("0 Pkt.", "Falsch");
			name = list.get(8);
			feedback_name = list.get(9).replace("10 Pkt.", "Richtig").replace("0 Pkt.", "Falsch");
			
			// Each category whose feedback is Richtig adds one; for example, three correct answers
			// give counttrue 3.
			if (feedback_stadt.equalsIgnoreCase("Richtig")){
				counttrue++;
			}
			if (feedback_land.equalsIgnoreCase("Richtig")){
				counttrue++;
			}
			if (feedback_fluss.equalsIgnoreCase("Richtig")){
				counttrue++;
			}
			if (feedback_tier.equalsIgnoreCase("Richtig")){
				counttrue++;
			}
			if (feedback_name.equalsIgnoreCase("Richtig")){
				counttrue++;
			}
			ausgabe();
			progress.dismiss();
		}
	}
		
		/**
		 * Normalises an answer before it is sent: umlauts and ß are spelled out, the space after
		 * the first hyphen that is followed by a space is removed, and words are capitalised. An
		 * empty string is returned unchanged.
		 */
		public String editinput(String wort) {
			
			if (wort.isEmpty()== false){
			char[] chars = wort.replaceAll("Ö", "Oe").replaceAll("Ä", "Ae").replaceAll("Ü", "Ue").replaceAll("ö", "oe").
					replaceAll("ä", "ae").replaceAll("ü", "ue").replaceAll("ß", "ss").
					toCharArray();
			
			// Looks for the first hyphen directly followed by a space and stops after removing
			// that space, so later occurrences stay. The loop also stops when a reaches the last
			// character, which covers a one-character answer.
			Boolean stop = false;
			int a = 0; 
				
			while (stop == false){
				
			if (a < chars.length - 1 && chars[a] == '-' && chars[a + 1] == ' ') {
				
				// Shifts every character after the space one place left, overwriting the space,
				// then copies all but the now duplicated last character into a shorter array.
				// Example: Bad- homburg becomes Bad-homburg.
				for(int k = a; k <= chars.length-3; k++){
					chars[k + 1] = chars[k+2];
				}
				char [] puffer = new char[chars.length - 1];
				for(int j = 0; j < chars.length-1; j++){
					puffer [j] = chars[j]; 
					}
				System.out.println("chars: "+ chars.length);
				System.out.println("puffer: "+ puffer.length);
				chars = puffer;
				stop = true;
				}else if (a == chars.length-1){
					stop = true;
				}else{a = a + 1;}				
			}
			
			//Große Anfangsbuchstaben
			chars[0] = Character.toUpperCase(chars[0]);
			
			// Uppercases the character after each hyphen and the lowercase letter after each
			// space; i stops at length-2 so that i+1 stays in range. Example: bad-homburg becomes
			// Bad-Homburg, and neu ulm becomes Neu Ulm.
			for(int i = 1; i <= chars.length-2; i++){
					
				if (chars[i] == '-'){
					chars[i + 1] = Character.toUpperCase(chars[i + 1]);
				}
				else if (chars[i] == ' ' && chars [i+1] != ' ' && Character.isLowerCase(chars[i + 1])){
				chars[i + 1] = Character.toUpperCase(chars[i + 1]);
				}
			}
			
			return String.valueOf(chars); 
	}else {return wort;}
}

		/**
		 * Fills each answer field and its feedback label; all five categories follow the same
		 * steps.
		 */
		public void ausgabe() { //Ausgabe der Texte
		
			
			// The background is set before the cast, so rounded_corners must resolve to a
			// GradientDrawable. mutate() gives each field a colour of its own.
			ausgabe_stadt.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_stadt = (GradientDrawable)ausgabe_stadt.getBackground().mutate();
			ausgabe_stadt.setText(stadt);
			// After the replacement, feedback only ever holds Richtig or Falsch, so this
			// case-sensitive check agrees with the count in onPostExecute.
			if (feedback_stadt.equals("Richtig")) {
				draw_ausgabe_stadt.setColor(Color.GREEN);
			} else {
				draw_ausgabe_stadt.setColor(Color.RED);
			}
			ausw_stadt.setText(feedback_stadt);
			
			ausgabe_land.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_land = (GradientDrawable)ausgabe_land.getBackground().mutate();
			ausgabe_land.setText(land);
			if (feedback_land.equals("Richtig")) {
				draw_ausgabe_land.setColor(Color.GREEN);
			} else {
				draw_ausgabe_land.setColor(Color.RED);
			}
			ausw_land.setText(feedback_land);
			
			ausgabe_fluss.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_fluss = (GradientDrawable)ausgabe_fluss.getBackground().mutate();
			ausgabe_fluss.setText(fluss);
			if (feedback_fluss.equals("Richtig")) {
				draw_ausgabe_fluss.setColor(Color.GREEN);
			} else {
				draw_ausgabe_fluss.setColor(Color.RED);
			}
			ausw_fluss.setText(feedback_fluss);
			
			ausgabe_tier.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_tier = (GradientDrawable)ausgabe_tier.getBackground().mutate();
			ausgabe_tier.setText(tier);
			if (feedback_tier.equals("Richtig")) {
				draw_ausgabe_tier.setColor(Color.GREEN);
			} else {
				draw_ausgabe_tier.setColor(Color.RED);
			}
			ausw_tier.setText(feedback_tier);
			
			ausgabe_name.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_name = (GradientDrawable)ausgabe_name.getBackground().mutate();
			ausgabe_name.setText(name);
			if (feedback_name.equals("Richtig")) {
				draw_ausgabe_name.setColor(Color.GREEN);
			} else {
				draw_ausgabe_name.setColor(Color.RED);
			}
			ausw_name.setText(feedback_name);
			
			Resources res = getResources();
			// For example, counttrue 3 fills the pkt string with 3 von 5 richtig!
			pkt.setText(res.getString(R.string.pkt, counttrue + " von 5 richtig!"));
			
	        	Resources res2 = getResources(); //Erhaltene Punkte
				// The total-points line is filled with an empty string.
				gesamtpunkte.setText(res2.getString(R.string.gesamtpunkte, ""));
			
	}
		
	/**
	 * Clears all answer and feedback fields, so nothing shows until the reply arrives, and sets
	 * the round number from OnlineDetails.
	 */
	public void initialize() {
		ausgabe_stadt = (TextView) findViewById(R.id.stadt);
		ausgabe_stadt.setText("");
		
		ausw_stadt = (TextView) findViewById(R.id.auswertung_stadt);
		ausw_stadt.setText("");
		
		ausgabe_land = (TextView) findViewById(R.id.land);
		ausgabe_land.setText("");
		
		ausw_land = (TextView) findViewById(R.id.auswertung_land);
		ausw_land.setText("");
		
		ausgabe_fluss = (TextView) findViewById(R.id.fluss);
		ausgabe_fluss.setText("");
		
		ausw_fluss = (TextView) findViewById(R.id.auswertung_fluss);
		ausw_fluss.setText("");
		
		ausgabe_tier = (TextView) findViewById(R.id.tier);
		ausgabe_tier.setText("");
		
		ausw_tier = (TextView) findViewById(R.id.auswertung_tier);
		ausw_tier.setText("");
		
		ausgabe_name = (TextView) findViewById(R.id.name);
		ausgabe_name.setText("");
		
		
		ausw_name = (TextView) findViewById(R.id.auswertung_name);
		ausw_name.setText("");
		
		pkt = (TextView) findViewById(R.id.pkt);
		gesamtpunkte = (TextView) findViewById(R.id.gesamtpunkte);
		rundenzahl = (TextView) findViewById(R.id.rundenzahl);

        	Resources res3 = getResources(); //Rundenzahl
			rundenzahl.setText(res3.getString(R.string.rundenzahl, OnlineDetails.getRound()));
		
		
       	Resources res = getResources();
		pkt.setText(res.getString(R.string.pkt, ""));
        	Resources res2 = getResources(); //Erhaltene Punkte
			gesamtpunkte.setText(res2.getString(R.string.gesamtpunkte, ""));
		
		btn_hauptmenu=(ImageButton) findViewById(R.id.hauptmenu);
		// The main-menu button is reused as a continue button, and the new-game button is hidden.
		btn_hauptmenu.setImageResource(R.drawable.btn_weiter);
		btn_hauptmenu.setOnClickListener(this);

		btn_neu=(ImageButton) findViewById(R.id.neu);
		btn_neu.setVisibility(View.GONE);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.hauptmenu:
				mp.start();
				  Intent newGameScreen = new Intent(getApplicationContext(), OnlineStart.class); //Weiterleitung zu OnlineStart
				  startActivity(newGameScreen);
				  break;
	}
	 }

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the click player created in onCreate.
		mp.release();
	}

	/**
	 * Empty, so the system back key does nothing; the continue button is the only way on.
	 */
	@Override 
	public void onBackPressed() {
		//Back Button soll deaktiviert sein
	}
	
}
