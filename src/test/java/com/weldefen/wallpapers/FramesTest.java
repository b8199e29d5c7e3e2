/*
 * These tests check Frames, the screen that lays a user's photo under a frame downloaded from the
 * server and saves the result or sets it as wallpaper. Native graphics mode makes bitmaps hold
 * real pixels, and GalleryImagesShadow is installed for the whole class. Before each test, a
 * 200x300 red PNG is written to the cache. open then starts frame 103, with or without that
 * photo's URI, and waits until the frame bitmap has arrived. Helpers read private fields of
 * UserPhotoView and FramesView by reflection to check zoom, rotation, the drag box and the frame's
 * transparency.
 */
package com.weldefen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.weldefen.wallpapers.stubs.GalleryImagesShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryImagesShadow.class)
public class FramesTest extends AppTestBase {

	/**
	 * A file URI for the red photo, passed either as the userPhotoUri extra or as the result of
	 * the gallery pick.
	 */
	private Uri photoUri;
	private Frames frames;
	private FramesView frame;
	private UserPhotoView photo;

	/** A red 200x300 photo, as the phone's gallery hands it back. */
	@Before
	public void makePhoto() throws Exception {
		File file = new File(app.getCacheDir(), "photo.png");
		// A height of 300 makes the expected zoom simply the screen height divided by 300.
		Bitmap red = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		photoUri = Uri.fromFile(file);
	}

	/** Frame 103, as Main's frames link hands it on, and waits until the frame has come. */
	private void open(String userPhotoUri) throws Exception {
		// A null userPhotoUri opens the frame with no photo, which is how the add-photo test
		// starts.
		Intent intent = new Intent(app, Frames.class).putExtra("graphicId", "103").putExtra("userPhotoUri", userPhotoUri);
		frames = Robolectric.buildActivity(Frames.class, intent).setup().get();
		frame = (FramesView) frames.findViewById(R.id.frame);
		photo = (UserPhotoView) frames.findViewById(R.id.user_photo);
		// The frame is fetched off the main thread; waitFor drains the looper until FramesView
		// holds it, and until then getFrame returns null.
		waitFor(() -> frame.getFrame() != null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object object, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses, so each
			// field name must be declared there.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(object);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test as an assertion rather than as an
			// unchecked exception.
			throw new AssertionError(e);
		}
	}

	private UserPhotoBitmap userBitmap() {
		return field(photo, "userBitmap");
	}

	/** Where the photo's top right corner is drawn. */
	private float[] topRightCorner() {
		// In bitmap coordinates the top right corner is (width, 0); mapping it through the photo's
		// matrix gives the point where it is drawn on screen.
		float[] corner = { userBitmap().getFullSizeImg().getWidth(), 0 };
		userBitmap().getMatrix().mapPoints(corner);
		return corner;
	}

	private int transparency() {
		// The tests expect 255 while the photo is at rest and 133 while it is being moved or
		// stepped.
		return (Integer) field(frame, "transparency");
	}

