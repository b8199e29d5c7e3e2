/*
 * An Activity that downloads a frame image on a worker thread, lays it over a photo the user
 * picks, and lets the user zoom and rotate that photo before the combined picture is set as
 * wallpaper or saved as a PNG. Worker threads never touch views directly; they post Runnables to
 * Handlers created with the activity, so results, dialogs and toasts are handled on the UI thread.
 * Saving is a chain: the Save button shows a dialog, saveImageInternal writes the file and
 * connects the MediaScannerConnection, the scanner callbacks scan that file, and onScanCompleted
 * posts either finishedSavingWallpaper or errorSavingImage. constructImage snapshots the action
 * layout, and re-adds the cropped left part of the frame when FramesView trimmed it.
 */
package com.weldefen.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/** Frames wallpapers screen
 */
public class Frames extends Activity {
	/**
	 * Dialog IDs go to showDialog, dismissDialog and onCreateDialog, while PHOTO_PICKED is a
	 * request code for startActivityForResult, so sharing the value 1 with
	 * DIALOG_SETTING_WALLPAPER does not clash.
	 */
	public static final int DIALOG_SETTING_WALLPAPER = 1;
	public static final int PHOTO_PICKED = 1;
	public static final int DIALOG_SAVING_IMAGE = 3;
	/**
	 * Milliseconds each press-and-hold loop sleeps between posted steps; a smaller value makes
	 * holding a button rotate or zoom faster.
	 */
	public static final int ROTATION_SPPED = 20;
	public static final int ZOOM_SPEED = 10;
	/**
	 * The name of the MIME type used for saving the image to the media
	 * store.
	 */
	public static final String SAVED_IMAGE_MIME_TYPE = "image/png";

	/** The format used for the image when saved to the media store.
	 */
	public static final CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = CompressFormat.PNG;

	/** The extension used for the file name of the image when saved to
	 * the media store.
	 */
	public static final String SAVED_IMAGE_EXTENSION = ".png";

	public static final String SAVED_IMAGE_DIR = "/wallpapers_frames";

	/** The tag used to identify log messages.
	 */
	public static final String TAG = Frames.class.getName();

	/**
	 * Field initializers run on the thread that builds the activity, so these Handlers post work
	 * back to the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Taken from the launching intent; it is the last URL segment of the frame download and also
	 * part of the saved file name.
	 */
	private String graphicId;
	private FramesView frame;
	private UserPhotoView photo;
	private DisplayMetrics metrics;
	private Handler downloadHanlder = new Handler();
	private ActionLayout action;

	private Button btnCancel;
	private Button btnAddPhoto;
	private Button btnSetWallpaper;
	private Button btnSave;
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnRotateCwise;
	private ImageButton btnRotateCCWise;
	private Handler actionHandler = new Handler();
	private ProgressBarLayout progress;
	/**
	 * Written by the download thread and read by finishedDownloading on the UI thread; it is still
	 * null there when the URL, the stream or the decode failed.
	 */
	private Bitmap frameBitmap;
	private Uri photoUri;
	private Handler wallpaperThread = new Handler();
	private MediaScannerConnection mMediaScannerConnection;
	/**
	 * Set just before the scanner connects, because onMediaScannerConnected reads it to know which
	 * file to scan.
	 */
	private String mSavedImageFilename;
	private Uri mSavedImageUri;
	/**
	 * String resource ID that has to be set before errorSavingImage is posted, since that Runnable
	 * reads it when it runs.
	 */
	private int errMsg;

