package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

class AdCloseClickListener
  implements View.OnClickListener
{
  AdCloseClickListener(AdActivity paramAdActivity)
  {
    this.adActivity = paramAdActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    ActivityNavigator.openLogin(this.adActivity);
    this.adActivity.finish();
  }
final AdActivity adActivity;
}
