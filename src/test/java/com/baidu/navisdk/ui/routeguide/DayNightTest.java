/*
 * Checks how BNavigator$4.update handles type 1 events. It copies the event number into the map's
 * styleMode, sets nav.dayNight to true for 2 and false for 3, and leaves it unchanged for 4. Type
 * 2 events are ignored entirely.
 */
package com.baidu.navisdk.ui.routeguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.valmerio.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DayNightTest {
    @Test
    public void typeOneSetsStyleAndDayNightEventsReachNavigator() {
        BNMapController map = BNMapController.getInstance();
        BNavigator nav = new BNavigator();
        BNavigator$4 o = new BNavigator$4(nav);
        o.update(map, 1, 2, null);
        assertEquals(Integer.valueOf(2), map.styleMode);
        assertEquals(true, nav.dayNight);
        o.update(map, 1, 3, null);
        assertEquals(Integer.valueOf(3), map.styleMode);
        assertEquals(false, nav.dayNight);
        nav.dayNight = null;
        o.update(map, 1, 4, null);
        o.update(map, 2, 2, null);
        assertEquals(Integer.valueOf(4), map.styleMode);
        assertNull(nav.dayNight);
        // BNMapController is a shared singleton, so styleMode is reset for later tests.
        map.styleMode = null;
    }
}
