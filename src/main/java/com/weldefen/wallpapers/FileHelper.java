/*
 * Stores single values in the app's private files: setInt and setString replace a file's contents,
 * while getInteger and getString read the whole file back one char at a time. Every error is
 * logged and swallowed, so reads fall back to 0 or null and writes return silently.
 */
package com.weldefen.wallpapers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper{

    public final static String TAG=FileHelper.class.getName();
    
    public static int getInteger(Context con,String fileName){
	StringBuffer iBuf=null;

	try{
	    iBuf=new StringBuffer(1024);
	    BufferedReader fs=new BufferedReader(new InputStreamReader(con.openFileInput(fileName)),1024);

	    int i;
	       
	    while((i=fs.read()) > -1)
		iBuf.append((char)i);

	    fs.close();
	    // The whole text must be a bare integer as setInt writes it; surrounding whitespace or an
	    // empty file makes parseInt throw, which yields 0.
	    return(Integer.parseInt(iBuf.toString()));

	}catch(Exception e){
	    MyLog.logd(TAG,"Error reading file "+e.toString());
	}
	    return 0;
    }

    public static String getString(Context con,String fileName){
	StringBuffer iBuf=null;

	try{
	    iBuf=new StringBuffer(1024);
	    BufferedReader fs=new BufferedReader(new InputStreamReader(con.openFileInput(fileName)),1024);

	    int i;
	       
	    while((i=fs.read()) > -1)
		iBuf.append((char)i);

	    fs.close();
	    // An empty file yields the empty string, while a missing file yields null.
	    return(iBuf.toString());

	}catch(Exception e){
	    MyLog.logd(TAG,"Error reading file "+e.toString());
	}
	return null;
    }
    
    public static void setInt(Context con,String fname,int fVal){
	try{
	    // MODE_PRIVATE replaces any earlier contents instead of appending.
	    OutputStreamWriter fsw=new OutputStreamWriter(con.openFileOutput(fname,Context.MODE_PRIVATE));
	    fsw.write((new Integer(fVal)).toString());
	    fsw.flush();
	    fsw.close();
	}catch(Exception errorObj){	       
	    MyLog.logd(TAG,"Error creating "+fname+" file "+errorObj.toString());
	}
    }
	
    public static void setString(Context con, String fname, String fVal){
	try{
	    OutputStreamWriter fsw=new OutputStreamWriter(con.openFileOutput(fname,Context.MODE_PRIVATE));
	    fsw.write(fVal);
	    fsw.flush();
	    fsw.close();
	}catch(Exception errorObj){	       
	    MyLog.logd(TAG,"Error creating "+fname+" file "+errorObj.toString());
	}
    }
    
}
