package com.weldefen.wallpapers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

 final class MainClosure2x1 implements android.widget.AdapterView.OnItemClickListener
{
	final Main$2 parentHandler;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		Main._access$10(Main$2._access$0(parentHandler), position);
		Main._access$7(Main$2._access$0(parentHandler)).setImageDrawable((Drawable)Main._access$8(Main$2._access$0(parentHandler)).get(position));
	}

	 MainClosure2x1(Main$2 main2)
	{
		parentHandler = main2;
		
	}
}
