package com.weldefen.wallpapers;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.Hashtable;

public class ContactListHelper {

    private Activity context;

    public ContactListHelper(Activity context) {
	this.context=context;
    }
    
    /**
     * Maps contact id to display name. An empty cursor gives an empty table, and a repeated id
     * keeps the last name read.
     */
    private Hashtable<String, String> getColumnData(Cursor cursor)
    { 
	// initialze the data structure to return
	Hashtable<String, String> namesById = new Hashtable<String, String>();

	// get the results for the column
	if(cursor.getCount()>0 && cursor.moveToFirst()){
	    int nameColumnIndex=cursor.getColumnIndexOrThrow(Contacts.People.DISPLAY_NAME);

	    int idColumnIndex=cursor.getColumnIndexOrThrow(Contacts.People._ID);
	    // loop through cursor
	    do
		{
		    String id=cursor.getString(idColumnIndex);
		    String name=cursor.getString(nameColumnIndex);
		    // put id and name in data structure
  		    namesById.put(id, name); 
		} while(cursor.moveToNext()); 
	}
	
	return namesById;
    } // getColumnData
    
    /**
     * Keeps only rows whose type is 1 or 2, sorted by display name, and at most 1000 of them. The
     * limit is added to the sort clause. The query is managed by the activity passed in.
     */
    public Cursor getContactsCursor(){
    	// what we want to retrieve
	String[] projection = new String[] {
	    Contacts.People._ID,
	    Contacts.People.NAME,
	    Contacts.People.NUMBER,
	    Contacts.People.PRIMARY_EMAIL_ID,
	    Contacts.People.DISPLAY_NAME 
	};

	Uri contacts = Contacts.People.CONTENT_URI;

	Cursor cursor = context.managedQuery(contacts,
				    projection, // Which columns to return
				    "type = 2 OR type = 1",       
				    null, // Selection arguments (none)
				    // Put the results in ascending order by name
				    Contacts.People.DISPLAY_NAME + " ASC LIMIT 1000");
   	return cursor;
    }

    /**
     * Each call runs a fresh query.
     */
    public Hashtable<String,String> getContactsHash(){
	return getColumnData(getContactsCursor());
    }

}
