/*
 * Closes the ad screen on click by opening the login screen and then finishing the ad activity.
 */
package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

class AdCloseClickListener
  implements View.OnClickListener
{
  AdCloseClickListener(AdActivity adActivity)
  {
    this.adActivity = adActivity;
  }

  @Override
  public void onClick(View view)
  {
    ActivityNavigator.openLogin(this.adActivity);
    this.adActivity.finish();
  }
final AdActivity adActivity;
}
