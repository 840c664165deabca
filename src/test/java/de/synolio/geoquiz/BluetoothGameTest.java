package de.synolio.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.synolio.geoquiz.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * The Bluetooth two-player game. The app runs on one side; the other device is the shadow
 * socket, fed with what a second copy of the app sends (one message a line).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

	private GameServer server;
	private BluetoothDevice gegner;
	private BluetoothSocket socket;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
		server = TestHost.startServer();
		gegner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(gegner).setName("Gegner");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(gegner));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The app waits, the other device connects, draws the letter and leads each hand-off. */
	@Test
	public void gameAgainstConnectingDevice() throws Exception {
		// Totals left from an earlier game of several rounds: a new game starts at zero all the same.
		AuswertungMP.gesamtergebnis_tmp = AuswertungMP.gesamtergebnis_tmp_2 = 40;
		openSetup();
		Object accept = ReflectionHelpers.getField(BluetoothSetup.getMChat(), "mAcceptThread");
		BluetoothServerSocket serverSocket = ReflectionHelpers.getField(accept, "mmServerSocket");
		socket = shadowOf(serverSocket).deviceConnected(gegner);
		next(BuchstabeMP.class);
		send("K#1#45");
		GameMP game = next(GameMP.class);
		assertEquals("K", BuchstabeMP.getBuchstabe());
		assertEquals(1, Einstellungen.getRounds());
		String[] antworten = {"Koeln", "Kenia", "Kocher", "Krokodil", "Kxyz"};
		int[] felder = {R.id.stadt, R.id.land, R.id.fluss, R.id.tier, R.id.name};
		for (int i = 0; i < 5; i++) {
			((EditText) game.findViewById(felder[i])).setText(antworten[i]);
		}
		send("stop");
		AuswertungMP auswertung = next(AuswertungMP.class);
		assertEquals("Koeln#Richtig#Kenia#Richtig#Kocher#Richtig#Krokodil#Falsch#Kxyz#Falsch", received());

		// Same city 5/5, other country 10/10, only the app's river 20/0, only the other's animal and name 0/20
		send("Koeln#Richtig#Kanada#Richtig#Kongo#Falsch#Katze#Richtig#Klara#Richtig");
		TestHost.waitFor(() -> auswertung.findViewById(R.id.ueberpruefung5).isEnabled());
		assertEquals(35, AuswertungMP.getGesamtpunkte());
		assertEquals(55, AuswertungMP.getGesamtpunkte_2());

		// The app asks to accept "Krokodil", then "Kxyz". The other side answers its top dialog first:
		// "Kxyz" declined, then "Krokodil" accepted: animal 10/10
		auswertung.findViewById(R.id.ueberpruefung4).performClick();
		assertEquals("check_tier", received());
		auswertung.findViewById(R.id.ueberpruefung5).performClick();
		assertEquals("check_name", received());
		send("check_no");
		send("check_yes");
		TestHost.waitFor(() -> AuswertungMP.getGesamtpunkte() == 45);
		assertEquals(45, AuswertungMP.getGesamtpunkte_2());
		assertEquals("10 Pkt 0 Pkt", text(auswertung, R.id.auswertung_tier) + " " + text(auswertung, R.id.auswertung_name));
		// The other side asks to accept "Kongo", the app declines: nothing changes
		send("check_fluss");
		TestHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("check_no", received());
		assertEquals(45, AuswertungMP.getGesamtpunkte_2());

		// Hand-off: the app is ready, the other side goes on; last round, so both send their totals
		auswertung.findViewById(R.id.neu).performClick();
		assertEquals("bereit", received());
		send("weiter");
		Spielende ende = next(Spielende.class);
		assertEquals("45", received());
		send("45");
		TestHost.waitFor(() -> text(ende, R.id.gewinner).length() > 0);
		assertEquals("Unentschieden!", text(ende, R.id.gewinner));
		assertTrue(text(ende, R.id.endpkt_gegner).endsWith("45"));

		// New game: the app is ready, the other side starts it
		ende.findViewById(R.id.btn_neuesspiel).performClick();
		assertEquals("bereit", received());
		send("weiter");
		next(BuchstabeMP.class);
	}

	/** Left before the letter or the other's go, the letter and end screens stop waiting and open nothing. */
	@Test
	public void leftScreensStopWaiting() throws Exception {
		ReflectionHelpers.setStaticField(BluetoothSetup.class, "player", false);
		Einstellungen.setRunde(0);
		BluetoothSetup.setRead(false);
		BluetoothSetup.setReadMessage("");
		ActivityController<BuchstabeMP> buchstabe = Robolectric.buildActivity(BuchstabeMP.class).setup();
		buchstabe.get().onBackPressed();
		buchstabe.pause().stop().destroy();
		buchstabe.get().timerThread.join(10000);

		BluetoothSetup.setReadMessage("35");
		ActivityController<Spielende> ende = Robolectric.buildActivity(Spielende.class).setup();
		TestHost.waitFor(() -> text(ende.get(), R.id.gewinner).length() > 0);
		ende.get().findViewById(R.id.btn_hptmn).performClick();
		assertTrue(ende.get().isFinishing());
		ende.pause().stop().destroy();
		BluetoothSetup.setReadMessage("weiter");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertNull(app.getNextStartedActivity());
	}

	/** The app taps the paired device: it is the player and sends letter, rounds and time. */
	@Test
	public void connectToPairedDevice() throws Exception {
		BluetoothSetup setup = openSetup();
		ListView liste = setup.findViewById(R.id.paired_devices);
		assertEquals("Gegner\n00:11:22:33:44:55", liste.getAdapter().getItem(0));
		liste.performItemClick(null, 0, 0);
		socket = gegner.createRfcommSocketToServiceRecord(UUID.randomUUID());
		next(BuchstabeMP.class);
		assertEquals(BuchstabeMP.getBuchstabe() + "#" + Einstellungen.getRounds() + "#" + Einstellungen.getTime(),
				received());
		next(GameMP.class);
	}

	private BluetoothSetup openSetup() {
		Modus modus = Robolectric.buildActivity(Modus.class).setup().get();
		modus.findViewById(R.id.mp).performClick();
		return next(BluetoothSetup.class);
	}

	/** Builds the screen the app started last, once it has started it. */
	private <T extends Activity> T next(Class<T> screen) {
		TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void send(String message) throws IOException {
		shadowOf(socket).getInputStreamFeeder().write((message + "\n").getBytes());
	}

	/** The next line the app wrote to the other device. */
	private String received() {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		StringBuilder line = new StringBuilder();
		TestHost.waitFor(() -> {
			try {
				while (sink.available() > 0) {
					int c = sink.read();
					if (c == '\n') {
						return true;
					}
					line.append((char) c);
				}
				return false;
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		return line.toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
