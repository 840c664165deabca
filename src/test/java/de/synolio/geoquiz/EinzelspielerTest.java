/*
 * Plays the single-player mode screen by screen in Robolectric, building each screen through folge
 * from the intent the previous one started. Answers are drawn from the wordlist resource loaded in
 * setUp, picking a word with or without the round's letter so that a field is known to score or
 * not. The evaluation's points, colours and suggestions are checked against that list. A second
 * test checks that a round screen closes after the configured time.
 */
package de.synolio.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import de.synolio.geoquiz.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** A whole single-player game of 3 rounds from Modus to SpielendeSP. */
@RunWith(RobolectricTestRunner.class)
public class EinzelspielerTest {

	GameServer server;
	/**
	 * Maps a field name such as stadt or tier to its accepted words from wordlist.txt.
	 */
	Map<String, List<String>> liste = new HashMap<String, List<String>>();

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
		server = TestHost.startServer();
		// The running total is static and would carry over from an earlier test, so it starts at
		// zero.
		Auswertung.setGesamtpunkte(0);
		BufferedReader in = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/wordlist.txt"), StandardCharsets.UTF_8));
		for (String z; (z = in.readLine()) != null;) {
			if (!z.startsWith("#")) {
				// A line "tier: Affe, Baer" becomes key tier with the list [Affe, Baer]; lines
				// starting with # are skipped.
				liste.put(z.substring(0, z.indexOf(':')), Arrays.asList(z.substring(z.indexOf(':') + 1).trim().split(", ")));
			}
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the first word of the field that starts with the letter when mit is true, or does
	 * not start with it when mit is false; if there is no such word the test fails.
	 */
	private String wort(String feld, String buchstabe, boolean mit) {
		for (String w : liste.get(feld)) {
			if (w.startsWith(buchstabe) == mit) {
				return w;
			}
		}
		throw new AssertionError(feld + " " + buchstabe);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the background colour of a view whose background is a GradientDrawable; OnlineTest
	 * uses it too.
	 */
	static int farbe(Activity a, int id) {
		return ((GradientDrawable) a.findViewById(id).getBackground()).getColor().getDefaultColor();
	}

	private static <T extends Activity> T folge(Activity von, Class<T> erwartet) {
		Intent intent = shadowOf(von).getNextStartedActivity();
		assertEquals(erwartet.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(erwartet, intent).setup().get();
	}

	private void vorschlag(Activity a, int id, String feld, String buchstabe) {
		String v = text(a, id);
		// The suggestion must start with the letter, and the word after the prefix must be one of
		// the wordlist's words for that field.
		assertTrue(v, v.startsWith("Vorschlag: " + buchstabe));
		assertTrue(v, liste.get(feld).contains(v.substring("Vorschlag: ".length())));
	}

	/** A round lasts the time set when its screen opens, and its screen closes when the time is up. */
	@Test
	public void rundeDauertDieEingestellteZeit() {
		Buchstabe.buchstabe = "B";
		CountDownLatch angehalten = TestHost.haltTasks();
		// A round screen is opened and closed before the time is set to 5, so only the screen
		// opened afterwards gets the 5 seconds.
		ActivityController<Game> vorher = Robolectric.buildActivity(Game.class).setup();
		vorher.pause().stop().destroy();
		Einstellungen.setTime(5);
		try {
			Game game = Robolectric.buildActivity(Game.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(game.isFinishing());
			assertEquals(Auswertung.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The time is static, so it goes back to 45 for later tests, and the latch is released
			// even if an assertion failed.
			Einstellungen.setTime(45);
			angehalten.countDown();
		}
	}

	@Test
	public void spielUeberDreiRunden() throws Exception {
		Modus modus = Robolectric.buildActivity(Modus.class).setup().get();
		int[] runden = {13, 26, 3};
		Intent next = null;
		for (int i = 0; i < 3; i++) {
			modus.findViewById(R.id.sp).performClick();
			// (i + 1) % 3 picks items 1, 2 and then 0, giving 13, 26 and then 3 rounds; the last
			// choice is the one the game is played with.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem((i + 1) % 3);
			assertEquals(runden[i], Einstellungen.getRounds());
			next = shadowOf(modus).getNextStartedActivity();
			assertEquals(Buchstabe.class.getName(), next.getComponent().getClassName());
		}
		String gespielt = "";
		for (int runde = 1; runde <= 3; runde++) {
			Buchstabe b = Robolectric.buildActivity(Buchstabe.class, next).setup().get();
			String l = Buchstabe.getBuchstabe();
			assertEquals(l, text(b, R.id.buchstabe));
			// No letter may repeat within the game.
			assertTrue(gespielt, !gespielt.contains(l));
			gespielt += l;
			// Waits up to 10 s for the letter screen's timer thread, after which the round screen
			// has been started.
			b.timerThread.join(10000);
			Game game = folge(b, Game.class);
			((TextView) game.findViewById(R.id.stadt)).setText(wort("stadt", l, true));
			// Round 1 uses a made-up animal and a name not starting with the letter, so both score
			// 0 and show a suggestion; later rounds give a valid animal.
			if (runde == 1) {
				((TextView) game.findViewById(R.id.tier)).setText(l + "qqxz");
				((TextView) game.findViewById(R.id.name)).setText(wort("name", l, false));
			} else {
				((TextView) game.findViewById(R.id.tier)).setText(wort("tier", l, true));
			}
			game.findViewById(R.id.fertig).performClick();
			Auswertung a = folge(game, Auswertung.class);
			// The evaluation fills its fields asynchronously, so the test waits for the name
			// result.
			TestHost.waitFor(() -> text(a, R.id.auswertung_name).length() > 0);
			assertEquals("10 Pkt.", text(a, R.id.auswertung_stadt));
			if (runde == 1) {
				assertEquals(Color.GREEN, farbe(a, R.id.stadt));
				assertEquals(Color.RED, farbe(a, R.id.tier));
				assertEquals("0 Pkt.", text(a, R.id.auswertung_tier));
				vorschlag(a, R.id.tier, "tier", l);
				assertEquals("0 Pkt.", text(a, R.id.auswertung_name));
				vorschlag(a, R.id.name, "name", l);
			} else {
				assertEquals("10 Pkt.", text(a, R.id.auswertung_tier));
			}
			a.findViewById(R.id.neu).performClick();
			next = shadowOf(a).getNextStartedActivity();
			assertEquals((runde < 3 ? Buchstabe.class : SpielendeSP.class).getName(), next.getComponent().getClassName());
		}
		SpielendeSP ende = Robolectric.buildActivity(SpielendeSP.class, next).setup().get();
		assertEquals("Runden: 3", text(ende, R.id.runden));
		// The 50 points are 10 for the city in round 1, plus 20 (city and animal) in each of
		// rounds 2 and 3; fields left empty add nothing.
		assertEquals("Gesamtpunkte: 50", text(ende, R.id.endpkt));
		ende.findViewById(R.id.btn_hptmn).performClick();
		// Going back to the main menu resets the total to 0.
		assertEquals(0, Auswertung.getGesamtpunkte());
		assertEquals(MainActivity.class.getName(), shadowOf(ende).getNextStartedActivity().getComponent().getClassName());
	}
}
