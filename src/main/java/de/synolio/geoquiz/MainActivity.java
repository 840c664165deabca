/*
 * Shows the main menu, whose buttons open mode selection, open the help screen, open a dialog for
 * suggesting a new term, or close every registered activity. It also holds the static list behind
 * register and finishAll, which other screens join, and resets AuswertungMP's rounds and total
 * points whenever it is created. Suggesting a term chains two AsyncTasks: begriffdialog does no
 * background work and shows the dialog in onPostExecute, and AsyncTaskRunner normalizes the term
 * and category, writes them with Db.insertDB behind a progress dialog, then confirms the
 * submission.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so it is shared by every screen; created on the first register, it keeps each
	 * registered activity until finishAll clears it.
	 */
	private static List<Activity> _activities;
	private MediaPlayer mp;
	final Context context = this;
	/**
	 * The order of this array matches the indices of the single-choice list, which sets
	 * selectedItem = items[which].
	 */
	private String[] items = {"Stadt", "Land", "Fluss", "Tier", "Name"};
	private String selectedItem = "";
	ProgressDialog progress;
	ImageButton btn_start, btn_hilfe, btn_begriff, btn_beenden, btn_einst;
	Typeface tf;
	SessionManager session;
	TextView welcome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_main);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
		
		//Musik
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mp = MediaPlayer.create(this, R.raw.click);
		
		//Session Manager
		session = new SessionManager(getApplicationContext());
		
		//Anmeldung an Activity Stack
		initialize();
		register(this);
		
		//Ausblenden der Statusleiste und Titelleiste
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		/*Runden und Gesamtpunkte zurücksetzen*/
		AuswertungMP.setRunden(0);
		// Both counters restart at zero every time the menu is created.
		AuswertungMP.setGesamtpunkte(0);
	}
		
		/*OnClick-Listener um Interaktion der Buttons zu realisieren*/
		public void onClick(View v) {
			//Switch Case um Klickevent bestimmen zu können
			switch(v.getId()){
			// Each handled button plays the click first; clicks from other ids are ignored.
			case R.id.btn_start:
				mp.start();
				Intent newGameScreen = new Intent(getApplicationContext(),Modus.class);
				startActivity(newGameScreen);
				break;	
			case R.id.btn_hilfe:
				mp.start();
				Intent newGameScreen2 = new Intent(getApplicationContext(),Anleitung.class);
				startActivity(newGameScreen2);
				break;
			case R.id.begriff:
				mp.start();
				/*Vorschlag öffnen*/
		    	begriffdialog begriff = new begriffdialog();
				// The dialog is built in onPostExecute, on the UI thread.
				begriff.execute();
				break;
			case R.id.btn_beenden:
				mp.start();
				// Also finishes this menu, since onCreate registered it.
				finishAll();
				break;	
			}
		}
		
		@Override
		public void onBackPressed() {
			
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			mp.release();
		}
		
		/**
		 * Activities are appended here and removed all at once by finishAll. An activity registered
		 * twice is finished twice.
		 */
		public static void register(Activity activity) {
			if (_activities == null) {
				_activities = new ArrayList<Activity>();
			}
			_activities.add(activity);
		}
		// Closes all registered Activities
		public static void finishAll() {
			// Iterate over Activities and finish them
			for (Activity activity : _activities) {
				// Requires register to have run at least once, because _activities stays null
				// until then.
				activity.finish();
			}
			// Finished screens are not held any longer.
			_activities.clear();
		}
		/*Buttons*/
		public void initialize() {
			/*Button zum Start (Modusauswahl)*/
			btn_start = (ImageButton) findViewById(R.id.btn_start);
			// initialize runs after session is created in onCreate, because the greeting reads the
			// login state.
			btn_start.setOnClickListener(this);
			/*Button zum Aufrufen der Hilfeanleitung*/
			btn_hilfe = (ImageButton) findViewById(R.id.btn_hilfe);
			btn_hilfe.setOnClickListener(this);
			btn_begriff = (ImageButton) findViewById(R.id.begriff);
			btn_begriff.setOnClickListener(this);
			btn_beenden = (ImageButton) findViewById(R.id.btn_beenden);
			btn_beenden.setOnClickListener(this);
			
			/*Benutzername anzeigen*/
			if(session.isLoggedIn()){
				// The greeting is only set for a logged-in user; otherwise welcome keeps its
				// layout content.
				String user = session.getUserDetails().get("name");
				welcome = (TextView) findViewById(R.id.welcome);
				welcome.setTypeface(tf);
				welcome.setText("Hallo "+user+"!");
			}		
		}
		/*Asynctask zum Öffnen des Vorschlagsdialogs*/
		private class begriffdialog extends AsyncTask<String, String, String> {
			@Override
			protected void onPreExecute(){
				
			}
			@Override
			protected String doInBackground(String... args) {	
				return null;			
			}
			@Override
			protected void onPostExecute(String msg) {
				dialog();
			}		
		}
		
		/*AlertDialog zum Vorschlagen eines neuen Begriffes*/
		public void dialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Neuen Begriff vorschlagen");
			TextView text = new TextView(this);
			text.setText("Wähle eine Kategorie aus und trage einen Begriff ins Eingabefeld ein, der bisher in der entsprechenden Kategorie fehlt!");
			
			builder.setIcon(R.drawable.ic_launcher);	
			// Resetting this to the preselected index 0 keeps a choice from an earlier dialog from
			// carrying over.
			selectedItem = items[0];
			final EditText input = new EditText(this);
			input.setHint("Begriff (z.B. 'Pinguin')");
			// One view holds both, since a second setView would replace the first.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(text);
			layout.addView(input);
			builder.setView(layout);
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			//Callback für jeden ausgewählten Eintrag
			selectedItem = items[which];
			}
			});
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog,int which){
					//Asynctask starten Add-to-DB
					String eingabe = input.getText().toString().trim();
					AsyncTaskRunner begriffeintragen = new AsyncTaskRunner();
					begriffeintragen.execute(eingabe, selectedItem);
				}
			});
			
			builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
			
				}
			});
			
			// Only the two buttons can close the dialog.
			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();	
	}
		/*Asynctask um Begriff in die Datenbank einzutragen*/
		private class AsyncTaskRunner extends AsyncTask<String, Void, Void> {	
			String eingabe;
			String feld;
			Boolean send;
			@Override
			protected Void doInBackground(String... params) {
				eingabe = params[0];
				// Parameters arrive as input, then category, as passed by the OK handler. The
				// category's first letter is lowercased next, so "Tier" becomes "tier".
				feld = params[1];
				//lower case
				feld = Character.toLowerCase(feld.charAt(0)) + feld.substring(1,feld.length());
				
				if(eingabe.length() > 0){
					//Großschreiben Erster Buchstabe
					eingabe = Character.toUpperCase(eingabe.charAt(0)) + eingabe.substring(1,eingabe.length());
					//Sonderzeichen wandeln
					eingabe = eingabe.replaceAll("Ö","Oe");
					// Capitalizing happens before the replacements, so "übersee" becomes "Übersee"
					// and then "Uebersee"; ß becomes "ss".
					eingabe = eingabe.replaceAll("Ä","Ae");
					eingabe = eingabe.replaceAll("Ü","Ue");
					eingabe = eingabe.replaceAll("ö","oe");
					eingabe = eingabe.replaceAll("ä","ae");
					eingabe = eingabe.replaceAll("ü","ue");
					eingabe = eingabe.replaceAll("ß","ss");
					//in Datenbank
					Db.insertDB(eingabe, feld);
					// send decides whether onPostExecute shows the confirmation.
					send = true;
				}else{
					send = false;
				}		
				return null;
		}			
			@Override
			protected void onPreExecute(){
				// Runs on the UI thread before doInBackground and keeps the dialog in the activity
				// field progress.
				progress = new ProgressDialog(MainActivity.this);
				progress.setTitle("Bitte warten...");
				progress.setMessage("Deine Eingabe wird gesendet!");
				progress.show();
			}
			@Override
			protected void onPostExecute(Void v){
				// The progress dialog closes in every case; the confirmation shows the normalized
				// term and category.
				progress.dismiss();
				if(send){
					AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
					b.setIcon(R.drawable.ic_launcher);
					b.setMessage("Dein Vorschlag '"+eingabe+"' ("+feld+") wurde erfolgreich abgesendet!").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
												
						}
					});
					AlertDialog alert = b.create();
					alert.show(); 
				}
				}    
		}
}
