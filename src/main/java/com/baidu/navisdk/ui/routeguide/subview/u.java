/*
 * Full-screen view for picking a point on the map during route guidance. The constructor inflates
 * the layout and a bubble into the given container and wires the back and confirm buttons to v and
 * w. d() registers the map observer x, and x routes single taps to a(MotionEvent) and event 263 to
 * g(). A tap turns the screen position into a GeoPoint and shows it in the bubble with a label
 * chosen by RGCacheStatus.sPickPointType. g() then hands the bubble's point to a via-point or
 * end-point handler by that same type. c() detaches the view and removes the observer, and f()
 * feeds a back event to the state machine.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class u extends h implements View.OnClickListener{
    private Activity activity;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton confirmButton;
    
    private ViewGroup container;
    private View selectPointView;
    private com.baidu.navisdk.ui.routeguide.subview.widget.b bubble;
    
    /**
     * Set by the first tap and never cleared in this class, so h() forwards to g() only once a tap
     * has placed the bubble.
     */
    private boolean pointPicked = false;

    /**
     * Created with the view but only registered in d(); c() is the only place that deregisters it.
     */
    private BNMapObserver mapObserver = new x(this);

    // lets the map observer reach the private single click handler
    static void access$2400(u view, MotionEvent event) {
        view.a(event);
    }
    
    public u(Activity mActivity, ViewGroup mContainer, b mListener){
        activity = mActivity;
        a_3 = mListener;
        container = mContainer;
        // Both the inflated layout and the bubble's view are added to the container, so the title
        // and button lookups below search the container rather than the inflated view alone.
        selectPointView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
        container.addView(selectPointView);
        bubble = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
        bubble.a(false);
        bubble.a(BNMapController.getInstance().getMapController());
        container.addView(bubble.d());
        
        titleLayout = (RelativeLayout) container.findViewById(R.id.pickpoint_title_layout);
        titleText = (TextView) container.findViewById(R.id.pickpoint_title_tv);
        backButton = (ImageButton) container.findViewById(R.id.btn_pickpoint_back);
        backButton.setOnClickListener(new v(this));
        confirmButton = (ImageButton) container.findViewById(R.id.btn_confirm_pickpoint);
        confirmButton.setOnClickListener(new w(this));
    }
    
    @Override
    protected void d() {
        super.d();
        BNMapController.getInstance().addObserver(mapObserver);
        // c() sets selectPointView to null, so after c() both d() and e() skip the visibility
        // change.
        if(selectPointView != null) {
            selectPointView.setVisibility(View.VISIBLE);
        }
        a.b().b(4);
    }
    
    @Override
    protected void e() {
        super.e();
        if(selectPointView != null) {
            selectPointView.setVisibility(View.INVISIBLE);
        }
        a.b().b(3);
    }
    
    public void c() {
        if (container != null && selectPointView != null) {
            // Nulling the field after removal keeps a second c() call from removing it again,
            // while the observer removal below still runs each time.
            container.removeView(selectPointView);
            selectPointView = null;
        }
        BNMapController.getInstance().deleteObserver(mapObserver);
    }
    
    @Override
    public void onClick(View arg0) {
    }
    
    public void a(boolean ifDay){
        // Returns without change if any of the four views is missing; otherwise each view takes a
        // day or night drawable, and the title text turns 0xff333333 in day mode or 0xffb2bdc1 at
        // night.
        if (backButton == null || confirmButton == null || titleLayout == null || titleText == null) {
            return;
        }
        titleText.setTextColor(ifDay?0xff333333:0xffb2bdc1);
        backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(ifDay?R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
        backButton.setImageDrawable(JarUtils.getResources().getDrawable(ifDay?R.drawable.nsdk_drawable_common_ic_map_back:R.drawable.nsdk_drawable_common_ic_map_back_night));
        confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(ifDay? R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
        titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(ifDay? R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
    }
    
    private void a(MotionEvent event) {
        LogUtil.e("RouteGuide", "handleSingleClick START");
        // Touch coordinates are floats and are truncated to int pixels before the screen-to-geo
        // conversion.
        GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int)event.getX(), (int)event.getY());
        RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
        routePlanModel.getPointSelectNode().setFrom(4);
        String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
        // The label defaults to the generic pick-point string; type 1 switches it to the via-point
        // string and type 2 to the end-point string, so sPickPointType 2 shows the end-point
        // label.
        if (RGCacheStatus.sPickPointType == 1) {
            strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) {
            strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
        }
        if (bubble != null) {
            bubble
                    .a(geoPt, strPopupText, null, 0, true, null);
        }
        pointPicked = true;
    }

    final void g() {
        LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        // Does nothing unless the bubble exists and its b() is true; the bubble's c() is called
        // before its point is read.
        if (bubble != null && bubble.b()) {
            bubble.c();
            GeoPoint geoPt = bubble.a();

            switch (RGCacheStatus.sPickPointType) {
                case 1:
                    com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPt);
                    LogUtil.e("RouteGuide", "PICK_VIA_POINT");
                    break;
                case 2:
                    com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPt);
                    LogUtil.e("RouteGuide", "PICK_END_POINT ");
                    break;

                // Any pick type other than 1 or 2 takes no action with the point.
                default:
                    break;
            }
        }
    }

    final void h() {
        if (pointPicked) {
            g();
        }
    }
    
    public void f(){
        // An event string goes to the state machine first, before c.a().l() and m() run and the
        // bubble is cleared.
        RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
        c.a().l();
        c.a().m();
        if (bubble != null && bubble.b()) {
            bubble.c();
        }
    }
}
