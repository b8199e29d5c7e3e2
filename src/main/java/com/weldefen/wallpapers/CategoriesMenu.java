/*
 * Shows categories fetched from a web service for the mode given in the launching intent's appMode
 * extra, and returns the user's pick to the caller. onCreate turns on the spinner and calls
 * loadData, whose background thread fills the ids and items arrays and then posts mUpdateResults
 * so the adapter is set on the UI thread. A failed fetch sets isError and finishes the activity,
 * and onDestroy then shows the error toast. Back returns a cancel result; a tap returns the chosen
 * name and id with page 1.
 */
package com.weldefen.wallpapers;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class CategoriesMenu extends ListActivity
{
  private String applicationMode="wallpapers";
  public static final String TAG=CategoriesMenu.class.getName();
  private String[] ids;
  private String[] items;
  private ArrayList<ArrayList<String>> categories;
  final Handler mHandler = new Handler();
  final Runnable mUpdateResults =
    new Runnable() 
    {
      public void run() 
      {
	updateResultsInUi();
      } 
    };

  private boolean isError;
  
  private void getCategoriesData() throws Exception
  {
    categories=WebService.getBCategoriesXML_Http(applicationMode);
    // Row 0 of the result holds category ids and row 1 the names; index i in both arrays describes
    // the same category, which onListItemClick relies on.
    items=new String[categories.get(1).size()];
    ids=new String[categories.get(0).size()];
    categories.get(1).toArray(items);
    categories.get(0).toArray(ids);
  }

  private void updateResultsInUi() 
  {
    setListAdapter(new IconicAdapter(this, items));
    setProgressBarIndeterminateVisibility(false);
    if( isError)
      Toast.makeText(getApplicationContext(), R.string.no_categories_to_dsplay, Toast.LENGTH_LONG).show();

  }

  protected void loadData() 
  {
    Thread t = new Thread() 
      {
	public void run() 
	{
	  try
	  {
	    getCategoriesData();
	    mHandler.post(mUpdateResults);
	  }catch(Exception e)
	  {
	    isError=true;
	    finish();
	  }
	}
      };
    t.start();
  }
    
  @Override
  public void onCreate(Bundle icicle) 
  {
    super.onCreate(icicle);
    
    isError=false;
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.categories_menu);
    setProgressBarIndeterminateVisibility(true);

    Intent intent=getIntent();

    // Callers must set appMode: without it the equals check below throws.
    applicationMode=intent.getExtras().getString("appMode");

    MyLog.logd(TAG, "Application Mode is "+applicationMode);

    if (applicationMode.equals("wallpapers"))
      setTitle(getResources().getString(R.string.app_name) + " Categories");
    else
      setTitle("Frames Categories");

    loadData();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if( isError)
      Toast.makeText(getApplicationContext(), R.string.no_categories_to_dsplay, Toast.LENGTH_LONG).show();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (KeyEvent.KEYCODE_BACK == keyCode)
    {
      setResult(Main.RESULT_CATEGORIES_CANCEL);

      finish();
    } 

    // Every key is consumed, not only Back, so other keys get no default handling.
    return true;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    Intent intent = getIntent();
                
    intent.putExtra("category", items[position]);
    intent.putExtra("catId", ids[position]);
    intent.putExtra("pageNum","1");
    intent.putExtra("isCategories",true);

    setResult(Main.RESULT_CATEGORIES_OK, intent);
    
    finish();
  }  
}
