package com.weldefen.wallpapers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

 final class MainClosure4x1 implements android.widget.AdapterView.OnItemClickListener
{
	final MainClosure4 parentHandler;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Main._access$10(MainClosure4._access$0(parentHandler), position);
		Main._access$7(MainClosure4._access$0(parentHandler)).setImageDrawable((Drawable)Main._access$8(MainClosure4._access$0(parentHandler)).get(position));
	}	

	 MainClosure4x1(MainClosure4 main4)
	{
		parentHandler = main4;
	}
}
