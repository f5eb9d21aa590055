/*
 * Tests the home fragment tagged "Http" in MainTabHost. launch() resets the server, builds the
 * host and waits until the ad, business-zone and brand pagers hold their pages and the lower
 * blocks of mainLayout are filled in. Each tap in the first test goes through Ui.opens, which
 * receives the host, the click, the expected activity class and the extras it should carry. The
 * location label is driven through the static LocationClient.nextLocation, and an offline launch
 * checks the error toast and the loading dialog.
 */
package com.valmerio;

import static com.valmerio.Ui.opens;
import static com.valmerio.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ab.view.AbPlayView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.pelrarel.mart.module.homepage.activity.HomePageScanCodeActivity;
import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class HomeTest {
    private MainTabHost host;
    private View home;

    /**
     * The wait covers every asynchronously filled block so tests can click any of them at once: 3
     * ad pages, 2 zone pages, 2 brand pages, a listener on imageView1, and the label of
     * mainLayout's second-to-last child.
     */
    private void launch() {
        StubServer.reset();
        host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        home = host.getSupportFragmentManager().findFragmentByTag("Http").getView();
        LinearLayout main = home.findViewById(R.id.mainLayout);
        Await.until(() -> pages(R.id.ads) == 3 && pages(R.id.busZone) == 2 && pages(R.id.brand) == 2
                && home.findViewById(R.id.imageView1).hasOnClickListeners()
                && text((TextView) main.getChildAt(main.getChildCount() - 2).findViewById(R.id.textView1)).equals("合约机"));
    }

    /**
     * Counts pages through the AbPlayView adapter, not through its child views.
     */
    private int pages(int id) {
        return ((AbPlayView) home.findViewById(id)).getAdapter().getCount();
    }

    /**
     * Looks up view id inside child number page of the pager's ViewGroup.
     */
    private View slot(int pager, int page, int id) {
        return ((ViewGroup) home.findViewById(pager)).getChildAt(page).findViewById(id);
    }

    @Test
    public void homeShowsItsBlocksAndEachTapOpensItsScreen() {
        // nextLocation is static, so it is cleared in finally even if launch throws, keeping the
        // city out of later tests.
        BDLocation fix = new BDLocation();
        fix.setCity("柳州市");
        LocationClient.nextLocation = fix;
        try {
            launch();
        } finally {
            LocationClient.nextLocation = null;
        }
        assertEquals("柳州市", text(home.findViewById(R.id.title_text_back)));
        home.findViewById(R.id.title_text_back).performClick();
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

        opens(host, slot(R.id.ads, 0, R.id.mPlayImage)::performClick, Shop.class, "id", "121");
        opens(host, slot(R.id.busZone, 0, R.id.ImageView1)::performClick, BrandOfBusZone.class, "id", "1", "name", "朝阳商圈");
        opens(host, slot(R.id.brand, 0, R.id.ImageView1)::performClick, ProductOfBrand.class, "id", "1", "name", "星辰");
        opens(host, home.findViewById(R.id.imageView1)::performClick, Shop.class, "id", "111");
        // The more link passes a null id together with its own name.
        opens(host, home.findViewById(R.id.greatShopMore)::performClick, BrandOfBusZone.class, "id", null, "name", "好店推荐");
        LinearLayout main = home.findViewById(R.id.mainLayout);
        View line = main.getChildAt(main.getChildCount() - 2);
        // Both labels of this block open the same category, type 101.
        opens(host, line.findViewById(R.id.textView1)::performClick, ProductOfBrand.class, "type", "101", "name", "合约机");
        opens(host, line.findViewById(R.id.textView2)::performClick, ProductOfBrand.class, "type", "101", "name", "合约机");
        opens(host, line.findViewById(R.id.first_item_header1)::performClick, Product.class, "id", "9013");
        opens(host, home.findViewById(R.id.title_ic_1)::performClick, OffMsg.class);
        opens(host, home.findViewById(R.id.title_text_havemsg)::performClick, OffMsg.class);
        opens(host, home.findViewById(R.id.title_edit_search)::performClick, MySearchActivity.class);
        opens(host, home.findViewById(R.id.title_ic_back)::performClick, HomePageScanCodeActivity.class);
    }

    @Test
    public void zonesAndBrandsAreGroupedFourToAPageAndALocationWithoutCityKeepsTheLabel() {
        launch();
        // With no location set, the label keeps 南宁市.
        assertEquals("南宁市", text(home.findViewById(R.id.title_text_back)));
        int[] slots = { R.id.ImageView1, R.id.ImageView2, R.id.imageView3, R.id.imageView4 };
        // Five entries at four per page give 2 pages: page 0 has all four slots clickable and page
        // 1 only its first, so entry 4 sits in the last slot of page 0 and entry 5 in the first
        // slot of page 1.
        for (int pager : new int[] { R.id.busZone, R.id.brand }) {
            for (int s : slots) assertTrue(slot(pager, 0, s).hasOnClickListeners());
            for (int s = 1; s < 4; s++) assertFalse(slot(pager, 1, slots[s]).hasOnClickListeners());
        }
        opens(host, slot(R.id.busZone, 0, R.id.imageView4)::performClick, BrandOfBusZone.class, "id", "4", "name", "江南路商圈");
        opens(host, slot(R.id.busZone, 1, R.id.ImageView1)::performClick, BrandOfBusZone.class, "id", "5", "name", "琅东商圈");
        opens(host, slot(R.id.brand, 1, R.id.ImageView1)::performClick, ProductOfBrand.class, "id", "5", "name", "木棉");
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndToast() {
        StubServer.reset();
        StubServer.offline = true;
        Robolectric.buildActivity(MainTabHost.class).setup();
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.offline = false;
        // The latest dialog is the loading dialog, and it must be closed once the failure toast
        // has been shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
