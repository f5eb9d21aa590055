/*
 * Exercises the browsing screens against the stub server: the flash-sale tabs in MainTabHost,
 * search by product or shop, and the offers list. It also covers a shop's details and paged
 * product list, business-zone shops, brand and type product lists, the map screen and several
 * failure paths. Most tests open a screen with Ui.open and wait through Await for its list to
 * fill. Ui.opens combined with Ui.tapRow then checks that tapping a row starts the given activity
 * with the given extras. Paging is checked by scrolling and waiting for the count to grow past the
 * first page. Failure checks flip the static StubServer.offline flag and expect the rows to stay
 * and a network error toast to show.
 */
package com.valmerio;

import static com.valmerio.Ui.cell;
import static com.valmerio.Ui.open;
import static com.valmerio.Ui.opens;
import static com.valmerio.Ui.rows;
import static com.valmerio.Ui.tapRow;
import static com.valmerio.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextOptions;
import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class BrowseTest {
    /**
     * Waits until the list holds exactly as many rows as there are names and its last row shows
     * the last name, so a partly loaded list is never compared. Then it checks every row in order.
     */
    private static void shows(ListView l, int id, String... names) {
        Await.until(() -> rows(l) == names.length && cell(l, names.length - 1, id).equals(names[names.length - 1]));
        for (int i = 0; i < names.length; i++) assertEquals(names[i], cell(l, i, id));
    }

    /**
     * Each sale tab fragment holds its list under the same view id.
     */
    private static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.myRegList);
    }

    @Test
    public void flashSaleTabsListRunningAndComingSalesAndTapOpensProductOrToastsSoldOut() {
        StubServer.reset();
        MainTabHost host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        ((FragmentTabHost) host.findViewById(R.id.tabhost)).setCurrentTabByTag("Bitmap");
        host.getSupportFragmentManager().executePendingTransactions();
        MainTab2 sale = (MainTab2) host.getSupportFragmentManager().findFragmentByTag("Bitmap");
        ListView now = list(sale.getChildFragmentManager().findFragmentByTag("正在进行"));
        shows(now, R.id.product_name, "星辰X1 智能手机", "蓝海S3 智能手机", "星辰X1 合约版");
        // Stock labels: the first running sale has 7 left and the second has 0.
        assertEquals("还有7台", cell(now, 0, R.id.limi_tol_nums));
        assertEquals("还有0台", cell(now, 1, R.id.limi_tol_nums));
        // This click only toasts sold out and starts no activity, unlike tapRow(now, 2) below,
        // which opens product 9013.
        now.performItemClick(null, 2, 1);
        assertEquals("已售罄", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
        opens(host, tapRow(now, 2), Product.class, "id", "9013");

        ((FragmentTabHost) sale.getView().findViewById(R.id.tabhost)).setCurrentTabByTag("即将开始");
        sale.getChildFragmentManager().executePendingTransactions();
        ListView soon = list(sale.getChildFragmentManager().findFragmentByTag("即将开始"));
        shows(soon, R.id.product_name, "星辰X2 智能手机", "青禾Q2 智能手机");
        opens(host, tapRow(soon, 0), Product.class, "id", "9003");
    }

    /**
     * Types the word, taps search, then fires the chosen item of the popup menu the search button
     * shows. As the test below shows, index 0 searches products and index 1 searches shops.
     */
    private static void search(MySearchActivity a, String word, int menu) {
        ((TextView) a.findViewById(R.id.editText1)).setText(word);
        a.findViewById(R.id.icSearch).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(menu));
    }

    @Test
    public void searchFindsProductsOrShopsByMenuAndTapOpensThem() {
        StubServer.reset();
        MySearchActivity a = open(MySearchActivity.class);
        ListView shops = a.findViewById(R.id.myRegList), prods = a.findViewById(R.id.myRegList1);
        // A product search shows only the product list and hides the shop list; the later shop
        // search hides the product list again.
        search(a, "合约版", 0);
        shows(prods, R.id.productName, "星辰X1 合约版", "星辰X2 合约版", "青禾Q2 合约版", "青禾Q3 合约版");
        assertEquals(View.VISIBLE, prods.getVisibility());
        assertEquals(View.GONE, shops.getVisibility());
        opens(a, tapRow(prods, 1), Product.class, "id", "9014");
        search(a, "朝阳", 1);
        shows(shops, R.id.name, "朝阳数码广场店", "朝阳步行街手机店", "朝阳天地数码店", "朝阳世界城数码店");
        assertEquals(View.GONE, prods.getVisibility());
        opens(a, tapRow(shops, 2), Shop.class, "id", "114");
    }

    @Test
    public void offersEntryOpensProduct9013OfShop121() {
        OffMsg a = open(OffMsg.class);
        ListView l = a.findViewById(R.id.abPullToRefreshListView1);
        // The offers list has its single row without any wait, and tapping it passes both the
        // product id and the shop id.
        assertEquals(1, rows(l));
        assertEquals("优惠信息", text(a.findViewById(R.id.title)));
        opens(a, tapRow(l, 0), Product.class, "id", "9013", "shop_id", "121");
    }

    @Test
    public void shopShowsDetailsAllProductsPageByPageAndItsMap() {
        StubServer.reset();
        Shop s = open(Shop.class, "id", "121");
        // Shop details arrive asynchronously, so the name is awaited before the other fields are
        // read.
        Await.until(() -> text(s.findViewById(R.id.shopName)).equals("东盟手机旗舰店"));
        assertEquals("地址: 青秀区东盟商务区21号", text(s.findViewById(R.id.address)));
        assertEquals("电话: 0771-87000121", text(s.findViewById(R.id.phone)));
        assertEquals("手机: 13871000121", text(s.findViewById(R.id.mobile)));
        // Tapping the address opens the map with the shop's coordinates and name as string extras,
        // the same extras mapShowsTheShopPositionAndName starts with.
        opens(s, s.findViewById(R.id.addrLayout)::performClick, MyBaiduMap.class,
                "longitude", "108.345", "latitude", "22.558", "shop_name", "东盟手机旗舰店");
        Intent all = opens(s, s.findViewById(R.id.allProds)::performClick, AllProdsOfShop.class, "shop_id", "121");

        // The intent returned by the all-products link starts that screen, so the shop_id it
        // carries drives the request.
        AllProdsOfShop p = Robolectric.buildActivity(AllProdsOfShop.class, all).setup().get();
        ListView l = p.findViewById(R.id.myRegList);
        Await.until(() -> rows(l) == 20);
        assertEquals("星辰X1 智能手机", cell(l, 0, R.id.productName));
        // The first page holds 20 rows; scrolling to the end fetches the next page, which has one
        // product, giving 21.
        Ui.scroll(l);
        Await.until(() -> rows(l) == 21);
        assertEquals("木棉 移动电源", cell(l, 20, R.id.productName));
        opens(p, tapRow(l, 20), Product.class, "id", "9021");
    }

    @Test
    public void unknownShopToastsServerMessage() {
        Shop s = open(Shop.class, "id", "999");
        Await.until(() -> "店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown shop id shows the server's message as a toast and leaves the name empty.
        assertEquals("", text(s.findViewById(R.id.shopName)));
    }

    @Test
    public void zoneShopsAndBrandProductsListPageAndOpen() {
        StubServer.reset();
        BrandOfBusZone z = open(BrandOfBusZone.class, "id", "3", "name", "东盟商务区商圈");
        assertEquals("东盟商务区商圈", text(z.findViewById(R.id.title)));
        ListView l = z.findViewById(R.id.listView1);
        shows(l, R.id.name, "东盟数码体验店", "东盟手机旗舰店", "星光大道通讯店");
        opens(z, tapRow(l, 1), Shop.class, "id", "121");

        ProductOfBrand b = open(ProductOfBrand.class, "id", "1", "name", "星辰");
        ListView pl = b.findViewById(R.id.productsOfBrandList);
        // This brand's first page has 6 products, and scrolling adds the remaining 2.
        Await.until(() -> rows(pl) == 6);
        Ui.scroll(pl);
        Await.until(() -> rows(pl) == 8);
        assertEquals("星辰X3 智能手机", cell(pl, 7, R.id.productName));
        opens(b, tapRow(pl, 7), Product.class, "id", "9025");
    }

    @Test
    public void laterRequestsKeepTheListSourceRecommendedShopsAndProductLineType() {
        StubServer.reset();
        // Opened with only a list name and no id, the screen lists 7 shops. After a pull refresh,
        // Await.idleFor gives any late reply time, and the rows must still be the same 7.
        BrandOfBusZone z = open(BrandOfBusZone.class, "name", "好店推荐");
        ListView l = z.findViewById(R.id.listView1);
        Await.until(() -> rows(l) == 7);
        Ui.pull(l);
        Await.idleFor(1500);
        assertEquals(7, rows(l));
        assertEquals("琅东数码广场店", cell(l, 6, R.id.name));

        // Opened with type 6, the second page must also come from that type, so rows 7 and 8 are
        // checked by name.
        ProductOfBrand b = open(ProductOfBrand.class, "type", "6", "name", "限时秒杀");
        ListView pl = b.findViewById(R.id.productsOfBrandList);
        Await.until(() -> rows(pl) == 6);
        Ui.scroll(pl);
        Await.until(() -> rows(pl) == 8);
        assertEquals("星辰X2 智能手机 朝阳店", cell(pl, 6, R.id.productName));
        assertEquals("云帆Y2 智能手机", cell(pl, 7, R.id.productName));
    }

    @Test
    public void mapShowsTheShopPositionAndName() {
        MyBaiduMap m = open(MyBaiduMap.class, "longitude", "108.345", "latitude", "22.558", "shop_name", "东盟手机旗舰店");
        assertEquals("东盟手机旗舰店位置", text(m.findViewById(R.id.title)));
        BaiduMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
        // The map centers and places the location at the given coordinates, at zoom 15. Its first
        // overlay is a text label at the same longitude.
        assertEquals(22.558, map.target.latitude, 1e-9);
        assertEquals(108.345, map.target.longitude, 1e-9);
        assertEquals(22.558, map.myLocationData.latitude, 1e-9);
        assertEquals(15f, map.zoom, 0);
        TextOptions t = (TextOptions) map.overlays.get(0);
        assertEquals("   我在这", t.text);
        assertEquals(108.345, t.position.longitude, 1e-9);
    }

    @Test
    public void passwordAndCityScreensOpenWithTheirLayouts() {
        // Both screens only need to inflate a layout whose root under the content frame is a
        // LinearLayout.
        for (Class<? extends MyBase> c : new Class[] { MyPwd.class, SelectCity.class }) {
            ViewGroup content = open(c).findViewById(android.R.id.content);
            assertTrue(content.getChildAt(0) instanceof LinearLayout);
        }
    }

    @Test
    public void myToastShowsItsText() {
        // Any open activity serves as the context for the toast.
        MyToast.showToast("已加入收藏", open(OffMsg.class));
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allProductsKeepTheirRowsAndNextPageWhenRequestsFail() {
        StubServer.reset();
        AllProdsOfShop p = open(AllProdsOfShop.class, "userId", "1", "shop_id", "121");
        ListView l = p.findViewById(R.id.myRegList);
        Await.until(() -> rows(l) == 20);
        // While offline, both the next-page scroll and a pull refresh toast the network error, and
        // the 20 rows stay.
        StubServer.offline = true;
        Ui.scroll(l);
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts lets the wait below see only the refresh's toast.
        ShadowToast.reset();
        Ui.pull(l);
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, rows(l));
        StubServer.offline = false;
        // Back online, scrolling still loads the second page, which shows that the failed scroll
        // did not move the page forward.
        Ui.scroll(l);
        Await.until(() -> rows(l) == 21);
        assertEquals("木棉 移动电源", cell(l, 20, R.id.productName));
    }

    @Test
    public void flashSaleRefreshThatFailsKeepsTheRowsAndToasts() {
        StubServer.reset();
        MainTabHost host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        Ui.tab(host, "Bitmap");
        MainTab2 sale = (MainTab2) host.getSupportFragmentManager().findFragmentByTag("Bitmap");
        ListView now = list(sale.getChildFragmentManager().findFragmentByTag("正在进行"));
        shows(now, R.id.product_name, "星辰X1 智能手机", "蓝海S3 智能手机", "星辰X1 合约版");
        // A failed refresh of the running sales toasts the error and keeps all three rows.
        StubServer.offline = true;
        Ui.pull(now);
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.offline = false;
        assertEquals(3, rows(now));
    }

    @Test
    public void zoneShopsAndBrandProductsCloseTheDialogAndToastWhenOffline() {
        StubServer.reset();
        StubServer.offline = true;
        // Offline, each screen must toast the network error and leave the latest dialog closed.
        // Toasts are cleared first so each wait sees only that screen's own toast.
        for (Class<? extends MyBase> c : new Class[] { BrandOfBusZone.class, ProductOfBrand.class }) {
            ShadowToast.reset();
            open(c, "id", "1", "name", "星辰");
            Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // offline is a static flag shared by every test in the run, so it is turned back off.
        StubServer.offline = false;
    }
}
