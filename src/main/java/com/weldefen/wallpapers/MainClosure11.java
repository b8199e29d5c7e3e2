package com.weldefen.wallpapers;

import android.os.Message;
import android.view.View;

 final class MainClosure11 implements android.view.View.OnClickListener
{
	final Main mainActivity;

	public void onClick(View view)
	{
		Main._access$2(mainActivity, !Main._access$1(mainActivity));
		mainActivity.setProgressBarIndeterminateVisibility(Main._access$1(mainActivity));
		Message message = mainActivity.handlerRecent.obtainMessage();
		mainActivity.handlerRecent.sendMessageDelayed(message, 1000L);
	}

	 MainClosure11(Main main1)
	{
		mainActivity = main1;
	}
}
