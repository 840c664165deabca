/*
 * Shows one online game between the signed-in user and an opponent. onCreate reads the game from
 * the starting Intent into fields, several of them static so later screens can read them through
 * the static getters, and initialize sets the header texts and buttons. Each onResume starts
 * AsyncTaskRunner, which fetches the game detail JSON on a background thread, scores every round
 * and collects one codeDetail row per round; onPostExecute then binds a new CodeDetailAdapter to
 * the rounds list. Tapping a row opens that round's evaluation with its answers, and the friend
 * button runs addFriend in the background.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDetails extends Activity implements View.OnClickListener {

	/**
	 * Current round number as text, or "Ende" once the game is over; initialize and getView parse
	 * it as an int in every other case, so it must then be numeric.
	 */
	static String runde = "";
	/**
	 * Letter of the game, set from the detail response on the background thread and read by
	 * OnlineGame through getBuchstabe.
	 */
	static String buchstabe;
	static String gegner = "";
	/**
	 * Totals from the Intent as text; initialize parses both with Integer.valueOf once the game
	 * has ended, and getPoints parses punkte_ich.
	 */
	static String punkte_ich="";
	String punkte_gegner="";
	static String game_id = "";
	/**
	 * Signed-in user's name from the session; details uses it and gegner as the keys of the two
	 * players' answer arrays in each round.
	 */
	String name = "";
	
	
	CodeDetailAdapter detailListAdapter ;
	
	/**
	 * True when the user is to move; it chooses the header text, what the play button does and the
	 * status symbols of the current round's row.
	 */
	Boolean current;
	
	/**
	 * Set by details: true only when the response had a details object, which lets a tapped row
	 * open its evaluation.
	 */
	Boolean active;
	Boolean isfriend;
	
	ImageButton btn_friend;
	ImageButton btn_spielen;
	

	TextView pkt_1_title;
	TextView pkt_2_title;
	TextView round_title;
	TextView title_gegner;
	TextView curpkt;

	ProgressDialog progress;
	
	// private member variable
    private AdView adView;
    
	SessionManager session;
	
	Typeface tf;
	
	ImageButton btn_zuruck;
	/**
	 * Filled on the background thread through setDataForListView; each adapter keeps the list that
	 * existed when it was built.
	 */
	List<codeDetail> codeDetailList = new ArrayList<codeDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_details);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");

		MainActivity.register(this);

		// Session class instance
		session = new SessionManager(getApplicationContext());
		
		// Look up the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView);
	    
		// Requests an ad for the banner; the devices added here receive test ads instead of live
		// ones.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("712F475D4972CD4AD6C9D201285F7475")
		.addTestDevice("D8D9BA36BD6CC6943BA89D98C06F9DAB")
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // Emulator
		.build();
		
		adView.loadAd(adRequest);
	    
	    
		// getExtras() must not be null, so the caller has to pass these extras; getBoolean yields
		// false for an absent key.
		gegner = getIntent().getExtras().getString("name");
		punkte_ich = getIntent().getExtras().getString("punkte_ich");
		punkte_gegner = getIntent().getExtras().getString("punkte_gegner");
		current = getIntent().getExtras().getBoolean("current");
		game_id = getIntent().getExtras().getString("game_id");
		runde = getIntent().getExtras().getString("runde");
		isfriend = getIntent().getExtras().getBoolean("isfriend");
		 
		HashMap<String, String> user = session.getUserDetails();
	       
            this.name = user.get("name");
		
		initialize();
	}	
	
	@Override
    public void onPause() {
		if (adView != null) {
            adView.pause();
        }
        super.onPause();
	}

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
       
        if (adView != null) {
            adView.resume();
        }
        
        // Reloads the game every time the screen becomes visible, including right after onCreate,
        // so returning from a round shows fresh scores.
        AsyncTaskRunner runner = new AsyncTaskRunner();
		runner.execute();
    }
	
	/** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    
	/**
	 * Static so other screens can read the shown game without a reference to this activity; the
	 * values stay those of the last game opened.
	 */
	public static String getRound(){
		return runde;
	}
	
	public static String getGegner(){
		return gegner;
	}
	
	public static String getGameID(){
		return game_id;
	}
	
	/**
	 * Throws NumberFormatException unless punkte_ich holds an integer.
	 */
	public static int getPoints(){
		return Integer.parseInt(punkte_ich);
	}
	
	/**
	 * Sets the header and buttons from the Intent values: the friend button is hidden for an
	 * existing friend, and the status text stays "Du bist dran!" on the user's turn, becomes a
	 * result once runde is "Ende", and is a waiting text with the btn_spielen_no image otherwise.
	 */
	private void initialize() {
		
		btn_friend = (ImageButton) findViewById(R.id.friend);
		btn_friend.setOnClickListener(this);
		
		if(isfriend)
			btn_friend.setVisibility(View.GONE);
		
		String curstring = "Du bist dran!";
		
		btn_spielen = (ImageButton) findViewById(R.id.spielen);
		btn_spielen.setOnClickListener(this);
		if(!current){
			if(runde.equalsIgnoreCase("Ende")){
				// Example: totals "30" and "20" give pkt1 30 > pkt2 20, so the text is "Sieg!";
				// equal totals give "Unentschieden". The play button is removed because no further
				// round follows.
				int pkt1 = Integer.valueOf(punkte_ich);
				int pkt2 = Integer.valueOf(punkte_gegner);
				if(pkt1>pkt2){
					curstring = "Sieg!";
				}else if(pkt1<pkt2){
					curstring = "Niederlage!";	
				}else {
					curstring = "Unentschieden";	
				}
				btn_spielen.setVisibility(View.GONE);
			}else{
				curstring = "Warte auf Mitspieler!";
				btn_spielen.setImageResource(R.drawable.btn_spielen_no);
			}
		}
		
		
		title_gegner = (TextView) findViewById(R.id.gegner);
		title_gegner.setTypeface(tf);
		title_gegner.setText("Spiel gegen "+gegner);
		
		pkt_1_title = (TextView) findViewById(R.id.pkt_1_title);
		pkt_1_title.setTypeface(tf);
		pkt_2_title = (TextView) findViewById(R.id.pkt_2_title);
		pkt_2_title.setTypeface(tf);
		round_title = (TextView) findViewById(R.id.round_title);
		round_title.setTypeface(tf);
		
		btn_zuruck = (ImageButton) findViewById(R.id.button1);
		btn_zuruck.setOnClickListener(this);
		
		TextView curstr = (TextView) findViewById(R.id.curstr);
		curstr.setTypeface(tf);
		curstr.setText(curstring);
		
		curpkt = (TextView) findViewById(R.id.curpkt);
		curpkt.setTypeface(tf);
		// Shows the totals as mine:opponent, for example "Gesamt: 30:20".
		curpkt.setText("Gesamt: "+punkte_ich+":"+punkte_gegner);
	}

	@Override
	public void onClick(View v) {
		
        switch(v.getId())
        {
            case R.id.button1:
            	// back to the online start screen
				Intent newGameScreen = new Intent(
						getApplicationContext(),
						OnlineStart.class);
				// finish closes this screen once the start screen has been launched with new set
				// to false.
				newGameScreen.putExtra("new", false);
				startActivity(newGameScreen);
				finish();
            	break;
            case R.id.spielen:
            	// if it is the user's turn
            	if(current){
            		//go to buchstabe
            		Intent buchstabeScreen = new Intent(getApplicationContext(),OnlineBuchstabe.class);
            		startActivity(buchstabeScreen);
            	}else{
            		// the opponent's turn: the user has to wait
            		AlertDialog.Builder b = new AlertDialog.Builder(this);
        			b.setIcon(R.drawable.ic_launcher);
        			b.setMessage(
        					"Dein Gegner ist dran! \r\n"+
        					"Bitte warte, bis du wieder an der Reihe bist.")
        					.setCancelable(false)
        					.setPositiveButton("OK",
        							new DialogInterface.OnClickListener() {
        								public void onClick(
        										DialogInterface dialog,
        										int id) {
        								}
        							});
        			AlertDialog alert = b.create();
        			alert.show();
            	}
            	break;
            case R.id.friend:
            	HashMap<String, String> user = session.getUserDetails();
 				
    			// Adds the opponent by name for the session's user id, on a background thread
    			// behind a progress dialog.
    			new addFriend().execute(user.get("id"), gegner);
            	break;
        }      

    }
	
	/**
	 * Empty, so the hardware back key does nothing here and the back button button1 is the only
	 * way to leave.
	 */
	@Override
	public void onBackPressed() {
	
	}
	
	/**
	 * Parses the detail response and appends one row per round to codeDetailList. It runs on the
	 * AsyncTask's background thread, so it only fills fields and the list. A JSONException from a
	 * missing letter or round key propagates to doInBackground, which only logs it, and rows added
	 * before the failure stay.
	 */
	public void details(String detailResponse) throws JSONException {
		
		JSONObject g = new JSONObject(detailResponse);
        JSONObject jObject = g.optJSONObject("details");

        // getString throws when buchstabe is absent, before any row is added.
        buchstabe = g.getString("buchstabe");
        
        if(jObject != null){
        	
		        int points_1;
		        int points_2;
		        
		    	int f;
		    	
		        // Rounds are read as Round_1 up to Round_n, where n is the number of keys in
		        // details, so the keys must run without gaps; getJSONObject throws on a missing
		        // one.
		        for(int i = 1;i<=jObject.length();i++){
		        	
		        	points_1 = 0;
		        	points_2 = 0;

		        	ArrayList<Boolean> result_1 = new ArrayList<Boolean>();
		        	ArrayList<Boolean> result_2 = new ArrayList<Boolean>();
		        	ArrayList<String> felder_1 = new ArrayList<String>();
		        	ArrayList<String> felder_2 = new ArrayList<String>();
		        	
		        	
		        	JSONObject jObjectRound = jObject.getJSONObject("Round_"+i);
		        	// optJSONArray yields null when that player has not submitted this round.
		        	JSONArray arrayOfArrays_1 = jObjectRound.optJSONArray(name);
		        	JSONArray arrayOfArrays_2 = jObjectRound.optJSONArray(gegner);
		        	
		        	// wenn Spieler 1 nix eingetragen hat
		        	if(arrayOfArrays_1==null){
			        	for(int l = 0;l<10;l++){
			        		felder_1.add("");
			        		result_1.add(false);
			        	}
			        	felder_1.add("false");
		        	// wenn er eingetragen hat
		        	}else{
			        	// All entries go to felder_1, and every entry equal to "true" or "false",
			        	// ignoring case, is appended to result_1 in order. The scoring below reads
			        	// the answers at even indexes of felder_1 and overwrites each following
			        	// odd index with a points label.
			        	for(int l = 0;l<arrayOfArrays_1.length();l++){
			        		felder_1.add(arrayOfArrays_1.getString(l));

			        		if(arrayOfArrays_1.getString(l).equalsIgnoreCase("true"))
			        			result_1.add(true);
			        		else if(arrayOfArrays_1.getString(l).equalsIgnoreCase("false"))
			        			result_1.add(false);
			        	}
			        	// The appended "true" after the answers marks that this player submitted
			        	// the round.
			        	felder_1.add("true");
		        	}
		        	
		        	// wenn Spieler 2 nix eingetragen hat
		        	if(arrayOfArrays_2==null){
			        	for(int l = 0;l<10;l++){
			        		felder_2.add("");
			        		result_2.add(false);
			        	}
			        	felder_2.add("false");
			        	// wenn er eingetragen hat
		        	}else{
		        		for(int l = 0;l<arrayOfArrays_2.length();l++){
			        		felder_2.add(arrayOfArrays_2.getString(l));
			        		
			        		if(arrayOfArrays_2.getString(l).equalsIgnoreCase("true"))
			        			result_2.add(true);
			        		else if(arrayOfArrays_2.getString(l).equalsIgnoreCase("false"))
			        			result_2.add(false);
			        	}
			        	felder_2.add("true");
		        	}
		        	
		        	// Five categories: k indexes the validity results, f = 2k indexes the answer
		        	// text in felder, and f+1 receives the points label.
		        	f = 0;
		        	for(int k = 0; k<5; k++){
		
		        		// Only one valid answer scores 20 for its player and 0 for the other; two
		        		// invalid answers score 0 each.
		        		if(result_1.get(k)){
		        			if(result_2.get(k)){
		        			      // Two valid answers: the same text ignoring case, such as
		        			      // "Berlin" and "berlin", gives 5 each, and different texts give
		        			      // 10 each.
		        			      if(felder_1.get(f).equalsIgnoreCase(felder_2.get(f))){
		        			    	//wenn beide dasselbe schreiben
		        		        	points_1+=5;
		        			        points_2+=5;
		        			        
		        			        felder_1.set(f+1, "5 Pkt");
		        			        felder_2.set(f+1, "5 Pkt");
		        			      }
		        			      else{
		        			    	  //wenn beide was anderes schreiben
		        			    	  points_1+=10;
		        			    	  points_2+=10;
		        			    	  
		        			    	  felder_1.set(f+1, "10 Pkt");
		        			    	  felder_2.set(f+1, "10 Pkt");
		        			      }              
		        			   }else{
		        			    	//wenn spieler_2 nichts geschrieben hat
		        			    	points_1+=20;
		        			    		
		        			    	felder_1.set(f+1, "20 Pkt");
		        			    	felder_2.set(f+1, "0 Pkt");
		        			   }
		        		}else{
		        			if(result_2.get(k)){
		        				//wenn spieler_1 nichts geschrieben hat
		        				points_2+=20;		    
		        				
		        				felder_1.set(f+1, "0 Pkt");
	        			        felder_2.set(f+1, "20 Pkt");
		        			}else{
		        				//wenn beide nichts geschrieben haben
		        				felder_1.set(f+1, "0 Pkt");
	        			        felder_2.set(f+1, "0 Pkt");
		        			}
		        		}		           
		    			f+=2;
		        	}
		        	
		        	// Example: one identical pair, two differing valid pairs and two answers valid
		        	// only for the user give points_1 = 5+10+10+20+20 = 65 and points_2 = 5+10+10
		        	// = 25.
		        	setDataForListView(String.valueOf(i), points_1, points_2,felder_1,felder_2);
			    
		        }
		        // Rows exist, so a tapped round may open its evaluation.
		        active = true;
        }else{
        	
        	// No details yet: a single empty round 1 row, which getView shows with status symbols,
        	// while taps only show a notice.
        	ArrayList<String> felder_1 = new ArrayList<String>();
        	ArrayList<String> felder_2 = new ArrayList<String>();
        	
        	setDataForListView("1", 0, 0,felder_1,felder_2);
        	active = false;
        }
 
        
        
	}
	
	public static String getBuchstabe(){
		return buchstabe;
	}
	
	/**
	 * Wraps one round's label, totals and labelled answer lists as a codeDetail and appends it; it
	 * is called from the background thread before the adapter that shows the list exists.
	 */
	public void setDataForListView(String r, int p1,int p2,ArrayList<String> felder_1,ArrayList<String> felder_2){
		codeDetail details =  new codeDetail();

		details.round = r;
		details.points_1 = p1;
		details.points_2 = p2;
		details.meine_eingaben = felder_1;
		details.gegner_eingaben = felder_2;
		
		codeDetailList.add(details);
	}
	
	/**
	 * Binds the codeDetail rows to listitem_detail rows, showing totals, or status symbols for the
	 * current round of a running game.
	 */
	private class CodeDetailAdapter extends BaseAdapter {

		// The rows of the load that made this adapter; a later load fills a new list.
		private final List<codeDetail> codeDetailList = OnlineDetails.this.codeDetailList;

		@Override
		public int getCount() {
			
			return codeDetailList.size();
		}

		@Override
		public codeDetail getItem(int position) {
			return codeDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated only when no recycled view is given; both points views are set in
			// every branch below, so reused rows never keep old values.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listitem_detail, parent, false);
			}
	
			TextView pkt_1 = (TextView) convertView.findViewById(R.id.p1);
			TextView round = (TextView) convertView.findViewById(R.id.r);
			TextView pkt_2 = (TextView) convertView.findViewById(R.id.p2);

			codeDetail details = codeDetailList.get(position);

			int p1 = details.points_1;
			int p2 = details.points_2;

			round.setText("Runde "+details.round);
			
			// While the game runs, the current round's row shows status instead of points: on the
			// opponent's turn a check mark for the user and an hourglass for the opponent, on the
			// user's turn the reverse. A round 1 row with no answers at all shows two hourglasses,
			// or "LOS!" for the user on the user's turn. All other rows, and every row once runde
			// is "Ende", show the totals.
			if(!runde.equalsIgnoreCase("Ende")){
				// Both sides are parsed with Integer.valueOf, so details.round and runde must be
				// numeric here.
				if(Integer.valueOf(details.round)==Integer.valueOf(runde)){
		
					if(!current){
						if(Integer.valueOf(runde)==1){
							if(details.meine_eingaben.size()==0 && details.gegner_eingaben.size()==0){
								pkt_1.setText("\u231B");
							    pkt_2.setText("\u231B");
							}else{
								pkt_1.setText("\u2713");
							    pkt_2.setText("\u231B");
							}
						}else{
							pkt_1.setText("\u2713");
							pkt_2.setText("\u231B");
						}
					}else{
						if(Integer.valueOf(runde)==1){
							if(details.meine_eingaben.size()==0 && details.gegner_eingaben.size()==0){
								pkt_1.setText("LOS!");
							    pkt_2.setText("\u231B");
							}else{
								pkt_1.setText("\u231B");
								pkt_2.setText("\u2713");
							}
						}else{
							pkt_1.setText("\u231B");
							pkt_2.setText("\u2713");
						}
					}
				}else{
					pkt_1.setText(String.valueOf(p1));
				    pkt_2.setText(String.valueOf(p2));
				}
			}else{
				pkt_1.setText(String.valueOf(p1));
			    pkt_2.setText(String.valueOf(p2));
			}

			
			return convertView;
		}
		
		/**
		 * Same as getItem; the row click handler uses it.
		 */
		public codeDetail getCodeGetDetails(int position) {
			
			return codeDetailList.get(position);
		}
	}
	
	/**
	 * Loads and scores the game details off the UI thread, then builds the list on it; onResume
	 * starts a new one each time.
	 */
	private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before loading: a new list, so repeated resumes do not append
			// duplicate rows and the list still shown stays as it is until the new adapter is set.
			codeDetailList = new ArrayList<codeDetail>();
		}

		@Override
        protected Void doInBackground(Void... params) {
			
			try {
				// Db.getDetails runs here on the background thread; a parse failure is only
				// logged, and onPostExecute still shows whatever rows details added.
				details(Db.getDetails(game_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			
    		return null;
        }
		
		@Override
        protected void onPostExecute(Void result) {
            
			// The new adapter takes the list filled by this load and replaces the previous adapter
			// with its rows.
			detailListAdapter = new CodeDetailAdapter();
			ListView codeChooseDetails = (ListView) findViewById(R.id.rounds);
			codeChooseDetails.setAdapter(detailListAdapter);
			
			
			codeChooseDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                	// The extras carry the round label, both totals and both labelled answer lists
                	// to the evaluation screen.
                	if(active){
	                	codeDetail details = detailListAdapter.getCodeGetDetails(position);
	                	Intent auswertungScreen = new Intent(getApplicationContext(),OnlineAuswertungMP.class);
	                	auswertungScreen
	                	.putExtra("round", details.round)
	                	.putExtra("pkt_gesamt_ich", details.points_1)
	                	.putExtra("pkt_gesamt_gegner", details.points_2)
	                	.putExtra("eingaben_ich", details.meine_eingaben)
	                	.putExtra("eingaben_gegner", details.gegner_eingaben);
						startActivity(auswertungScreen);
                	}else{
                		AlertDialog.Builder b = new AlertDialog.Builder(OnlineDetails.this);
	        			b.setIcon(R.drawable.ic_launcher);
	        			b.setMessage("Die Übersicht über diese Spielrunde ist erst verfügbar," +
	        					"sobald Du oder Dein Gegner die erste Runde gespielt hat.")
	        					.setCancelable(false)
	        					.setPositiveButton("Alles klar!",
	        							new DialogInterface.OnClickListener() {
	        								public void onClick(DialogInterface dialog,int id) {
	        								
	        								}
	        							});
	        			AlertDialog alert = b.create();
	        			alert.show();
                	}
            }
      });
		}
	}

	/**
	 * Adds the opponent as a friend: the progress dialog opens on the UI thread, Db.addFriend runs
	 * in the background with args[0] as the user id and args[1] as the opponent's name, and the
	 * dialog closes afterwards.
	 */
	private class addFriend extends AsyncTask<String, String, String> {

		String my_id = "";
		String nickname = "";
		
		@Override
		protected void onPreExecute() {
			
			progress = new ProgressDialog(OnlineDetails.this);
			progress.setTitle("Bitte warten...");
			progress.setMessage("Spieler wird hinzugefügt");
			progress.show();
		}

		@Override
		protected String doInBackground(String... args) {

			my_id = args[0];
			nickname = args[1];
	
			Db.addFriend(my_id, nickname);
			
			return null;
		}

		@Override
		protected void onPostExecute(String msg){
			progress.dismiss();
		}
	}
	
	
	/**
	 * One round row: its label, both totals, and both answer lists, whose odd positions hold
	 * points labels after scoring, followed by the played marker.
	 */
	public class codeDetail {

		String round;
		int points_1;
		int points_2;
		ArrayList<String> meine_eingaben;
		ArrayList<String> gegner_eingaben;

	}
	
}
