/*
 * These tests check ContactList, the screen that puts a wallpaper's avatar on a phone contact.
 * Before each test, a contacts provider is registered, the 64x64 image of graphic 3 is downloaded
 * from the server, and three people are inserted, of whom only Anna gets that image as a photo.
 * ContactList is then opened with the graphic id and the avatar URL. Each test taps a row, answers
 * the dialog, waits for the done or error toast and compares the stored photo bytes.
 */
package com.weldefen.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldefen.wallpapers.stubs.ContactsProvider;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends AppTestBase {

	/**
	 * Kept so that closeContacts can shut the provider down after each test.
	 */
	private ContactsProvider contacts;
	/**
	 * The bytes of img/3/64/64. They serve both as Anna's starting photo and as the photo Zed is
	 * expected to have after the avatar is added.
	 */
	private byte[] avatar;
	private long anna;
	private long zed;
	private ContactList list;

	/**
	 * Inserts through the old Contacts API, stores photo as the person's photo data and returns
	 * the row id parsed from the returned URI.
	 */
	private long person(String name, int type, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, name);
		values.put(Contacts.People.DISPLAY_NAME, name);
		values.put(Contacts.People.TYPE, type);
		long id = ContentUris.parseId(app.getContentResolver().insert(Contacts.People.CONTENT_URI, values));
		Contacts.People.setPhotoData(app.getContentResolver(), ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id), photo);
		return id;
	}

	private byte[] photo(long id) {
		// A person's photo is read from the photo sub-directory of that person's URI.
		Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id), Contacts.Photos.CONTENT_DIRECTORY);
		try (Cursor c = app.getContentResolver().query(uri, new String[] { Contacts.Photos.DATA }, null, null, null)) {
			// The person must exist for moveToFirst to give a row; getBlob returns null when no
			// photo data is stored, which is what the removal test relies on.
			c.moveToFirst();
			return c.getBlob(0);
		}
	}

	@Before
	public void openContactList() throws Exception {
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
		try (InputStream in = new URL(baseUrl + "img/3/64/64").openStream()) {
			avatar = in.readAllBytes();
		}
		// The types are 1 for Zed, 3 for the fax and 2 for Anna. The list test expects only Anna
		// and Zed, in that order, so the type-3 entry is not shown and the rows are sorted by
		// name.
		zed = person("Zed", 1, null);
		person("Office fax", 3, null);
		anna = person("Anna", 2, avatar);
		Intent intent = new Intent(app, ContactList.class).putExtra("graphicId", "3").putExtra("avatar_url", baseUrl + "img/3/64/64");
		// setup runs the activity through create, start and resume, so the list is filled before
		// any test reads it.
		list = Robolectric.buildActivity(ContactList.class, intent).setup().get();
	}

	@After
	public void closeContacts() {
		contacts.shutdown();
	}

	/** Taps the row at position and answers the dialog with the given button. */
	private void choose(int position, int button) {
		ListView view = list.getListView();
		// The item id comes from the adapter, so ContactList receives the same id that a real tap
		// would give it.
		view.performItemClick(null, position, view.getAdapter().getItemId(position));
		// The latest dialog is the one that the item click just opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void listsPhoneContactsByNameWithTheirPhotos() {
		ListView view = list.getListView();
		assertEquals(2, view.getAdapter().getCount());
		View first = view.getAdapter().getView(0, null, view);
		View second = view.getAdapter().getView(1, null, view);
		assertEquals("Anna", ((TextView) first.findViewById(R.id.label)).getText().toString());
		assertEquals("Zed", ((TextView) second.findViewById(R.id.label)).getText().toString());
		// Anna's row shows her stored 64-pixel-wide photo; Zed has no photo, so his row shows a
		// 48-pixel-wide icon instead.
		assertEquals(64, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.contact_icon)).getDrawable()).getBitmap().getWidth());
		assertEquals(48, ((BitmapDrawable) ((ImageView) second.findViewById(R.id.contact_icon)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void addsTheAvatarAsTheContactsPhoto() throws Exception {
		// Position 1 is Zed after sorting, and the positive button adds the avatar as his photo.
		choose(1, DialogInterface.BUTTON_POSITIVE);
		waitForToast(app.getString(R.string.done));
		assertArrayEquals(avatar, photo(zed));
	}

	@Test
	public void anAvatarThatCannotBeHadLeavesThePhotoAsItWas() throws Exception {
		// Graphic 999 is one the server cannot supply. The download fails, the error toast shows,
		// and Anna keeps her photo.
		Intent intent = new Intent(app, ContactList.class).putExtra("graphicId", "999").putExtra("avatar_url", baseUrl + "img/999/64/64");
		list = Robolectric.buildActivity(ContactList.class, intent).setup().get();
		choose(0, DialogInterface.BUTTON_POSITIVE);
		waitForToast(app.getString(R.string.error_downloading_image));
		assertArrayEquals(avatar, photo(anna));
	}

	@Test
	public void removesTheIconAndCancelChangesNothing() throws Exception {
		// No toast is awaited after the neutral button, so a fixed 200 ms sleep gives any
		// background work time to run before the test checks that the photo is unchanged.
		choose(0, DialogInterface.BUTTON_NEUTRAL);
		Thread.sleep(200);
		assertArrayEquals(avatar, photo(anna));
		// The negative button removes the icon, after which photo(anna) returns null.
		choose(0, DialogInterface.BUTTON_NEGATIVE);
		waitForToast(app.getString(R.string.done));
		assertNull(photo(anna));
	}
}
