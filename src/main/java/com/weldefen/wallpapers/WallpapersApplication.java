package com.weldefen.wallpapers;

import android.app.Application;

public class WallpapersApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// every screen and service reaches the web service at the same address
		HttpClient.setBaseUrl(getResources().getString(R.string.BASE_URL));
	}
}
