/*
 * Shows a full-screen WebView listing wallpapers or photo frames, paged from a remote server, and
 * sends the page's special links to native screens. Buttons, the options menu, the search dialog
 * and results from child activities all set catId, categoryName, pageNum and isMyFavorite, then
 * call navigate. navigate builds the URL from those fields plus the device id and screen size.
 * onCreate must call start before anything navigates, because start fills the base URLs, defaults
 * and button fields that navigate and manageButtons read. A "frames_" prefix on catId marks frames
 * mode, and popular, recent and switch check it to pick which listing to show.
 */
package com.weldefen.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.lang.reflect.MalformedParameterizedTypeException;
import java.util.Hashtable;

public class Main extends Activity {
		
	public static final String TAG = Main.class.getName();
	
	private WebView browser;

	/**
	 * Listing selector placed in the URL path; "favorites" and any value equal to keyword get
	 * their own URL shapes in navigate, and a "frames_" prefix marks frames mode.
	 */
	private String catId;
	private String categoryName; 
	/**
	 * Set in start from the BASE_URL string resource plus a path segment; navigate appends the
	 * page number and the rest of the path.
	 */
	private String BASE_URL;
	private String BASE_URL_SEARCH;
	private String deviceId;
	/**
	 * Passed to Preview with each preview link; navigate itself never reads it.
	 */
	private boolean isMyFavorite;
	private DisplayMetrics metrics;
	private Activity thisActivity;
	/**
	 * One-based page number; loadPrevious keeps it at 1 or more, while loadNext increments without
	 * an upper bound.
	 */
	private int pageNum;
	private ProgressBarLayout progress;
	
	
	/**
	 * Either "wallpapers" or "frames"; sent to the categories screen, used by loadCategory to
	 * prefix catId, and kept across instance-state saves.
	 */
	private String applicationMode = "wallpapers";
	/**
	 * Null until the Frames activity returns a result; after that it is handed to every later
	 * Frames launch.
	 */
	private String framesUserPhotoUri = null;
	
	private ImageButton btnNext;
	private ImageButton btnBack;
	private Button btnSelectCategory;
	private Button btnRecent;
	private Button btnPopular;
	private ImageButton btnSwitch;
	
	public static final int CURRENT_BROWSER_1 = 1;
	public static final int CURRENT_BROWSER_2 = 2;
	/**
	 * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
	 */
	public static final long UPDATE_CHECK_INTERVAL = 12 * 60 * 60 * 1000; // check interval for 12 hours

	/**
	 * onActivityResult compares these against the result code, not the request code, so a child
	 * activity returns one of them to make this screen open another screen or listing.
	 */
	public static final int RESULT_LOAD_PREFERENCES = 201;
	public static final int RESULT_LOAD_FAVORITES = 202;
	public static final int RESULT_LOAD_POPULAR = 203;
	public static final int RESULT_LOAD_RECENT = 204;
	public static final int RESULT_LOAD_SEARCH = 205;
	public static final int RESULT_LOAD_CATEGORIES = 206;	
	public static final int RESULT_FRAME_ACTIVITY_DONE = 207;
	
	/**
	 * Result codes that child screens return; onActivityResult acts on RESULT_PREFERENCES_DONE,
	 * RESULT_CATEGORIES_OK and RESULT_PREVIEW_REMOVED_OK and ignores the others.
	 */
	public static final int RESULT_PREVIEW_OK = 103;	
	public static final int RESULT_PREVIEW_CANCEL = 105;
	public static final int RESULT_PREFERENCES_DONE = 101;	
	public static final int RESULT_CATEGORIES_OK = 106;
	public static final int RESULT_CATEGORIES_CANCEL = 107;
	public static final int RESULT_PREFERENCES_CANCEL = 102;
	public static final int RESULT_PREVIEW_REMOVED_OK = 104;
	public static final int RESULT_PREVIEW_ADDED_OK = 108;
	
	EditText txtSearch;
	/**
	 * Last search text; navigate treats catId equal to this value as a search and builds the
	 * search URL.
	 */
	String keyword;				

	/**
	 * Enables JavaScript so the loaded pages can call the object exposed under the name
	 * "AdmobJsInterface"; the Callback client intercepts every link the page follows.
	 */
	private void configureBrowser(WebView browser){		
		
		browser.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		browser.setWebViewClient(new Callback());
		browser.setWebChromeClient(new AdmobWebchromeClient());
		browser.addJavascriptInterface(new AdmobJsInterface(browser), "AdmobJsInterface");
		
	}
	
	
	/**
	 * Every child activity is started with request code 0, so results are told apart only by
	 * result code; pageNum goes as a string here but as an int to Preview.
	 */
	private void loadCategoriesActivity() {
		Intent categoriesMenu = new Intent(getApplicationContext(), CategoriesMenu.class);
		categoriesMenu.putExtra("pageNum", Integer.toString(pageNum));
		categoriesMenu.putExtra("appMode", applicationMode);
		startActivityForResult(categoriesMenu, 0);
	}


