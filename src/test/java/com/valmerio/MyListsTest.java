/*
 * Covers the user's order, collection and sign-in lists, each opened for user 1 with the intent
 * from user1(). MyOrder starts on the state named in currTag and switches state on click.
 * MyCollect has a products tab and a shops tab whose lists open Product and Shop, lose a row on
 * long press, and keep their rows when a refresh fails. collections() resets the server and waits
 * for the products tab before tests turn to the shops tab. MyReg lists shops.
 */
package com.valmerio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MyListsTest {

    private MyCollect collect;

    /**
     * Each call builds a new Intent, so extras added by one test never leak into another.
     */
    static Intent user1() {
        return new Intent().putExtra("userId", "1");
    }

    /**
     * Both collection tabs use the same list id, so the tab tag decides which list is returned.
     */
    private ListView page(String tag) {
        return Ui.tab(collect, tag).findViewById(R.id.myRegList);
    }

    private ListView collections() {
        StubServer.reset();
        collect = Robolectric.buildActivity(MyCollect.class, user1()).setup().get();
        ListView products = page("收藏的商品");
        Await.until(() -> Ui.rows(products) == 2);
        return products;
    }

    @Test
    public void ordersOpenOnTheirStateAndSwitch() {
        StubServer.reset();
        // currTag chooses the opening state; that state's label is red while selected and turns
        // black once another state is clicked.
        MyOrder o = Robolectric.buildActivity(MyOrder.class, user1().putExtra("currTag", "待发货")).setup().get();
        ListView l = o.findViewById(R.id.orderList);
        Await.until(() -> l.getCount() == 1);
        assertEquals("木棉 快充充电器", Ui.text(l, 0, R.id.productName));
        assertEquals("待发货", Ui.text(l, 0, R.id.state));
        assertEquals(Color.RED, ((TextView) o.findViewById(R.id.stateUnsent)).getCurrentTextColor());
        o.findViewById(R.id.stateUnpaid).performClick();
        // The wait is on the product name, not the count, because both states hold one order.
        Await.until(() -> "星辰X0 特价版".equals(Ui.text(l, 0, R.id.productName)));
        assertEquals(1, l.getCount());
        assertEquals("￥611.00", Ui.text(l, 0, R.id.totalPrice));
        assertEquals("订单号: 1", Ui.text(l, 0, R.id.orderId));
        assertEquals(Color.BLACK, ((TextView) o.findViewById(R.id.stateUnsent)).getCurrentTextColor());
    }

    @Test
    public void collectionsShowProductsAndShopsAndOpenThem() {
        ListView products = collections();
        assertEquals("星辰X1 合约版", Ui.text(products, 2, R.id.productName));
        assertEquals(" ￥1699.00", Ui.text(products, 2, R.id.price));
        products.performItemClick(null, 2, 2);
        assertEquals("Product 9013", Ui.started(collect, "id"));
        ListView shops = page("收藏的店铺");
        Await.until(() -> Ui.rows(shops) == 2);
        assertEquals("朝阳数码广场店", Ui.text(shops, 2, R.id.name));
        shops.performItemClick(null, 1, 1);
        assertEquals("Shop 121", Ui.started(collect, "id"));
    }

    @Test
    public void longPressRemovesThatCollectionAndReloads() {
        ListView products = collections();
        // Removing product row 2 leaves only the former row 1.
        Ui.longPress(products, 2);
        Await.until(() -> Ui.rows(products) == 1);
        assertEquals("星辰X1 智能手机", Ui.text(products, 1, R.id.productName));
        ListView shops = page("收藏的店铺");
        Await.until(() -> Ui.rows(shops) == 2);
        Ui.longPress(shops, 1);
        Await.until(() -> Ui.rows(shops) == 1);
        assertEquals("朝阳数码广场店", Ui.text(shops, 1, R.id.name));
    }

    @Test
    public void signInsListTheShops() {
        StubServer.reset();
        MyReg r = Robolectric.buildActivity(MyReg.class, user1()).setup().get();
        ListView l = r.findViewById(R.id.myRegList);
        Await.until(() -> Ui.rows(l) == 2);
        assertEquals("东盟手机旗舰店", Ui.text(l, 1, R.id.name));
        assertEquals("民族大道通讯城", Ui.text(l, 2, R.id.name));
        assertEquals("地址: 西乡塘区民族大道3号", Ui.text(l, 2, R.id.addr));
    }

    /**
     * Clearing toasts first keeps the wait from matching an error toast left over from an earlier
     * pull; the server goes back online afterwards.
     */
    private static void pullOffline(ListView l) {
        ShadowToast.reset();
        StubServer.offline = true;
        Ui.pull(l);
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.offline = false;
    }

    @Test
    public void failedRefreshKeepsTheCollectedProductsAndShops() {
        ListView products = collections();
        pullOffline(products);
        assertEquals(2, Ui.rows(products));
        ListView shops = page("收藏的店铺");
        Await.until(() -> Ui.rows(shops) == 2);
        pullOffline(shops);
        assertEquals(2, Ui.rows(shops));
        assertEquals("朝阳数码广场店", Ui.text(shops, 2, R.id.name));
    }
}
