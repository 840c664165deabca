package de.synolio.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.synolio.geoquiz.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Rules the games rest on: answers are normalised before the word check, an online game gets six
 * different letters, without a network no answer counts, and an unreachable server is a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class RegelnTest {

	@Test
	public void antwortenWerdenVorDerPruefungVereinheitlicht() {
		Auswertung a = new Auswertung();
		assertEquals("Koeln", a.editinput("köln"));
		assertEquals("Baden-Baden", a.editinput("baden- baden"));
		assertEquals("New York", a.editinput("new york"));
		assertEquals("", a.editinput(""));
		// A hyphen at the end stays, in the single-player and the Bluetooth game
		assertEquals("Bonn-", a.editinput("bonn-"));
		assertEquals("Kiel-", new AuswertungMP().editinput("kiel-"));
	}

	@Test
	public void onlineSpielHatSechsVerschiedeneBuchstaben() {
		String alphabet = Einstellungen.onlineAlphabet();
		assertTrue(alphabet, alphabet.matches("([A-Z]/){6}"));
		assertEquals(alphabet, 6, alphabet.replace("/", "").chars().distinct().count());
	}

	@Test
	public void ohneNetzZaehltKeineAntwort() {
		TestHost.setUp(false);
		Buchstabe.buchstabe = "B";
		Game.stadt = "Berlin";
		Game.land = "Belgien";
		Game.fluss = "Bode";
		Game.tier = "Baer";
		Game.name = "Bernd";
		Auswertung a = Robolectric.buildActivity(Auswertung.class).setup().get();
		TestHost.waitFor(() -> ((TextView) a.findViewById(R.id.auswertung_name)).getText().length() > 0);
		for (int id : new int[] {R.id.auswertung_stadt, R.id.auswertung_land, R.id.auswertung_fluss, R.id.auswertung_tier, R.id.auswertung_name}) {
			assertEquals("0 Pkt.", ((TextView) a.findViewById(id)).getText().toString());
		}
		assertEquals("Berlin", ((TextView) a.findViewById(R.id.stadt)).getText().toString());
		assertEquals("Keine Internetverbindung!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ohneServerScheitertJedeAnfrage() throws Exception {
		GameServer server = TestHost.startServer();
		server.stop();
		assertEquals("false", Db.login("regid", "anna", "geheim")[0]);
		assertEquals(Arrays.asList("false"), Db.datenbank("Berlin", "stadt", false));
	}
}
