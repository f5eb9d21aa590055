/*
 * Checks that MainTabHost builds five tabs, that each tag shows its own fragment class, and that
 * the back key has to be pressed twice to finish the activity.
 */
package com.valmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MainTabHostTest {
    @Test
    public void launchShowsFiveTabsWithHomeFirstAndBackTwiceExits() {
        StubServer.reset();
        MainTabHost host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        FragmentTabHost tabs = host.findViewById(R.id.tabhost);
        ShadowTabHost shadow = Shadow.extract(tabs);
        // tags and screens line up by index, so tag i must show the fragment class screens[i].
        String[] tags = { "Http", "db", "Bitmap", "sdf", "sdgfsd" };
        Class<?>[] screens = { MainTab0.class, MainTab1.class, MainTab2.class, MainTab3.class, MainTab3_clickable.class };
        for (String tag : tags) {
            TabHost.TabSpec spec = shadow.getSpecByTag(tag);
            assertNotNull(tag, spec);
        }
        // The first tab is current at launch, so its fragment exists without switching.
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("Http") instanceof MainTab0);
        for (int i = 1; i < tags.length; i++) {
            tabs.setCurrentTabByTag(tags[i]);
            // Tab switches are committed as fragment transactions, and these are applied here
            // before the lookup.
            host.getSupportFragmentManager().executePendingTransactions();
            assertEquals(screens[i], host.getSupportFragmentManager().findFragmentByTag(tags[i]).getClass());
        }

        // The first back press only toasts and keeps the activity alive; the second one, right
        // after, finishes it.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!host.isFinishing());
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }
}
