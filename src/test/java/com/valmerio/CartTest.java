/*
 * Drives the cart tab of MainTabHost under Robolectric against StubServer. Each test first calls
 * open(), which resets the server, optionally signs a user in, builds the host and finds the tab
 * tagged "sdf" and its list. It then waits with Await.until for the rows before asserting. The
 * tests cover totals and row text, item clicks that start Product, the pay button that starts
 * MyOrderOK, quantity edits and deletion through dialogs, the signed-out path through Signin, and
 * a pull-to-refresh while the server is offline.
 */
package com.valmerio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class CartTest {
    /**
     * Set only by open(), so every test must call it before using any of these three fields or the
     * helpers.
     */
    private ActivityController<MainTabHost> host;
    private View tab;
    private ListView cart;

    /**
     * The total label is found through the pay button's parent view rather than searched in the
     * whole tab.
     */
    private String total() {
        return Ui.text((View) tab.findViewById(R.id.payOnline).getParent(), R.id.totalPrice);
    }

    /**
     * Resetting the server before building the activity gives each test the same starting cart; a
     * null uid leaves the user signed out.
     */
    private void open(String uid) {
        StubServer.reset();
        if (uid != null) Ui.signIn(uid);
        host = Robolectric.buildActivity(MainTabHost.class).setup();
        tab = Ui.tab(host.get(), "sdf");
        cart = tab.findViewById(R.id.shopCartList);
    }

    @Test
    public void cartTabShowsTheCartAndOpensProductAndCheckout() throws Exception {
        open("1");
        Await.until(() -> Ui.rows(cart) == 2);
        // 3797.00 is 1999.00 for the quantity-1 product plus 2 × 899.00 = 1798.00 for the row
        // checked just below.
        assertEquals("合计: ￥3797.00", total());
        assertEquals("星辰X1 青春版", Ui.text(cart, 2, R.id.prodName));
        assertEquals("数量: 2", Ui.text(cart, 2, R.id.prodNum));
        assertEquals("￥1798.00", Ui.text(cart, 2, R.id.totalPrice1));
        // Clicking position 2 must start Product with that row's product id, 9002.
        cart.performItemClick(null, 2, 2);
        assertEquals("Product 9002", Ui.started(host.get(), "id"));
        tab.findViewById(R.id.payOnline).performClick();
        Intent i = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MyOrderOK.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("userId"));
        assertEquals(2, new JSONArray(i.getStringExtra("data")).length());
    }

    @Test
    public void cartTotalFollowsQuantityChangeAndDeletion() {
        open("1");
        Await.until(() -> Ui.rows(cart) == 2);
        // The row view is kept so its quantity label can be polled after the dialog closes.
        View row = cart.getAdapter().getView(1, null, cart);
        row.findViewById(R.id.editNum).performClick();
        AlertDialog d = Ui.dialog();
        Ui.type(d, R.id.buyNum, "99");
        Ui.ok(d);
        // more than the 50 in stock: refused, the row shows its old quantity again
        Await.until(() -> "数量: 1".equals(Ui.text(row, R.id.prodNum)));
        assertEquals("合计: ￥3797.00", total());
        row.findViewById(R.id.editNum).performClick();
        Ui.type(Ui.dialog(), R.id.buyNum, "3");
        Ui.ok(Ui.dialog());
        // Raising the first row from 1 to 3 adds 2 × 1999.00, so 3797.00 + 3998.00 = 7795.00.
        Await.until(() -> total().equals("合计: ￥7795.00"));
        assertEquals("数量: 3", Ui.text(cart, 1, R.id.prodNum));
        // Long-pressing row 2 asks for confirmation, and confirming removes it: 7795.00 − 1798.00
        // = 5997.00.
        Ui.longPress(cart, 2);
        assertEquals("删除该商品？", shadowOf(Ui.dialog()).getTitle());
        Ui.ok(Ui.dialog());
        Await.until(() -> Ui.rows(cart) == 1);
        assertEquals("合计: ￥5997.00", total());
        assertEquals("星辰X1 智能手机", Ui.text(cart, 1, R.id.prodName));
    }

    @Test
    public void signedOutCartSendsToSigninIsEmptyAndLoadsOnReturn() {
        open(null);
        Intent i = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Signin.class.getName(), i.getComponent().getClassName());
        // The loading dialog must be closed before the pay button is tried on the empty cart.
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        tab.findViewById(R.id.payOnline).performClick();
        assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());

        Signin s = Robolectric.buildActivity(Signin.class, i).setup().get();
        Ui.type(s, R.id.username, "test");
        Ui.type(s, R.id.password, "123456");
        s.findViewById(R.id.signin).performClick();
        Await.until(s::isFinishing);
        // After Signin finishes, the cart is expected to load only once the host goes through
        // pause and resume.
        host.pause().resume();
        Await.until(() -> Ui.rows(cart) == 2);
        assertEquals("合计: ￥3797.00", total());
    }

    @Test
    public void failedRefreshKeepsTheCartAndToasts() {
        open("1");
        Await.until(() -> Ui.rows(cart) == 2);
        // Going offline after the first load checks that a failed refresh keeps both rows and the
        // old total.
        StubServer.offline = true;
        Ui.pull(cart);
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Ui.rows(cart));
        assertEquals("合计: ￥3797.00", total());
        StubServer.offline = false;
    }
}
