/*
 * Tests the shop list on the tab tagged "db" against the stub server: first page, paging on
 * scroll, refresh on pull, opening a shop, and the district and business-zone filter dialogs. Each
 * test first resets StubServer, through launch() or itself. Rows arrive from asynchronous
 * requests, so every check waits with Await before asserting. choose() and shows() use the tab and
 * list fields that launch() sets.
 */
package com.valmerio;

import static com.valmerio.Ui.cell;
import static com.valmerio.Ui.opens;
import static com.valmerio.Ui.rows;
import static com.valmerio.Ui.tapRow;
import static com.valmerio.Ui.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralmera.R;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ShopsTabTest {
    private MainTabHost host;
    private View tab;
    private ListView list;

    private void launch() {
        StubServer.reset();
        host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        ((FragmentTabHost) host.findViewById(R.id.tabhost)).setCurrentTabByTag("db");
        host.getSupportFragmentManager().executePendingTransactions();
        tab = host.getSupportFragmentManager().findFragmentByTag("db").getView();
        list = tab.findViewById(R.id.brandList);
        // Six rows is the first page; the wait also covers both filter tabs getting click
        // listeners, since choose() clicks them.
        Await.until(() -> rows(list) == 6 && tab.findViewById(R.id.brand_tab1).hasOnClickListeners()
                && tab.findViewById(R.id.brand_tab2).hasOnClickListeners());
    }

    private String[] choose(int tabId, String title, int which) {
        tab.findViewById(tabId).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        CharSequence[] items = shadowOf(d).getItems();
        // A negative which picks the last item, e.g. -1 among the five districts picks 西乡塘区.
        shadowOf(d).clickOnItem(which < 0 ? items.length - 1 : which);
        String[] names = new String[items.length];
        for (int i = 0; i < names.length; i++) names[i] = items[i].toString();
        return names;
    }

    private void shows(String... names) {
        // Matching the first name as well as the count keeps the wait from ending on old rows of
        // the same length; no names waits for zero rows.
        Await.until(() -> rows(list) == names.length
                && (names.length == 0 || cell(list, 0, R.id.name).equals(names[0])));
        for (int i = 0; i < names.length; i++) assertEquals(names[i], cell(list, i, R.id.name));
    }

    @Test
    public void shopsTabListsCityShopsPagesRefreshesOpensShopAndPagesAFilterFromItsFirstPage() {
        launch();
        assertEquals("朝阳数码广场店", cell(list, 0, R.id.name));
        assertEquals("地址: 西乡塘区朝阳广场1号", cell(list, 0, R.id.addr));
        Ui.scroll(list);
        // Scrolling to the end loads a second page of six.
        Await.until(() -> rows(list) == 12);
        assertEquals("朝阳世界城数码店", cell(list, 6, R.id.name));
        Ui.pull(list);
        // Refreshing keeps only the first page.
        Await.until(() -> rows(list) == 6);
        opens(host, tapRow(list, 1), Shop.class, "id", "112");
        Ui.scroll(list);
        Await.until(() -> rows(list) == 12);
        choose(R.id.brand_tab1, "选择城区", -1);
        // The district filter restarts paging: 6 rows, not the 12 shown before.
        Await.until(() -> rows(list) == 6);
        Ui.scroll(list);
        // The filter's next page adds 3 rows.
        Await.until(() -> rows(list) == 9);
    }

    @Test
    public void filterDialogsLineNamesUpWithIdsAndLabelTheirOwnTab() {
        launch();
        TextView area = tab.findViewById(R.id.cityArea), zone = tab.findViewById(R.id.busZone);
        // Index 3 is 青秀区, whose three shops the next line expects.
        assertArrayEquals(new String[] { "全部城区", "兴宁区", "江南区", "青秀区", "西乡塘区" }, choose(R.id.brand_tab1, "选择城区", 3));
        shows("东盟数码体验店", "东盟手机旗舰店", "星光大道通讯店");
        assertEquals("青秀区", text(area));
        assertEquals("全部商圈", text(zone));
        Ui.pull(list);
        // A fixed wait, since the count must stay 3: refreshing keeps the district filter.
        Await.idleFor(1500);
        assertEquals(3, rows(list));

        assertArrayEquals(new String[] { "全部商圈", "朝阳商圈", "万象城商圈", "东盟商务区商圈", "江南路商圈", "琅东商圈" },
                choose(R.id.brand_tab2, "选择商圈", -1));
        // 琅东商圈 within 青秀区 has no shops, and the area label keeps its district.
        shows();
        assertEquals("琅东商圈", text(zone));
        assertEquals("青秀区", text(area));
        choose(R.id.brand_tab1, "选择城区", 0);
        // All districts with the zone still set leaves one shop.
        shows("琅东数码广场店");
        assertEquals("全部城区", text(area));
        choose(R.id.brand_tab1, "选择城区", -1);
        shows();
        assertEquals("西乡塘区", text(area));
    }

    @Test
    public void anEmptyDistrictListGivesOneEntryThatListsAllShops() {
        launch();
        choose(R.id.brand_tab1, "选择城区", 3);
        shows("东盟数码体验店", "东盟手机旗舰店", "星光大道通讯店");
        Message empty = new Message();
        empty.obj = "{\"root\":[]}";
        ((MainTab1) host.getSupportFragmentManager().findFragmentByTag("db")).cityAreaHandler.handleMessage(empty);
        assertArrayEquals(new String[] { "全部" }, choose(R.id.brand_tab1, "选择城区", 0));
        Await.until(() -> rows(list) == 6);
        assertEquals("全部", text((TextView) tab.findViewById(R.id.cityArea)));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndToast() {
        StubServer.reset();
        StubServer.offline = true;
        Ui.tab(Robolectric.buildActivity(MainTabHost.class).setup().get(), "db");
        Await.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Cleared before the assertion, so a failing assertion cannot leave the static flag set
        // for later tests.
        StubServer.offline = false;
        assertEquals("网络连接异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
