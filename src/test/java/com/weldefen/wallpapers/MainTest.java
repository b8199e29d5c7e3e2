/*
 * These tests drive Main, whose WebView lists wallpapers or frames served by the server. Each test
 * starts Main with setup and records the screen size as width/height, which Main appends to every
 * list URL; page builds the expected list URL from a page number and a category. Tests press
 * buttons and menu items and feed onActivityResult the codes the other screens finish with. They
 * also call the WebView client directly with links read from the served pages. Each test then
 * checks the last URL loaded, the next activity or service started, or the latest toast or dialog.
 */
package com.weldefen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

	/**
	 * Kept so that keepsWhereItWasWhenThePhoneTurns can recreate the same activity.
	 */
	private ActivityController<Main> controller;
	private Main main;
	private String size;

	@Before
	public void startMain() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		DisplayMetrics metrics = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, a 320x470 screen gives "320/470".
		size = metrics.widthPixels + "/" + metrics.heightPixels;
	}

	private String page(int pageNum, String catId) {
		// "-" stands where the favorites list puts the device id; compare showsMyFavorites.
		return baseUrl + "getWallpapers_Android/" + pageNum + "/" + catId + "/-/" + size;
	}

	private WebView browser() {
		return (WebView) main.findViewById(R.id.webkit1);
	}

	private String loaded() {
		return shadowOf(browser()).getLastLoadedUrl();
	}

	private int color(int id) {
		// The selected list's button is drawn black and the other grey, so text colour shows which
		// of recent and popular is active.
		return ((Button) main.findViewById(id)).getCurrentTextColor();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void startsOnRecentWallpapers() {
		assertEquals(page(1, "latest"), loaded());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0xFF000000, color(R.id.recent_button));
		assertEquals(0xFF888888, color(R.id.popular_button));
		// Starting Main also starts WallpaperRotatorManager.
		assertEquals(WallpaperRotatorManager.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pagesForwardAndBack() {
		click(R.id.forward_button);
		assertEquals(page(2, "latest"), loaded());
		click(R.id.back_button);
		assertEquals(page(1, "latest"), loaded());
		// Back on page 1 stays on page 1, so the forward click that follows lands on page 2 and
		// not page 1.
		click(R.id.back_button);
		click(R.id.forward_button);
		assertEquals(page(2, "latest"), loaded());
	}

	@Test
	public void popularAndRecentFromButtonsAndMenu() {
		click(R.id.forward_button);
		// Changing the list always returns to page 1, even from page 2.
		click(R.id.popular_button);
		assertEquals(page(1, "popular"), loaded());
		assertEquals(0xFF000000, color(R.id.popular_button));
		assertEquals(0xFF888888, color(R.id.recent_button));
		shadowOf(main).clickMenuItem(R.id.menu_recent);
		assertEquals(page(1, "latest"), loaded());
		shadowOf(main).clickMenuItem(R.id.menu_popular);
		assertEquals(page(1, "popular"), loaded());
	}

	@Test
	public void switchesBetweenWallpapersAndFrames() {
		ImageButton switchButton = (ImageButton) main.findViewById(R.id.switch_button);
		click(R.id.switch_button);
		// In frames mode the category gets a "frames_" prefix, and the switch button's icon
		// changes from icon_frame to icon_backgrounds.
		assertEquals(page(1, "frames_latest"), loaded());
		assertEquals(R.drawable.icon_backgrounds, shadowOf(switchButton.getDrawable()).getCreatedFromResId());
		click(R.id.popular_button);
		assertEquals(page(1, "frames_popular"), loaded());
		click(R.id.switch_button);
		assertEquals(page(1, "latest"), loaded());
		assertEquals(R.drawable.icon_frame, shadowOf(switchButton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void picksACategory() throws Exception {
		click(R.id.switch_button);
		click(R.id.select_category_button);
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoriesMenu.class.getName(), request.getComponent().getClassName());
		CategoriesMenu menu = Robolectric.buildActivity(CategoriesMenu.class, request).setup().get();
		// The categories are fetched in the background, so the adapter is only set once they
		// arrive.
		waitFor(() -> menu.getListAdapter() != null);
		assertEquals(2, menu.getListAdapter().getCount());
		assertEquals("Holidays", menu.getListAdapter().getItem(1));
		// Choosing the row "Holidays" finishes with 106. Main then loads frames_12, so the result
		// carries the category's id, not its name.
		menu.getListView().performItemClick(null, 1, 1);
		assertEquals(106, shadowOf(menu).getResultCode());
		main.onActivityResult(0, 106, shadowOf(menu).getResultIntent());
		assertEquals(page(1, "frames_12"), loaded());
	}

	@Test
	public void categoriesCloseWhenTheServerFailsAndBackChangesNothing() throws Exception {
		// With the server gone, the category fetch fails; the screen shows the no-categories toast
		// and finishes on its own.
		server.stop();
		Intent request = new Intent(app, CategoriesMenu.class).putExtra("appMode", "wallpapers");
		ActivityController<CategoriesMenu> failed = Robolectric.buildActivity(CategoriesMenu.class, request).setup();
		waitFor(() -> failed.get().isFinishing());
		// The failed screen is destroyed before a second one is opened with the same request.
		failed.destroy();
		assertEquals(app.getString(R.string.no_categories_to_dsplay), ShadowToast.getTextOfLatestToast());

		CategoriesMenu menu = Robolectric.buildActivity(CategoriesMenu.class, request).setup().get();
		// Back finishes the picker with 107, and Main then reloads the page it was on.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(107, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
		main.onActivityResult(0, 107, null);
		assertEquals(page(1, "latest"), loaded());
	}

	private void search(String keyword) {
		shadowOf(main).clickMenuItem(R.id.menu_search);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.search_edit)).setText(keyword);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchesForTheTypedKeyword() throws Exception {
		search("lake");
		// A search URL has the form searchWallpaper/<page>/<keyword>/android/<width>/<height>.
		assertEquals(baseUrl + "searchWallpaper/1/lake/android/" + size, loaded());
		assertTrue(links(loaded()).get(0).startsWith("wallpaper|action|preview|graphicId|1|"));
		search("24/7 #1");
		// The keyword is percent-encoded before it goes into the path: "/" becomes %2F, the space
		// %20 and "#" %23. Without that, the slash would split the path.
		assertEquals(baseUrl + "searchWallpaper/1/24%2F7%20%231/android/" + size, loaded());
		assertTrue(get(loaded()).contains("No images to display."));
	}

	@Test
	public void showsMyFavorites() {
		shadowOf(main).clickMenuItem(R.id.menu_my_favorites);
		// The favorites list puts the device id where the other lists have "-".
		assertEquals(baseUrl + "getWallpapers_Android/1/favorites/" + DEVICE_ID + "/" + size, loaded());
	}

	@Test
	public void followsTheLinksOfThePage() throws Exception {
		WebViewClient client = shadowOf(browser()).getWebViewClient();
		// The first link on the latest list is the preview link for graphic 6.
		String preview = links(loaded()).get(0);
		client.shouldOverrideUrlLoading(browser(), preview);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Preview.class.getName(), intent.getComponent().getClassName());
		assertEquals("6", intent.getStringExtra("graphicId"));
		// The full-size URL is img/<id>/<width>/<height> for this screen, and the avatar URL is
		// always img/<id>/64/64.
		assertEquals(baseUrl + "img/6/" + size, intent.getStringExtra("fullsize_url"));
		assertEquals(baseUrl + "img/6/64/64", intent.getStringExtra("avatar_url"));
		assertEquals("latest", intent.getStringExtra("catId"));
		assertFalse(intent.getBooleanExtra("isMyFavorite", true));

		click(R.id.switch_button);
		// A 207 result makes Main keep the photo URI, which it then passes to the next frame it
		// opens.
		main.onActivityResult(0, 207, new Intent().putExtra("userPhotoUri", "file:///sdcard/me.png"));
		client.shouldOverrideUrlLoading(browser(), links(loaded()).get(0));
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Frames.class.getName(), intent.getComponent().getClassName());
		assertEquals("103", intent.getStringExtra("graphicId"));
		assertEquals("file:///sdcard/me.png", intent.getStringExtra("userPhotoUri"));

		for (String link : links(loaded())) {
			if (link.contains("|action|install_app|") || link.contains("|action|redirect_blank|")) {
				client.shouldOverrideUrlLoading(browser(), link);
				intent = shadowOf(main).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				// install_app and redirect_blank links open whatever follows "|target|" in the
				// link; adding 8 skips the eight characters of "|target|" itself.
				assertEquals(link.substring(link.indexOf("|target|") + 8), intent.getDataString());
			}
		}
		// An ordinary URL on the server is also opened outside the app rather than in the WebView.
		client.shouldOverrideUrlLoading(browser(), baseUrl + "page/about");
		assertEquals(baseUrl + "page/about", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFailedLoadShowsTheConnectionMessage() {
		// Error code -2 with the current URL makes Main show the connection toast and load an
		// error page in its place.
		shadowOf(browser()).getWebViewClient().onReceivedError(browser(), -2, "host lookup", loaded());
		assertEquals("Connection error. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(browser()).getLastLoadData().data.contains("Connection error."));
	}

	@Test
	public void keepsWhereItWasWhenThePhoneTurns() {
		click(R.id.switch_button);
		click(R.id.forward_button);
		// recreate stands for turning the phone. Frames mode and page 2 survive, and switching
		// back still starts at page 1 of latest.
		main = controller.recreate().get();
		assertEquals(page(2, "frames_latest"), loaded());
		click(R.id.switch_button);
		assertEquals(page(1, "latest"), loaded());
	}

	@Test
	public void actsOnTheResultsOfItsScreens() {
		// In turn: 203 loads popular, 202 favorites, 204 latest, 104 reloads the current page, 206
		// opens the category picker, 201 opens Preferences and 205 shows the search dialog.
		main.onActivityResult(0, 203, null);
		assertEquals(page(1, "popular"), loaded());
		main.onActivityResult(0, 202, null);
		assertEquals(baseUrl + "getWallpapers_Android/1/favorites/" + DEVICE_ID + "/" + size, loaded());
		// 204 puts Main back on latest page 1, so the forward click reaches page 2; 104 then
		// reloads that same page rather than going to page 1.
		main.onActivityResult(0, 204, null);
		click(R.id.forward_button);
		main.onActivityResult(0, 104, null);
		assertEquals(page(2, "latest"), loaded());
		main.onActivityResult(0, 206, null);
		assertEquals(CategoriesMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onActivityResult(0, 201, null);
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onActivityResult(0, 205, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Removes the rotator start left over from launch, so the next check sees only services
		// started by 101.
		shadowOf(main).getNextStartedService();
		// 101 restarts the rotator only when WALLPAPER_ROTATOR_ENABLE is saved as true.
		main.onActivityResult(0, 101, null);
		assertNull(shadowOf(main).getNextStartedService());
		new SharedPreferencesHelper(app).saveSettings(Collections.singletonMap(SharedPreferencesHelper.WALLPAPER_ROTATOR_ENABLE, true));
		main.onActivityResult(0, 101, null);
		assertEquals(WallpaperRotatorManager.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void thePageSetsTheAdModeAndItsAlertsAreAnswered() {
		AdmobJsInterface js = (AdmobJsInterface) shadowOf(browser()).getJavascriptInterface("AdmobJsInterface");
		// The page sets the ad mode through the JavaScript interface. getAdmobMode then answers by
		// loading the javascript: URL that calls showAds.
		js.None();
		assertEquals(AdmobJsInterface.NONE, AdmobModeManager.getMode());
		js.getAdmobMode();
		assertEquals("javascript:showAds()", loaded());
		boolean[] confirmed = { false };
		// Main's chrome client handles the alert itself, returning true, and confirms the
		// JsResult, which the flag records.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		assertTrue(shadowOf(browser()).getWebChromeClient().onJsAlert(browser(), loaded(), "hello", result));
		assertTrue(confirmed[0]);
	}
}
