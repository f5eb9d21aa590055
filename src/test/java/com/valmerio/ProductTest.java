/*
 * Tests the Product screen and supplies static helpers that other tests here import. signIn()
 * stores the signed-in user in shared preferences, post() sends a form to a server route and
 * returns the body, pick() clicks a view and then an item in the alert dialog it opened, toast()
 * waits for and consumes the latest toast, and open() builds Product for an id and waits for it to
 * load. The tests cover details, collecting, adding to the cart through one or two choice dialogs,
 * and buy now. They also cover the sheet and reviews tabs, the signed-out redirects, and failed
 * loads.
 */
package com.valmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ProductTest {
    /**
     * commit() writes before returning, so the values are already stored when the next activity is
     * built.
     */
    static void signIn(String id, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("RalmeRa", 0).edit()
                .putString("Chinese", id).putString(id + "_sky", name).commit();
    }

    /**
     * setDoOutput makes the connection send the form as the request body. The whole response is
     * read with readAllBytes and decoded as UTF-8, and any I/O failure is thrown to the caller.
     */
    static String post(String route, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/mobile.php?r=" + route).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Works only when the click opens an alert dialog; item is the zero-based index clicked in it.
     */
    static void pick(View v, int item) {
        v.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Resetting after reading means the next call waits for a new toast, even one with the same
     * text.
     */
    static String toast() {
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        String t = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return t;
    }

    /**
     * Buy now gets its listener and the name gets filled once the product has loaded, so callers
     * can click right away.
     */
    static Product open(String id) {
        Product p = Robolectric.buildActivity(Product.class, new Intent().putExtra("id", id)).setup().get();
        Await.until(() -> p.findViewById(R.id.buyNow).hasOnClickListeners() && text(p, R.id.prodName).length() > 0);
        return p;
    }

    @Test
    public void productShowsDetailsSheetAndReviewsCollectsAddsToCartAndBuysNow() throws Exception {
        StubServer.reset();
        signIn("2", "lisi");
        Product p = open("9001");
        assertEquals("星辰X1 智能手机", text(p, R.id.prodName));
        assertEquals("￥1999.00", text(p, R.id.price));
        assertEquals("库存50", text(p, R.id.from));
        assertEquals("顺丰快递 ￥12.00", text(p, R.id.expressage));
        p.findViewById(R.id.save).performClick();
        assertEquals("收藏成功", toast());
        // Item 2 of the first dialog, then item 1 of the dialog titled 存储, store the spec 金色 128G
        // in user 2's cart.
        pick(p.findViewById(R.id.add2shopcart), 2);
        assertEquals("存储", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("加入购物车成功", toast());
        assertTrue(post("site/Mycart", "uid=2").contains("\"specifi\":\"金色 128G\""));
        p.findViewById(R.id.buyNow).performClick();
        Intent buy = shadowOf(p).getNextStartedActivity();
        assertEquals(BuyNow.class.getName(), buy.getComponent().getClassName());
        assertEquals("9001", buy.getStringExtra("product_id"));

        FragmentTabHost tabs = p.findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag("规格参数");
        p.getSupportFragmentManager().executePendingTransactions();
        WebView web = p.findViewById(R.id.webView1);
        // The sheet tab loads its HTML asynchronously, so the test waits until loadDataWithBaseURL
        // has been called.
        Await.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("4000mAh"));
        tabs.setCurrentTabByTag("商品评价");
        p.getSupportFragmentManager().executePendingTransactions();
        ListView reviews = p.findViewById(R.id.listView1);
        Await.until(() -> reviews.getAdapter().getCount() == 5);
        View row = reviews.getAdapter().getView(2, null, reviews);
        assertEquals("lisi", ((TextView) row.findViewById(R.id.username)).getText().toString());
        ImageView avatar = row.findViewById(R.id.userImg);
        // The avatar image arrives later; its corner pixel must be transparent and its centre
        // opaque.
        Await.until(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
    }

    @Test
    public void signedOutCollectCartAndBuyNowOpenSignin() {
        StubServer.reset();
        Product p = open("9001");
        p.findViewById(R.id.save).performClick();
        assertEquals(Signin.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        p.findViewById(R.id.add2shopcart).performClick();
        assertEquals(Signin.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        p.findViewById(R.id.buyNow).performClick();
        assertEquals(Signin.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productWithoutSpecsAndFreeShippingGoesToCartAtOnce() throws Exception {
        StubServer.reset();
        signIn("1", "test");
        Product p = open("9002");
        assertEquals("卖家包邮", text(p, R.id.expressage));
        // Clearing dialogs first lets the null check show that adding opened no dialog.
        ShadowAlertDialog.reset();
        p.findViewById(R.id.add2shopcart).performClick();
        assertEquals("加入购物车成功", toast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // User 1's cart already holds two of this product after reset, so adding one gives a
        // quantity of 3.
        assertTrue(post("site/Mycart", "uid=1").contains("\"product_name\":\"星辰X1 青春版\",\"product_price\":\"899.00\",\"product_number\":\"3\""));
    }

    @Test
    public void secondPassThroughSpecDialogsStartsAFreshChoice() throws Exception {
        StubServer.reset();
        signIn("1", "test");
        Product p = open("9001");
        // Pass 0 picks first option 0 and pass 1 picks first option 1, both followed by item 1 in
        // the second dialog. Both specs must reach the cart, so the second pass must not reuse the
        // first choice.
        for (int c = 0; c < 2; c++) {
            pick(p.findViewById(R.id.add2shopcart), c);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("加入购物车成功", toast());
        }
        String cart = post("site/Mycart", "uid=1");
        assertTrue(cart, cart.contains("\"specifi\":\"黑色 128G\"") && cart.contains("\"specifi\":\"白色 128G\""));
    }

    @Test
    public void failedProductAndSheetRequestsCloseTheLoadingDialogAndToast() {
        StubServer.reset();
        StubServer.offline = true;
        // Built without open(), because open() waits for a load that fails while offline.
        Product p = Robolectric.buildActivity(Product.class, new Intent().putExtra("id", "9001")).setup().get();
        Dialog intro = ShadowDialog.getLatestDialog();
        // Two failed startup requests each show a toast, and toast() then consumes the latest one.
        Await.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络连接异常，请稍后重试", toast());
        assertFalse(intro.isShowing());
        ((FragmentTabHost) p.findViewById(R.id.tabhost)).setCurrentTabByTag("规格参数");
        p.getSupportFragmentManager().executePendingTransactions();
        // Switching to the sheet tab starts another request with its own loading dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("网络连接异常，请稍后重试", toast());
        assertFalse(sheet.isShowing());
        StubServer.offline = false;
    }
}
