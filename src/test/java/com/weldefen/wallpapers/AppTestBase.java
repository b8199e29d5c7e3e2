/*
 * Before each test, every Robolectric test class gets the same phone. The app's BASE_URL resource
 * is read, and a WallpaperServer is started on that URL's port. The telephony service gets a fixed
 * device id, an active Wi-Fi connection is reported, and a provider is registered under the
 * "media" authority. The server is stopped after each test. waitFor lets a test wait on work the
 * app does off the main thread by draining the main looper until a condition holds, and get and
 * links read pages straight from the server.
 */
package com.weldefen.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.weldefen.wallpapers.stubs.MediaScannerProvider;
import com.weldefen.wallpapers.stubs.WallpaperServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/*
 * The phone as the tests and the start example see it: the stand-in server on BASE_URL's port,
 * a device id, a connected network and the phone's media scanner.
 */
public abstract class AppTestBase {

	/**
	 * The device id that the app reads from the telephony service; tests expect it in the
	 * favorites URLs and when they ask WebService for this device's favorites.
	 */
	public static final String DEVICE_ID = "358240051111110";

	protected WallpaperServer server;
	protected Application app;
	protected String baseUrl;

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		baseUrl = app.getString(R.string.BASE_URL);
		// Only the port is taken from BASE_URL, so the server listens where the app's own resource
		// points and no test needs to know the address.
		server = WallpaperServer.start(new URL(baseUrl).getPort());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// Each test starts online; a test that needs to be offline calls
		// setNetworkConnected(false) before it opens a screen.
		setNetworkConnected(true);
		Robolectric.setupContentProvider(MediaScannerProvider.class, "media");
	}

	@After
	public void stopServer() {
		// Stopping after every test frees the port for the next test's setUpPhone.
		server.stop();
	}

	protected void setNetworkConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the detailed state and the state follow the flag, so whichever one the app checks,
		// it sees the same answer on a Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Runs what the app's worker threads post to the main thread until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds with a 50 ms sleep each give about 20 seconds before the test fails. The
		// condition is checked after each idle, so results that were posted to the main thread are
		// applied before it is tested.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The sleep gives worker threads time to finish and post between drains.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	protected static void waitForToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a later toast with other text hides an earlier
		// match.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The links of a page as the stand-in server serves it. */
	protected static List<String> links(String url) throws Exception {
		List<String> links = new ArrayList<String>();
		// Captures each double-quoted href value in page order; for example href="a|b" adds a|b.
		// Hrefs in single quotes or without quotes are not found.
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(get(url));
		while (m.find()) {
			links.add(m.group(1));
		}
		return links;
	}
}
