package de.synolio.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import de.synolio.geoquiz.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A word suggested in the main menu's dialog reaches the game server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestTest {

	private GameServer server;
	private MainActivity menu;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
		server = TestHost.startServer();
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the dialog, picks the category, types the word and presses OK. */
	private void vorschlagen(int kategorie, String wort) {
		menu.findViewById(R.id.begriff).performClick();
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(kategorie);
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(wort);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestHost.waitFor(() -> !warten().isShowing());
	}

	/** The last "Bitte warten..." dialog shown. */
	static Dialog warten() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; ; i--) {
			if (shown.get(i) instanceof ProgressDialog) {
				return shown.get(i);
			}
		}
	}

	@Test
	public void suggestedWordReachesServerAndIsConfirmed() {
		vorschlagen(3, " möwe ");
		assertEquals(Arrays.asList("tier: Moewe"), server.suggestions());
		assertEquals("Dein Vorschlag 'Moewe' (tier) wurde erfolgreich abgesendet!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void emptyWordSendsNothing() {
		vorschlagen(1, "  ");
		assertEquals(Collections.emptyList(), server.suggestions());
		assertSame(warten(), ShadowAlertDialog.getLatestAlertDialog());
	}
}
