/*
 * Stand-in for the phone's MediaStore.Images.Media.getBitmap: Robolectric's own shadow answers a
 * blank 100x100 bitmap whatever the picture, so a picked photo never reached the screen. This one
 * decodes the picture that the Uri names, as the phone does. Tests name it in @Config(shadows).
 */
package com.weldefen.wallpapers.stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class GalleryImagesShadow {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		try (InputStream in = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
