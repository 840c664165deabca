package de.synolio.geoquiz;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth-Verbindung zwischen zwei Geräten: wartet auf eine Verbindung (Server), verbindet sich
 * mit einem gewählten Gerät (Client) und liest/schreibt danach auf eigenen Threads. Jede
 * Nachricht ist eine Zeile: write hängt '\n' an, der Lesethread liefert jede Zeile einzeln als
 * BuchstabeMP.MESSAGE_READ an den Handler.
 */
public class BluetoothService {

	//Name und feste UUID des Dienstes, auf beiden Geräten gleich
	private static final String NAME = "BluetoothSpiel";
	private static final UUID MY_UUID = UUID.fromString("b88548b8-767f-4076-a396-60a8e946dd9e");

	//Verbindungszustände (die Spielscreens prüfen auf STATE_CONNECTED)
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothService(Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	/*Zustand setzen und dem Handler melden*/
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BuchstabeMP.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/*Auf eine eingehende Verbindung warten*/
	public synchronized void start() {
		beendeThreads();
		setState(STATE_LISTEN);
		mAcceptThread = new AcceptThread();
		mAcceptThread.start();
	}

	/*Mit dem gewählten Gerät verbinden*/
	public synchronized void connect(BluetoothDevice device) {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/*Verbindung steht: nur noch der Lese-/Schreibthread läuft*/
	private synchronized void connected(BluetoothSocket socket) {
		mConnectThread = null; //sein Socket ist jetzt die Verbindung, nicht schließen
		beendeThreads();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		beendeThreads();
		setState(STATE_NONE);
	}

	private void beendeThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	/*Eine Nachricht senden (ohne Verbindung passiert nichts)*/
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void toast(String text) {
		Message msg = mHandler.obtainMessage(BuchstabeMP.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BuchstabeMP.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/*Verbindungsaufbau gescheitert: wieder auf Verbindung warten*/
	private void connectionFailed() {
		toast("Verbindung fehlgeschlagen");
		start();
	}

	/*Verbindung abgerissen (nicht nach stop())*/
	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread != thread) return;
		mConnectedThread = null;
		toast("Verbindung verloren");
		setState(STATE_NONE);
	}

	/*Server: wartet, bis sich das andere Gerät verbindet*/
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmServerSocket = tmp;
		}

		public void run() {
			if (mmServerSocket == null) return;
			BluetoothSocket socket;
			try {
				socket = mmServerSocket.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (BluetoothService.this) {
				if (mState != STATE_CONNECTED) {
					connected(socket);
					return;
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		void cancel() {
			try {
				if (mmServerSocket != null) mmServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*Client: verbindet sich mit dem gewählten Gerät*/
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmSocket = tmp;
		}

		public void run() {
			try {
				mmSocket.connect();
			} catch (IOException e) {
				cancel();
				synchronized (BluetoothService.this) {
					if (mConnectThread == this) connectionFailed();
				}
				return;
			}
			synchronized (BluetoothService.this) {
				if (mConnectThread == this) {
					connected(mmSocket);
				}
			}
		}

		void cancel() {
			try {
				if (mmSocket != null) mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*Verbunden: liest Zeile für Zeile und schreibt die Nachrichten*/
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private BufferedReader mmReader;
		private OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			try {
				String zeile;
				while ((zeile = mmReader.readLine()) != null) {
					mHandler.obtainMessage(BuchstabeMP.MESSAGE_READ, zeile).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			connectionLost(this);
		}

		void write(byte[] buffer) {
			try {
				//Eine Nachricht = eine Zeile
				mmOutStream.write(buffer);
				mmOutStream.write('\n');
				mmOutStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
