/*
 * Binds each contact row by loading that contact's photo into the contact_icon image, with the
 * empty placeholder drawable when there is none, and then lets SimpleCursorAdapter fill the mapped
 * name column.
 */
package com.weldefen.wallpapers;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

public class ContactListCursorAdapter extends SimpleCursorAdapter {

    /**
     * Kept from the constructor for loadContactPhoto; bindView's own context parameter is not used
     * for the photo.
     */
    private Context context;

    public ContactListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
	super(context, layout, c, from, to);
	this.context=context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
	ImageView image = (ImageView) view.findViewById(R.id.contact_icon);
	// The cursor must include People._ID; ContactListHelper's projection supplies it.
	int idColumnIndex=cursor.getColumnIndex(Contacts.People._ID);
	long userId=cursor.getLong(idColumnIndex);
	Uri uri=ContentUris.withAppendedId(Contacts.People.CONTENT_URI, 
					   userId);
       
	Bitmap bm = Contacts.People.loadContactPhoto(this.context, 
						     uri, 
						     R.drawable.empty_64_64, // default picture
						     null);

	image.setImageBitmap(bm);
	super.bindView(view, context, cursor);
    }
}
