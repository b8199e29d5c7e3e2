package com.weldefen.wallpapers;

import android.view.View;

class MainClosure5
  implements View.OnClickListener
{
  final Main main;

  MainClosure5(Main main)
  {
    this.main = main;
  }

  public void onClick(View view)
  {
    this.main.loadPrevious();
  }
}
