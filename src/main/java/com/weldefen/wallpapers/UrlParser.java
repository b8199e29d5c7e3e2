/*
 * Splits a delimited string into a Hashtable: the first field goes under "referer" and the
 * remaining fields are read as alternating key and value pairs.
 */
package com.weldefen.wallpapers;

import java.lang.reflect.MalformedParameterizedTypeException;
import java.util.Hashtable;

public class UrlParser {
	
	public final static String TAG = UrlParser.class.getName();
	
	/**
	 * A regular expression, because split takes a pattern; the backslash escapes the pipe.
	 */
	public final static String DELIMITER_PIPE = "\\|";
	
	public static Hashtable<String, String> parse(String url, String delimiter) throws MalformedParameterizedTypeException{
		
		Hashtable<String, String> data = new Hashtable<String, String>();
		if (delimiter == null){
			delimiter = DELIMITER_PIPE;
		}
		try {
			String[] holdStuff = url.split(delimiter);
			if (holdStuff.length > 0){
				data.put("referer", holdStuff[0]);
				int count = 1;
				while (count < holdStuff.length){
					// Fields after the first must come in pairs; a trailing key without a value
					// overruns the array and is rethrown below.
					data.put(holdStuff[count], holdStuff[count+1]);
					MyLog.logd(TAG, "In Hash " + holdStuff[count] + ":" + holdStuff[count+1]);
					count += 2;
				}
			}
		} catch (Exception e){
			throw new MalformedParameterizedTypeException();
		}
		return data;
	}
}
