/*
 * Builds MainActivity in Robolectric and follows its buttons. The menu shows its four controls and
 * greets a logged-in user by name, help opens Anleitung with the rules text, and Beenden finishes
 * every screen opened from the menu. folge builds each next screen from the intent the menu
 * started.
 */
package de.synolio.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Start of the main menu, its help screen, and "Beenden". */
@RunWith(RobolectricTestRunner.class)
public class HauptmenueTest {

	@Before
	public void setUp() {
		TestHost.setUp(true);
		// MainActivity's static _activities is cleared so that nothing from an earlier test
		// carries over into Beenden.
		ReflectionHelpers.setStaticField(MainActivity.class, "_activities", null);
	}

	private static Activity folge(Activity von, Class<? extends Activity> erwartet) {
		Intent intent = shadowOf(von).getNextStartedActivity();
		assertEquals(erwartet.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(erwartet, intent).setup().get();
	}

	@Test
	public void startZeigtMenueUndBegruesstAngemeldeten() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] {R.id.btn_start, R.id.btn_hilfe, R.id.begriff, R.id.btn_beenden}) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		// Without a login session the greeting is empty.
		assertEquals("", ((TextView) menu.findViewById(R.id.welcome)).getText().toString());

		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Anna", "7");
		// A fresh menu is built after the session is stored, and it greets the user by name.
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Hallo Anna!", ((TextView) menu.findViewById(R.id.welcome)).getText().toString());
	}

	@Test
	public void hilfeZeigtRegeln() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btn_hilfe).performClick();
		String regeln = ((TextView) folge(menu, Anleitung.class).findViewById(R.id.anleitung)).getText().toString();
		// Each phrase is checked on its own and is also the failure message.
		for (String s : new String[] {"Stadt, Land, Fluss, Tier und Name", "45 Sekunden", "10 Punkte", "20 Punkte", "5 Punkte", "sechs Runden"}) {
			assertTrue(s, regeln.contains(s));
		}
	}

	@Test
	public void beendenSchliesstAlleScreens() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btn_start).performClick();
		Activity modus = folge(menu, Modus.class);
		menu.findViewById(R.id.btn_hilfe).performClick();
		Activity hilfe = folge(menu, Anleitung.class);
		assertTrue(!menu.isFinishing() && !modus.isFinishing() && !hilfe.isFinishing());
		menu.findViewById(R.id.btn_beenden).performClick();
		// All three screens, including the two opened from the menu, are finishing after Beenden.
		assertTrue(menu.isFinishing() && modus.isFinishing() && hilfe.isFinishing());
	}
}
