package de.synolio.geoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import de.synolio.geoquiz.server.GameServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The host as the device would be: a sound device that knows every media, named Wi-Fi and mobile
 * networks, connected or not, and the game server stand-in on a free port of this machine, which Db is pointed at.
 */
public final class TestHost {

	private TestHost() {
	}

	/** Sound and network of the host; call before a screen is created. */
	public static void setUp(boolean online) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		network(cm, ConnectivityManager.TYPE_WIFI, "WIFI", online);
		network(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", online);
	}

	private static void network(ConnectivityManager cm, int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf(cm).setNetworkInfo(type, info);
	}

	/** Starts a fresh game server stand-in and points Db at it. */
	public static GameServer startServer() throws java.io.IOException {
		GameServer server = GameServer.start(0);
		System.setProperty("geoquiz.server", "http://127.0.0.1:" + server.port() + "/");
		return server;
	}

	/**
	 * Holds back AsyncTask's serial executor until the latch is counted down: the rounds' progress
	 * loops sleep through the host's clock and would run the countdowns out on their own.
	 */
	public static CountDownLatch haltTasks() {
		CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return latch;
	}

	/** Runs the main looper until the condition holds: AsyncTasks work on real threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
