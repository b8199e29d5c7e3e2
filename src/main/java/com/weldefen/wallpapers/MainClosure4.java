package com.weldefen.wallpapers;

import android.view.View;

class MainClosure4
  implements View.OnClickListener
{
  final Main main;

  MainClosure4(Main main)
  {
    this.main = main;
  }

  public void onClick(View view)
  {
    this.main.loadNext();
  }
}
