package com.weldefen.wallpapers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

final class MainClosure5x1
  implements AdapterView.OnItemClickListener
{
  final MainClosure5 outer;

  MainClosure5x1(MainClosure5 outer)
  {
    this.outer = outer;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Main._access$10(this.outer.main, position);
    Main._access$7(this.outer.main).setImageDrawable((Drawable)Main._access$8(this.outer.main).get(position));
  }
}
