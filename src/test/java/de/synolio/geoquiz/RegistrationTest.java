package de.synolio.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.synolio.geoquiz.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and log in for online play on the game server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private GameServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the nickname/password dialog with the button, fills it in and presses OK. */
	private static AlertDialog eingeben(Activity screen, int button, String nick, String passwort) {
		screen.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout felder = (LinearLayout) shadowOf(dialog).getView();
		((EditText) felder.getChildAt(0)).setText(nick);
		((EditText) felder.getChildAt(1)).setText(passwort);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** The screen's answer after the server was asked: the main menu, or else the failure dialog's text. */
	private static Object antwort(Activity screen) {
		TestHost.waitFor(() -> !SuggestTest.warten().isShowing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			return Robolectric.buildActivity(MainActivity.class, next).setup().get();
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String gruss(Object menu) {
		return ((TextView) ((MainActivity) menu).findViewById(R.id.welcome)).getText().toString();
	}

	@Test
	public void registerGreetsNewPlayer() {
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		eingeben(reg, R.id.registrieren, "anna_1", "geheim");
		assertEquals("Hallo anna_1!", gruss(antwort(reg)));
		assertTrue(server.log().contains("Registriert: anna_1 (ID 1)"));
		assertEquals("1", new SessionManager(reg).getUserDetails().get("id"));
	}

	@Test
	public void takenOrInvalidNicknameIsRefused() {
		Db.registerPlayer("r", "Anna", "geheim");
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		eingeben(reg, R.id.registrieren, "anna", "anders");
		assertEquals("Registrierung fehlgeschlagen! Benutzer existiert bereits!", antwort(reg));

		AlertDialog dialog = eingeben(reg, R.id.registrieren, "an na", "geheim");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fehler! Nur Buchstaben"));
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, server.log().size());
		assertFalse(new SessionManager(reg).isLoggedIn());
	}

	@Test
	public void loginNeedsRightPassword() {
		String id = Db.registerPlayer("r", "bob", "geheim")[1];
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		eingeben(reg, R.id.login, "bob", "falsch");
		assertEquals("Log In fehlgeschlagen! Falscher Nickname oder falsches Passowort", antwort(reg));
		assertFalse(new SessionManager(reg).isLoggedIn());

		eingeben(reg, R.id.login, "bob", "geheim");
		assertEquals("Hallo bob!", gruss(antwort(reg)));
		assertEquals(id, new SessionManager(reg).getUserDetails().get("id"));
	}

	@Test
	public void onlineButtonAsksToRegisterOrReportsNoNetwork() {
		Modus modus = Robolectric.buildActivity(Modus.class).setup().get();
		modus.findViewById(R.id.mp_on).performClick();
		AlertDialog frage = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(frage).getMessage().toString().startsWith("Du musst registriert und angemeldet sein"));
		frage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Registration.class.getName(), shadowOf(modus).getNextStartedActivity().getComponent().getClassName());

		TestHost.setUp(false);
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("bob", "1");
		modus.findViewById(R.id.mp_on).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Du hast zur Zeit leider keine Verbindung zum Internet!"));
		assertEquals(null, shadowOf(modus).getNextStartedActivity());
	}
}
