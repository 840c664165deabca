package de.synolio.geoquiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Verbindungsaufbau für das Bluetooth-Spiel: schaltet Bluetooth ein, listet die gekoppelten
 * Geräte und verbindet sich mit dem angetippten (diese Seite ist dann der Player), sonst wartet
 * sie auf das andere Gerät. Danach starten beide BuchstabeMP für Runde 0. Die Klasse hält die
 * Verbindung (getMChat) und die zuletzt empfangene Nachricht für die Spielscreens; Steuerwörter
 * gehen zusätzlich an den mit gHandler angemeldeten Handler.
 */
public class BluetoothSetup extends Activity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_ENABLE_BT = 1;

	private static BluetoothService mChatService;
	private static boolean player;
	//Zuletzt empfangene Nachricht und ob sie ungelesen ist (Spielscreens fragen das ab)
	private static volatile boolean read;
	private static volatile String readMessage = "";
	//Screen, der die Steuerwörter bekommt
	private static Activity zielActivity;
	private static Handler zielHandler;

	private BluetoothAdapter mBluetoothAdapter;
	private TextView status;
	private List<BluetoothDevice> geraete = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bluetooth_setup);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Vollbildmodus
		MainActivity.register(this); //MainActivity wird registriert

		status = (TextView) findViewById(R.id.status);

		//Alte Verbindung beenden, Zustand zurücksetzen
		if (mChatService != null) {
			mChatService.stop();
		}
		player = false;
		read = false;
		readMessage = "";
		gHandler(null, null);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth ist nicht verfügbar", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		//Bluetooth einschalten lassen, falls aus
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			setupVerbindung();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				setupVerbindung();
			} else {
				Toast.makeText(this, "Bluetooth wurde nicht eingeschaltet", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/*Gekoppelte Geräte anzeigen und auf Verbindung warten*/
	private void setupVerbindung() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.device_name);
		Set<BluetoothDevice> gekoppelt = mBluetoothAdapter.getBondedDevices();
		if (gekoppelt != null) {
			for (BluetoothDevice device : gekoppelt) {
				geraete.add(device);
				adapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		ListView liste = (ListView) findViewById(R.id.paired_devices);
		liste.setAdapter(adapter);
		liste.setOnItemClickListener(this);

		mChatService = new BluetoothService(mHandler);
		mChatService.start();
	}

	/*Angetipptes Gerät: verbinden, diese Seite ist der Player*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mChatService.getState() == BluetoothService.STATE_CONNECTED) return;
		player = true;
		mChatService.connect(geraete.get(position));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Ohne Verbindung nicht weiter warten
		if (mChatService != null && mChatService.getState() != BluetoothService.STATE_CONNECTED) {
			mChatService.stop();
		}
	}

	/*Nachrichten des BluetoothService*/
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BuchstabeMP.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					status.setText("Verbunden!");
					//Neues Spiel: Runde 0, frisches Alphabet
					Einstellungen.setRunde(0);
					Einstellungen.initializeAlphabet();
					AuswertungMP.setRunden(0);
					AuswertungMP.setGesamtpunkte(0);
					Intent newGameScreen = new Intent(getApplicationContext(), BuchstabeMP.class);
					startActivity(newGameScreen);
					break;
				case BluetoothService.STATE_CONNECTING:
					status.setText("Verbinde...");
					break;
				case BluetoothService.STATE_LISTEN:
					status.setText("Warte auf Mitspieler... oder wähle ein Gerät:");
					break;
				default:
					status.setText("Nicht verbunden");
					break;
				}
				break;
			case BuchstabeMP.MESSAGE_READ:
				readMessage = (String) msg.obj;
				read = true;
				//Steuerwort an den angemeldeten Screen, vor weiteren Nachrichten
				int code = steuerwort(readMessage);
				if (zielHandler != null && code != 0) {
					zielHandler.sendMessageAtFrontOfQueue(zielHandler.obtainMessage(code));
				}
				break;
			case BuchstabeMP.MESSAGE_TOAST:
				Context context = zielActivity != null ? zielActivity : BluetoothSetup.this;
				Toast.makeText(context, msg.getData().getString(BuchstabeMP.TOAST), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/*Steuerwort -> Code der Spielscreens (0 = keins)*/
	private static int steuerwort(String nachricht) {
		if (nachricht.equals("stop")) return GameMP.GAME_STOP;
		if (nachricht.equals("bereit")) return AuswertungMP.AUSWERTUNG_BEREIT;
		if (nachricht.equals("weiter")) return AuswertungMP.AUSWERTUNG_WEITER;
		if (nachricht.equals("check_stadt")) return AuswertungMP.AUSWERTUNG_CHECK_STADT;
		if (nachricht.equals("check_land")) return AuswertungMP.AUSWERTUNG_CHECK_LAND;
		if (nachricht.equals("check_fluss")) return AuswertungMP.AUSWERTUNG_CHECK_FLUSS;
		if (nachricht.equals("check_tier")) return AuswertungMP.AUSWERTUNG_CHECK_TIER;
		if (nachricht.equals("check_name")) return AuswertungMP.AUSWERTUNG_CHECK_NAME;
		if (nachricht.equals("check_yes")) return AuswertungMP.AUSWERTUNG_YES;
		if (nachricht.equals("check_no")) return AuswertungMP.AUSWERTUNG_NO;
		return 0;
	}

	/*Screen (und Handler) anmelden, der die Steuerwörter bekommt; null, null meldet ab*/
	public static void gHandler(Activity activity, Handler handler) {
		zielActivity = activity;
		zielHandler = handler;
	}

	public static BluetoothService getMChat() {
		return mChatService;
	}

	public static boolean getPlayer() {
		return player;
	}

	public static boolean getRead() {
		return read;
	}

	public static void setRead(boolean r) {
		read = r;
	}

	public static String getReadMessage() {
		return readMessage;
	}

	public static void setReadMessage(String nachricht) {
		readMessage = nachricht;
	}
}
