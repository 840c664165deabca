/*
 * Scores one round of a letter-based word game: the player's five answers (city, country, river,
 * animal, name) are read from Game, normalised, checked against a database lookup through
 * Db.datenbank, and shown with per-field points on green or red backgrounds. onCreate counts the
 * round and wires the views. An AsyncTask then normalises the inputs on the UI thread, runs the
 * network-bound checks in the background, and renders the result when done. Round points, round
 * count and running total live in static fields, so they outlast each screen instance and other
 * screens read or reset them through the static accessors.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Auswertung extends Activity implements View.OnClickListener {
	private TextView pkt, gesamtpunkte, rundenzahl, ausgabe_stadt, ausgabe_land, ausgabe_fluss, ausgabe_tier, ausgabe_name, tt, ausw_stadt, ausw_land, ausw_fluss, ausw_tier, ausw_name;
	ImageButton btn_hauptmenu, btn_neu;
	private MediaPlayer mp;
	/**
	 * Reset to 0 in every onCreate; rundenpunkte only ever adds to it, so it holds this round's
	 * score once ausgabe has run.
	 */
	static int punkte;   //Runden-Punkte
	private String stadt;   //String zum einlesen der Eingabe aus der Database
	private static String land; 
	private String fluss;
	private String tier;
	private String name;
	String feedback_stadt, feedback_land, feedback_fluss, feedback_tier, feedback_name;
	/**
	 * Holds the first entry of the most recent letter-based lookup; each auswertung call that
	 * takes the suggestion path overwrites it.
	 */
	String vorschlag="";      // String für Vorschlag in der Datenbank per Buchstabe
	/**
	 * Running total over all rounds; gesamtpunkte adds each round's score, and the main-menu
	 * button or setGesamtpunkte resets it.
	 */
	static int gesamtergebnis=0;
	Context c;
	Typeface tf;
	/**
	 * Incremented once per onCreate by rundenzahl and compared with Einstellungen.getRounds() to
	 * detect the last round.
	 */
	static int runden;
	 ProgressDialog progress;
	 String ergebnis;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auswertung);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mp=MediaPlayer.create(this,R.raw.click);
		MainActivity.register(this);
		tf=Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
		c=getApplicationContext();
		// Order matters: the round counter must be incremented before initialize, which shows
		// "runden/rounds" and picks the button image from it.
		punkte=0;
		rundenzahl();
		initialize();
		tt=(TextView) findViewById(R.id.rundenzahl);
		tt.setTypeface(tf);
		 // Database checks run off the UI thread; results are rendered in onPostExecute.
		 AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute();
		
	}

	/**
	 * Called from doInBackground, so it runs on a worker thread; each auswertung call may also
	 * replace the stored answer text with a database spelling or a suggestion. Without a connected
	 * network, every field scores "0 Pkt." and the answers keep their normalised input.
	 */
	private void initView() {
		
		if(checkNetworkConnection()){
				feedback_stadt=booleantostring(auswertung(stadt, "stadt"));
				feedback_land=booleantostring(auswertung(land, "land"));
				feedback_fluss=booleantostring(auswertung(fluss, "fluss"));
				feedback_tier=booleantostring(auswertung(tier, "tier"));
				feedback_name=booleantostring(auswertung(name, "name"));
			
		}else{
			System.out.println("Kein Internet");
			 // A Toast must be shown from the UI thread, hence the post through runOnUiThread.
			 runOnUiThread(new Runnable() {
	                public void run() {
	                    Toast.makeText(c,"Keine Internetverbindung!",Toast.LENGTH_LONG).show();
	                }
	            });
			feedback_stadt=booleantostring(false);
			feedback_land=booleantostring(false);
			feedback_fluss=booleantostring(false);
			feedback_tier=booleantostring(false);
			feedback_name=booleantostring(false);
		}
		
		
	}

	/**
	 * Adds 10 for each field marked "10 Pkt."; e.g. city, river and name correct gives 30. Because
	 * it adds to punkte rather than assigning it, it is called once per round, from ausgabe.
	 */
	public int rundenpunkte(){
		if(feedback_stadt=="10 Pkt."){
			 punkte=punkte+10;
		 }
		 if(feedback_land=="10 Pkt."){
			 punkte=punkte+10;
		 }
		 if(feedback_fluss=="10 Pkt."){
			 punkte=punkte+10;
		 }
		 if(feedback_tier=="10 Pkt."){
			 punkte=punkte+10;
		 }
		 if(feedback_name=="10 Pkt."){
			 punkte=punkte+10;
		 }
		 return punkte;
	}
	
	public String integertostring(int p){
		return String.valueOf(p);
	}
	
	/**
	 * Adds this round's punkte to the static total, e.g. 40 so far plus 30 gives 70; ausgabe calls
	 * it after rundenpunkte so the round score is already complete.
	 */
	public int gesamtpunkte(){
		gesamtergebnis=gesamtergebnis+punkte;
		return gesamtergebnis;
	}
	public static int getGesamtpunkte(){
		return gesamtergebnis;
	}
	public int rundenzahl(){
		runden++;
		return runden;
	}
	public static int getRunden(){
		return runden;
	}
	public static void setRunden(int i){
		runden=i;
	}
	public static void setGesamtpunkte(int i){
		gesamtergebnis=i;
	}
	/**
	 * The two returned strings are the markers that rundenpunkte and ausgabe test for, so all
	 * three must use the same text.
	 */
	public String booleantostring(Boolean feedback){
		if(feedback==true){
			return "10 Pkt.";
		}else{
			return "0 Pkt.";
		}
	}
	
	/**
	 * Returns true only when the input is non-empty, starts with the round's letter, and
	 * Db.datenbank(eingabe, feld, false) returns "true" as its first element. On a match with
	 * extra entries, the field's display text becomes the second entry. In every other case,
	 * including empty input or the wrong initial letter, the letter-based query runs and the field
	 * shows "Vorschlag: " plus its first entry.
	 */
	public Boolean auswertung(String eingabe, String feld){
		Boolean ergebnis;
		if(eingabe.length()>0 && eingabe.startsWith(Buchstabe.getBuchstabe())){         //prüft, ob eine Eingabe in die Spalte gemacht wurde und ob die Eingabe mit dem Zufallsbuchstaben beginnt
		ArrayList<String> tmp=Db.datenbank(eingabe, feld,false);			
			if(tmp.get(0)=="true"){
				ergebnis=true;												//Wenn die Antwort in der Datenbank enthalten war, wird im String-Array Tmp an Stelle 0 "true" gespeichert
			if(tmp.size()>1){
				//Im Array ist das erste Element (Höchster Wert) "true", enthält das Array mehr als ein Element und somit mehr als ein Ergebnis, wird der erste (höchste) Wert angezeigt	
				if(feld=="stadt"){
					 	stadt=tmp.get(1);
					 }
					 if(feld=="land"){
						land= tmp.get(1);
					 }
					 if(feld=="fluss"){
						fluss= tmp.get(1);
					 }
					 if(feld=="tier"){
						tier= tmp.get(1);
					 }
					 if(feld=="name"){
						 name= tmp.get(1);
					 }	
			}}
			else{
				// The third argument true switches the lookup to search by the letter; only
				// element 0 is used.
				vorschlag = Db.datenbank(Buchstabe.getBuchstabe(),feld, true).get(0);                 //Wenn die eigene Antwort nicht enthalten war (Return wert false) wird die Datenbankabfrage noch einmal, aber mit dem Buchstaben als Suchbegriff durchgeführt um den ersten (höchsten) Wert des Buchstabens zu erhalten
			
				if(feld=="stadt"){
					 	stadt="Vorschlag: "+vorschlag;
					 }
					 if(feld=="land"){
						land= "Vorschlag: "+vorschlag;
					 }
					 if(feld=="fluss"){
						fluss= "Vorschlag: "+vorschlag;
					 }
					 if(feld=="tier"){
						tier= "Vorschlag: "+vorschlag;
					 }
					 if(feld=="name"){
						 name= "Vorschlag: "+vorschlag;
					 }
				ergebnis=false;
			}
		}
		else{
			vorschlag = Db.datenbank(Buchstabe.getBuchstabe(),feld, true).get(0);
			if(feld=="stadt"){
			 	stadt="Vorschlag: "+vorschlag;
			 }
			 if(feld=="land"){
				land= "Vorschlag: "+vorschlag;
			 }
			 if(feld=="fluss"){
				fluss= "Vorschlag: "+vorschlag;
			 }
			 if(feld=="tier"){
				tier= "Vorschlag: "+vorschlag;
			 }
			 if(feld=="name"){
				 name= "Vorschlag: "+vorschlag;
			 }
			ergebnis=false;
			
		}
		return ergebnis;
	}
	
	/**
	 * Rewrites umlauts and ß as two-letter forms, removes the space from the first "- " pair, and
	 * capitalises the first character plus any character after a hyphen or after a space. Example:
	 * "baden- württemberg" becomes "baden- wuerttemberg", loses the space at index 6 and ends as
	 * "Baden-Wuerttemberg". An empty string is returned unchanged.
	 */
	public String editinput(String wort){
		if(!wort.isEmpty()){
			char[] chars = wort.replaceAll("Ö", "Oe").replaceAll("Ä", "Ae").replaceAll("Ü", "Ue").replaceAll("ö", "oe").replaceAll("ä", "ae").replaceAll("ü", "ue").replaceAll("ß","ss").toCharArray();
			Boolean stop=false;
			int a = 0;
			// Scans for the first '-' directly followed by ' '; the loop ends there or at the last
			// character, so only one such pair is removed.
			while(stop==false){
				
				if(a < chars.length-1 && chars[a] == '-' && chars[a+1]== ' '){
					// Shifts everything after the hyphen one place left, overwriting the space;
					// the now-duplicated last character is dropped by copying into a one-shorter
					// array.
					for (int k=a; k<=chars.length-3;k++) {
		                chars[k+1]=chars[k+2];
		            }
		            char[] puffer = new char[chars.length-1];
		            for(int j = 0; j < chars.length-1; j++){
		            	puffer[j]=chars[j];
		            }
		            System.out.println("chars: "+chars.length);
		            System.out.println("puffer: "+puffer.length);
		            	
		            
		                chars=puffer;
		               
		                
		            
		            stop=true;
		            
				}
				else if(a==chars.length-1){
					stop=true;
				}
				else{
					a++;
				}
			}
			
			
			chars[0] = Character.toUpperCase(chars[0]);
			// Stops at length-2 so that chars[i+1] is always a valid index.
			for(int i = 1; i<= (chars.length-2); i++){
				if(chars[i] == '-'){
					chars[i+1] = Character.toUpperCase(chars[i+1]);
				}
				else if(chars[i]== ' ' && chars[i+1] != ' ' && Character.isLowerCase(chars[i+1])){
					chars[i+1] = Character.toUpperCase(chars[i+1]);
				}
				}
			return String.valueOf(chars);
			
		}
		else{
			return wort;
		}
	}
	/**
	 * Runs on the UI thread from onPostExecute and must follow initView, because it reads the
	 * feedback strings set there. mutate() gives each view's background its own state, so
	 * recolouring one field does not recolour the others that share the rounded_corners drawable.
	 */
	public void ausgabe(){
		ausgabe_stadt.setBackgroundResource(R.drawable.rounded_corners);                  //Ausgabe des Feedbacks
		GradientDrawable draw_ausgabe_stadt = (GradientDrawable)ausgabe_stadt.getBackground().mutate();
		
		ausgabe_stadt.setText(stadt);
		
		if(feedback_stadt.equals("10 Pkt.")){
			draw_ausgabe_stadt.setColor(Color.GREEN);
		}
		else{
			draw_ausgabe_stadt.setColor(Color.RED);
			}
		ausw_stadt.setText(feedback_stadt);
		
		ausgabe_land.setBackgroundResource(R.drawable.rounded_corners);                  //Ausgabe des Feedbacks
		GradientDrawable draw_ausgabe_land = (GradientDrawable)ausgabe_land.getBackground().mutate();    
		ausgabe_land.setText(land);
		
		if(feedback_land.equals("10 Pkt.")){
			draw_ausgabe_land.setColor(Color.GREEN);
		}
		else{
			draw_ausgabe_land.setColor(Color.RED);
		}
		ausw_land.setText(feedback_land);
		
		ausgabe_fluss.setBackgroundResource(R.drawable.rounded_corners);                  //Ausgabe des Feedbacks
		GradientDrawable draw_ausgabe_fluss = (GradientDrawable)ausgabe_fluss.getBackground().mutate();    
		ausgabe_fluss.setText(fluss);
		if(feedback_fluss.equals("10 Pkt.")){
			draw_ausgabe_fluss.setColor(Color.GREEN);
		}
		else{
			draw_ausgabe_fluss.setColor(Color.RED);
		}
		ausw_fluss.setText(feedback_fluss);
		
		ausgabe_tier.setBackgroundResource(R.drawable.rounded_corners);                  //Ausgabe des Feedbacks
		GradientDrawable draw_ausgabe_tier = (GradientDrawable)ausgabe_tier.getBackground().mutate();    
		ausgabe_tier.setText(tier);
		
		if(feedback_tier.equals("10 Pkt.")){
			draw_ausgabe_tier.setColor(Color.GREEN);
		}
		else{
			draw_ausgabe_tier.setColor(Color.RED);
		}
		ausw_tier.setText(feedback_tier);
		
		ausgabe_name.setBackgroundResource(R.drawable.rounded_corners);                  //Ausgabe des Feedbacks
		GradientDrawable draw_ausgabe_name = (GradientDrawable)ausgabe_name.getBackground().mutate();
		ausgabe_name.setText(name);
		
		if(feedback_name.equals("10 Pkt.")){
			draw_ausgabe_name.setColor(Color.GREEN);
		}
		else{
			draw_ausgabe_name.setColor(Color.RED);
		}
		ausw_name.setText(feedback_name);
		Resources res1 = getResources();
		// Both counters accumulate, so this line and the next must run exactly once per round.
		pkt.setText(res1.getString(R.string.pkt, "Deine Punkte: "+integertostring(rundenpunkte())));
		Resources res2 = getResources();
		gesamtpunkte.setText(res2.getString(R.string.gesamtpunkte, "Gesamt: "+integertostring(gesamtpunkte())));
		
	}
	/**
	 * Looks up and clears the result views, and shows the round as "runden/rounds", e.g. "3/5". In
	 * the last round the next button switches to the btn_weiter image.
	 */
	public void initialize(){
		  
		  ausgabe_stadt=(TextView)findViewById(R.id.stadt);
		  ausgabe_stadt.setText("");
		  ausw_stadt=(TextView)findViewById(R.id.auswertung_stadt);
		  ausw_stadt.setText("");
		  ausgabe_land=(TextView)findViewById(R.id.land);
		  ausgabe_land.setText("");
		  ausw_land=(TextView)findViewById(R.id.auswertung_land);
		  ausw_land.setText("");
		  ausgabe_fluss=(TextView)findViewById(R.id.fluss);
		  ausgabe_fluss.setText("");
		  ausw_fluss=(TextView)findViewById(R.id.auswertung_fluss);
		  ausw_fluss.setText("");
		  ausgabe_tier=(TextView)findViewById(R.id.tier);
		  ausgabe_tier.setText("");
		  ausw_tier=(TextView)findViewById(R.id.auswertung_tier);
		  ausw_tier.setText("");
		  ausgabe_name=(TextView)findViewById(R.id.name);
		  ausgabe_name.setText("");
		  ausw_name=(TextView)findViewById(R.id.auswertung_name);
		  ausw_name.setText("");
		  pkt=(TextView)findViewById(R.id.pkt);
		  gesamtpunkte=(TextView)findViewById(R.id.gesamtpunkte);
		  rundenzahl=(TextView)findViewById(R.id.rundenzahl);
		  Resources res3 = getResources();
		  rundenzahl.setText(res3.getString(R.string.rundenzahl, (integertostring(runden))+"/"+(Einstellungen.getRounds())));
		  Resources res1 = getResources();
		  pkt.setText(res1.getString(R.string.pkt, ""));
		  Resources res2 = getResources();
		  gesamtpunkte.setText(res2.getString(R.string.gesamtpunkte, ""));
		  btn_hauptmenu = (ImageButton) findViewById(R.id.hauptmenu);
		  btn_hauptmenu.setOnClickListener(this);
		  btn_neu = (ImageButton) findViewById(R.id.neu);
		  if(runden==Einstellungen.getRounds()){
			  btn_neu.setImageResource(R.drawable.btn_weiter);
		  }
		  btn_neu.setOnClickListener(this);
		  
	}
	
	/**
	 * The next button leads to SpielendeSP after the last round and to Buchstabe otherwise. The
	 * main-menu button zeroes the total and closes the activities registered with MainActivity;
	 * the round counter is left as it is.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 
		case R.id.neu:                                                           //Startet Buchstabe.class bzw. nach der letzten Runde SpielendeSP.class
			mp.start();
			
			if(runden==Einstellungen.getRounds()){
				Intent newGameScreen = new Intent(getApplicationContext(), SpielendeSP.class);
				startActivity(newGameScreen);
			}
			else{
				Intent newGameScreen = new Intent(getApplicationContext(), Buchstabe.class);
				startActivity(newGameScreen);
			}

			break;

		case R.id.hauptmenu:
			mp.start();
			gesamtergebnis=0;
			Intent newGameScreen = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(newGameScreen);
			MainActivity.finishAll();
			break;

		default:
			break;

		}

	}
	
	/**
	 * Goes through every network the system reports and returns true if any WIFI or MOBILE network
	 * is connected.
	 */
	private boolean checkNetworkConnection() {
	    boolean isConnected = false;
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    android.net.NetworkInfo[] netInfo = cm.getAllNetworkInfo();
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
	
	

	/**
	 * onPreExecute reads and normalises the Game inputs on the UI thread before the background
	 * step uses them. Exceptions in doInBackground are printed and swallowed, so onPostExecute
	 * still runs.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {
	 
		
			      @Override
			      protected void onPreExecute() 
			      {
			         progress = new ProgressDialog(Auswertung.this);
			         progress.setTitle("Bitte warten...");
			         progress.setMessage("Auswertung läuft");
			         progress.show(); 
			       stadt = editinput(Game.getStadt());             //String zum einlesen der Eingabe aus dem Game-Fenster
					  land = editinput(Game.getLand()); 
					  fluss =editinput(Game.getFluss());
					  tier =editinput(Game.getTier());
					  name =editinput(Game.getName());
			    
			      }
			
			      @Override
			      protected String doInBackground(String... params) 
			      {
			         try {
			        	 initView();
			   		
			         }
			         catch (Exception e) {
			            e.printStackTrace();
			         }
			         return "";
			      }
			 
			   
			      @Override
			      protected void onPostExecute(String result) {
			         // The dialog is dismissed before the results are drawn.
			         progress.dismiss();
			        ausgabe();
			      }
			   }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Frees the click sound created in onCreate.
		mp.release();
	}

	/**
	 * The empty body swallows the back key, so a round can only be left through the two buttons.
	 */
	@Override
	public void onBackPressed(){
		;
	}
	
}