	@Test
	public void showsTheFrameCroppedToTheScreen() throws Exception {
		open(null);
		DisplayMetrics metrics = new DisplayMetrics();
		frames.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		assertEquals(480, frame.getOrigFrame().getWidth());
		// The 480-pixel frame is centred by cutting equal amounts from each side. For example, on
		// a 320-pixel-wide screen the cut is (480 - 320) / 2 = 80, and the shown frame is 480 - 80
		// = 400 pixels wide.
		assertEquals((480 - metrics.widthPixels) / 2, frame.getFrameWidthDiff());
		assertEquals(480 - frame.getFrameWidthDiff(), frame.getFrame().getWidth());
		// The progress layout is hidden once the frame has arrived, and the window is full screen.
		assertEquals(View.INVISIBLE, frames.findViewById(R.id.progressLayout).getVisibility());
		assertTrue((frames.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void aFrameThatCannotBeHadStopsTheProgressAndSaysSo() throws Exception {
		// Graphic 999 cannot be downloaded, so the frame never arrives; open is not used because
		// its wait would time out.
		frames = Robolectric.buildActivity(Frames.class, new Intent(app, Frames.class).putExtra("graphicId", "999")).setup().get();
		waitForToast(app.getString(R.string.error_downloading_image));
		assertEquals(View.INVISIBLE, frames.findViewById(R.id.progressLayout).getVisibility());
	}

	@Test
	public void addsThePickedPhotoScaledToTheScreen() throws Exception {
		open(null);
		frames.findViewById(R.id.button_add_photo).performClick();
		// The add-photo button asks for any image through ACTION_GET_CONTENT and waits for a
		// result.
		Intent pick = shadowOf(frames).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Returns the red photo's URI as the picked content, as a gallery would.
		shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoUri));
		assertEquals(300, userBitmap().getFullSizeImg().getHeight());
		DisplayMetrics metrics = new DisplayMetrics();
		frames.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The zoom fits the photo's height to the screen. For example, an 800-pixel-high screen
		// gives 800 / 300, about 2.667.
		assertEquals((float) metrics.heightPixels / 300, userBitmap().getZoom(), 0.0001f);
	}

	@Test
	public void zoomsAndRotatesByStepsAndKeepsSteppingWhilePressed() throws Exception {
		open(photoUri.toString());
		float zoom = userBitmap().getZoom();
		frames.findViewById(R.id.button_zoomin).performClick();
		// Each click moves the zoom by exactly one ZOOM_STEP_DISCRETE, so one step in and two out
		// leave it one step below where it started.
		assertEquals(zoom + UserPhotoBitmap.ZOOM_STEP_DISCRETE, userBitmap().getZoom(), 0.00001f);
		frames.findViewById(R.id.button_zoomout).performClick();
		frames.findViewById(R.id.button_zoomout).performClick();
		assertEquals(zoom - UserPhotoBitmap.ZOOM_STEP_DISCRETE, userBitmap().getZoom(), 0.00001f);
		float[] corner = topRightCorner();
		frames.findViewById(R.id.button_rotate_clockwise).performClick();
		// Screen y grows downward, so turning the photo clockwise moves its top right corner to a
		// larger y.
		assertTrue("turned clockwise, the top right corner goes down", topRightCorner()[1] > corner[1]);
		// One clockwise step from the starting rotation gives exactly ROTATION_STEP_DISCRETE, so
		// the rotation started at zero.
		assertEquals(UserPhotoBitmap.ROTATION_STEP_DISCRETE, userBitmap().getRotation(), 0.00001f);
		frames.findViewById(R.id.button_rotate_counterclockwise).performClick();
		frames.findViewById(R.id.button_rotate_counterclockwise).performClick();
		assertEquals(-UserPhotoBitmap.ROTATION_STEP_DISCRETE, userBitmap().getRotation(), 0.00001f);

		ImageButton rotate = (ImageButton) frames.findViewById(R.id.button_rotate_clockwise);
		// The button must stay pressed for the long click to keep stepping. While it steps the
		// frame drops to 133, and it returns to 255 once the press ends.
		rotate.setPressed(true);
		rotate.performLongClick();
		waitFor(() -> transparency() == 133);
		waitFor(() -> userBitmap().getRotation() > 0);
		rotate.setPressed(false);
		waitFor(() -> transparency() == 255);
	}

	@Test
	public void dragsThePhotoWithTheFrameTransparent() throws Exception {
		open(photoUri.toString());
		ActionLayout action = (ActionLayout) frames.findViewById(R.id.action);
		long t = SystemClock.uptimeMillis();
		// The pointer goes down at (100, 100) and moves to (130, 150), a shift of 30 across and 50
		// down. The drag box records this shift as left and right 30, top and bottom 50.
		action.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		action.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 150, 0));
		assertEquals(133, transparency());
		assertEquals(new Rect(30, 50, 30, 50), field(photo, "mCurrentDragBox"));
		action.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 130, 150, 0));
		// Lifting the finger makes the frame fully opaque again.
		assertEquals(255, transparency());
	}

	@Test
	public void setsThePhotoInTheFrameAsWallpaper() throws Exception {
		open(photoUri.toString());
		frames.findViewById(R.id.button_set_wallpaper).performClick();
		waitForToast(app.getString(R.string.wallpaper_set_msg));
		Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
		// The wallpaper is the full 480-pixel frame width, not the width shown on screen.
		assertEquals(480, wallpaper.getWidth());
		// The pixel at (10, 10) lies on the frame's border, which the test expects to be bluish;
		// the middle pixel shows the red photo through the frame.
		int border = wallpaper.getPixel(10, 10);
		int middle = wallpaper.getPixel(240, wallpaper.getHeight() / 2);
		assertTrue(Color.blue(border) > 200 && Color.red(border) < 160);
		assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 50);
	}

	@Test
	public void savesThePhotoInTheFrame() throws Exception {
		open(photoUri.toString());
		frames.findViewById(R.id.button_save).performClick();
		waitForToast(app.getString(R.string.image_saved_msg));
		// Frames saves into a Backgrounds folder on external storage under the name
		// Frames_<graphicId>_<digits>.png.
		String[] saved = new File(Environment.getExternalStorageDirectory(), "Backgrounds").list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].matches("Frames_103_\\d+\\.png"));
	}

	@Test
	public void goesBackToMainWhichHandsThePhotoToTheNextFrame() throws Exception {
		open(photoUri.toString());
		frames.findViewById(R.id.button_cancel).performClick();
		// Cancel finishes with result code 207, and its result intent carries the photo's URI.
		assertEquals(207, shadowOf(frames).getResultCode());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onActivityResult(0, 207, shadowOf(frames).getResultIntent());
		main.findViewById(R.id.switch_button).performClick();
		android.webkit.WebView browser = (android.webkit.WebView) main.findViewById(R.id.webkit1);
		// Fields in the link are separated by '|'. Main opens Frames for graphic 101 and passes on
		// the userPhotoUri that it kept from the 207 result.
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "frame|action|frames|graphicId|101");
		assertEquals(photoUri.toString(), shadowOf(main).getNextStartedActivity().getStringExtra("userPhotoUri"));
	}
}
