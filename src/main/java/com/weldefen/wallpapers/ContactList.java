/*
 * Lets the user pick a contact and then add or remove that contact's photo, using the graphicId
 * and avatar_url extras from the launching intent. onCreate lists contacts through
 * ContactListHelper and ContactListCursorAdapter; a tap stores the row id in selectedId and opens
 * the single dialog, whose buttons call iconAction. iconAction copies selectedId and the choice
 * into finals, then a background thread downloads the avatar bytes for an add or uses null for a
 * remove, writes them to the contact's photo, and posts a done or error runnable to
 * imageSetHandler so the spinner and toast change on the UI thread.
 */
package com.weldefen.wallpapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

public class ContactList extends ListActivity {
    private long selectedId;
    /**
     * Created on the UI thread, so runnables posted to it from the worker thread run there.
     */
    private final Handler imageSetHandler=new Handler();

    public static final String TAG=ContactList.class.getName();
    public static final int ACTION_REMOVE_ICON=1;
    public static final int ACTION_ADD_ICON=2;
    public static final int ACTION_NEUTRAL=3;
    private String graphicId;
    private String avatar_url;

    private void iconAction(int action){
	// Captured now so a later tap that changes selectedId cannot redirect a photo write already
	// under way.
	final long contactId=selectedId;
	final int userChoise=action;
	final Runnable doneSettingImage=new Runnable()
	    {
		public void run(){

		    setProgressBarIndeterminateVisibility(false);
		    Toast.makeText(getApplicationContext(),
				   R.string.done,
				   Toast.LENGTH_SHORT).show();
		}
	    };
	final Runnable errorLoadingImage=new Runnable()
	    {
		public void run(){
		    setProgressBarIndeterminateVisibility(false);
		    Toast.makeText(getApplicationContext(),
				   R.string.error_downloading_image,
				   Toast.LENGTH_SHORT).show();
		}
	    };

    	Thread t=new Thread()
    	    {
    		public void run(){
		    // Cancel does nothing here; its button never turned the spinner on, so there is
		    // nothing to reset.
		    if(userChoise!=ACTION_NEUTRAL){
    		    byte[] b=null;
    		    	if(userChoise==ACTION_ADD_ICON){
    			    // user added, load the image
			    WallpaperManager wallpaperManager=new WallpaperManager(getApplicationContext(), 
							  graphicId);
			    b=wallpaperManager.getImageBytes(avatar_url);
			    if(b==null){
				// keep the contact's photo when the avatar can't be had
				imageSetHandler.post(errorLoadingImage);
				return;
			    }

    			}else{
    			    // user removed, set image to null
    			    b=null;
    			}
    		    // store the photo data on the selected contact
    		    Contacts.People.setPhotoData(getContentResolver(),  
						 ContentUris.
						 withAppendedId(Contacts.
								People.
								CONTENT_URI,
								contactId), 
						 b);
    		    imageSetHandler.post(doneSettingImage);
		    }
    		} // run
    	    }; // Thread
    	t.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	setContentView(R.layout.contact_list);
	setTitle(getString(R.string.contact_list));

	Intent intent=getIntent();
	Bundle extras=intent.getExtras();
	graphicId=extras.getString("graphicId");
	avatar_url=extras.getString("avatar_url");
	MyLog.logd(TAG, "Graphic id is "+graphicId);
	MyLog.logd(TAG, "Avatar image url "+avatar_url);
	ContactListHelper clh=new ContactListHelper(this);
	
	Cursor contactsCursor=clh.getContactsCursor();

	startManagingCursor(contactsCursor);

	ContactListCursorAdapter adapter =
	    new ContactListCursorAdapter(this,
					 R.layout.contact_row,
					 contactsCursor,
					 new String[] {   Contacts.People.DISPLAY_NAME  },
					 new int[] {   R.id.label  }
					 );
	
	setListAdapter(adapter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	// The id from showDialog is ignored: one dialog serves every row, and the framework builds it
	// once and reuses it on later showDialog calls.
	return new AlertDialog.Builder(ContactList.this)
	    .setIcon(R.drawable.alert_dialog_icon)
	    .setTitle(R.string.choose_icon_action)
	    .setPositiveButton(R.string.add_icon, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			setProgressBarIndeterminateVisibility(true);
			iconAction(ACTION_ADD_ICON);
		    }
		})
	    .setNegativeButton(R.string.remove_icon, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			setProgressBarIndeterminateVisibility(true);
			iconAction(ACTION_REMOVE_ICON);
		    }
		})
	    .setNeutralButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			iconAction(ACTION_NEUTRAL);
		    }
		})
	    .create();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id){
	super.onListItemClick(l,v,position,id);
	// For a cursor adapter, id is the row's _ID column, the contact id that iconAction puts into
	// the photo URI.
	this.selectedId=id;
	showDialog(0);
    }
}
