/*
 * Launches whatever activity the manifest names as launcher, with the game server running, and
 * prints the visible view tree of that first screen. start resolves the launch intent through the
 * package manager and builds the activity through its full setup. It then walks the decor view
 * with show, which recurses into each ViewGroup with two more spaces of indent.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.synolio.geoquiz.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (README: mvn test -Dtest=AppStart): Robolectric launches the
 * manifest's launcher activity with the game server stand-in running, and this prints what the
 * main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestHost.setUp(true);
		GameServer server = TestHost.startServer();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, resume and makes the screen visible, so the layout exists
		// before it is printed.
		Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + ", game server on port " + server.port());
		show(menu.getWindow().getDecorView(), "");
		server.stop();
	}

	private static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views whose id is not above zero print with an empty name instead of a resource lookup.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			System.out.println(indent + name + ": " + ((TextView) view).getText());
		} else if (view.isClickable()) {
			System.out.println(indent + "[" + name + "] " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
