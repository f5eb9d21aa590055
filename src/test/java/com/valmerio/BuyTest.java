/*
 * Follows the purchase flow from a product page into BuyNow. It covers choosing specs, quantity,
 * express, address and pay mode, committing the order, and moving on to payment, the orders list
 * and the cart order screen. State lives in the stub server, so each test resets it and signs in
 * with ProductTest.signIn, and created orders are read back with ProductTest.post. The helpers
 * find the option groups that ProductTest.pick clicks and wait for started activities. A WebView
 * shadow records what the payment page posts. Payment results are steered through the static
 * PayTask.setTestResultStatus, which the test that sets it restores to null.
 */
package com.valmerio;

import static com.valmerio.ProductTest.pick;
import static com.valmerio.ProductTest.post;
import static com.valmerio.ProductTest.signIn;
import static com.valmerio.ProductTest.text;
import static com.valmerio.ProductTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class BuyTest {
    @Implements(WebView.class)
    public static class PostedTo extends ShadowWebView {
        /**
         * Static so the test can read it after the activity has posted; each postUrl call
         * overwrites it.
         */
        static String url;

        @Implementation
        protected void postUrl(String u, byte[] data) {
            url = u + "?" + new String(data);
        }
    }

    /**
     * Opens the product, taps buy now and builds BuyNow from the intent the product page started.
     * With an address, the wait ends once the address text is filled. Without one, it ends once
     * BuyNow has started another activity; that intent is left on the queue for the caller to
     * check.
     */
    static BuyNow buyNow(String pid, boolean withAddress) {
        Product p = ProductTest.open(pid);
        p.findViewById(R.id.buyNow).performClick();
        BuyNow b = Robolectric.buildActivity(BuyNow.class, shadowOf(p).getNextStartedActivity()).setup().get();
        Await.until(() -> withAddress ? text(b, R.id.addr).length() > 0 : shadowOf(b).peekNextStartedActivity() != null);
        return b;
    }

    static View flag(Activity a, int parent) {
        return a.findViewById(parent).findViewById(R.id.flagContent);
    }

    /**
     * Spec i is the i-th child row of layoutParent. Each row, like each option group, keeps its
     * choices in a flagContent view.
     */
    static View spec(BuyNow b, int i) {
        return ((ViewGroup) b.findViewById(R.id.layoutParent)).getChildAt(i).findViewById(R.id.flagContent);
    }

    /**
     * Sets the count through the quantity dialog, then idles the main looper so the label and the
     * total update before the caller reads them.
     */
    static void quantity(BuyNow b, String n) {
        b.findViewById(R.id.product_number).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.buyNum)).setText(n);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity starts another one, then removes that intent from the queue so
     * later calls see only newer ones.
     */
    static Intent next(Activity a) {
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void buyNowSpecsQuantityExpressAndAddressMakeTheOrder() throws Exception {
        StubServer.reset();
        signIn("1", "test");
        BuyNow b = buyNow("9001", true);
        assertEquals("收货地址 : 广西壮族自治区南宁市青秀区民主路100号", text(b, R.id.addr));
        // Before any choice the total is the base price, 1999.00.
        assertEquals("合计: ￥1999.00", text(b, R.id.totalPrice));
        pick(spec(b, 0), 2);
        pick(spec(b, 1), 1);
        // The third option of the first spec and the second option of the second raise the unit
        // price to 2399.00 once the new price arrives.
        Await.until(() -> text(b, R.id.product_price).equals("￥2399.00"));
        quantity(b, "2");
        assertEquals("x2", text(b, R.id.product_number));
        pick(flag(b, R.id.postMode), 0);
        // 2399.00 × 2 = 4798.00, plus 12.00 for express option 0, gives 4810.00.
        assertEquals("合计: ￥4810.00", text(b, R.id.totalPrice));
        // Choosing the second address replaces both the receiver line and the address line.
        pick(b.findViewById(R.id.addrLayout), 1);
        assertEquals("收货人 : 张三", text(b, R.id.userName));
        assertEquals("收货地址 : 北京市北京市东城区东长安街1号", text(b, R.id.addr));
        pick(flag(b, R.id.payMode1), 1);
        b.findViewById(R.id.commit).performClick();
        Intent pay = next(b);
        assertEquals(UnionPay.class.getName(), pay.getComponent().getClassName());
        // The first order in user 1's order list carries the id passed to the payment screen and
        // the total shown on the page.
        assertTrue(post("site/my_order", "uid=1").startsWith(
                "{\"status\":0,\"root\":[{\"id\":\"" + pay.getStringExtra("order_id") + "\",\"totalprice\":\"4810.00\""));
    }

    @Test
    @Config(shadows = PostedTo.class)
    public void payByAlipayFailsUnpaidAndUnionPayPageEndsInOrdersToSend() {
        StubServer.reset();
        signIn("1", "test");
        BuyNow b = buyNow("9003", true);
        pick(flag(b, R.id.postMode), 0);
        pick(flag(b, R.id.payMode1), 0);
        b.findViewById(R.id.commit).performClick();
        // With no test result status set, paying through pay mode 0 reports failure.
        assertEquals("支付失败", toast());
        pick(flag(b, R.id.payMode1), 1);
        b.findViewById(R.id.commit).performClick();
        Intent i = next(b);
        UnionPay u = Robolectric.buildActivity(UnionPay.class, i).setup().get();
        // The payment page posts the order id to the pay URL, which PostedTo captures.
        assertEquals("https://pay.example:8080/ACPTest/index.do?orderId=" + i.getStringExtra("order_id"), PostedTo.url);
        WebView w = u.findViewById(R.id.webView1);
        // Loading the result page resource sends the user to MyOrder on the to-ship tab and
        // finishes the payment page.
        shadowOf(w).getWebViewClient().onLoadResource(w, "https://pay.example:8080/ACPTest/NewFile.html");
        Intent o = shadowOf(u).getNextStartedActivity();
        assertEquals("待发货", o.getStringExtra("currTag"));
        assertTrue(u.isFinishing());
        MyOrder m = Robolectric.buildActivity(MyOrder.class, o).setup().get();
        ListView list = m.findViewById(R.id.orderList);
        // The orders list fills asynchronously; its first row is the bought product in the to-ship
        // state.
        Await.until(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("木棉 快充充电器", ((TextView) row.findViewById(R.id.productName)).getText().toString());
        assertEquals("待发货", ((TextView) row.findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void alipayResultCodesTellPaidOrBeingConfirmed() {
        StubServer.reset();
        signIn("1", "test");
        BuyNow b = buyNow("9003", true);
        pick(flag(b, R.id.postMode), 0);
        pick(flag(b, R.id.payMode1), 0);
        try {
            // Status 9000 toasts success and 8000 toasts that the result is being confirmed. The
            // finally block clears the static status, so other tests get the failure path again.
            PayTask.setTestResultStatus("9000");
            b.findViewById(R.id.commit).performClick();
            assertEquals("支付成功", toast());
            PayTask.setTestResultStatus("8000");
            b.findViewById(R.id.commit).performClick();
            assertEquals("支付结果确认中", toast());
        } finally {
            PayTask.setTestResultStatus(null);
        }
    }

    @Test
    public void totalKeepsOneExpressPriceAndQuantityIsCappedByStock() throws Exception {
        StubServer.reset();
        signIn("1", "test");
        BuyNow b = buyNow("9001", true);
        pick(flag(b, R.id.postMode), 0);
        // 1999.00 plus 12.00 for express 0 is 2011.00. Choosing express 2 replaces that fee with
        // 15.00 rather than adding to it, giving 2014.00.
        assertEquals("合计: ￥2011.00", text(b, R.id.totalPrice));
        pick(flag(b, R.id.postMode), 2);
        assertEquals("合计: ￥2014.00", text(b, R.id.totalPrice));
        pick(spec(b, 0), 2);
        pick(spec(b, 1), 1);
        // With the specs set, the unit price is 2399.00, plus the 15.00 express fee.
        Await.until(() -> text(b, R.id.totalPrice).equals("合计: ￥2414.00"));
        // Asking for 100 caps the count at the stock of 50, and asking for 0 is ignored, so the
        // count stays 50. 2399.00 × 50 + 15.00 = 119965.00, with express counted once.
        quantity(b, "100");
        assertEquals("x50", text(b, R.id.product_number));
        quantity(b, "0");
        assertEquals("x50", text(b, R.id.product_number));
        assertEquals("合计: ￥119965.00", text(b, R.id.totalPrice));
        pick(flag(b, R.id.payMode1), 0);
        b.findViewById(R.id.commit).performClick();
        assertEquals("支付失败", toast());
        // Even though payment failed, the order was stored on the server with that total.
        assertTrue(post("site/my_order", "uid=1").contains("\"totalprice\":\"119965.00\""));
    }

    @Test
    public void missingSpecOrPayModeToasts() {
        StubServer.reset();
        signIn("1", "test");
        BuyNow b = buyNow("9001", true);
        // The checks run in a fixed order: first spec, second spec, then pay mode, and each toast
        // names the first missing choice.
        b.findViewById(R.id.commit).performClick();
        assertEquals("请选择颜色", toast());
        pick(spec(b, 0), 0);
        b.findViewById(R.id.commit).performClick();
        assertEquals("请选择存储", toast());
        pick(spec(b, 1), 0);
        b.findViewById(R.id.commit).performClick();
        assertEquals("未选择支付方式", toast());
    }

    @Test
    public void withoutAddressTheServersRefusalIsShown() throws Exception {
        StubServer.reset();
        // User 2 has no saved address, so BuyNow starts the address editor in add mode at once.
        signIn("2", "lisi");
        BuyNow b = buyNow("9003", false);
        assertEquals("add", shadowOf(b).getNextStartedActivity().getStringExtra("what"));
        pick(flag(b, R.id.postMode), 0);
        pick(flag(b, R.id.payMode1), 0);
        b.findViewById(R.id.commit).performClick();
        // Committing without an address is refused with a toast.
        assertEquals("请选择收货地址", toast());

        // Puts product 9003 in user 2's cart, then passes the cart's root array to MyOrderOK as
        // the data extra.
        post("site/Addcart", "uid=2&pid=9003&count=1&psp=");
        String cart = new org.json.JSONObject(post("site/Mycart", "uid=2")).getJSONArray("root").toString();
        MyOrderOK ok = Robolectric.buildActivity(MyOrderOK.class, new Intent().putExtra("userId", "2").putExtra("data", cart)).setup().get();
        // MyOrderOK also opens the address editor when there is no address. Taking that intent off
        // the queue here means the null check below shows that paying starts nothing further.
        assertEquals(MyAddrUpdate.class.getName(), next(ok).getComponent().getClassName());
        pick(ok.findViewById(R.id.payLayout), 0);
        ok.findViewById(R.id.payButton).performClick();
        assertEquals("请选择收货地址", toast());
        assertEquals(null, shadowOf(ok).getNextStartedActivity());
    }

    @Test
    public void failedAddressAndOrderRequestsCloseTheLoadingDialogAndToast() {
        StubServer.reset();
        signIn("1", "test");
        Product p = ProductTest.open("9003");
        p.findViewById(R.id.buyNow).performClick();
        // Going offline after the product page has loaded makes only BuyNow's own requests fail.
        // The dialog is captured right after setup, and both the load failure and the failed order
        // must close it and toast.
        StubServer.offline = true;
        BuyNow b = Robolectric.buildActivity(BuyNow.class, shadowOf(p).getNextStartedActivity()).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("网络连接异常，请稍后重试", toast());
        assertFalse(loading.isShowing());
        pick(flag(b, R.id.postMode), 0);
        pick(flag(b, R.id.payMode1), 0);
        b.findViewById(R.id.commit).performClick();
        assertEquals("网络连接异常，请稍后重试", toast());
        assertFalse(loading.isShowing());
        // offline is static and shared across tests, so it is switched back off.
        StubServer.offline = false;
    }
}