	/**
	 * Posted whether or not the download worked, so the progress bar is always hidden and a
	 * failure shows a toast instead of a frame.
	 */
	private Runnable finishedDownloading = new Runnable() {
		public void run() {
			progress.setVisibility(View.INVISIBLE);
			if (frameBitmap != null) {
				action.invalidate();
				frame.setFrame(frameBitmap,metrics);
			} else {
				Toast.makeText(getApplicationContext(), R.string.error_downloading_image, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Scanner callbacks do not arrive on the UI thread, so each is reposted through mHandler
	 * before the activity touches dialogs or the connection.
	 */
	private MediaScannerConnectionClient mMediaScanConnClient = new MediaScannerConnectionClient() {
		public void onMediaScannerConnected() {
			mHandler.post(new Runnable() {
				public void run() {
					Frames.this.onMediaScannerConnected();
				}
			});
		}
		public void onScanCompleted(final String s, final Uri uri) {
			mHandler.post(new Runnable() {
				public void run() {
					Frames.this.onScanCompleted(s, uri);
				}
			});
		}
	};

	/**
	 * Second step of saving: the connection is now ready, so the file written by saveImageInternal
	 * is queued for scanning.
	 */
	private void onMediaScannerConnected() {
		mMediaScannerConnection.scanFile(mSavedImageFilename, SAVED_IMAGE_MIME_TYPE);
	}

	/**
	 * Last step of saving; a null uri means the scanner did not add the file, and the user is
	 * shown error_saving_image.
	 */
	private void onScanCompleted(String path, Uri uri) {
		mMediaScannerConnection.disconnect();
		if (uri == null) {
			mSavedImageUri = null;
			errMsg = R.string.error_saving_image;
			mHandler.post(errorSavingImage);
		} else {
			dismissDialog(DIALOG_SAVING_IMAGE);
			mSavedImageUri = uri;
			mHandler.post(finishedSavingWallpaper);
		}
	}

	/**
	 * Only PHOTO_PICKED is handled, and resultCode is not checked; a cancelled pick usually
	 * returns no data and is skipped by the null test. Exceptions while loading the photo are
	 * logged and not rethrown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_PICKED && data != null) {
			try {
				photoUri = data.getData();
				setUserPicture();
			} catch (Exception ex) {
				MyLog.loge(TAG, "Exception in onActivityResult " + ex.toString());
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Reloads the photo from photoUri so it is decoded again, using the metrics captured in
	 * onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MyLog.loge(TAG, "Configuration Changed");
		photo.clear();
		setUserPicture();
	}

	/**
	 * Posted by the set-wallpaper worker once setWallpaper has returned.
	 */
	private Runnable finishedSettingWallpaper = new Runnable() {
		public void run() {
			dismissDialog(DIALOG_SETTING_WALLPAPER);
			String msg = getResources().getString(R.string.wallpaper_set_msg);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	};

	final Runnable finishedSavingWallpaper = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			dismissDialog(DIALOG_SAVING_IMAGE);
			Toast
			.makeText(getApplicationContext(),getApplicationContext().getResources().getText(R.string.image_saved_msg),
					Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * Shared by every save failure; the message shown comes from errMsg.
	 */
	final Runnable errorSavingImage = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			dismissDialog(DIALOG_SAVING_IMAGE);
			Toast.makeText(getApplicationContext(), getString(errMsg),Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * For example "/sdcard/Backgrounds/a.png": indexOf('/', 1) gives 7, so "/sdcard" must already
	 * exist before the parent folders are made and the empty file is created. It returns false
	 * when the name has no second slash, the root is missing, or createNewFile fails.
	 */
	private boolean ensureFileExists(String filename) {
		File f = new File(filename);
		if (f.exists()) {
			return true;
		}
		int slash = filename.indexOf('/', 1);
		if (slash < 1) {
			return false;
		}
		if (!(new File(filename.substring(0, slash))).exists()) {
			return false;
		}
		f.getParentFile().mkdirs();
		try {
			return f.createNewFile();
		} catch (IOException ioe) {
			MyLog.loge(TAG, "Could not save the image");
			return false;
		}
	}

	/**
	 * Runs saveImageInternal on a new thread so the calling thread does not wait for compression
	 * and file I/O.
	 */
	private void saveImage() {
		new Thread() {
			public void run() {
				saveImageInternal();
			}
		}.start();
	}

	/**
	 * Builds a name like Backgrounds/Frames_<graphicId>_<millis>.png under external storage, so
	 * each save gets a new file. On success it only starts the scanner; the success toast arrives
	 * later through onScanCompleted.
	 */
	private void saveImageInternal() {
		String filename = Environment.getExternalStorageDirectory() + "/" + "Backgrounds" + "/" + "Frames" + "_" + graphicId + "_"
		+ String.valueOf(System.currentTimeMillis()) + SAVED_IMAGE_EXTENSION;
		if (ensureFileExists(filename)) {
			boolean error = false;
			try {
				FileOutputStream fos = new FileOutputStream(filename);
				try {
					constructImage().compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, fos);
					mSavedImageFilename = filename;
					mMediaScannerConnection.connect();
				} catch (NullPointerException npe) {
					error = true;
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException fnfe) {
				error = true;
			} catch (IOException ioe) {
				error = true;
			}
			if (error) {
				// Failures while writing report error_downloading_image, while a file that could
				// not be created reports error_saving_image.
				errMsg = R.string.error_downloading_image;
				mHandler.post(errorSavingImage);
			}
		} else {
			errMsg = R.string.error_saving_image;
			mHandler.post(errorSavingImage);
		}
	}

	/**
	 * Downloads BASE_URL + "framesPNG/" + graphicId; decodeStream returns null for data it cannot
	 * decode, and finishedDownloading handles that case.
	 */
	private void setFrame() {
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				URL url;
				InputStream obs = null;
				String src = new StringBuilder(getResources().getString(R.string.BASE_URL)).append("framesPNG/").append(graphicId).toString();
				try {
					url = new URL(src);
					obs = url.openStream();
					frameBitmap = BitmapFactory.decodeStream(obs);
				} catch (MalformedURLException ex) {
					MyLog.logd(TAG, ex.toString());
				} catch (IOException ex) {
					MyLog.logd(TAG, ex.toString());
				}
				downloadHanlder.post(finishedDownloading);
			}
			}.start();
	}
	/**
	 * Does nothing while photoUri is null. The old bitmap and background are released and a GC is
	 * requested before the new photo is decoded, so two large images are less likely to be held at
	 * once.
	 */
	private void setUserPicture(){
		if (photoUri != null){
			MyLog.logd(TAG, "Setting user Image "+ photoUri);
			photo.clear();
			photo.setImageBitmap(null);
			photo.setBackgroundDrawable(null);
			System.gc();
			photo.setPhoto(photoUri,metrics);
		}
	}
	/**
	 * Called on the worker thread started by the set-wallpaper button; the dialog stays up until
	 * finishedSettingWallpaper runs.
	 */
	private void setWallpaper() {
		WallpaperManager wallManager = new WallpaperManager(getApplicationContext());
		wallManager.setWallpaper(constructImage());
	}

	/**
	 * Constructs the image. If frame is cropped, constructs proper image and
	 * returns it. Else this takes the action view and draws it in to given
	 * bitmap object. Returns the bitmap with image.
	 *
	 * @return Bitmap object with image drawn on it.
	 */
	private Bitmap constructImage() {
		Bitmap bm;
		// A positive width diff means FramesView trimmed diff columns off the frame's left edge.
		// With a 600 px frame on a 480 px screen the diff is 60, the result is 600 px wide, and
		// the action snapshot is drawn starting at x = 60.
		if(frame.getFrameWidthDiff() > 0){
			Bitmap actionBm = Bitmap.createBitmap(action.getWidth(), action.getHeight(), Config.ARGB_4444);
			Canvas canvas = new Canvas(actionBm);
			action.draw(canvas);
			bm = Bitmap.createBitmap(frame.getOrigFrame().getWidth(), action.getHeight(), Config.ARGB_4444);
			canvas = new Canvas(bm);
			canvas.drawBitmap(actionBm, frame.getFrameWidthDiff(), 0, null);
			actionBm.recycle();
			// Restores the trimmed left strip (x 0..59 in the example). The frame's height must be
			// at least the action height, or createBitmap throws.
			Bitmap part = Bitmap.createBitmap(frame.getOrigFrame(), 0, 0, frame.getFrameWidthDiff(), action.getHeight());
			canvas.drawBitmap(part, 0, 0, null);
			part.recycle();
			// Draws the full-width frame over the whole result, so the frame lies on top of the
			// photo across all 600 px.
			part = Bitmap.createBitmap(frame.getOrigFrame(), 0, 0, frame.getOrigFrame().getWidth(), action.getHeight());
			canvas.drawBitmap(part, 0, 0, null);
			part.recycle();
		}else{
			// Uncropped case: the result is a snapshot of the action layout at its own size,
			// copied into a second bitmap, after which the first is recycled.
			bm = Bitmap.createBitmap(action.getWidth(), action.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			action.draw(canvas);
			Bitmap newBm = Bitmap.createBitmap(action.getWidth(), action.getHeight(), Config.ARGB_8888);
			canvas = new Canvas(newBm);
			canvas.drawBitmap(bm, 0, 0, null);
			bm.recycle();
			bm = newBm;
		}
		return bm;
	}

	/**
	 * The order matters: metrics is filled before setFrame and setUserPicture use it, and the
	 * scanner connection exists before any save. finishedDownloading uses action, which is
	 * assigned below, but it can only run after onCreate returns. The launching intent has to
	 * carry extras, because graphicId is read from them without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(R.layout.frames);
		mMediaScannerConnection = new MediaScannerConnection(this, mMediaScanConnClient);
		progress = (ProgressBarLayout)findViewById(R.id.progressLayout);
		progress.setVisibility(View.INVISIBLE);
		Bundle extras = getIntent().getExtras();
		graphicId = extras.getString("graphicId");
		frame = (FramesView) findViewById(R.id.frame);
		frame.clear();
		setFrame();
		photo = (UserPhotoView)findViewById(R.id.user_photo);
		// A photo URI handed back by the caller restores the photo chosen in an earlier visit.
		if (extras.getString("userPhotoUri") != null){
			photoUri = Uri.parse(extras.getString("userPhotoUri"));
			MyLog.logd(TAG, "Uri in onCreate is " + photoUri);
			setUserPicture();
		}
		action = (ActionLayout) findViewById(R.id.action);
		action.invalidate();

		btnCancel = (Button)findViewById(R.id.button_cancel);
		btnAddPhoto = (Button)findViewById(R.id.button_add_photo);
		btnSetWallpaper = (Button)findViewById(R.id.button_set_wallpaper);
		btnSave = (Button)findViewById(R.id.button_save);
		btnZoomIn = (ImageButton)findViewById(R.id.button_zoomin);
		btnZoomOut = (ImageButton)findViewById(R.id.button_zoomout);
		btnRotateCwise = (ImageButton)findViewById(R.id.button_rotate_clockwise);
		btnRotateCCWise = (ImageButton)findViewById(R.id.button_rotate_counterclockwise);

		// Returns the launching intent with the current photo URI added, so the caller can reopen
		// this screen with the same photo.
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent result = getIntent();
				if (photoUri != null) {
					result.putExtra("userPhotoUri", photoUri.toString());
				}
				setResult(Main.RESULT_FRAME_ACTIVITY_DONE, result);
				finish();
			}
		});
		btnAddPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Asks any app that can supply an image; the chosen URI arrives in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_PICKED);
			}
		});
		btnSetWallpaper.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Frames.this.showDialog(DIALOG_SETTING_WALLPAPER);
				new Thread(){
					@Override
					public void run() {
						setWallpaper();
						wallpaperThread.post(finishedSettingWallpaper);
					}}.start();
			}
		});
		btnZoomIn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo.zoomin(true);
			}
		});
		// While the button stays pressed, the thread posts one zoom step and a translucent frame
		// every ZOOM_SPEED ms, then restores full opacity once it is released. Returning false
		// leaves the long press unconsumed, so a normal click is also delivered on release.
		btnZoomIn.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				new Thread() {
					@Override
					public void run() {
						while (btnZoomIn.isPressed()) {
							try {
								actionHandler.post(new Runnable() {
									public void run() {
										photo.zoomin(false);
										frame.makeTransparent();
									}
								});
								sleep(ZOOM_SPEED);

							} catch (InterruptedException e) {
								MyLog.logd(TAG, e.toString());
							}
						}
						actionHandler.post(new Runnable() {
							public void run() {
								frame.removeTransparency();
							}
						});
					}
				}.start();
				return false;
			}
		});
		btnZoomOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo.zoomout(true);
			}
		});
		// Same press-and-hold loop as zoom in, using zoomout.
		btnZoomOut.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				new Thread() {
					@Override
					public void run() {
						while (btnZoomOut.isPressed()) {
							try {
								actionHandler.post(new Runnable() {
									public void run() {
										photo.zoomout(false);
										frame.makeTransparent();
									}
								});
								sleep(ZOOM_SPEED);
							} catch (InterruptedException e) {
								MyLog.logd(TAG, e.toString());
							}
						}
						actionHandler.post(new Runnable() {
							public void run() {
								frame.removeTransparency();
							}
						});
					}
				}.start();
				return false;
			}
		});
		btnRotateCwise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo.rotateCW(true);
			}
		});
		// Same hold loop for clockwise rotation, stepping every ROTATION_SPPED ms.
		btnRotateCwise.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				new Thread() {
					@Override
					public void run() {
						while (btnRotateCwise.isPressed()) {
							try {
								actionHandler.post(new Runnable() {
									public void run() {
										photo.rotateCW(false);
										frame.makeTransparent();
									}
								});
								sleep(ROTATION_SPPED);
							} catch (InterruptedException e) {
								MyLog.logd(TAG, e.toString());
							}
						}
						actionHandler.post(new Runnable() {
							public void run() {
								frame.removeTransparency();
							}
						});
					}
				}.start();
				return false;
			}
		});
		btnRotateCCWise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo.rorateCCW(true);
			}
		});
		// Same hold loop for counter-clockwise rotation.
		btnRotateCCWise.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				new Thread() {
					@Override
					public void run() {
						while (btnRotateCCWise.isPressed()) {
							try {
								actionHandler.post(new Runnable() {
									public void run() {
										photo.rorateCCW(false);
										frame.makeTransparent();
									}
								});
								sleep(ROTATION_SPPED);
							} catch (InterruptedException e) {
								MyLog.logd(TAG, e.toString());
							}
						}
						actionHandler.post(new Runnable() {
							public void run() {
								frame.removeTransparency();
							}
						});
					}
				}.start();
				return false;
			}
		});
		// The dialog is shown on the UI thread before the work starts; it is dismissed by
		// finishedSavingWallpaper or errorSavingImage.
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Frames.this.showDialog(DIALOG_SAVING_IMAGE);
				new Thread(){
					public void run() {
						saveImage();
					}
				}.start();
			}
		});
	}

	/**
	 * Both known IDs build an indeterminate, cancelable progress dialog and differ only in their
	 * message; any other ID returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog = new ProgressDialog(this);
		switch (id) {
		case DIALOG_SETTING_WALLPAPER:
			progressDialog.setMessage(this.getApplicationContext().getString(R.string.message_rescaling));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		case DIALOG_SAVING_IMAGE:
			progressDialog.setMessage(this.getApplicationContext().getString(R.string.saving_image));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	/**
	 * Runs after onCreate, so the photo view already exists when the saved URI is reloaded.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState.getString("photoUri")!= null){
			photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
			setUserPicture();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Only the photo URI, stored as a string, survives recreation; the frame is downloaded again
	 * in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(photoUri != null){
			MyLog.loge(TAG, "Saving state "+photoUri.toString());
			outState.putString("photoUri", photoUri.toString());
		}
		super.onSaveInstanceState(outState);
	}
}
