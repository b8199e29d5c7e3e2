package com.weldefen.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/*
 * The start example: Robolectric is the phone. Starts the stand-in server, launches Main as the
 * launcher does, prints the page its WebView was told to load and that page's links, and writes
 * a screenshot of the screen to target/main.png. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The last URL Main told its WebView to load. Its links are fetched straight from the
		// server, not from the WebView.
		String url = shadowOf((WebView) main.findViewById(R.id.webkit1)).getLastLoadedUrl();
		System.out.println("Main loads " + url);
		for (String link : links(url)) {
			System.out.println("  " + link);
		}
		View screen = main.getWindow().getDecorView();
		// The decor view has been laid out by setup(), so its size is the screen's. Real pixels
		// need the NATIVE graphics mode.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, which must already contain target/.
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main.png");
	}
}
