package com.weldefen.wallpapers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

 final class MainClosure16 implements android.widget.AdapterView.OnItemClickListener
{
	final Main mainActivity;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	
		Main._access$10(mainActivity, position);
		Main._access$7(mainActivity).setImageDrawable((Drawable)Main._access$8(mainActivity).get(position));
	}	

	 MainClosure16(Main main1)
	{
		mainActivity  = main1;	
		
	}
}
