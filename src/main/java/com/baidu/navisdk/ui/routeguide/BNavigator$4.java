/*
 * Listens for day/night change notifications and, for type 1, applies the event as the map style
 * mode, then tells the owning navigator true on event 2 or false on event 3.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

class BNavigator$4
  implements BNDayNightChangedObserver
{
  final BNavigator navigator;
  
  BNavigator$4(BNavigator navigator)
  {
    this.navigator = navigator;
  }
  
  @Override
  public void update(BNSubject o, int type, int event, Object arg)
  {
    if (type == 1)
    {
      BNMapController.getInstance().setStyleMode(event);
      // Any event besides 2 and 3 only changes the style mode.
      if (2 == event) {
        BNavigator.access$2400(this.navigator, true);
      } else if (3 == event) {
        BNavigator.access$2400(this.navigator, false);
      }
    }
  }
}
