/*
 * Shows one wallpaper's web page and lets the user set it as wallpaper, save it to external
 * storage, add or remove it as a favorite, or open a contact list for it. Slow work runs on plain
 * threads that report back by posting Runnables, all built once in the constructor, through
 * Handlers created with the activity. That keeps dialogs and toasts on the UI thread. Saving
 * passes from saveWallpaper to saveImageInternal and then to a media scanner whose callbacks are
 * posted back before the outcome is shown. Menu choices and favorite removal end the activity with
 * a result code for the caller.
 */
package com.weldefen.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public class Preview extends Activity
{
  /**
   * Ids for showDialog; onCreateDialog returns the wait spinner for any id other than
   * DIALOG_CONFIRM.
   */
  public static final int DIALOG_CONFIRM = 1;
  public static final int DIALOG_WAIT = 0;
  public static final int FULL_SCREEN = 1;
  private static final Bitmap.CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
  public static final String SAVED_IMAGE_EXTENSION = ".png";
  public static final String SAVED_IMAGE_MIME_TYPE = "image/png";
  public static final String SAVE_DIRECTORY = "Backgrounds";
  public static final String TAG = Preview.class.toString();
  /**
   * Read from a string resource in onCreate; navigate appends the page path to it.
   */
  private String BASE_URL;
  final Handler adMobHandler = new Handler();
  private String avatar_url;
  private WebView browser;
  private Button btnAvatar;
  private Button btnFavorites;
  private Button btnSave;
  private Button btnSetWallpaper;
  final Runnable doneAddingFavorite;
  /**
   * String resource id that errorSavingImage shows; it must be set before that Runnable is posted.
   */
  private int errMsg;
  final Runnable errorSavingImage;
  private Bundle extras;
  final Handler fHandler = new Handler();
  final Runnable finishedRemovingImgRunnable;
  final Runnable finishedSavingWallpaper;
  private String fullsize_url;
  private String graphicId;
  /**
   * Taken from the launching intent; it picks the layout and decides whether the favorites button
   * adds or asks to remove.
   */
  private boolean isMyFavorite;
  /**
   * Set by the removal thread so that doneAddingFavorite shows no toast afterwards.
   */
  private boolean justRemovedFavorite;
  final Handler mHandler = new Handler();
  private MediaScannerConnection.MediaScannerConnectionClient mMediaScanConnClient;
  private MediaScannerConnection mMediaScannerConnection;
  private String mSavedImageFilename;
  private Uri mSavedImageUri;
  private int pageNum;
  private ProgressBarLayout progress;
  /**
   * Hides both the title-bar spinner and the overlay; navigate's polling thread posts it once the
   * page is loaded.
   */
  Runnable removeProgressIcon = new Runnable()
  {
    public void run()
    {
      Preview.this.setProgressBarIndeterminateVisibility(false);
      Preview.this.progress.setVisibility(View.INVISIBLE);
    }
  };
  final Handler removedImageHandler = new Handler();
  final Handler savingWallpaperHandler;
  final Runnable setWallpaperError;
  final Runnable setWallpaperSuccess;
  final Handler statusHandler = new Handler();

  /**
   * Builds every callback once, so background threads only need to post a prepared Runnable to a
   * handler.
   */
  public Preview()
  {
    this.savingWallpaperHandler = new Handler();
    this.finishedSavingWallpaper = new Runnable()
    {
      public void run()
      {
        Preview.this.setProgressBarIndeterminateVisibility(false);
        // Assumes the Save or Set button already showed the wait dialog.
        Preview.this.dismissDialog(DIALOG_WAIT);
        Toast.makeText(Preview.this.getApplicationContext(), Preview.this.getApplicationContext().getResources().getText(R.string.image_saved_msg), Toast.LENGTH_LONG).show();
      }
    };
    this.errorSavingImage = new Runnable()
    {
      public void run()
      {
        Preview.this.setProgressBarIndeterminateVisibility(false);
        Preview.this.dismissDialog(DIALOG_WAIT);
        Toast.makeText(Preview.this.getApplicationContext(), Preview.this.getString(Preview.this.errMsg), Toast.LENGTH_SHORT).show();
      }
    };
    this.setWallpaperSuccess = new Runnable()
    {
      public void run()
      {
        Preview.this.setProgressBarIndeterminateVisibility(false);
        Preview.this.dismissDialog(DIALOG_WAIT);
        // The rotator-enabled setting stands in for a running service; when it is on, the toast
        // warns that the rotator may replace this wallpaper.
        if (Preview.this.isServiceRunning())
        {
          String message = Preview.this.getResources().getString(R.string.wallpaper_set_msg) + "\n" + Preview.this.getResources().getString(R.string.rotator_service_wallpaper_may_change);
          Toast.makeText(Preview.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
          return;
        }
        Toast.makeText(Preview.this.getApplicationContext(), R.string.wallpaper_set_msg, Toast.LENGTH_LONG).show();
      }
    };
    this.setWallpaperError = new Runnable()
    {
      public void run()
      {
        Preview.this.setProgressBarIndeterminateVisibility(false);
        Preview.this.dismissDialog(DIALOG_WAIT);
        Toast.makeText(Preview.this.getApplicationContext(), R.string.wallpaper_set_msg_error, Toast.LENGTH_LONG).show();
      }
    };
    this.doneAddingFavorite = new Runnable()
    {
      public void run()
      {
        Preview.this.setProgressBarIndeterminateVisibility(false);
        if (!Preview.this.justRemovedFavorite)
        {
          if (Preview.this.isServiceRunning())
          {
            Toast.makeText(Preview.this.getApplicationContext(), R.string.wallpaper_set_favorite, Toast.LENGTH_LONG).show();
            return;
          }
          // With the rotator off, the toast adds a hint to restart it.
          String message = Preview.this.getResources().getString(R.string.wallpaper_set_favorite) + Preview.this.getResources().getString(R.string.rotator_service_please_restart);
          Toast.makeText(Preview.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
      }
    };
    this.finishedRemovingImgRunnable = new Runnable()
    {
      public void run()
      {
        Preview.this.finishedRemovingWallpaper();
      }
    };
    // Scanner callbacks arrive on another thread; each is posted to mHandler so the connection and
    // the dialogs are handled on the UI thread.
    this.mMediaScanConnClient = new MediaScannerConnection.MediaScannerConnectionClient()
    {
      public void onMediaScannerConnected()
      {
        Preview.this.mHandler.post(new Runnable()
        {
          public void run()
          {
            Preview.this.onMediaScannerConnected();
          }
        });
      }

      public void onScanCompleted(final String path, final Uri uri)
      {
        Preview.this.mHandler.post(new Runnable()
        {
          public void run()
          {
            Preview.this.onScanCompleted(path, uri);
          }
        });
      }
    };
  }

  /**
   * Makes sure an empty file exists at an absolute path, creating missing directories, but only
   * when the top-level directory already exists. For "/mnt/sdcard/Backgrounds/x.png" the slash
   * search finds index 4, so "/mnt" must exist.
   */
  private boolean ensureFileExists(String path)
  {
    File file = new File(path);
    if (file.exists())
      return true;
    // the first directory below the root has to exist already
    int slashIndex = path.indexOf('/', 1);
    // Searching from index 1 can never return 0, so this rejects only paths with no second slash,
    // such as "/x.png".
    if (slashIndex < 1)
      return false;
    if (!new File(path.substring(0, slashIndex)).exists())
      return false;
    file.getParentFile().mkdirs();
    try
    {
      // True only when a new empty file was created; saveImageInternal then writes over it.
      return file.createNewFile();
    }
    catch (IOException e)
    {
      MyLog.loge(TAG, "Could not save the image");
      return false;
    }
  }

  private void finishedRemovingWallpaper()
  {
    Toast.makeText(getApplicationContext(), R.string.wallpaper_removed, Toast.LENGTH_LONG).show();
  }

  /**
   * Decided from the stored rotator setting, not by looking for a live service.
   */
  private boolean isServiceRunning()
  {
    return new SharedPreferencesHelper(this).isRotatorEnabled();
  }

  private void navigate()
  {
    setProgressBarIndeterminateVisibility(true);
    this.progress.setVisibility(View.VISIBLE);
    // The boolean concatenates as text, so graphicId "42" loads BASE_URL +
    // "displaywallpaper/42/true".
    this.browser.loadUrl(this.BASE_URL + "displaywallpaper/" + this.graphicId + "/" + true);
    this.browser.scrollTo(0, 0);
    // polls the page load progress and hides the progress indicator once loading is done
    new Thread()
    {
      boolean inProgress = true;

      public void run()
      {
        while (this.inProgress)
        {
          try
          {
            // Progress 100 means fully loaded; the check repeats every 100 ms until then.
            if (Preview.this.browser.getProgress() >= 100)
            {
              this.inProgress = false;
              Preview.this.statusHandler.post(Preview.this.removeProgressIcon);
            }
            sleep(100L);
          }
          catch (InterruptedException e)
          {
            Preview.this.statusHandler.post(Preview.this.removeProgressIcon);
          }
        }
      }
    }
    .start();
  }

  private void onMediaScannerConnected()
  {
    // mSavedImageFilename was set in saveImageInternal before connect(), so it is ready by the
    // time this runs.
    this.mMediaScannerConnection.scanFile(this.mSavedImageFilename, SAVED_IMAGE_MIME_TYPE);
  }

  private void onScanCompleted(String path, Uri uri)
  {
    // Each save opens a new connection, so it is closed as soon as its single scan reports back.
    this.mMediaScannerConnection.disconnect();
    // A null uri means the scanner did not index the file, which is reported as a save error.
    if (uri == null)
    {
      this.mSavedImageUri = null;
      this.errMsg = R.string.error_saving_image;
      this.mHandler.post(this.errorSavingImage);
      return;
    }
    dismissDialog(DIALOG_WAIT);
    this.mSavedImageUri = uri;
    this.mHandler.post(this.finishedSavingWallpaper);
  }

  /**
   * Runs on the thread started by saveWallpaper. It downloads the full-size image, writes it as
   * PNG, and hands the file to the media scanner, which reports the final success.
   */
  private void saveImageInternal()
  {
    // Graphic "42" gives external storage + "/Backgrounds/Backgrounds_42.png"; saving the same
    // graphic again reuses the same name.
    String fileName = Environment.getExternalStorageDirectory() + "/" + "Backgrounds" + "/" + "Backgrounds" + "_" + this.graphicId + ".png";
    if (!ensureFileExists(fileName))
    {
      this.errMsg = R.string.error_saving_image;
      this.mHandler.post(this.errorSavingImage);
      return;
    }
    try
    {
      OutputStream stream = new FileOutputStream(fileName);
      try
      {
        // PNG is lossless, so the quality value 100 has no effect on the output.
        BitmapFactory.decodeStream(new URL(this.fullsize_url).openStream()).compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, stream);
        // Set before connect(), because onMediaScannerConnected reads it.
        this.mSavedImageFilename = fileName;
        this.mMediaScannerConnection.connect();
      }
      catch (NullPointerException e)
      {
        // the download could not be decoded into a bitmap
        this.errMsg = R.string.error_downloading_image;
        this.mHandler.post(this.errorSavingImage);
      }
      stream.close();
    }
    catch (FileNotFoundException e)
    {
      // Failing to open the output file or the download stream ends up here.
      this.errMsg = R.string.error_downloading_image;
      this.mHandler.post(this.errorSavingImage);
    }
    catch (IOException e)
    {
      this.errMsg = R.string.error_downloading_image;
      this.mHandler.post(this.errorSavingImage);
    }
  }

  /**
   * Keeps the network download and the file writing off the UI thread.
   */
  private void saveWallpaper()
  {
    new Thread()
    {
      public void run()
      {
        Preview.this.saveImageInternal();
      }
    }
    .start();
  }

  /**
   * An existing favorite gets the removal confirmation dialog; otherwise the favorite is added on
   * a background thread and doneAddingFavorite reports the result.
   */
  private void setFavorite()
  {
    setProgressBarIndeterminateVisibility(true);
    if (this.isMyFavorite)
    {
      showDialog(DIALOG_CONFIRM);
      return;
    }
    new Thread()
    {
      public void run()
      {
        if (!Preview.this.isMyFavorite)
        {
          new WallpaperManager(Preview.this.getApplicationContext(), Preview.this.graphicId).setFavorite();
          Preview.this.fHandler.post(Preview.this.doneAddingFavorite);
        }
      }
    }
    .start();
  }

  /**
   * Any non-cancelled result from a child activity is passed upward, using the request code as
   * this activity's result code, and the activity then closes.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode != RESULT_CANCELED)
    {
      try
      {
        setResult(requestCode, data);
        finish();
      }
      catch (Exception e)
      {
        return;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    this.BASE_URL = getResources().getString(R.string.BASE_URL);
    // The launching intent must carry extras with these keys; getExtras() returning null would
    // make the next line throw.
    this.extras = getIntent().getExtras();
    this.graphicId = this.extras.getString("graphicId");
    this.fullsize_url = this.extras.getString("fullsize_url");
    this.avatar_url = this.extras.getString("avatar_url");
    this.isMyFavorite = this.extras.getBoolean("isMyFavorite");
    this.pageNum = this.extras.getInt("pageNum");
    this.mMediaScannerConnection = new MediaScannerConnection(this, this.mMediaScanConnClient);
    // Favorites use a different layout and title.
    if (this.isMyFavorite)
    {
      setContentView(R.layout.preview_favorites);
      setTitle(getResources().getString(R.string.app_name) + " - " + "Preview Favorite");
    }
    else
    {
      setContentView(R.layout.preview);
      setTitle(getResources().getString(R.string.app_name) + " - " + "Preview");
    }
    this.progress = ((ProgressBarLayout)findViewById(R.id.progressLayout));
    this.progress.setVisibility(View.INVISIBLE);
    this.btnSetWallpaper = ((Button)findViewById(R.id.set_wallpaper_button));
    this.btnAvatar = ((Button)findViewById(R.id.avatar_button));
    this.btnFavorites = ((Button)findViewById(R.id.favorites_button));
    this.btnSave = ((Button)findViewById(R.id.button_save));
    this.browser = ((WebView)findViewById(R.id.webkit));
    this.browser.setWebViewClient(new Callback());
    this.browser.getSettings().setJavaScriptEnabled(true);
    // The page starts loading before the buttons are wired, so the spinner appears immediately.
    navigate();
    this.justRemovedFavorite = false;
    this.btnSetWallpaper.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The wait dialog is shown first; setWallpaperSuccess or setWallpaperError dismisses it.
        Preview.this.showDialog(DIALOG_WAIT);
        Preview.this.setWallpaper();
      }
    });
    this.btnFavorites.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Preview.this.setFavorite();
      }
    });
    this.btnAvatar.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(Preview.this.getApplicationContext(), ContactList.class);
        intent.putExtra("graphicId", Preview.this.graphicId);
        intent.putExtra("avatar_url", Preview.this.avatar_url);
        // The contact list receives the same graphic id and avatar URL that this activity was
        // given.
        Preview.this.startActivityForResult(intent, -1);
      }
    });
    this.btnSave.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Preview.this.showDialog(DIALOG_WAIT);
        Preview.this.saveWallpaper();
      }
    });
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    MyLog.logd(TAG, "Options was clicked");
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    super.onCreateDialog(id);
    ProgressDialog progressDialog = new ProgressDialog(this);
    switch (id)
    {
    case DIALOG_WAIT:
      progressDialog.setMessage(getResources().getString(R.string.message_rescaling));
      progressDialog.setIndeterminate(true);
      // Cancelable, so the user can close the spinner while the background work continues.
      progressDialog.setCancelable(true);
      return progressDialog;
    case DIALOG_CONFIRM:
      return new AlertDialog.Builder(this).setIcon(R.drawable.ic_popup_reminder).setTitle("Confirm").setMessage(getResources().getString(R.string.confirm_remove_favorite)).setPositiveButton(R.string.alert_dialog_okremove, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Removal runs off the UI thread; the result, the toast and finish() all happen from
          // this thread.
          new Thread()
          {
            public void run()
            {
              new WallpaperManager(Preview.this.getApplicationContext(), Preview.this.graphicId).removeFavorite();
              // Set before the toast is posted, so doneAddingFavorite stays silent from here on.
              Preview.this.justRemovedFavorite = true;
              Intent intent = Preview.this.getIntent();
              intent.putExtra("isDeleteFavorite", true);
              intent.putExtra("pageNum", Preview.this.pageNum);
              // pageNum and the isDeleteFavorite flag travel back so the caller knows which page
              // to refresh.
              Preview.this.setResult(Main.RESULT_PREVIEW_REMOVED_OK, intent);
              Preview.this.removedImageHandler.post(Preview.this.finishedRemovingImgRunnable);
              Preview.this.finish();
            }
          }
          .start();
        }
      }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Cancelling only turns off the spinner that setFavorite started.
          Preview.this.setProgressBarIndeterminateVisibility(false);
        }
      }).create();
    // Unknown ids fall back to the same wait spinner as DIALOG_WAIT.
    default:
      progressDialog.setMessage(getResources().getString(R.string.message_rescaling));
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(true);
      return progressDialog;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    MyLog.logd(TAG, "Preparing menu for this activity");
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    Intent intent = getIntent();
    // the result code tells the calling activity which screen to show next
    switch (item.getItemId())
    {
    case R.id.menu_my_favorites:
      setResult(Main.RESULT_LOAD_FAVORITES, intent);
      break;
    case R.id.menu_popular:
      setResult(Main.RESULT_LOAD_POPULAR, intent);
      break;
    case R.id.menu_recent:
      setResult(Main.RESULT_LOAD_RECENT, intent);
      break;
    case R.id.menu_categories:
      setResult(Main.RESULT_LOAD_CATEGORIES, intent);
      break;
    case R.id.menu_search:
      setResult(Main.RESULT_LOAD_SEARCH, intent);
      break;
    case R.id.menu_slideshow:
      // The slideshow item leads the caller to the preferences screen.
      setResult(Main.RESULT_LOAD_PREFERENCES, intent);
      break;
    default:
      // Any unlisted item is treated as "recent".
      setResult(Main.RESULT_LOAD_RECENT, intent);
      break;
    }
    // Every menu choice closes this activity; the result code set above decides what comes next.
    finish();
    return true;
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Passing true also clears the WebView's cached files on disk.
    this.browser.clearCache(true);
  }

  /**
   * Shows the spinner, applies the full-size image through the package's WallpaperManager on a
   * background thread, and posts success or error based on the boolean it returns.
   */
  protected void setWallpaper()
  {
    setProgressBarIndeterminateVisibility(true);
    new Thread()
    {
      public void run()
      {
        if (new WallpaperManager(Preview.this.getApplicationContext(), Preview.this.graphicId).setWallpaper(Preview.this.fullsize_url))
        {
          Preview.this.mHandler.post(Preview.this.setWallpaperSuccess);
          return;
        }
        Preview.this.mHandler.post(Preview.this.setWallpaperError);
      }
    }
    .start();
  }

  /**
   * Sends every link tapped in the page to an external ACTION_VIEW handler instead of loading it
   * in place.
   */
  private class Callback extends WebViewClient
  {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      MyLog.logd(Preview.TAG, "I just clicked the link");
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // A new task is needed because the launch uses the application context rather than an
      // activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Preview.this.getApplicationContext().startActivity(intent);
      // Returning true stops the WebView from navigating itself.
      return true;
    }
  }
}
