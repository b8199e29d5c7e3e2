package com.weldefen.wallpapers;

import android.content.DialogInterface;

 final class MainClosure15 implements android.content.DialogInterface.OnClickListener
{
	final Main mainActivity;

	public void onClick(DialogInterface dialog, int which)
	{		
	}


	 MainClosure15(Main main1)
	{
		mainActivity = main1;	

	}
}
