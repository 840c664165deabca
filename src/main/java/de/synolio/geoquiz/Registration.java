/*
 * Runs the registration and login screen: a blocking dialog when the device is offline, and three
 * buttons to register, log in, or defer and return to MainActivity. Register and login open one
 * shared credential dialog; on OK it starts an AsyncTaskRunner with nickname, password and the
 * dialog title. In the background, a GCM registration id is fetched and passed with the
 * credentials to Db.registerPlayer or Db.login. Back on the UI thread, the result either starts a
 * login session and opens MainActivity, or shows an error dialog. The activity fields gcm, regid,
 * session and progress are shared between the activity and the background task.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Registration extends Activity implements View.OnClickListener{

	ImageButton btn_spater, btn_registrieren, btn_login;
	private TextView title_reg, reg_text;
	SessionManager session;
	Typeface tf;
	/**
	 * Sent to gcm.register in both the registration and the login branch of doInBackground.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	GoogleCloudMessaging gcm;
	String regid;
	ProgressDialog progress;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	static final String TAG = "GCM";
	Context context;
	TextView mDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Titeleiste der App verstecken und die View im Vollbild laden
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		MainActivity.register(this);
		
		//Session
		session = new SessionManager(getApplicationContext());

		//Font Boogaloo für die Textviews
		tf=Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");

		// Must come after tf is loaded, because initialize applies tf to both TextViews.
		initialize();

		// alertDialog builds its LinearLayout from this context, so the dialogs depend on onCreate
		// having finished.
		context = getApplicationContext();
		// Created eagerly here; doInBackground still re-fetches the instance if gcm is null.
		gcm = GoogleCloudMessaging.getInstance(this);

	}

	public void onResume() {
		super.onResume();

		// Checked on every resume, so returning to this screen while offline shows the dialog
		// again.
		if(!checkNetworkConnection())
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(R.drawable.ic_launcher);
			b.setMessage("Du hast zur Zeit leider keine Verbindung zum Internet! \r\n\r\n"
					+ "Um Dich zu registrieren oder einzuloggen und somit Online spielen zu können, benötigst du eine Internetverbindung."
					+ "Bitte versuche es erneut, wenn du verbunden bist.")
					.setCancelable(false)
					.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											// Starts MainActivity without calling finish, so this
											// activity stays on the back stack.
											Intent newGameScreen = new Intent(
													getApplicationContext(),
													MainActivity.class);
											startActivity(newGameScreen);
										}
									});

			AlertDialog alert = b.create();
			alert.show();
		}

	}

	public void initialize()
	{	
		btn_registrieren = (ImageButton) findViewById(R.id.registrieren);
		btn_registrieren.setOnClickListener(this); 

		btn_spater = (ImageButton) findViewById(R.id.spater);
		btn_spater.setOnClickListener(this); 

		title_reg=(TextView)findViewById(R.id.title_reg);
		title_reg.setTypeface(tf);

		btn_login = (ImageButton) findViewById(R.id.login);
		btn_login.setOnClickListener(this); 

		reg_text=(TextView)findViewById(R.id.reg_text);
		reg_text.setTypeface(tf);
	}

	/**
	 * The whole input must be 3 to 10 letters, digits, underscores or hyphens. For example,
	 * "geo_fan" matches, "ab" is too short, and "a b" fails on the space.
	 */
	public boolean validate(String input){
		String COMPILE="^[a-zA-Z0-9_-]{3,10}$";
		Pattern pattern = Pattern.compile(COMPILE);
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();
	}

	public void showToast(){
		Toast.makeText(this, "Fehler! Nur Buchstaben, Zahlen, Unterstriche und Bindestriche erlaubt! ", Toast.LENGTH_LONG).show();
	}

	/**
	 * The title is both the dialog caption and the mode: "Registrierung" enables validation and
	 * the hint, and any other title is handled as login.
	 */
	private void alertDialog(final String title)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(R.drawable.ic_launcher);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		InputFilter[] FilterArray =  new InputFilter[1];
		// Both fields share this 10-character cap, which equals the upper bound accepted by
		// validate.
		FilterArray[0] = new InputFilter.LengthFilter(10);

		final EditText nickname=new EditText(this);
		nickname.setFilters(FilterArray);
		nickname.setSingleLine();
		nickname.setHint("Nickname");
		layout.addView(nickname);

		final EditText passwort=new EditText(this);
		passwort.setFilters(FilterArray);
		passwort.setSingleLine();
		passwort.setHint("Passwort");
		// The text is masked but stays single-line text input.
		passwort.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(passwort);


		builder.setView(layout);
		if(title == "Registrierung")
		{
			builder.setMessage("Maximal 10 Zeichen für Nickname und Passwort! Keine Leerzeichen verwenden!");
		}

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Trimming happens before validation, so " abc " is checked and sent as "abc".
				String nick=nickname.getText().toString().trim();
				String pw=passwort.getText().toString().trim();
				
				if(title == "Registrierung")
				{
				// Both values must pass. Otherwise the toast is shown and a fresh, empty
				// registration dialog is opened again.
				if((validate(nick)&&(validate(pw))))
				{
					AsyncTaskRunner registerBackground = new AsyncTaskRunner();
					registerBackground.execute(nick, pw, title);
					
				}  else{
					showToast();
					alertDialog("Registrierung");
				}
				}
				else
				{
					// Login skips validate; an empty field is instead caught in doInBackground,
					// which makes the attempt fail.
					AsyncTaskRunner registerBackground = new AsyncTaskRunner();
					registerBackground.execute(nick, pw, title);
				}
			}
		});
		builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		// Back and outside touches don't close the dialog, so only OK or Abbrechen ends it.
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{

		case R.id.registrieren:
			alertDialog("Registrierung");
			break;
			
		case R.id.spater:
			// Deferring only explains that online play needs a login, then goes to MainActivity.
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(R.drawable.ic_launcher);
			b.setMessage("Um Online gegen Deine Freunde spielen zu können, musst du eingeloggt sein."
					+ "Du kannst dies später jederzeit nachholen.")
					.setCancelable(false)
					.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) 
										{
											Intent newGameScreen = new Intent(
													getApplicationContext(),
													MainActivity.class);
											startActivity(newGameScreen);
										}
									});


			AlertDialog alert = b.create();
			alert.show();
			break;
		case R.id.login:
			alertDialog("Einloggen");
			break;

		}

	}

	/**
	 * Expects params in the order nickname, password, mode title. The fields set in doInBackground
	 * are read later in onPostExecute on the UI thread.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		String nickname = "";
		String passwort = "";
		String id = "";
		String result = "";
		boolean registrierung;

		@Override
		protected String doInBackground(String... params) 
		{
			nickname = params[0];
			passwort = params[1];
			// "Registrierung" in any letter case selects registration; "Einloggen" selects login.
			if(params[2].equalsIgnoreCase("Registrierung"))
			{
				registrierung = true;
			} else 
			{
				registrierung = false;
			}

			String msg = "";
			// If either value is empty, no network call is made and result becomes "false", which
			// leads to the failure dialog.
			if(nickname.length() > 0 && passwort.length() > 0)
			{
				if(registrierung)
				{
					try 
					{
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						// Blocking call that runs here, off the UI thread. If it throws an
						// IOException, result stays "" and the failure dialog follows.
						regid = gcm.register(SENDER_ID);
						msg = regid;
						Log.d("RegId", msg);

						// The response is read as a status string at index 0 and the player id at
						// index 1.
						String[] response = Db.registerPlayer(regid, nickname, passwort);
						result = response[0];
						id = response[1];


					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();

					}
				} else{
					try
					{
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						regid = gcm.register(SENDER_ID);
						msg = regid;
						Log.d("RegId", msg);
						String[] response = Db.login(regid, nickname, passwort);
						result = response[0];
						id = response[1];
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
				}
			} else {

				result = "false";
			}
			return msg;
		}

		@Override
		protected void onPreExecute() {
			// Stored in the activity field so that onPostExecute can dismiss it.
			progress = new ProgressDialog(Registration.this);
			progress.setTitle("Bitte warten...");
			progress.setMessage("Bitte warten");
			progress.show();

		}

		@Override
		protected void onPostExecute(String msg) 
		{
			progress.dismiss();
			if(registrierung)
			{
				if(result == "true")
				{
					System.out.println("Registrierung erfolgreich!");
					System.out.println("ID: "+id);
					// The session is saved before MainActivity starts, so the next screen sees the
					// player as logged in.
					session.createLoginSession(nickname, id);
					
					Intent newGameScreen = new Intent(getApplicationContext(),MainActivity.class);
					startActivity(newGameScreen);
				} else 
				{
					// Any result other than "true" reaches this dialog, including one left over
					// from a failed GCM call.
					AlertDialog.Builder b = new AlertDialog.Builder(Registration.this);
					b.setIcon(R.drawable.ic_launcher);
					b.setMessage("Registrierung fehlgeschlagen! Benutzer existiert bereits!")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) 
								{
									
								}
							});


					AlertDialog alert = b.create();
					alert.show();
				}
			} else
			{
				if(result == "true")
				{
					System.out.println("Erfolgreich eingeloggt!");
					System.out.println("ID: "+id);
					session.createLoginSession(nickname, id);
					
					Intent newGameScreen = new Intent(getApplicationContext(),MainActivity.class);
					startActivity(newGameScreen);
				} else
				{
					// As with registration, every failed login outcome shows this same message.
					AlertDialog.Builder b = new AlertDialog.Builder(Registration.this);
					b.setIcon(R.drawable.ic_launcher);
					b.setMessage("Log In fehlgeschlagen! Falscher Nickname oder falsches Passowort")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) 
								{
									
								}
							});


					AlertDialog alert = b.create();
					alert.show();
				}
			}
		}
	}

	//Überprüfe, ob eine WLAN- oder Mobilfunkverbindung besteht
		private boolean checkNetworkConnection() 
		{
			boolean isConnected = false;

			// All network entries are scanned. Only a connected WIFI or MOBILE entry counts, and
			// one match is enough for true.
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni: netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						isConnected = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						isConnected = true;
			}
			return isConnected;
		}

}
