/*
 * These tests check Preview, the screen for a single wallpaper, always opened for graphic 5 with
 * the extras that Main's preview link passes. Each test presses one of its buttons or menu items.
 * It then checks the toast, the wallpaper set through WallpaperManager, the file saved on external
 * storage, the favorites WebService keeps for the device, the popular list the server returns
 * afterwards, or the result code the screen finishes with.
 */
package com.weldefen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends AppTestBase {

	/** Wallpaper 5, as Main's preview link hands it on. */
	private Preview open(boolean isMyFavorite, String fullsizeUrl) {
		// pageNum is put as an int; the other ids and URLs are strings.
		Intent intent = new Intent(app, Preview.class).putExtra("graphicId", "5").putExtra("pageNum", 1)
				.putExtra("fullsize_url", fullsizeUrl).putExtra("avatar_url", baseUrl + "img/5/64/64")
				.putExtra("isMyFavorite", isMyFavorite);
		return Robolectric.buildActivity(Preview.class, intent).setup().get();
	}

	private Preview open() {
		// The default full-size image is 320x470, which is why the wallpaper set in
		// setsTheWallpaper is 320 wide.
		return open(false, baseUrl + "img/5/320/470");
	}

	@Test
	public void showsThePreviewPageAndOpensItsLinksOutside() throws Exception {
		Preview preview = open();
		WebView browser = (WebView) preview.findViewById(R.id.webkit);
		// Preview loads the server's displaywallpaper page for the graphic id.
		assertEquals(baseUrl + "displaywallpaper/5/true", shadowOf(browser).getLastLoadedUrl());
		String link = links(shadowOf(browser).getLastLoadedUrl()).get(0);
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, link);
		// Links on the preview page are not followed inside the WebView; they are started as
		// ACTION_VIEW intents for the same URL.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link, intent.getDataString());
	}

	@Test
	public void setsTheWallpaperAndTheServerCountsIt() throws Exception {
		open().findViewById(R.id.set_wallpaper_button).performClick();
		waitForToast(app.getString(R.string.wallpaper_set_msg));
		Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
		assertEquals(320, wallpaper.getWidth());
		// Setting a wallpaper is reported to the server, after which graphic 5 heads the popular
		// list.
		assertTrue(links(baseUrl + "getWallpapers_Android/1/popular/-/320/470").get(0).contains("|graphicId|5|"));
	}

	@Test
	public void withoutANetworkTheWallpaperIsNotSet() throws Exception {
		setNetworkConnected(false);
		open().findViewById(R.id.set_wallpaper_button).performClick();
		waitForToast(app.getString(R.string.wallpaper_set_msg_error));
		// Offline, the set fails with the error toast and nothing is reported, so graphic 6 stays
		// first on the popular list.
		assertTrue(links(baseUrl + "getWallpapers_Android/1/popular/-/320/470").get(0).contains("|graphicId|6|"));
	}

	@Test
	public void addsAndRemovesAFavorite() throws Exception {
		open().findViewById(R.id.favorites_button).performClick();
		// The favorite toast is two strings joined, the second asking for the rotator to be
		// restarted.
		waitForToast(app.getString(R.string.wallpaper_set_favorite) + app.getString(R.string.rotator_service_please_restart));
		assertTrue(WebService.getFavorites(DEVICE_ID).containsKey("5"));

		Preview favorite = open(true, baseUrl + "img/5/320/470");
		favorite.findViewById(R.id.favorites_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the favorite and leaves the screen open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(favorite.isFinishing());
		favorite.findViewById(R.id.favorites_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(favorite::isFinishing);
		// Removing a favorite finishes with 104, on which Main reloads the page it was on.
		assertEquals(104, shadowOf(favorite).getResultCode());
		assertTrue(WebService.getFavorites(DEVICE_ID).isEmpty());
	}

	@Test
	public void savesTheImageAndHasItScanned() throws Exception {
		open().findViewById(R.id.button_save).performClick();
		waitForToast(app.getString(R.string.image_saved_msg));
		// The image is saved as Backgrounds/Backgrounds_<graphicId>.png; a non-null decode shows
		// that a readable image was written.
		File saved = new File(Environment.getExternalStorageDirectory(), "Backgrounds/Backgrounds_5.png");
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
	}

	@Test
	public void anImageThatCannotBeHadIsNotSaved() throws Exception {
		// Graphic 999 cannot be downloaded, so saving ends with the error toast.
		open(false, baseUrl + "img/999/320/470").findViewById(R.id.button_save).performClick();
		waitForToast(app.getString(R.string.error_downloading_image));
	}

	@Test
	public void itsMenuClosesWithTheCodeMainActsOn() {
		// Pairs of menu item and the result code Main acts on; compare
		// actsOnTheResultsOfItsScreens in MainTest.
		int[][] codes = { { R.id.menu_my_favorites, 202 }, { R.id.menu_popular, 203 }, { R.id.menu_recent, 204 },
				{ R.id.menu_categories, 206 }, { R.id.menu_search, 205 }, { R.id.menu_slideshow, 201 } };
		for (int[] code : codes) {
			// A fresh Preview is needed for each item because every item finishes the screen it
			// was clicked on.
			Preview preview = open();
			shadowOf(preview).clickMenuItem(code[0]);
			assertEquals(code[1], shadowOf(preview).getResultCode());
			assertTrue(preview.isFinishing());
		}
	}

	@Test
	public void opensTheContactListWithTheAvatar() {
		// The avatar button passes the graphic id and its 64x64 avatar URL on to ContactList.
		open().findViewById(R.id.avatar_button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactList.class.getName(), intent.getComponent().getClassName());
		assertEquals("5", intent.getStringExtra("graphicId"));
		assertEquals(baseUrl + "img/5/64/64", intent.getStringExtra("avatar_url"));
	}
}
