/*
 * Stand-in for the phone's old Contacts provider (authority "contacts"), which the app reaches
 * through android.provider.Contacts.People: a people table on SQLite with the columns the app
 * names and a photo per person. Queries of people apply the selection and sort order as given;
 * people/N/photo is read and written on column "data"; insert fills the address book.
 */
package com.weldefen.wallpapers.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

	private static final int PEOPLE = 1;
	private static final int PHOTO = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("contacts", "people", PEOPLE);
		MATCHER.addURI("contacts", "people/#/photo", PHOTO);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT,"
						+ " type INTEGER, primary_email INTEGER, display_name TEXT, photo BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case PEOPLE:
			return db.query("people", projection, selection, selectionArgs, null, null, sortOrder);
		case PHOTO:
			return db.rawQuery("SELECT photo AS data FROM people WHERE _id = ?", new String[] { person(uri) });
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return MATCHER.match(uri) == PEOPLE ? ContentUris.withAppendedId(uri, db.insert("people", null, values)) : null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != PHOTO) {
			return 0;
		}
		ContentValues photo = new ContentValues();
		photo.put("photo", values.getAsByteArray("data"));
		return db.update("people", photo, "_id = ?", new String[] { person(uri) });
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String person(Uri uri) {
		return uri.getPathSegments().get(1);
	}
}
