/*
 * Stand-in for the phone's media provider (authority "media"), which MediaScannerConnection asks
 * to scan a saved file: call("scan_file", path) records a file that exists and answers a content
 * Uri for it in Intent.EXTRA_STREAM; a missing file gets no Uri.
 */
package com.weldefen.wallpapers.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScannerProvider extends ContentProvider {

	private final List<String> scanned = new ArrayList<String>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method) && arg != null && new File(arg).exists()) {
			scanned.add(arg);
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
		}
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
