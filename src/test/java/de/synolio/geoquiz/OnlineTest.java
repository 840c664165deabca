/*
 * Drives the online mode of the app against the game server started in setUp, with three players
 * registered through Db and the first one logged in. Each test shapes the server's state directly
 * with Db calls (new game, played rounds, friends), then opens screens and reads what they show.
 * Screens load their data asynchronously, so the helpers poll: loaded waits for a fresh list
 * adapter, next for a started screen of the wanted class, and dialog for a showing AlertDialog
 * with the wanted text. The SessionManager login decides whose view a screen takes.
 */
package de.synolio.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Online play of Anna (logged in here) against Ben and Cora on the game server
 * stand-in. Round 1 of each game has the letter B.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Passed to Db.newGame for every game: the round letters, separated by slashes.
	 */
	static final String ALPHABET = "B/K/M/S/H/L/";
	/**
	 * One round's answers per player, in the order city, country, river, animal, name, each
	 * followed by a slash; BEN leaves the animal empty.
	 */
	static final String ANNA = "Bonn/Belgien/Bode/Baer/Xaver/", BEN = "bonn/Brasilien/Donau//Bernd/";

	private GameServer server;
	private String anna, ben, cora;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
		server = TestHost.startServer();
		// GcmIntentService keeps its flag and queues in static fields, which outlive a single
		// test, so they are reset before each one.
		GcmIntentService.isHandled = true;
		GcmIntentService.messages.clear();
		GcmIntentService.game_ids.clear();
		// Element 1 of registerPlayer's result is the player id that logins, games and friend
		// lists are keyed by here.
		anna = Db.registerPlayer("r1", "Anna", "pw")[1];
		ben = Db.registerPlayer("r2", "Ben", "pw")[1];
		cora = Db.registerPlayer("r3", "Cora", "pw")[1];
		login("Anna", anna);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The games list and its refresh button. */
	@Test
	public void gamesList() {
		OnlineStart start = Robolectric.buildActivity(OnlineStart.class).setup().get();
		// Passing null as the previous adapter means any adapter that is set counts as loaded.
		ListView games = loaded(start, R.id.games, null);
		assertEquals(0, games.getAdapter().getCount());
		Db.newGame("Ben", anna, ALPHABET);
		Db.setGame(ANNA, "Anna", "1", "B");
		Db.setGame(BEN, "Ben", "1", "B");
		start.findViewById(R.id.refresh).performClick();
		// Passing the old adapter makes the wait hold until the refresh has replaced it.
		games = loaded(start, R.id.games, games.getAdapter());
		assertEquals("Spiel gegen Ben (Runde 2)", text(games, 0, R.id.textView1));
		assertEquals("Punktestand: 55:35", text(games, 0, R.id.textView2));
		// Two loads at once: each game once, and no dialog left blocking the screen
		start.findViewById(R.id.refresh).performClick();
		start.findViewById(R.id.refresh).performClick();
		// games is reassigned above, so the lambda needs this effectively final copy.
		ListView liste = games;
		// SuggestTest.warten() gives the waiting dialog; both loads are over once it is hidden and
		// the list has rows.
		TestHost.waitFor(() -> !SuggestTest.warten().isShowing() && liste.getAdapter().getCount() > 0);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		// A single row after two overlapping loads means the game was not added twice.
		assertEquals(1, liste.getAdapter().getCount());
	}

	/** Highscores of all players and of Anna's friends. */
	@Test
	public void highscores() {
		playRoundOne();
		Db.addFriend(anna, "Ben");
		Db.addFriend(anna, "Cora");
		OnlineStart start = Robolectric.buildActivity(OnlineStart.class).setup().get();
		start.findViewById(R.id.mp_on_highscores).performClick();
		TabsFragmentActivity tabs = next(TabsFragmentActivity.class);
		// rows compares the adapter items' strings, so the ranking is checked as shown; the
		// friends tab lists only the two friends and not the logged-in player.
		assertEquals("[1. Anna: 55 Punkte, 2. Ben: 35 Punkte, 3. Cora: 0 Punkte]", rows(tabs, R.id.highscore_all));
		assertEquals("[1. Ben: 35 Punkte, 2. Cora: 0 Punkte]", rows(tabs, R.id.highscore_friends));
		// The friends tab is found by its tag and must carry the German label and the friends list
		// as content.
		TabHost.TabSpec freunde = shadowOf((TabHost) tabs.findViewById(android.R.id.tabhost)).getSpecByTag("friends");
		assertEquals("Freunde", shadowOf(freunde).getIndicatorLabel());
		assertEquals(R.id.highscore_friends, shadowOf(freunde).getContentViewId());
	}

	/** Invite by nickname, add as friend, delete the friend, random opponent. */
	@Test
	public void friends() {
		OnlineNeu neu = Robolectric.buildActivity(OnlineNeu.class).setup().get();
		invite(neu, "Zora");
		// An unknown nickname only brings a notice, which is closed with the positive button.
		click(dialog("kein Spieler mit dem Nicknamen 'Zora'"), DialogInterface.BUTTON_POSITIVE);
		invite(neu, "Ben");
		// Accepting the friend offer returns to OnlineStart and stores the friend on the server
		// with Ben's id.
		click(dialog("Möchtest du Ben auch als Freund"), DialogInterface.BUTTON_POSITIVE);
		next(OnlineStart.class);
		assertEquals("[{\"Friends\":{\"Friend\":\"Ben\",\"ID\":\"" + ben + "\"}}]", Db.getFriends(anna));

		neu = Robolectric.buildActivity(OnlineNeu.class).setup().get();
		ListView friends = loaded(neu, R.id.friends, null);
		// loaded only proves that an adapter is set; the friend row may arrive later, so the count
		// is awaited.
		TestHost.waitFor(() -> friends.getAdapter().getCount() == 1);
		friends.performItemClick(null, 0, 0);
		// The negative button of the friend dialog deletes the friend; the wait needs both the
		// server and the shown list to be empty.
		click(dialog("Was möchtest Du mit Ben machen?"), DialogInterface.BUTTON_NEGATIVE);
		TestHost.waitFor(() -> Db.getFriends(anna).equals("[]") && friends.getAdapter().getCount() == 0);

		// The random invite lands on Cora, as seen in the dialog and in the server's game list; a
		// second attempt then finds no one.
		neu.findViewById(R.id.btn_zufall).performClick();
		click(dialog("Du hast 'Cora' zu einer neuen Partie eingeladen!"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Db.getGames(anna).contains("\"Gegner\":\"Cora\""));
		neu.findViewById(R.id.btn_zufall).performClick();
		dialog("Es wurde leider kein Spieler gefunden!");
	}

	/** Details with round points, add-friend button, wait notice and play on one's turn. */
	@Test
	public void details() {
		playRoundOne();
		OnlineDetails details = openDetails();
		assertEquals("Warte auf Mitspieler!", text(details, R.id.curstr));
		assertEquals("Gesamt: 55:35", text(details, R.id.curpkt));
		ListView rounds = (ListView) details.findViewById(R.id.rounds);
		assertEquals("Runde 1 55:35", text(rounds, 0, R.id.r) + " " + text(rounds, 0, R.id.p1) + ":" + text(rounds, 0, R.id.p2));
		// Back on the screen it reloads; the rows shown meanwhile stay as the list knows them
		details.onResume();
		rounds.layout(0, 0, 480, 400);
		loaded(details, R.id.rounds, rounds.getAdapter());
		details.findViewById(R.id.spielen).performClick();
		dialog("Dein Gegner ist dran!");
		details.findViewById(R.id.friend).performClick();
		TestHost.waitFor(() -> Db.getFriends(anna).contains("Ben"));

		// Logged in as Ben, the same game shows his turn, and spielen starts the online letter
		// screen.
		login("Ben", ben);
		details = openDetails();
		assertEquals("Du bist dran!", text(details, R.id.curstr));
		details.findViewById(R.id.spielen).performClick();
		Intent buchstabe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnlineBuchstabe.class.getName(), buchstabe.getComponent().getClassName());
	}

	/** Anna plays round 1 from the letter screen to the server's verdicts. */
	@Test
	public void onlineRound() {
		Db.newGame("Ben", anna, ALPHABET);
		OnlineDetails details = openDetails();
		// The first round of a fresh game shows LOS! in the logged-in player's column.
		assertEquals("LOS!", text((ListView) details.findViewById(R.id.rounds), 0, R.id.p1));
		details.findViewById(R.id.spielen).performClick();
		OnlineBuchstabe buchstabe = next(OnlineBuchstabe.class);
		assertEquals("B", text(buchstabe, R.id.buchstabe));
		OnlineGame game = next(OnlineGame.class);
		String[] antworten = ANNA.split("/");
		int[] felder = {R.id.stadt, R.id.land, R.id.fluss, R.id.tier, R.id.name};
		for (int i = 0; i < 5; i++) {
			((EditText) game.findViewById(felder[i])).setText(antworten[i].toLowerCase());
		}
		game.findViewById(R.id.fertig).performClick();
		OnlineAuswertung auswertung = next(OnlineAuswertung.class);
		// The verdicts arrive asynchronously, so the test waits for the score text.
		TestHost.waitFor(() -> text(auswertung, R.id.pkt).length() > 0);
		assertEquals("4 von 5 richtig!", text(auswertung, R.id.pkt));
		assertEquals("Bonn Richtig", text(auswertung, R.id.stadt) + " " + text(auswertung, R.id.auswertung_stadt));
		assertEquals("Xaver Falsch", text(auswertung, R.id.name) + " " + text(auswertung, R.id.auswertung_name));
		assertEquals(Color.GREEN, EinzelspielerTest.farbe(auswertung, R.id.stadt));
		assertEquals(Color.RED, EinzelspielerTest.farbe(auswertung, R.id.name));
		// After submitting, the server's game record has Ben as the current player.
		assertTrue(Db.getGames(anna).contains("\"CurrentPlayer\":\"Ben\""));
	}

	/**
	 * The round ends when its time is up; a round screen left before then opens nothing and
	 * frees its sound. Without the server's verdicts the evaluation says so.
	 */
	@Test
	public void roundEndsInTimeAndWithoutServer() {
		// The latch from haltTasks is counted down in finally, so it is released even when an
		// assertion fails.
		CountDownLatch angehalten = TestHost.haltTasks();
		try {
			ActivityController<OnlineGame> verlassen = Robolectric.buildActivity(OnlineGame.class).setup();
			verlassen.pause().stop().destroy();
			// mp is the screen's MediaPlayer; the END state means it was released when the screen
			// was destroyed.
			MediaPlayer mp = ReflectionHelpers.getField(verlassen.get(), "mp");
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
			OnlineGame game = Robolectric.buildActivity(OnlineGame.class).setup().get();
			// Idling the main looper for the configured round time must close the screen and start
			// the evaluation.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Einstellungen.getTime()));
			assertTrue(game.isFinishing());
			assertEquals(OnlineAuswertung.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			// Exactly one evaluation was started, so the screen that was left early started none.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			angehalten.countDown();
		}

		// With the server stopped, loading the evaluation fails: a toast reports it, the waiting
		// dialog is closed and the score stays empty.
		server.stop();
		OnlineDetails.punkte_ich = "0";
		OnlineAuswertung auswertung = Robolectric.buildActivity(OnlineAuswertung.class).setup().get();
		TestHost.waitFor(() -> "Auswertung fehlgeschlagen!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SuggestTest.warten().isShowing());
		assertEquals("", text(auswertung, R.id.pkt));
	}

	/** One round of both players, first while Ben has still to play. */
	@Test
	public void roundOfBoth() {
		Db.newGame("Ben", anna, ALPHABET);
		Db.setGame(ANNA, "Anna", "1", "B");
		OnlineAuswertungMP runde = openRound();
		// Only Anna's round is stored, so the screen waits and the opponent's city shows ....
		assertEquals("Warte auf Mitspieler", text(runde, R.id.cur));
		assertEquals("Bonn Richtig ...", text(runde, R.id.stadt) + " " + text(runde, R.id.auswertung_stadt) + " " + text(runde, R.id.stadt_2));
		Db.setGame(BEN, "Ben", "1", "B");
		// Once Ben's round is stored, a freshly opened round view shows both players' points per
		// field.
		runde = openRound();
		assertEquals("Runde 1", text(runde, R.id.rundenzahl));
		assertEquals("Deine Punkte: 55 Gegner Punkte: 35", text(runde, R.id.pkt) + " " + text(runde, R.id.pkt_2));
		assertEquals("5 Pkt 5 Pkt", text(runde, R.id.auswertung_stadt) + " " + text(runde, R.id.auswertung_stadt_2));
		assertEquals("Baer 20 Pkt", text(runde, R.id.tier) + " " + text(runde, R.id.auswertung_tier));
		assertEquals("Bernd 20 Pkt", text(runde, R.id.name_2) + " " + text(runde, R.id.auswertung_name_2));
	}

	/** GCM game requests, one while OnlineStart is open (accepted), one queued (declined). */
	@Test
	public void pushMessages() {
		// A controller is kept so that the screen can later be paused, stopped and resumed.
		ActivityController<OnlineStart> controller = Robolectric.buildActivity(OnlineStart.class).setup();
		loaded(controller.get(), R.id.games, null);
		Db.newGame("Anna", ben, ALPHABET);
		// OnlineStart is in front, so the push yields both a notification and the request dialog.
		push("Ben möchte mit Dir spielen!", "1");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Ben möchte mit Dir spielen!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		click(dialog("Ben möchte mit Dir spielen!"), DialogInterface.BUTTON_POSITIVE);
		// The server's log records the acceptance.
		TestHost.waitFor(() -> server.log().contains("Spiel 1 angenommen von Anna"));

		// The second request arrives while the screen is stopped, and its dialog is expected only
		// after the screen resumes.
		controller.pause().stop();
		Db.newGame("Anna", cora, ALPHABET);
		push("Cora möchte mit Dir spielen!", "2");
		controller.start().resume();
		click(dialog("Cora möchte mit Dir spielen!"), DialogInterface.BUTTON_NEGATIVE);
		TestHost.waitFor(() -> server.log().contains("Spiel 2 abgelehnt von Anna"));
		// Splitting on GameID gives one more part than there are occurrences, so two games would
		// give 3 parts and a count of 2; here only the accepted game remains.
		assertEquals(1, Db.getGames(anna).split("GameID").length - 1);
	}

	/** The host delivers a GCM message to the app's receiver, which starts the service. */
	private void push(String message, String gameId) {
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast goes to the app's GCM receiver, with the message text and the game id as
		// extras.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("gameid", gameId));
		// Idling the main looper runs the receiver; Robolectric records the service start instead
		// of running it, so the service is built and started by hand.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
		// The wait ends when either a dialog shows the message or the service has cleared
		// isHandled.
		TestHost.waitFor(() -> !GcmIntentService.isHandled || dialogShowing(message));
	}

	/** Anna and Ben play round 1 of a new game: 55 to 35 points, then it is Ben's turn. */
	private void playRoundOne() {
		Db.newGame("Ben", anna, ALPHABET);
		Db.setGame(ANNA, "Anna", "1", "B");
		Db.setGame(BEN, "Ben", "1", "B");
	}

	private OnlineDetails openDetails() {
		OnlineStart start = Robolectric.buildActivity(OnlineStart.class).setup().get();
		ListView games = loaded(start, R.id.games, null);
		// The first game row opens its details, whose rounds list is loaded before the method
		// returns.
		games.performItemClick(null, 0, 0);
		OnlineDetails details = next(OnlineDetails.class);
		loaded(details, R.id.rounds, null);
		return details;
	}

	private OnlineAuswertungMP openRound() {
		((ListView) openDetails().findViewById(R.id.rounds)).performItemClick(null, 0, 0);
		return next(OnlineAuswertungMP.class);
	}

	private void invite(OnlineNeu neu, String nickname) {
		neu.findViewById(R.id.btn_on_spieler).performClick();
		AlertDialog eingabe = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(eingabe).getView()).setText(nickname);
		click(eingabe, DialogInterface.BUTTON_POSITIVE);
	}

	private static void login(String name, String id) {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(name, id);
	}

	/** The list once a load has set an adapter other than the one before. */
	private static ListView loaded(Activity a, int id, Object before) {
		ListView list = (ListView) a.findViewById(id);
		TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Class<T> screen) {
		// A one-element array lets the lambda hand back the built screen.
		Activity[] started = new Activity[1];
		TestHost.waitFor(() -> {
			// Started intents of other screens are taken off the queue and skipped until one for
			// the wanted class appears, and that one is built through setup.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(screen.getName())) {
				started[0] = Robolectric.buildActivity(screen, i).setup().get();
			}
			return started[0] != null;
		});
		return (T) started[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(ListView list, int row, int id) {
		// The row view is built from the adapter with no recycled view, so rows can be read even
		// when the list has not been laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String rows(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item's toString is joined with a comma and a space inside brackets, so two
			// items give [a, b].
			b.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
		}
		return "[" + b + "]";
	}

	private static boolean dialogShowing(String message) {
		return findDialog(message) != null;
	}

	private static AlertDialog findDialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(message)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Waits until an open dialog shows the message. */
	private static AlertDialog dialog(String message) {
		TestHost.waitFor(() -> dialogShowing(message));
		return findDialog(message);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main thread before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
