/*
 * Shows the result screen of an online round for two players, each with five answers (stadt, land,
 * fluss, tier, name) and one feedback text per answer. onCreate reads the round, both point totals
 * and both players' input lists from the starting Intent. getEingaben then turns the lists into
 * the answer and feedback fields. initialize writes those fields into the layout's text views and
 * colours each answer box by its feedback. The two played flags decide what is visible: the
 * opponent's answers appear only when both flags are true, and neither player's answers appear
 * when the own flag is false.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class OnlineAuswertungMP extends Activity implements View.OnClickListener {
	ImageButton btn_zuruck;
	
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
	private TextView cur;
	private TextView rundenzahl;
	private TextView pkt;
	private TextView pkt_2;
	private String stadt = "";
	private String land = "";
	private String fluss = "";
	private String tier = "";
	private String name = "";
	private String feedback_stadt = "";
	private String feedback_land = "";
	private String feedback_fluss = "";
	private String feedback_tier = "";
	private String feedback_name = "";
	private String stadt_2 = "";
	private String land_2 = "";
	private String fluss_2 = "";
	private String tier_2 = "";
	private String name_2 = "";
	private String feedback_stadt_2 = "";
	private String feedback_land_2 = "";
	private String feedback_fluss_2 = "";
	private String feedback_tier_2 = "";
	private String feedback_name_2 = "";
	private String runde = "";
	private String punkte_1 = "";
	private String punkte_2 = "";
	/**
	 * Boxed, so both stay null until getEingaben sets them; initialize unboxes them in its
	 * conditions, so calling it first would throw a NullPointerException.
	 */
	private Boolean played_1;
	private Boolean played_2;

	/**
	 * Each list holds the answers at even indices 0 to 8, the matching feedback at odd indices 1
	 * to 9 and the played flag at index 10, so both lists need at least 11 entries even when their
	 * content is not shown.
	 */
	ArrayList<String> meine_eingaben;
	ArrayList<String> gegner_eingaben;
	Typeface tf;
	SessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_auswertung_mp);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				                  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		//SCHRIFTART in tf speichern (font:"boogaloo")
		tf=Typeface.createFromAsset(getAssets(),"fonts/Boogaloo-Regular.otf");
		MainActivity.register(this);

		session = new SessionManager(getApplicationContext());
		
		//Gespeicherte Daten aus Intent (Gesammelte Eingaben Mitspieler hard drive) holen
		runde = getIntent().getExtras().getString("round");
		// The totals arrive as ints and are kept as text only to be inserted into the point
		// labels; a missing key gives 0 from getInt.
		punkte_1 = String.valueOf(getIntent().getExtras().getInt("pkt_gesamt_ich"));
		punkte_2 = String.valueOf(getIntent().getExtras().getInt("pkt_gesamt_gegner"));
		meine_eingaben = getIntent().getExtras().getStringArrayList("eingaben_ich");
		gegner_eingaben = getIntent().getExtras().getStringArrayList("eingaben_gegner");

		//Eingaben Verarbeiten
  		getEingaben();
  		//Elemente initialisieren
		initialize();
	}
	public void getEingaben() {
		// Boolean.valueOf yields true only for the text "true" in any letter case; any other
		// value, null included, counts as not played.
		played_1 = Boolean.valueOf(meine_eingaben.get(10));	//Ich
		played_2 = Boolean.valueOf(gegner_eingaben.get(10)); //Gegner
		if(played_1) {
			stadt = meine_eingaben.get(0);
			land = meine_eingaben.get(2);
			fluss = meine_eingaben.get(4);
			tier = meine_eingaben.get(6);
			name = meine_eingaben.get(8);
			// When both have played, every feedback text is taken as received, expected as point
			// texts such as "20 Pkt", which the colouring in initialize checks for.
			if(played_2) {
				feedback_stadt = meine_eingaben.get(1);
				feedback_land = meine_eingaben.get(3);
				feedback_fluss = meine_eingaben.get(5);
				feedback_tier = meine_eingaben.get(7);
				feedback_name = meine_eingaben.get(9);
				
				stadt_2 = gegner_eingaben.get(0);
				feedback_stadt_2 = gegner_eingaben.get(1);
				land_2 = gegner_eingaben.get(2);
				feedback_land_2 = gegner_eingaben.get(3);
				fluss_2 = gegner_eingaben.get(4);
				feedback_fluss_2 = gegner_eingaben.get(5);
				tier_2 = gegner_eingaben.get(6);
				feedback_tier_2 = gegner_eingaben.get(7);
				name_2 = gegner_eingaben.get(8);
				feedback_name_2 = gegner_eingaben.get(9);
			}
			else {
				feedback_stadt = meine_eingaben.get(1).replace("20 Pkt", "Richtig").replace("0 Pkt","Falsch");
				feedback_land = meine_eingaben.get(3).replace("20 Pkt", "Richtig").replace("0 Pkt","Falsch");
				feedback_fluss = meine_eingaben.get(5).replace("20 Pkt", "Richtig").replace("0 Pkt","Falsch");
				feedback_tier = meine_eingaben.get(7).replace("20 Pkt", "Richtig").replace("0 Pkt","Falsch");
				feedback_name = meine_eingaben.get(9).replace("20 Pkt", "Richtig").replace("0 Pkt","Falsch");
				
				// Until the opponent has played, their row shows "..." with empty feedback.
				stadt_2 = "...";
				feedback_stadt_2 = "";
				land_2 = "...";
				feedback_land_2 = "";
				fluss_2 = "...";
				feedback_fluss_2 = "";
				tier_2 = "...";
				feedback_tier_2 = "";
				name_2 = "...";
				feedback_name_2 = "";
			}
		}
		else {
			// Without my own answers both rows stay hidden, so the opponent's answers are not
			// shown even if the opponent has already played.
			stadt = "...";
			feedback_stadt = "";
			land = "...";
			feedback_land = "";
			fluss = "...";
			feedback_fluss = "";
			tier = "...";
			feedback_tier = "";
			name = "...";
			feedback_name = "";
			
			stadt_2 = "...";
			feedback_stadt_2 = "";
			land_2 = "...";
			feedback_land_2 = "";
			fluss_2 = "...";
			feedback_fluss_2 = "";
			tier_2 = "...";
			feedback_tier_2 = "";
			name_2 = "...";
			feedback_name_2 = "";
		}

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
		// The hauptmenu button finishes this activity, returning to the one below it in the back
		// stack.
		case R.id.hauptmenu:{
			finish();
		}
		break;
		default:
			break;
		}
	}
	
	@Override
    public void onBackPressed() {
		// The back key is swallowed, so the hauptmenu button is the only way off this screen.
		return;
    }
	//Elemente initialisieren
	public void initialize() {
		//SET VARIABLES
		btn_zuruck = (ImageButton) findViewById(R.id.hauptmenu);
		// Clicks reach this activity's own onClick, which matches on the view id.
		btn_zuruck.setOnClickListener(this);
		
		//ELEMENTE FESTLEGEN
		cur = (TextView) findViewById(R.id.cur);
		cur.setTypeface(tf);
		
		rundenzahl = (TextView) findViewById(R.id.rundenzahl);
		rundenzahl.setTypeface(tf);
		Resources resRundenzahl = getResources();
		// getString with an argument fills the placeholder of the string resource, here with the
		// round text taken from the Intent.
		rundenzahl.setText(resRundenzahl.getString(R.string.rundenzahl, runde));
		
		pkt = (TextView) findViewById(R.id.pkt);
		Resources resPkt = getResources();
		// These first texts for pkt and pkt_2 are overwritten in every branch below, so only the
		// branch texts reach the screen.
		pkt.setText(resPkt.getString(R.string.pkt, "Deine Punkte: "+punkte_1));
		
		pkt_2 = (TextView) findViewById(R.id.pkt_2);
		Resources resPkt2 = getResources();
		pkt_2.setText(resPkt2.getString(R.string.pkt_2, "Deine Punkte: "+punkte_2));
		
		if(played_1 && !played_2) {
			cur.setText("Warte auf Mitspieler");
			pkt.setText(resPkt.getString(R.string.pkt, ""));
			pkt_2.setText(resPkt2.getString(R.string.pkt_2,""));
		}
		else if(!played_1 && played_2) {
			cur.setText("Gegner Anworten sind noch nicht sichtbar!");
			pkt.setText(resPkt.getString(R.string.pkt, ""));
			pkt_2.setText(resPkt2.getString(R.string.pkt_2,""));
		}
		else {
			cur.setText("");
			pkt.setText(resPkt.getString(R.string.pkt, "Deine Punkte: "+punkte_1));
			pkt_2.setText(resPkt2.getString(R.string.pkt_2,"Gegner Punkte: "+punkte_2));
		}
		
		ausgabe_stadt = (TextView) findViewById(R.id.stadt);
		Resources resStadt = getResources();
		ausgabe_stadt.setText(resStadt.getString(R.string.stadt, stadt));
		if(played_1) {
			// The rounded background is set before getBackground, and the cast needs
			// rounded_corners to be a GradientDrawable. mutate() gives each box a colour of its own.
			ausgabe_stadt.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_stadt = (GradientDrawable) ausgabe_stadt.getBackground().mutate();
		    if (feedback_stadt.equalsIgnoreCase("Richtig") || feedback_stadt.equalsIgnoreCase("5 Pkt") || feedback_stadt.equalsIgnoreCase("10 Pkt") ||feedback_stadt.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_stadt.setColor(Color.GREEN);
		    }
		    else if (feedback_stadt.equals("Falsch") || feedback_stadt.equals("0 Pkt")) {
		    	draw_ausgabe_stadt.setColor(Color.RED);
		    }
		}
		ausw_stadt = (TextView) findViewById(R.id.auswertung_stadt);
		Resources resAuswStadt = getResources();
		// Shows my feedback text under the answer; it is empty when my answers are hidden.
		ausw_stadt.setText(resAuswStadt.getString(R.string.auswertung_stadt, feedback_stadt));
		
		ausw_stadt_2 = (TextView) findViewById(R.id.auswertung_stadt_2);
		Resources resAuswStadt2 = getResources();
		ausw_stadt_2.setText(resAuswStadt2.getString(R.string.auswertung_stadt, feedback_stadt_2));
		
		ausgabe_stadt_2 = (TextView) findViewById(R.id.stadt_2);
		Resources resStadt2 = getResources();
		ausgabe_stadt_2.setText(resStadt2.getString(R.string.stadt_2, stadt_2));
		// The opponent's feedback is never turned into words, so only point texts are tested here:
		// "10 Pkt" gives green, "0 Pkt" red, anything else keeps the drawable's colour.
		if(played_2) {
			ausgabe_stadt_2.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_stadt_2 = (GradientDrawable) ausgabe_stadt_2.getBackground().mutate();
		    if (feedback_stadt_2.equalsIgnoreCase("5 Pkt") || feedback_stadt_2.equalsIgnoreCase("10 Pkt") ||feedback_stadt_2.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_stadt_2.setColor(Color.GREEN);
		    }
		    else if (feedback_stadt_2.equals("0 Pkt")) {
		    	draw_ausgabe_stadt_2.setColor(Color.RED);
		    }
		}
		ausgabe_land = (TextView) findViewById(R.id.land);
		Resources resLand = getResources();
		ausgabe_land.setText(resLand.getString(R.string.land, land));
		// Same colouring rule as my stadt box, applied to the land answer.
		if(played_1) {
			ausgabe_land.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_land = (GradientDrawable) ausgabe_land.getBackground().mutate();
		    if (feedback_land.equalsIgnoreCase("Richtig") || feedback_land.equalsIgnoreCase("5 Pkt") || feedback_land.equalsIgnoreCase("10 Pkt") ||feedback_land.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_land.setColor(Color.GREEN);
		    }
		    else if (feedback_land.equals("Falsch") || feedback_land.equals("0 Pkt")) {
		    	draw_ausgabe_land.setColor(Color.RED);
		    }
		}
		// The feedback label stays empty when getEingaben hid my answers.
		ausw_land = (TextView) findViewById(R.id.auswertung_land);
		Resources resAuswLand = getResources();
		ausw_land.setText(resAuswLand.getString(R.string.auswertung_land, feedback_land));
		
		ausw_land_2 = (TextView) findViewById(R.id.auswertung_land_2);
		Resources resAuswLand2 = getResources();
		ausw_land_2.setText(resAuswLand2.getString(R.string.auswertung_stadt, feedback_land_2));
		
		ausgabe_land_2 = (TextView) findViewById(R.id.land_2);
		Resources resLand2 = getResources();
		ausgabe_land_2.setText(resLand2.getString(R.string.land_2, land_2));
		// Same point-text colouring as the opponent's stadt box, for land.
		if(played_2) {
			ausgabe_land_2.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_land_2 = (GradientDrawable) ausgabe_land_2.getBackground().mutate();
		    if (feedback_land_2.equalsIgnoreCase("5 Pkt") || feedback_land_2.equalsIgnoreCase("10 Pkt") ||feedback_land_2.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_land_2.setColor(Color.GREEN);
		    }
		    else if (feedback_land_2.equals("0 Pkt")) {
		    	draw_ausgabe_land_2.setColor(Color.RED);
		    }
		}
		ausgabe_fluss = (TextView) findViewById(R.id.fluss);
		Resources resFluss = getResources();
		ausgabe_fluss.setText(resFluss.getString(R.string.fluss, fluss));
		// Same rule as my stadt box, for the fluss answer.
		if(played_1) {
			ausgabe_fluss.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_fluss = (GradientDrawable) ausgabe_fluss.getBackground().mutate();
		    if (feedback_fluss.equalsIgnoreCase("Richtig") || feedback_fluss.equalsIgnoreCase("5 Pkt") ||feedback_fluss.equalsIgnoreCase("10 Pkt") ||feedback_fluss.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_fluss.setColor(Color.GREEN);
		    }
		    else if (feedback_fluss.equals("Falsch") || feedback_fluss.equals("0 Pkt")) {
		    	draw_ausgabe_fluss.setColor(Color.RED);
		    }
		}
		ausw_fluss = (TextView) findViewById(R.id.auswertung_fluss);
		Resources resAuswFluss = getResources();
		ausw_fluss.setText(resAuswFluss.getString(R.string.auswertung_fluss, feedback_fluss));
		
		ausw_fluss_2 = (TextView) findViewById(R.id.auswertung_fluss_2);
		Resources resAuswFluss2 = getResources();
		ausw_fluss_2.setText(resAuswFluss2.getString(R.string.auswertung_stadt, feedback_fluss_2));
		
		ausgabe_fluss_2 = (TextView) findViewById(R.id.fluss_2);
		Resources resFluss2 = getResources();
		ausgabe_fluss_2.setText(resFluss2.getString(R.string.fluss_2, fluss_2));
		// Opponent's fluss box, coloured only from point texts and only after they played.
		if(played_2) {
			ausgabe_fluss_2.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_fluss_2 = (GradientDrawable) ausgabe_fluss_2.getBackground().mutate();
		    if (feedback_fluss_2.equalsIgnoreCase("5 Pkt") || feedback_fluss_2.equalsIgnoreCase("10 Pkt") ||feedback_fluss_2.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_fluss_2.setColor(Color.GREEN);
		    }
		    else if (feedback_fluss_2.equals("0 Pkt")) {
		    	draw_ausgabe_fluss_2.setColor(Color.RED);
		    }
		}
		ausgabe_tier = (TextView) findViewById(R.id.tier);
		Resources resTier = getResources();
		ausgabe_tier.setText(resTier.getString(R.string.tier, tier));
		// Same rule as my stadt box, for the tier answer.
		if(played_1) {
			ausgabe_tier.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_tier = (GradientDrawable) ausgabe_tier.getBackground().mutate();
		    if (feedback_tier.equalsIgnoreCase("Richtig") || feedback_tier.equalsIgnoreCase("5 Pkt") || feedback_tier.equalsIgnoreCase("10 Pkt") ||feedback_tier.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_tier.setColor(Color.GREEN);
		    }
		    else if (feedback_tier.equals("Falsch") || feedback_tier.equals("0 Pkt")) {
		    	draw_ausgabe_tier.setColor(Color.RED);
		    }
		}
		ausw_tier = (TextView) findViewById(R.id.auswertung_tier);
		Resources resAuswTier = getResources();
		ausw_tier.setText(resAuswTier.getString(R.string.auswertung_tier, feedback_tier));
		
		ausw_tier_2 = (TextView) findViewById(R.id.auswertung_tier_2);
		Resources resAuswTier2 = getResources();
		ausw_tier_2.setText(resAuswTier2.getString(R.string.auswertung_stadt, feedback_tier_2));
		
		ausgabe_tier_2 = (TextView) findViewById(R.id.tier_2);
		Resources resTier2 = getResources();
		ausgabe_tier_2.setText(resTier2.getString(R.string.tier_2, tier_2));
		// Opponent's tier box, coloured by the same point-text test.
		if(played_2) {
			ausgabe_tier_2.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_tier_2 = (GradientDrawable) ausgabe_tier_2.getBackground().mutate();
		    if (feedback_tier_2.equalsIgnoreCase("5 Pkt") || feedback_tier_2.equalsIgnoreCase("10 Pkt") ||feedback_tier_2.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_tier_2.setColor(Color.GREEN);
		    }
		    else if (feedback_tier_2.equals("0 Pkt")) {
		    	draw_ausgabe_tier_2.setColor(Color.RED);
		    }
		}
		ausgabe_name = (TextView) findViewById(R.id.name);
		Resources resName = getResources();
		ausgabe_name.setText(resName.getString(R.string.name, name));
		// Same rule as my stadt box, for the name answer; this is the last of my five boxes.
		if(played_1) {
			ausgabe_name.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_name = (GradientDrawable) ausgabe_name.getBackground().mutate();
		    if (feedback_name.equalsIgnoreCase("Richtig") || feedback_name.equalsIgnoreCase("5 Pkt") || feedback_name.equalsIgnoreCase("10 Pkt") ||feedback_name.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_name.setColor(Color.GREEN);
		    }
		    else if (feedback_name.equals("Falsch") || feedback_name.equals("0 Pkt")) {
		    	draw_ausgabe_name.setColor(Color.RED);
		    }
		}
		ausw_name = (TextView) findViewById(R.id.auswertung_name);
		Resources resAuswName = getResources();
		ausw_name.setText(resAuswName.getString(R.string.auswertung_name, feedback_name));
		
		ausw_name_2 = (TextView) findViewById(R.id.auswertung_name_2);
		Resources resAuswName2 = getResources();
		ausw_name_2.setText(resAuswName2.getString(R.string.auswertung_name, feedback_name_2));
		
		ausgabe_name_2 = (TextView) findViewById(R.id.name_2);
		Resources resName2 = getResources();
		ausgabe_name_2.setText(resName2.getString(R.string.name_2, name_2));
		// Opponent's name box, the last one; like the others it keeps the layout background when
		// played_2 is false.
		if(played_2) {
			ausgabe_name_2.setBackgroundResource(R.drawable.rounded_corners);
			GradientDrawable draw_ausgabe_name_2 = (GradientDrawable) ausgabe_name_2.getBackground().mutate();
		    if (feedback_name_2.equalsIgnoreCase("5 Pkt") || feedback_name_2.equalsIgnoreCase("10 Pkt") ||feedback_name_2.equalsIgnoreCase("20 Pkt")){
		    	draw_ausgabe_name_2.setColor(Color.GREEN);
		    }
		    else if (feedback_name_2.equals("0 Pkt")) {
		    	draw_ausgabe_name_2.setColor(Color.RED);
		    }
		}
	}
}
