/*
 * Robolectric tests drive navigation sub-views and listeners with map observer events and clicks.
 * The results are read from singletons that record what was asked of them: TipTool toasts,
 * BNPoiSearcher searches, RouteGuideFSM runs and state, call logs on c.a() and a.b(), and the via
 * and end points held by points. As the test names say, event 258 is a space search success and
 * 259 a failure.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcher;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.util.TipTool;
import com.valmerio.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NaviSubviewTest {
    private final BNMapController map = BNMapController.getInstance();
    private final com.baidu.navisdk.ui.routeguide.a.b points = com.baidu.navisdk.ui.routeguide.a.b.a();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void clear() {
        c.a().calls.clear();
        a.b().calls.clear();
        TipTool.toasts.clear();
        BNPoiSearcher.getInstance().searches.clear();
        BNPoiSearcher.getInstance().started = false;
        RouteGuideFSM.getInstance().runs.clear();
        RouteGuideFSM.getInstance().currentState = null;
        BNavConfig.pRGLocateMode = 0;
        RGCacheStatus.sPickPointType = 0;
        map.observers.clear();
        points.viaPoints.clear();
        points.endPoint = null;
    }

    @Test
    public void spaceSearchSuccessShowsTipListIconAndCounters() {
        // Two POIs on event 258 are expected to produce the count toast, hand the very same list
        // object to panel.pois, record one F() call, switch the icon to the refresh drawable and
        // make z clickable.
        L panel = new L(ctx);
        N n = new N(panel);
        SearchArg arg = new SearchArg();
        arg.mPoiList.addAll(Arrays.asList("p1", "p2"));
        n.update(map, 3, 258, arg);
        assertEquals(Arrays.asList("沿途找到2个结果"), TipTool.toasts);
        assertSame(arg.mPoiList, panel.pois);
        assertEquals(Arrays.asList("F()"), c.a().calls);
        assertEquals(R.drawable.nsdk_drawable_rg_space_search_refresh_normal, panel.iconId);
        assertTrue(panel.F && panel.z.isClickable());
        // An empty result gives the no-result toast, and G ends at 2 after both updates.
        n.update(map, 3, 258, new SearchArg());
        assertEquals("沿途没有找到结果", TipTool.toasts.get(1));
        assertEquals(2, panel.G);
    }

    @Test
    public void spaceSearchFailureRetriesOnlineOrToasts() {
        L panel = new L(ctx);
        panel.E = 7;
        panel.D = 9;
        N n = new N(panel);
        SearchArg offline = new SearchArg();
        // While a search is already started, a failure records nothing on c.a().
        BNPoiSearcher.getInstance().started = true;
        n.update(map, 3, 259, offline);
        assertTrue(c.a().calls.isEmpty());
        BNPoiSearcher.getInstance().started = false;
        // After both updates, two searches are recorded. The first holds panel.E, panel.D, 20 and
        // 1, here 7, 9, 20 and 1, with one F() call and no toast.
        n.update(map, 3, 259, offline);
        assertEquals(2, BNPoiSearcher.getInstance().searches.size());
        assertEquals("[7, 9, 20, 1]", Arrays.toString(BNPoiSearcher.getInstance().searches.get(0)));
        assertEquals(Arrays.asList("F()"), c.a().calls);
        assertTrue(TipTool.toasts.isEmpty());

        // With no active network, an offline failure toasts the network warning and an mNetMode 1
        // failure toasts the search failure. Neither adds a search, but each adds one c.a() call,
        // for a total of 3.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        n.update(map, 3, 259, offline);
        SearchArg online = new SearchArg();
        online.mNetMode = 1;
        n.update(map, 3, 259, online);
        assertEquals(Arrays.asList("网络不可用，请检查网络设置", "沿途搜索失败"), TipTool.toasts);
        assertEquals(2, BNPoiSearcher.getInstance().searches.size());
        assertEquals(3, c.a().calls.size());
    }

    @Test
    public void locateButtonByFsmStateAndLocateMode() {
        i panel = new i();
        l listener = new l(panel, ctx);
        // The three clicks cover SpaceSearch with mode 2, BrowseMap with mode 2 and BrowseMap with
        // mode 1. Each is expected to hit a different call on panel while still recording k() and
        // a(5000).
        RouteGuideFSM.getInstance().currentState = "SpaceSearch";
        BNavConfig.pRGLocateMode = 2;
        listener.onClick(null);
        RouteGuideFSM.getInstance().currentState = "BrowseMap";
        listener.onClick(null);
        BNavConfig.pRGLocateMode = 1;
        listener.onClick(null);
        assertEquals(Arrays.asList("j()", "access$2400", "access$2600"), panel.calls);
        assertEquals(Arrays.asList("k()", "a(5000)", "k()", "a(5000)", "k()", "a(5000)"), c.a().calls);
    }

    @Test
    public void pickPointShowsBubbleConfirmsAndGoesBack() {
        FrameLayout box = new FrameLayout(ctx);
        u view = new u(Robolectric.buildActivity(Activity.class).setup().get(), box, null);
        // The constructor is expected to add the root view first and the bubble TextView second to
        // box.
        View root = box.getChildAt(0);
        TextView bubble = (TextView) box.getChildAt(1);
        View confirm = box.findViewById(R.id.btn_confirm_pickpoint);
        // d() shows the view and registers exactly one map observer.
        view.d();
        assertTrue(view.shown && root.getVisibility() == View.VISIBLE);
        assertEquals(1, map.observers.size());

        String[] texts = { "地图选点", "途经点", "终点" };
        for (int t = 0; t < 3; t++) {
            RGCacheStatus.sPickPointType = t;
            // A type 2 event 514 with an ACTION_UP at x = 10t shows the bubble labelled for the
            // current pick type. Types 0 and 1 are confirmed by the button, and type 2 by a type 1
            // event 263.
            tell(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 * t, 20, 0));
            assertEquals(View.VISIBLE, bubble.getVisibility());
            assertEquals(texts[t], bubble.getText().toString());
            if (t < 2) confirm.performClick();
            else tell(1, 263, null);
            assertEquals(View.GONE, bubble.getVisibility());
        }
        // The loop leaves mFrom at 4, one via point from the tap at x 10, and the end point from
        // the tap at x 20.
        assertEquals(4, ((RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel")).getPointSelectNode().mFrom);
        assertEquals(1, points.viaPoints.size());
        assertEquals(10, points.viaPoints.get(0).getLongitudeE6());
        assertEquals(20, points.endPoint.getLongitudeE6());

        tell(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 70, 80, 0));
        // Going back after a new tap at 70 logs the back-button FSM run plus l() and m(), hides
        // the bubble, and keeps the end point at 20.
        box.findViewById(R.id.btn_pickpoint_back).performClick();
        assertEquals(Arrays.asList("[返回]按钮点击"), RouteGuideFSM.getInstance().runs);
        assertEquals(Arrays.asList("l()", "m()"), c.a().calls);
        assertEquals(View.GONE, bubble.getVisibility());
        assertEquals(20, points.endPoint.getLongitudeE6());
        // e() hides without removing: root becomes INVISIBLE rather than GONE, and a.b() records
        // b(4) then b(3).
        view.e();
        assertFalse(view.shown);
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertEquals(Arrays.asList("b(4)", "b(3)"), a.b().calls);
        // c() detaches root from box and unregisters the observer.
        view.c();
        assertEquals(-1, box.indexOfChild(root));
        assertTrue(map.observers.isEmpty());
    }

    @Test
    public void pickPointDayNightColours() {
        FrameLayout box = new FrameLayout(ctx);
        u view = new u(Robolectric.buildActivity(Activity.class).setup().get(), box, null);
        TextView title = box.findViewById(R.id.pickpoint_title_tv);
        ImageButton back = box.findViewById(R.id.btn_pickpoint_back);
        View confirm = box.findViewById(R.id.btn_confirm_pickpoint);
        View bar = box.findViewById(R.id.pickpoint_title_layout);
        // a(false) applies the night style and a(true) the day style. The back button, confirm
        // button and title bar share one card background per style.
        view.a(false);
        assertEquals(0xffb2bdc1, title.getCurrentTextColor());
        assertEquals(R.drawable.nsdk_drawable_common_ic_map_back_night, res(back.getDrawable()));
        int night = R.drawable.nsdk_drawable_common_bg_prj_card_night;
        assertEquals(Arrays.asList(night, night, night), Arrays.asList(res(back.getBackground()), res(confirm.getBackground()), res(bar.getBackground())));
        view.a(true);
        assertEquals(0xff333333, title.getCurrentTextColor());
        assertEquals(R.drawable.nsdk_drawable_common_ic_map_back, res(back.getDrawable()));
        int day = R.drawable.nsdk_drawable_common_bg_prj_card_selector;
        assertEquals(Arrays.asList(day, day, day), Arrays.asList(res(back.getBackground()), res(confirm.getBackground()), res(bar.getBackground())));
    }

    /**
     * Reads the resource id the drawable was created from, through Robolectric's shadow, so
     * drawables can be compared by id.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private void tell(int type, int event, Object arg) {
        // Iterates over a copy because an observer's update may add or remove observers while the
        // loop runs.
        for (BNMapObserver o : new ArrayList<>(map.observers)) o.update(map, type, event, arg);
    }
}
