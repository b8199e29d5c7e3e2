/*
 * Static helpers that fetch XML from the backend through HttpClient.doGetRequest, parse it with a
 * DOM builder and flatten chosen element attributes into lists or hash tables. getImage opens an
 * image URL directly. Each parsing method catches every exception and returns whatever it has
 * built, never null, so a failed request looks like an empty result.
 */
package com.weldefen.wallpapers;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebService {

	public static final String TAG = WebService.class.getName();

	/**
	 * Returns [ids, names] as two lists aligned by position, so ids.get(i) and names.get(i)
	 * describe the same <category>. Both lists are added only after both loops finish. On any
	 * exception the outer list is therefore empty, and callers must check its size before calling
	 * get(0).
	 */
	public static ArrayList<ArrayList<String>> getBCategoriesXML_Http(String applicationMode) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			String xmlstring = HttpClient.doGetRequest(applicationMode, "getBCatsXML_Android");
			InputStream is = new ByteArrayInputStream(xmlstring.getBytes("UTF-8"));
			Document doc = builder.parse(is);
			NodeList node = doc.getElementsByTagName("category");
			for (int i = 0; i < node.getLength(); i++) {
				names.add(((Element) node.item(i)).getAttribute("name"));
			}
			for (int i = 0; i < node.getLength(); i++) {
				ids.add(((Element) node.item(i)).getAttribute("id"));
			}
            result.add(ids);
            result.add(names);
            return result;
		} catch (Exception ex) {
			return result;
		}
	}
	
	public static Hashtable<String, String> getFavorites(String uniqueDeviceId) {
		Hashtable<String, String> favs = new Hashtable<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder builder = factory.newDocumentBuilder();
	    	String xmlstring = HttpClient.doGetRequest(uniqueDeviceId, "getFavoriteBgs");
	    	InputStream is = new ByteArrayInputStream(xmlstring.getBytes("UTF-8"));
			Document doc = builder.parse(is);
			NodeList node = doc.getElementsByTagName("favorite");
			for(int i = 0; i < node.getLength(); i++){
				// The value is always the literal "id". Only the key set carries data, so the
				// table works as a set of favorite ids.
				favs.put(((Element)node.item(i)).getAttribute("id"), "id");
			}
		} catch (Exception ex) {
			MyLog.logd(TAG, ex.toString());
		}
		return favs;
	}
	
	public static String getFavoritesXML(String uniqueDeviceId) {
		return HttpClient.doGetRequest(uniqueDeviceId, "getFavoriteBgs");
	}
	
	/**
	 * The returned stream is open and the caller must close it. On a malformed URL or an I/O
	 * failure, the method logs the error and returns null.
	 */
	public static InputStream getImage(String bkg, Context context) {
	    try {
    		return new URL(bkg).openStream();
	    }catch (MalformedURLException e) {
			MyLog.logd(TAG,"Could not retreive image. Bad url " + e.toString());
		}catch (IOException e) {
			MyLog.logd(TAG,"Could not retreive the image" + e.toString());
		}
		return null;
	}
	
	/**
	 * Builds one entry per recordTag element from two of its attributes. For example, recordTag
	 * "favorite", keyTag "id" and valueTag "fullsize" turn <favorite id="7" fullsize="a.jpg"/>
	 * into 7 -> a.jpg. A later duplicate key overwrites the earlier one, and a missing attribute
	 * becomes an empty string.
	 */
	public static Hashtable<String, String> getStringArrayListFromXML(String xmlString, String recordTag, String keyTag, String valueTag) {
		Hashtable<String, String> tmpHash = new Hashtable<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			Document doc = builder.parse(is);
			NodeList node = doc.getElementsByTagName(recordTag);
			for(int i = 0; i < node.getLength(); i++){
				tmpHash.put(((Element)node.item(i)).getAttribute(keyTag), ((Element)node.item(i)).getAttribute(valueTag));
			}
		} catch (Exception ex) {
			MyLog.logd(TAG,"There was an error parsing xml file " + ex.toString() );
		}
		return tmpHash;
	}
}
