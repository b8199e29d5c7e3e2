package com.weldefen.wallpapers;

import android.content.DialogInterface;

 final class MainClosure14 implements android.content.DialogInterface.OnClickListener
{
	final Main mainActivity;
	
	public void onClick(DialogInterface dialog, int which)
	{
		Main._access$13(mainActivity, Main._access$12(mainActivity));
		
	}

	 MainClosure14(Main main1)
	{
		mainActivity = main1;

	}
}
