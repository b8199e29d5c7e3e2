package com.weldefen.wallpapers;

import android.content.DialogInterface;

 final class MainClosure13 implements android.content.DialogInterface.OnClickListener
{
	final Main mainActivity;

	public void onClick(DialogInterface dialog, int which)
	{
		Main._access$11(mainActivity, which);
	}



	 MainClosure13(Main main1)
	{
		mainActivity = main1;
	}
}
