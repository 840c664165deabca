package de.synolio.geoquiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * "Spielende" für Multiplayer:
 * spielende bei Mutliplayer und Auswertung des Spiels
 *
 * End screen of a Bluetooth multiplayer game. It waits for the opponent's score, shows win,
 * draw or loss, then coordinates the next round.
 */
@SuppressLint("HandlerLeak")
public class Spielende extends Activity implements Runnable, View.OnClickListener 
{
	private TextView spielende;
	private TextView endpkt, endpkt_gegner, warte;
	private TextView gewinn;
	private TextView runden;
	ImageButton btn_hptmn, btn_neuesspiel;

	private Boolean stop;
	// Set when the screen is destroyed: every wait thread ends without acting.
	private volatile boolean beendet;
	String punkte = "";
	String punkte_gegner = "";
	int pkt = 0;
	int pkt_gegner = 0;

	//Werbung
	private AdView adView;

	// Player Status
	private BluetoothService mChatService = BluetoothSetup.getMChat();

	//background.. click
	private MediaPlayer mp;

	//Layout
	RelativeLayout layout;
	Typeface tf;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		//Titeleiste der App verstecken
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spielende);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Klicksound
		mp = MediaPlayer.create(this, R.raw.click);

		// Own total is taken now. A click on "neues Spiel" later resets it to 0 in AuswertungMP.
		pkt = AuswertungMP.getGesamtpunkte();   // eigene Variable
		MainActivity.register(this);

		layout = (RelativeLayout) findViewById(R.id.rL);

		//Font Boogaloo für die Textviews
		tf=Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");

		btn_neuesspiel = (ImageButton) findViewById(R.id.btn_neuesspiel);
		btn_neuesspiel.setOnClickListener(this);

		btn_hptmn = (ImageButton) findViewById(R.id.btn_hptmn);
		btn_hptmn.setOnClickListener(this);

		//Werbung
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("719398279EB39FD95EE96D7C6A6AE73C")
		.addTestDevice("D8E0436D38B8EA03E1C935CF24B1FDB9")
		.build();

		adView.loadAd(adRequest);

		spielende=(TextView)findViewById(R.id.spielende);
		spielende.setTypeface(tf);

		//Als Spieler ist der Button neues Spiel zunächst deaktiviert
		warte = (TextView)findViewById(R.id.warte);
		// Placeholders with empty values until the opponent's score arrives.
		String warte_ = "";
		warte.setText(getResources().getString(R.string.warte, warte_));

		// When getPlayer() is true, the new-game button stays locked until the opponent sends
		// "bereit".
		if(BluetoothSetup.getPlayer())
		{
			btn_neuesspiel.setEnabled(false);
			btn_neuesspiel.setImageResource(R.drawable.btn_neuesspiel_no);
		} else
		{
			btn_neuesspiel.setEnabled(true);
			btn_neuesspiel.setImageResource(R.drawable.btn_neuesspiel);
		}


		runden = (TextView)findViewById(R.id.runden);

		String runden_ = "";
		runden.setText(getResources().getString(R.string.runden, runden_));


		endpkt = (TextView)findViewById(R.id.endpkt);

		String endpkt_ = "";
		endpkt.setText(getResources().getString(R.string.endpkt, endpkt_));

		endpkt_gegner = (TextView)findViewById(R.id.endpkt_gegner);

		String endpkt_gegner_ = "";
		endpkt_gegner.setText(getResources().getString(R.string.endpkt_gegner, endpkt_gegner_));

		gewinn=(TextView)findViewById(R.id.gewinner);
		gewinn.setTypeface(tf);

		String gewinn_ = "";
		gewinn.setText(getResources().getString(R.string.gewinner, gewinn_));

		//Thread für Punkteerhalt vom Gegener
		stop = false;
		// The wait for the opponent's score runs off the UI thread. See run().
		Thread thread_punkte = new Thread (this);
		thread_punkte.start();

	}

	@Override
	public void onPause()
	{
		if(adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(adView != null)
		{
			adView.resume();
		}
	}

	@Override
	public void onDestroy()
	{
		if(adView != null)
		{
			adView.destroy();
		}
		beendet = true;
		mp.release();
		super.onDestroy();
	}

	//Back Button ausschalten
	@Override
	public void onBackPressed() {}

	//Thread für Auswertung: Anzeige der erreichten Punkte, Gewinn oder Verlust
	//Punkte des Gegeners
	public void run() 
	{
		// Busy-waits until the received message contains at least one digit.
		while(!BluetoothSetup.getReadMessage().matches(".*\\d.*") && !stop && !beendet){}
		if(beendet) return;

		stop = true;

		try 
		{
			Thread.sleep(800);

		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		// The handler was created on the main thread, so handleMessage may update the views.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The message is cleared right after reading, so the later waits for "bereit" or
			// "weiter" do not see the score. It must be a plain integer such as "42", or parseInt
			// throws.
			punkte_gegner = BluetoothSetup.getReadMessage();
			BluetoothSetup.setRead(false);
			BluetoothSetup.setReadMessage("");

			//Konvertierung von String in int
			pkt_gegner = Integer.parseInt(punkte_gegner);
			//Ausgabe
			ausgabe();
		}
	};

	private void ausgabe()
	{
		//Runden des gesamten Spiels
		runden = (TextView)findViewById(R.id.runden);

		int runden_ = AuswertungMP.getRunden();
		runden.setText(getResources().getString(R.string.runden, runden_));



		//eigene Punkte
		endpkt = (TextView)findViewById(R.id.endpkt);

		int endpkt_ = pkt;// weil eigene Variable pkt
		endpkt.setText(getResources().getString(R.string.endpkt, endpkt_));

		//Punkte des Gegeners
		endpkt_gegner = (TextView)findViewById(R.id.endpkt_gegner);

		int endpkt_gegner_ = pkt_gegner;
		endpkt_gegner.setText(getResources().getString(R.string.endpkt_gegner, endpkt_gegner_));

		//Auswertung wer gewinnt
		gewinn=(TextView)findViewById(R.id.gewinner);
		String gewinn_ = "";

		// Example: own 7 against 5 wins and switches to the highscore background; 5 against 5 is a
		// draw.
		if(pkt > pkt_gegner)
		{
			layout.setBackgroundResource(R.drawable.game_highscore);
			gewinn_ = "Glückwunsch, du hast gewonnen!";
			gewinn.setText(getResources().getString(R.string.gewinner, gewinn_));
		} else if (pkt == pkt_gegner)
		{
			gewinn_ = "Unentschieden!";
			gewinn.setText(getResources().getString(R.string.gewinner, gewinn_));
		} else
		{
			gewinn_ = "Du hast verloren!";
			gewinn.setText(getResources().getString(R.string.gewinner, gewinn_));
		}


		//Wenn Player, dann checkt Thread, ob Gegner auf neues Spiel drückt
		if(BluetoothSetup.getPlayer())
		{
			/**
			 *  Thread zum warten, bis Mitspieler bereit für neue Spielrunde 
			 *  - dann wird der Button neues Spiel freigegeben
			 */

			Thread thread_warten = new Thread(this)
			{
				public void run()
				{
					Boolean stop = false;
					while(!BluetoothSetup.getReadMessage().contains("bereit") && !stop && !beendet)
					{
						if(BluetoothSetup.getReadMessage().contains("bereit"))
						{
							stop = true;

						}
					}
					if(beendet) return;

					// Reset so the next read starts from an empty message.
					BluetoothSetup.setRead(false);
					BluetoothSetup.setReadMessage("");

					// The wait runs on a background thread, so button and text changes are passed
					// to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							btn_neuesspiel.setEnabled(true);
							btn_neuesspiel.setImageResource(R.drawable.btn_neuesspiel);

							String warte_neu_ = "Gegener ist bereit für neues Spiel!";
							warte.setText(getResources().getString(R.string.warte, warte_neu_));

						}
					});					
				}
			};thread_warten.start();

		} else
		{
			Thread thread_warten = new Thread(this)
			{
				public void run()
				{
					Boolean stop = false;
					while(!BluetoothSetup.getReadMessage().contains("weiter") && !stop && !beendet)
					{
						if(BluetoothSetup.getReadMessage().contains("weiter"))
						{
							stop = true;
							BluetoothSetup.setRead(false);
							BluetoothSetup.setReadMessage("");

						}
					}
					if(beendet) return;
					// Mostly the loop condition sees "weiter" first, so it is cleared here as well,
					// before the next round's letter arrives.
					BluetoothSetup.setRead(false);
					BluetoothSetup.setReadMessage("");

					try 
					{
						Thread.sleep(50);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					// The side that is not the player starts the next round only after "weiter"
					// arrives.
					Intent newGameScreen3 = new Intent (getApplicationContext(), BuchstabeMP.class);
					startActivity(newGameScreen3);
				}
			}; thread_warten.start();
		}
	}

	//OnClick-Methode für die Buttons
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {

		case R.id.btn_hptmn:
			mp.start();
			Intent newGameScreen2 = new Intent (getApplicationContext(), MainActivity.class);
			startActivity(newGameScreen2);
			finish();
			break;

		case R.id.btn_neuesspiel:
			mp.start();

			//Rundenzahl und Punkte neu setzen
			AuswertungMP.setRunden(0);
			AuswertungMP.setGesamtpunkte(0);

			//Falls Mitspieler, Bluetooth...:"Bereit für neues Spiel"
			if(!BluetoothSetup.getPlayer())
			{
				sendMessage("bereit");
				BluetoothSetup.setRead(false);
				BluetoothSetup.setReadMessage("");
				btn_neuesspiel.setEnabled(false);
				btn_neuesspiel.setImageResource(R.drawable.btn_neuesspiel_no);

				String pkt_warte = "Warte auf Mitspieler";
				warte.setText(getResources().getString(R.string.warte, pkt_warte));

			} else 
			{
				Einstellungen.initializeAlphabet();
				sendMessage("weiter");
				BluetoothSetup.setRead(false);
				BluetoothSetup.setReadMessage("");

				Intent newGameScreen = new Intent(getApplicationContext(),
						BuchstabeMP.class);
				startActivity(newGameScreen);
			}
			break;

		default:
			break;
		}
	}

	//Verschicke eine Nachricht per Bluetooth-Verbindung
	void sendMessage(String message) 
	{
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != BluetoothService.STATE_CONNECTED)
		{
			Toast.makeText(this, "Not Connected", Toast.LENGTH_SHORT).show();
			return;
		}
		// Check that there's actually something to send
		if (message.length() > 0) 
		{
			// Encoded with the platform default charset.
			byte[] send = message.getBytes();
			mChatService.write(send); 
		}
	}


}
