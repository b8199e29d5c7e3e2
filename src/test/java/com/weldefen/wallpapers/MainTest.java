package com.weldefen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

	@Test
	public void startsOnRecentWallpapers() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		DisplayMetrics metrics = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WebView browser = (WebView) main.findViewById(R.id.webkit1);
		assertEquals(baseUrl + "getWallpapers_Android/1/latest/-/" + metrics.widthPixels + "/" + metrics.heightPixels,
				shadowOf(browser).getLastLoadedUrl());
		assertEquals(0xFF000000, ((Button) main.findViewById(R.id.recent_button)).getCurrentTextColor());
		assertEquals(0xFF888888, ((Button) main.findViewById(R.id.popular_button)).getCurrentTextColor());
		assertEquals(WallpaperRotatorManager.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}
}