	/**
	 * Expects extras "catId" and "category". In frames mode an id such as "12" becomes
	 * "frames_12", so later popular, recent and switch actions stay in frames mode.
	 */
	private void loadCategory(Intent data) {
		Bundle bundle = data.getExtras();
		
		catId = bundle.getString("catId");
		categoryName = bundle.getString("category");		
		if (applicationMode.equals("frames")) {
			catId = "frames_" + catId;
		}
		MyLog.logd(TAG, categoryName);
				
		isMyFavorite = false;
		pageNum = 1;
		navigate();
	}
	
	/**
	 * navigate runs before isMyFavorite becomes true; the URL does not depend on the flag, which
	 * only matters to later Preview launches.
	 */
	private void loadFavorites() {
		pageNum = 1;
		catId = "favorites";
		categoryName = "My Favorites";
		navigate();
		isMyFavorite = true;
	}

	private void loadNext() {
		pageNum = pageNum + 1;
		navigate();
	}

	private void loadPopular() {
		// Keeps the current mode: a frames listing moves to "frames_popular", anything else to
		// "popular".
		if (catId.contains("frames_")) {
			catId = "frames_popular";
		}else{
			catId = "popular";
		}
		isMyFavorite = false;
		categoryName = "Popular";
		pageNum = 1;
		navigate();
	}

	/**
	 * On page 1 nothing reloads; the page number just stays at 1.
	 */
	private void loadPrevious() {
		if (pageNum > 1) {
			pageNum = pageNum - 1;
			navigate();
		} else {
			pageNum = 1;
		}
	}

	private void loadRecent() {
		if (catId.contains("frames_")) {
			catId = "frames_latest";
		}else{
			catId = "latest";
		}
		isMyFavorite = false;
		categoryName = "Recent";
		pageNum = 1;
		navigate();
	}

	private void loadSettings() {
		startActivityForResult(new Intent(getApplicationContext(),
				Preferences.class), 0);
	}
	
	
	
	/**
	 * Both handlers are created with this activity and post to its UI thread; statusHandler lets
	 * the polling thread in navigate hide the progress bar there.
	 */
	final Handler mHandler = new Handler();
	final Handler statusHandler = new Handler();	
	
	Runnable removeProgressIcon = new Runnable() {

		public void run() {
			progress.setVisibility(ProgressBarLayout.INVISIBLE);

		}
	};

	/**
	 * Highlights Popular or Recent in either mode; any other listing, such as a category,
	 * favorites or a search, shows both buttons in the regular style.
	 */
	private void manageButtons() {
		if (catId.equals("popular") || catId.equals("frames_popular")) {
			btnPopular.setTextAppearance(getApplicationContext(),R.style.SelectedNaviationButton);
			btnRecent.setTextAppearance(getApplicationContext(),R.style.RegularNaviationButton);
		} else if (catId.equals("latest") || catId.equals("frames_latest")) {
			btnRecent.setTextAppearance(getApplicationContext(),R.style.SelectedNaviationButton);
			btnPopular.setTextAppearance(getApplicationContext(),R.style.RegularNaviationButton);			
		} else {
			btnRecent.setTextAppearance(getApplicationContext(),R.style.RegularNaviationButton);
			btnPopular.setTextAppearance(getApplicationContext(),R.style.RegularNaviationButton);
		}
	}

	/**
	 * Picks one of three URL shapes. Example: page 2 of "latest" on a 480x800 screen loads
	 * BASE_URL + "2/latest/-/480/800". Favorites put deviceId where "-" stands, and a search uses
	 * BASE_URL_SEARCH with the encoded keyword and "android". "favorites" is checked first, so it
	 * wins even if the keyword is the same text.
	 */
	private void navigate() {
		
		progress.setVisibility(ProgressBarLayout.VISIBLE);
		manageButtons();

		if(catId.equals("favorites")){
			browser.loadUrl(BASE_URL + pageNum + "/" + catId + "/" + deviceId + "/" + metrics.widthPixels + "/" + metrics.heightPixels);
		}else if(catId.equals(keyword)){
			browser.loadUrl(BASE_URL_SEARCH + pageNum + "/" + Uri.encode(keyword) + "/android/" + metrics.widthPixels + "/" + metrics.heightPixels);
		}else{
			browser.loadUrl(BASE_URL + pageNum + "/" + catId + "/-/" + metrics.widthPixels + "/" + metrics.heightPixels);
		}
		
		
		// Poll the page load progress in a background thread and hide the progress indicator when done
		new Thread() {
			boolean inProgress = true;

			// Checks WebView progress every 100 ms until it reaches 100; an interrupt is ignored
			// and the loop keeps polling.
			public void run() {
				while (inProgress) {
					try {
						if (browser.getProgress() >= 100) {
							inProgress = false;
						}
						sleep(100);
					} catch (InterruptedException e) {
						// Ignore
					}
				}

				// The progress view is hidden through the handler because views may only be
				// changed on the UI thread.
				statusHandler.post(removeProgressIcon);
			}
		}.start();

	}

