/*
 * Tests MyOrderOK, the order confirmation screen, fed with the user's cart fetched straight from
 * the server with ProductTest.post and passed in the "data" extra. Helpers borrowed from
 * ProductTest and BuyTest sign in, pick dialog items, read toasts and take the next started
 * activity, while checkout() builds the screen and waits for the address. The tests cover choosing
 * express, pay mode and address, the refusals when either choice is missing, and price replacement
 * when the express changes. They also cover placing the order, and the loading dialog closing
 * after each failed request.
 */
package com.valmerio;

import static com.valmerio.BuyTest.next;
import static com.valmerio.ProductTest.pick;
import static com.valmerio.ProductTest.post;
import static com.valmerio.ProductTest.signIn;
import static com.valmerio.ProductTest.text;
import static com.valmerio.ProductTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class CheckoutTest {
    /**
     * User 1 is signed in before the cart is fetched; the address text turning non-empty marks the
     * end of loading.
     */
    static MyOrderOK checkout() throws Exception {
        StubServer.reset();
        signIn("1", "test");
        String cart = new JSONObject(post("site/Mycart", "uid=1")).getJSONArray("root").toString();
        MyOrderOK ok = Robolectric.buildActivity(MyOrderOK.class, new Intent().putExtra("userId", "1").putExtra("data", cart)).setup().get();
        Await.until(() -> text(ok, R.id.addr).length() > 0);
        return ok;
    }

    /**
     * Child i of mainLayout is one cart item; child 0 also holds the express picker that express()
     * uses.
     */
    static View item(MyOrderOK ok, int i) {
        return ((ViewGroup) ok.findViewById(R.id.mainLayout)).getChildAt(i);
    }

    /**
     * Picks express option which, waits for the dialog shown after the pick to close, and returns
     * the total label for comparison.
     */
    static String express(MyOrderOK ok, int which) {
        pick(item(ok, 0).findViewById(R.id.postLayout), which);
        Dialog d = ShadowDialog.getLatestDialog();
        Await.until(() -> !d.isShowing());
        return text(ok, R.id.totalPrice);
    }

    static String s(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cartCheckoutWithExpressPayModeAndAddressOpensOrdersToPay() throws Exception {
        MyOrderOK ok = checkout();
        assertEquals("星辰X1 智能手机", s(item(ok, 0), R.id.product_name));
        assertEquals("￥899.00", s(item(ok, 1), R.id.product_price));
        assertEquals("x2", s(item(ok, 1), R.id.product_number));
        assertEquals("合计: ￥3797.00", text(ok, R.id.totalPrice));
        // Option 1 costs 8.00, so 3797.00 + 8.00 = 3805.00.
        assertEquals("合计: ￥3805.00", express(ok, 1));
        assertEquals("圆通快递 ￥8.00", s(item(ok, 0), R.id.postMode));
        pick(ok.findViewById(R.id.payLayout), 0);
        assertEquals("支付宝", text(ok, R.id.payMode));
        pick(ok.findViewById(R.id.addrLayout), 1);
        assertEquals("收货地址 : 北京市北京市东城区东长安街1号", text(ok, R.id.addr));
        ok.findViewById(R.id.payButton).performClick();
        assertEquals("下单成功", toast());
        // A successful order starts MyOrder on the unpaid tab, whose first row must carry the
        // total including express.
        Intent i = next(ok);
        assertEquals("待付款", i.getStringExtra("currTag"));
        MyOrder m = Robolectric.buildActivity(MyOrder.class, i).setup().get();
        ListView list = m.findViewById(R.id.orderList);
        Await.until(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("￥3805.00", s(row, R.id.totalPrice));
        assertEquals("待付款", s(row, R.id.state));
    }

    @Test
    public void noPayModeToastsUnchosenExpressIsRefusedAndChangedExpressReplacesItsPrice() throws Exception {
        MyOrderOK ok = checkout();
        // With no pay mode chosen the button is refused first; the missing express is reported
        // only once a pay mode is picked.
        ok.findViewById(R.id.payButton).performClick();
        assertEquals("未选择支付方式", toast());
        pick(ok.findViewById(R.id.payLayout), 1);
        ok.findViewById(R.id.payButton).performClick();
        assertEquals("请选择快递方式", toast());
        // Neither refusal changes the server-side cart.
        assertEquals(2, new JSONObject(post("site/Mycart", "uid=1")).getJSONArray("root").length());
        // Each choice replaces the previous express price rather than adding to it: 3797.00 +
        // 12.00 = 3809.00, then 3797.00 + 15.00 = 3812.00.
        assertEquals("合计: ￥3809.00", express(ok, 0));
        assertEquals("合计: ￥3812.00", express(ok, 2));
        ok.findViewById(R.id.payButton).performClick();
        assertEquals("下单成功", toast());
        assertTrue(post("site/my_order", "uid=1").contains("\"totalprice\":\"3812.00\""));
    }

    @Test
    public void failedAddressExpressAndOrderRequestsCloseTheLoadingDialogAndToast() throws Exception {
        StubServer.reset();
        // The cart is fetched while still online, and no user is signed in for this test.
        String cart = new JSONObject(post("site/Mycart", "uid=1")).getJSONArray("root").toString();
        StubServer.offline = true;
        MyOrderOK ok = Robolectric.buildActivity(MyOrderOK.class, new Intent().putExtra("userId", "1").putExtra("data", cart)).setup().get();
        // The latest dialog right after setup is the loading dialog, which must be closed after
        // each of the three failed requests.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("网络连接异常，请稍后重试", toast());
        assertFalse(loading.isShowing());
        pick(item(ok, 0).findViewById(R.id.postLayout), 1);
        assertEquals("网络连接异常，请稍后重试", toast());
        assertFalse(loading.isShowing());
        pick(ok.findViewById(R.id.payLayout), 0);
        ok.findViewById(R.id.payButton).performClick();
        assertEquals("网络连接异常，请稍后重试", toast());
        assertFalse(loading.isShowing());
        StubServer.offline = false;
    }
}
