/*
 * Drives the address list (MyAddr) and the address editor (MyAddrUpdate) against the stub server.
 * It checks list rows, the extras handed to the editor, deletion, adding and updating, the
 * province/city/district dialogs and offline behavior. Tests that start from openList reset the
 * server data and sign in user 1, so they begin from the same two saved addresses. Replies arrive
 * on worker threads and show only once the main looper runs, so every check waits through Await.
 * After the editor finishes, the list activity is cycled from pause to resume and then shows the
 * server's new state.
 */
package com.valmerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class AddressTest {
    /**
     * List activity built by openList; its controller is kept so tests can drive its lifecycle
     * after the editor closes.
     */
    private ActivityController<MyAddr> addrs;
    private ListView list;

    /**
     * Resets the stub server's data and signs in user 1, then starts the list with that user's
     * intent. It blocks until the list reports the given row count and fails after ten seconds if
     * it never does.
     */
    private void openList(int rows) {
        StubServer.reset();
        Ui.signIn("1");
        addrs = Robolectric.buildActivity(MyAddr.class, MyListsTest.user1()).setup();
        list = addrs.get().findViewById(R.id.myAddrList);
        Await.until(() -> Ui.rows(list) == rows);
    }

    /**
     * Builds the editor from the given intent and waits until the latest dialog is no longer
     * showing, so callers see the editor after its first requests.
     */
    private static MyAddrUpdate edit(Intent i) {
        MyAddrUpdate u = Robolectric.buildActivity(MyAddrUpdate.class, i).setup().get();
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return u;
    }

    /**
     * Waits until the current dialog has the given title, since each region dialog appears only
     * after its request returns. When items are passed they must match exactly and in order; then
     * the item at the given index is clicked.
     */
    private static void pick(String title, int item, String... items) {
        Await.until(() -> title.equals(shadowOf(Ui.dialog()).getTitle()));
        if (items.length > 0) assertArrayEquals(items, shadowOf(Ui.dialog()).getItems());
        shadowOf(Ui.dialog()).clickOnItem(item);
    }

    @Test
    public void addressesListOpensEditAndAdd() {
        openList(2);
        // Row 2 here is the address with id 2, as the extras checked below show.
        assertEquals("收货地址 : 北京市北京市东城区东长安街1号", Ui.text(list, 2, R.id.addr));
        assertEquals("电话 : 13800000002", Ui.text(list, 2, R.id.phoneNum));
        list.performItemClick(null, 2, 2);
        Intent i = shadowOf(addrs.get()).getNextStartedActivity();
        assertEquals(MyAddrUpdate.class.getName(), i.getComponent().getClassName());
        String[] keys = { "id", "userName", "phoneNum", "addr", "street", "province_id", "city_id", "district_id" };
        String[] values = { "2", "张三", "13800000002", "北京市北京市东城区", "东长安街1号", "1", "52", "5201" };
        // The key is passed as the assertion message so a failure names the extra that differs.
        for (int k = 0; k < keys.length; k++) assertEquals(keys[k], values[k], i.getStringExtra(keys[k]));
        // The title icon opens the editor in add mode, which is read back from the started
        // intent's what extra.
        addrs.get().findViewById(R.id.title_ic_1).performClick();
        assertEquals("MyAddrUpdate add", Ui.started(addrs.get(), "what"));
    }

    @Test
    public void longPressDeletesThatAddress() {
        openList(2);
        // Long-pressing row 1 asks for confirmation in a dialog that shows the address about to be
        // deleted.
        Ui.longPress(list, 1);
        AlertDialog d = Ui.dialog();
        assertEquals("收货地址 : 广西壮族自治区南宁市青秀区", Ui.text(shadowOf(d).getView(), R.id.addr));
        Ui.ok(d);
        // After confirming, only the other address remains, and it now sits in row 1.
        Await.until(() -> Ui.rows(list) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("收货地址 : 北京市北京市东城区东长安街1号", Ui.text(list, 1, R.id.addr));
    }

    @Test
    public void addAddressThroughTheRegionDialogs() {
        openList(2);
        MyAddrUpdate u = edit(new Intent().putExtra("what", "add"));
        assertEquals("添加", Ui.text(u, R.id.add));
        u.findViewById(R.id.country).performClick();
        // Each pick opens the next level: province 0 leads to its cities and city 0 to its
        // districts. District 1 is the second of four, so the region field joins the three chosen
        // names.
        pick("选择省份", 0, "广西壮族自治区", "北京市");
        pick("选择城市", 0, "南宁市", "柳州市");
        pick("选择区县", 1, "兴宁区", "江南区", "青秀区", "西乡塘区");
        assertEquals("广西壮族自治区南宁市江南区", Ui.text(u, R.id.country));
        Ui.type(u, R.id.name, "李四");
        Ui.type(u, R.id.street, "星光大道8号");
        Ui.type(u, R.id.phone, "13900000000");
        u.findViewById(2131362054).performClick();
        Await.until(u::isFinishing);
        // Cycling the list activity through its lifecycle makes it show three rows, with the new
        // address last.
        addrs.pause().stop().restart().start().resume();
        Await.until(() -> Ui.rows(list) == 3);
        assertEquals("收货地址 : 广西壮族自治区南宁市江南区星光大道8号", Ui.text(list, 3, R.id.addr));
    }

    @Test
    public void editSubmitsAnUpdateAndShowsTheServersRefusal() {
        openList(2);
        // The phone extra is empty, so the first submit is refused.
        Intent i = new Intent().putExtra("id", "1").putExtra("userName", "张三").putExtra("phoneNum", "")
                .putExtra("street", "民主路200号").putExtra("addr", "广西壮族自治区南宁市青秀区")
                .putExtra("province_id", "17").putExtra("city_id", "218").putExtra("district_id", "2003");
        MyAddrUpdate u = edit(i);
        assertEquals("提交", Ui.text(u, R.id.add));
        u.findViewById(R.id.add).performClick();
        // The refusal shows as a toast and the editor stays open; typing a phone number and
        // submitting again then finishes it.
        Await.until(() -> "请填写手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(u.isFinishing());
        Ui.type(u, R.id.phone, "13800000009");
        u.findViewById(R.id.add).performClick();
        Await.until(u::isFinishing);
        addrs.pause().stop().restart().start().resume();
        // Waits on the phone text rather than the row count, because an update keeps the list at
        // two rows.
        Await.until(() -> Ui.text(list, 1, R.id.phoneNum).equals("电话 : 13800000009"));
        assertEquals(2, Ui.rows(list));
        assertEquals("收货地址 : 广西壮族自治区南宁市青秀区民主路200号", Ui.text(list, 1, R.id.addr));
    }

    @Test
    public void regionTappedBeforeTheProvincesCameShowsThemWhenTheyCome() {
        StubServer.reset();
        // Only create() runs, so the tap on the region field can come before the province request
        // has returned.
        MyAddrUpdate u = Robolectric.buildActivity(MyAddrUpdate.class, new Intent().putExtra("what", "add")).create().get();
        long start = System.currentTimeMillis();
        u.findViewById(R.id.country).performClick();
        // The tap must return within a second, so it cannot block while waiting for provinces. The
        // pick below then waits for the province dialog to appear once they arrive.
        assertTrue(System.currentTimeMillis() - start < 1000);
        pick("选择省份", 1, "广西壮族自治区", "北京市");
    }

    @Test
    public void networkFailuresCloseTheLoadingDialogAndAreShown() {
        StubServer.reset();
        // With the stub server offline, the editor's first request fails: the network error toast
        // appears and the latest dialog is closed.
        StubServer.offline = true;
        MyAddrUpdate u = Robolectric.buildActivity(MyAddrUpdate.class, new Intent().putExtra("what", "add")).setup().get();
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing toasts makes the next wait see only the toast produced by the submit.
        ShadowToast.reset();
        u.findViewById(R.id.add).performClick();
        Await.until(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(u.isFinishing());
    }

    @Test
    public void aNewProvinceLeftBeforeItsCityKeepsTheOldRegion() {
        StubServer.reset();
        Ui.signIn("1");
        MyAddrUpdate u = edit(new Intent().putExtra("id", "1").putExtra("userName", "张三").putExtra("phoneNum", "13800000009")
                .putExtra("street", "民主路200号").putExtra("addr", "广西壮族自治区南宁市青秀区")
                .putExtra("province_id", "17").putExtra("city_id", "218").putExtra("district_id", "2003"));
        u.findViewById(R.id.country).performClick();
        // Picking province 1 only opens the city dialog. Canceling it leaves no complete new
        // region, so the submit still finishes the editor and the field keeps the region from the
        // intent.
        pick("选择省份", 1);
        Await.until(() -> "选择城市".equals(shadowOf(Ui.dialog()).getTitle()));
        Ui.dialog().cancel();
        u.findViewById(R.id.add).performClick();
        Await.until(u::isFinishing);
        assertEquals("广西壮族自治区南宁市青秀区", Ui.text(u, R.id.country));
    }
}