	/**
	 * Clears the WebView cache, including disk files when asked, before reloading the current
	 * listing, so the page is fetched again rather than taken from the cache.
	 */
	private void reload(boolean includeDiskFiles) {
		
		browser.clearCache(includeDiskFiles);		
		      
		navigate();
		
	}
	
	
	/**
	 * Storing the keyword as catId makes navigate take its search branch; the keyword also becomes
	 * the shown category name.
	 */
	private void searchWallpaper(){

		isMyFavorite = false;
		catId = keyword;
		categoryName = catId;
		pageNum = 1;
		navigate();
	}
	
	/**
	 * Must run after setContentView, because the findViewById lookups return views from the main
	 * layout, and after progress and metrics are set, because it ends by calling navigate.
	 */
	private void start(){

	  BASE_URL=getResources().getString(R.string.BASE_URL)+"getWallpapers_Android/";
	  BASE_URL_SEARCH=getResources().getString(R.string.BASE_URL)+"searchWallpaper/";
	  thisActivity = this;
	  isMyFavorite = false;
	  keyword = "";
		
	  // The device id is later placed in the favorites URL path.
	  deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
		        .getDeviceId();
	  pageNum = 1;
  	  // The first screen is the Recent wallpaper listing on page 1.
  	  catId = "latest";
  	  categoryName="Recent";
  	  
  	  btnNext = (ImageButton)findViewById(R.id.forward_button);
  	  btnBack = (ImageButton)findViewById(R.id.back_button);
  	  btnSelectCategory = (Button)findViewById(R.id.select_category_button);
  	  btnRecent = (Button)findViewById(R.id.recent_button);
  	  btnPopular = (Button)findViewById(R.id.popular_button);
  	  btnSwitch = (ImageButton)findViewById(R.id.switch_button);
  	  
  	  
  	  btnNext.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  loadNext();
  		  }
  	  });
  	  btnBack.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  loadPrevious();
  		  }
  	  });
  	  btnSelectCategory.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  loadCategoriesActivity();
  		  }
  	  });
  	  btnRecent.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  loadRecent();
  		  }
  	  });
  	  btnPopular.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  loadPopular();
  		  }
  	  });
  	  
  	  btnSwitch.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  switchApp();
  		  }
  	  });
  	  
  	  // The browser is looked up and configured last, just before the first navigate that uses it.
  	  browser = (WebView)findViewById(R.id.webkit1);
  	  configureBrowser(browser);
  	  navigate();
		  
   }
	  
	private class Callback extends WebViewClient{

		/**
		 * Picks the toast text by whether an active network is available, then replaces the failed
		 * page with a short error message in HTML.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		 super.onReceivedError(view, errorCode, description, failingUrl);
		 MyLog.loge(TAG, "There was an error connecting to the server");
		 String errorMessage = "";
		 
		 /*Check if Internet is on or off*/
		 ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = cm.getActiveNetworkInfo();
	     if (info != null && info.isAvailable()){
	    	errorMessage += "Connection error. ";
	    	errorMessage += "Please try again later.";
	    	Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
	     }else{
	    	errorMessage += "Connection error. ";
	    	errorMessage += "This application requires Internet connection.";
	    	Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
	     }
	     
	     errorMessage = "<span style='font-weight: bold; font-size: 12px; color: #CC0000'>"+errorMessage+"</span>";		     
	     view.loadData(errorMessage, "text/html", "utf-8");
		}

		
	    /**
	     * Parses each clicked link and dispatches on its "action" value: preview, frames,
	     * install_app or redirect_blank; other actions do nothing. Returning true means the
	     * WebView never loads clicked links itself, so listings change only through navigate's
	     * loadUrl.
	     */
	    public boolean shouldOverrideUrlLoading(WebView  view, String url) {
	    	super.shouldOverrideUrlLoading(view, url);
	    	try {
	    		Hashtable<String, String> parsedUrl = UrlParser.parse(url, null);	    		
	    		MyLog.logd(TAG, "This is my hashtable " + parsedUrl);
	    		if(parsedUrl.get("action").equals("preview")){
	    			MyLog.logd(TAG, "Preview clicked ");
	    			// Preview receives the current page, listing and favorites flag along with the
	    			// image URLs parsed from the link.
	    			Intent preview = new Intent(view.getContext(), Preview.class);	    	
	    			preview.putExtra("pageNum", pageNum);
	    			preview.putExtra("catId", catId);
	    			preview.putExtra("graphicId", parsedUrl.get("graphicId"));
	    			preview.putExtra("preview_url", parsedUrl.get("preview_url"));
	    			preview.putExtra("fullsize_url", parsedUrl.get("fullsize_url"));
	    			preview.putExtra("avatar_url", parsedUrl.get("avatar_url"));
	    			preview.putExtra("isMyFavorite", isMyFavorite);
	    			thisActivity.startActivityForResult(preview, 0);
	    			
	    		} else if (parsedUrl.get("action").equals("frames")) {
	    			// Passes the stored photo URI, so a photo chosen in an earlier Frames session
	    			// is offered again.
	    			Intent framesActivity = new Intent(view.getContext(), Frames.class);
	    			framesActivity.putExtra("graphicId", parsedUrl.get("graphicId"));	    			
	    			framesActivity.putExtra("userPhotoUri", framesUserPhotoUri);	    			
	    			
	    			thisActivity.startActivityForResult(framesActivity, 0);

	    		} else if (parsedUrl.get("action").equals("install_app")) {
	    			MyLog.logd(TAG, "Install applicaiton clicked ");
	    			 // Opens the target outside the app; FLAG_ACTIVITY_NEW_TASK is required when
	    			 // starting an activity from the application context rather than from an
	    			 // activity.
	    			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parsedUrl.get("target")));
	    			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               	 getApplicationContext().startActivity(intent);
	    		} else if (parsedUrl.get("action").equals("redirect_blank")) {	    			
	    			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parsedUrl.get("target")));
	    			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               	 getApplicationContext().startActivity(intent);
	    		}
	    		
	    	} catch (MalformedParameterizedTypeException e) {
	    		MyLog.loge(TAG, "Bad url format");	    		
			} catch (NullPointerException e) {
				MyLog.logd(TAG, "Error following the link "+ e.toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	getApplicationContext().startActivity(intent);
			} 	    
			
	        return true; //Indicates WE are handling the url    
	    }
	}
	  
	/**
	 * Window features must be requested before setContentView. metrics and progress are filled
	 * before start because navigate reads both, and the rotator service is started on every
	 * creation.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		progress = (ProgressBarLayout) findViewById(R.id.progressLayout);
		progress.setVisibility(ProgressBarLayout.VISIBLE);
		
		start();
		Intent rotator = new Intent(this,WallpaperRotatorManager.class);		
		startService(rotator);

	}	 	  
	  
	/**
	 * Flips between modes and jumps to the Recent listing of the new mode on page 1, updating the
	 * switch icon first.
	 */
	private void switchApp(){	
		categoryName="Recent";
		if (catId.contains("frames_")) {
			catId = "latest";
			applicationMode = "wallpapers";
		}else{
			catId = "frames_latest";
			applicationMode = "frames";			
		}		
		pageNum = 1;	
		toggleButton();
		navigate();
	}


	/**
	 * In frames mode the switch shows the backgrounds icon, otherwise the frame icon.
	 */
	private void toggleButton() {
		MyLog.logd(TAG, "Checking button toggling " + catId);
		if (catId.contains("frames_")) {			
			btnSwitch.setImageResource(R.drawable.icon_backgrounds);
		}else{
			btnSwitch.setImageResource(R.drawable.icon_frame);
		}
		
	}

    /**
     * Dispatches on resultCode alone. Only RESULT_CATEGORIES_OK and RESULT_FRAME_ACTIVITY_DONE
     * read data, so other results work when no intent comes back.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	MyLog.logd(TAG, "Handling activity result. " + resultCode + " " + requestCode);
     	switch(resultCode){
	    		
	    		case RESULT_PREFERENCES_DONE:
	    			MyLog.logd(TAG, "Returned from Preferences");
	    			SharedPreferencesHelper sp = new SharedPreferencesHelper(
				    		getApplicationContext());
	    			MyLog.logd(TAG, "This is my prefs " + sp.isRotatorEnabled());
	    			// The rotator service is started again only when the saved preferences enable
	    			// it.
	    			if(sp.isRotatorEnabled()){	    				
	    				Intent rotator = new Intent(this,WallpaperRotatorManager.class);
	    				startService(rotator);
	    			}	    					
	    			break;
	    			
	    		case RESULT_LOAD_PREFERENCES:
	    			loadSettings();
	    			break;
	    		case RESULT_LOAD_CATEGORIES:
	    			loadCategoriesActivity();
	    			break;
	    		case RESULT_CATEGORIES_OK:
	    			loadCategory(data);
	    			break;    		
	    		// Clears the disk cache as well, so the page is fetched again from the server.
	    		case RESULT_PREVIEW_REMOVED_OK:
	    			reload(true);
	   			break;
	    		case RESULT_LOAD_RECENT:
	    			loadRecent();
	    			break;
	    		case RESULT_LOAD_POPULAR:
	    			loadPopular();
	    			break;
	    		case RESULT_LOAD_FAVORITES:
	    			loadFavorites();
	    			break;
	    		case RESULT_LOAD_SEARCH:
	    			/*Will invoke the onCreateDialogMethod and load searchResults*/
	    			showDialog(0);
	    			break;
	    			
	    		case RESULT_FRAME_ACTIVITY_DONE:
	    			setFramesActivityResults(data);
	    			break;
	    	}	    	   	
	}

	
	/**
	 * Builds the search dialog; only id 0 is ever shown. Dialogs made here are kept by the
	 * activity and reused, so the same text field, and any earlier text, comes back.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.search_dialog, null);
		

        return new AlertDialog.Builder(Main.this)
            .setIcon(R.drawable.buttonsearchwhite)
            .setTitle(R.string.search)
            .setView(textEntryView)
            .setPositiveButton(R.string.alert_dialog_ok, 
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                	// The text is read only when OK is pressed; Cancel leaves keyword and the
                	// listing unchanged.
                	txtSearch = (EditText)textEntryView.findViewById(R.id.search_edit);
                	keyword = txtSearch.getText().toString();                	
                	searchWallpaper();
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, 
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
	}

	
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			MyLog.logd(TAG, "Create options was called");
			
		   MenuInflater inflater = getMenuInflater();
		   inflater.inflate(R.menu.main_menu, menu);
		
		   return true;
	}

	/**
	 * Any item not listed falls back to the Popular listing, and the method always reports the
	 * item as handled.
	 */
	@Override
		public boolean onOptionsItemSelected(MenuItem item) { 
			   super.onOptionsItemSelected(item);
			   MyLog.logd(TAG, "Option was selected"); 
			   switch (item.getItemId()) { 
					   case R.id.menu_my_favorites:
						   loadFavorites();
						   break; 
						   
					   case R.id.menu_popular:
						   loadPopular();
						   break; 
						   
					   
					   case R.id.menu_recent:				   
						   loadRecent();
						   break; 
						   
					   case R.id.menu_categories:
						   loadCategoriesActivity();
						   break;
						   
					   case R.id.menu_search:
						   showDialog(0);
						   break;
						   
					   case R.id.menu_slideshow:
						   loadSettings();				   
						   break; 					   

					   default:		
						   loadPopular();						   
						   break;
			  	}
				return true; 
			} 
	
	
	@Override
		public boolean onPrepareOptionsMenu(Menu menu) { 
		   super.onPrepareOptionsMenu(menu); 
		   MyLog.logd(TAG, "Prepare options was called");
		   return true;
		} 

	
    /**
     * Runs after onCreate has already loaded the default listing, so this navigate replaces it
     * with the saved page. categoryName and isMyFavorite are not saved and keep the values from
     * start.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	catId = savedInstanceState.getString("catId");
    	pageNum = savedInstanceState.getInt("pageNum");
    	keyword = savedInstanceState.getString("keyword");
    	
    	applicationMode = savedInstanceState.getString("applicationMode");
    	toggleButton();
    	navigate();
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    
    /**
     * Keys must match those read in onRestoreInstanceState.
     */
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putInt("pageNum", pageNum);
    	outState.putString("catId", catId);
    	outState.putString("keyword", keyword);
    	
    	outState.putString("applicationMode", applicationMode);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Clears the memory and disk cache each time the activity stops.
     */
    public void onStop(){
    	super.onStop();
    	//Nuke the browser cache
    	browser.clearCache(true);
    }


	/**
	 * Reads the "userPhotoUri" extra and keeps it for the next Frames launch from a frames link.
	 */
	public void setFramesActivityResults(Intent data) {
			this.framesUserPhotoUri = data.getExtras().getString("userPhotoUri");
	}
}
