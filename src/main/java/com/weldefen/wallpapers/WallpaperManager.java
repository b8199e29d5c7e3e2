/*
 * Fetches a device's favorite wallpapers from a remote service, downloads images and applies them
 * as the system wallpaper, and reports each change back over HTTP. An instance carries a device id
 * and a graphic id, and the three POST helpers send that pair. setRandWallpaperFromFavorites
 * overwrites graphId with its random pick before setWallpaper(String) reports the change.
 * getFavorites parses the XML returned by HttpClient.doGetRequest into an id-to-image-URL map, and
 * the random picker draws from that map.
 */
package com.weldefen.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WallpaperManager {
	public static final String TAG = WallpaperManager.class.getName();
	private Context context = null;
	private String deviceId = null;
	/**
	 * With the one-argument constructor both deviceId and graphId remain null.
	 */
	private String graphId = null;
	
	public WallpaperManager(Context context){
		this.context = context;
	}
	
	public WallpaperManager(Context context, String graphId){
		this.context = context;
		this.graphId = graphId;
		// The telephony device id is read once here, and every later request reuses it.
		this.deviceId = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("IO", "Could not close stream", e);
            }
        }
    }
	
	/**
	 * Only the count returned by each read is written, because the final chunk can be shorter than
	 * the 4096-byte buffer. The loop stops at end of stream (-1) and leaves both streams open for
	 * the caller to close.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
	
	private void logWallpaper(){
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("deviceId", this.deviceId));
        nameValuePairs.add(new BasicNameValuePair("graphicId", this.graphId));
        HttpClient.doPostRequest(nameValuePairs, "logWallpaper_Android");
	}
	
	/**
	 * Maps each <favorite> element's id attribute to its fullsize attribute. A duplicate id keeps
	 * the last element's value, and a missing attribute yields an empty string. Any exception is
	 * logged and the map as filled so far is returned, so a failure gives an empty map, not null.
	 */
	public Map<String, String> getFavorites(){
		Map<String, String> favMap = new Hashtable<String, String>();
		try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	String xmlstring = HttpClient.doGetRequest(this.deviceId, "getFavoriteBgs");
	    	InputStream is = new ByteArrayInputStream(xmlstring.getBytes("UTF-8"));
			Document xmlDoc = db.parse(is);
			NodeList fav = xmlDoc.getElementsByTagName("favorite");
			for(int i = 0; i < fav.getLength(); i++){
				favMap.put(((Element)fav.item(i)).getAttribute("id"), ((Element)fav.item(i)).getAttribute("fullsize"));
			}
		} catch (Exception ex) {
			MyLog.logd(TAG, ex.toString());
		}
		return favMap;
	}
    
    /**
     * Downloads the whole resource at imageLink into memory and returns its bytes, or null when
     * opening or reading fails. The finally block closes both streams either way.
     */
    public byte[] getImageBytes(String imageLink){
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new URL(imageLink).openStream(), 1024*1024);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            bos = new BufferedOutputStream(data, 4096);
            copy (bis, bos);
            // Needed before toByteArray: without it, bytes still held in the 4096-byte
            // BufferedOutputStream buffer would be missing from the returned array.
            bos.flush();
            return data.toByteArray();
        } catch (IOException e) {
        	MyLog.logd(TAG, "Could not load the image: " + e.toString());
            return null;
        } finally {
            closeStream(bis);
            closeStream(bos);
        }
    }
	
	public void removeFavorite(){
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("deviceId", this.deviceId));
        nameValuePairs.add(new BasicNameValuePair("graphicId", this.graphId));
        HttpClient.doPostRequest(nameValuePairs, "unlogWallpaperFavorite_Android");
	}
	
	public void setFavorite(){
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("deviceId", this.deviceId));
        nameValuePairs.add(new BasicNameValuePair("graphicId", this.graphId));
        HttpClient.doPostRequest(nameValuePairs, "logWallpaperFavorite_Android");
	}
	
	// use this function to rotate through wallpapers
		public boolean setRandWallpaperFromFavorites() {
			Map<String, String> favoritesMap = getFavorites();
			// An empty map, which is also what a failed fetch yields, returns false without
			// touching the wallpaper.
			if(!favoritesMap.isEmpty()){
				for (String key : favoritesMap.keySet()) {
					MyLog.logd(TAG, key + ": " + favoritesMap.get(key).toString());
				}
				Random generator = new Random();
				// nextInt(size) yields 0..size-1, for example 0, 1 or 2 for three favorites, and
				// that index selects a key from the key-set array. Storing the key in graphId
				// makes the later logWallpaper call report this pick.
				int rand = generator.nextInt(favoritesMap.size());
				this.graphId = (String)favoritesMap.keySet().toArray()[rand];
				String target = favoritesMap.get(this.graphId);
				return setWallpaper(target);
			}
			return false;
		}
    	
		/**
		 * Applies an in-memory bitmap. Unlike the URL overload, it does not report the change to
		 * the server.
		 */
		public boolean setWallpaper(Bitmap pic) {
			try {
				this.context.setWallpaper(pic);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
		}
		
		// use this function to set specific wallpaper
		public boolean setWallpaper(String wallpaperUrl) {

			try {
				ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// If there is no active network, or it is not connected, the method returns false
				// without opening the URL.
				if (info != null) {
				    if (info.isConnected()) {
						MyLog.logd(TAG, "Network is connected. Requesting " + wallpaperUrl);
				    	this.context.setWallpaper(new URL(wallpaperUrl).openStream());
				    	// The change is reported only after setWallpaper succeeds. An IOException
				    	// from opening or reading the URL skips this and returns false.
				    	logWallpaper();
				    	return true;
				    } else {
						MyLog.logd(TAG,"Network is not connected");
				    }
				}
			} catch (IOException e) {
				return false;
			}
			return false;
		}
}
