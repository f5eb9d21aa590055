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
    private Activity b_4;
    private RelativeLayout i;
    private TextView j;
    private ImageButton g;
    private ImageButton h;
    
    private ViewGroup c_2;
    private View d;
    private com.baidu.navisdk.ui.routeguide.subview.widget.b f;
    
    private boolean e = false;

    private BNMapObserver k = new x(this);

    // lets the map observer reach the private single click handler
    static void access$2400(u view, MotionEvent event) {
        view.a(event);
    }
    
    public u(Activity mActivity, ViewGroup mContainer, b mListener){
        b_4 = mActivity;
        a_3 = mListener;
        c_2 = mContainer;
        d = JarUtils.inflate(b_4, R.layout.nsdk_layout_rg_selectpt_view, null);
        c_2.addView(d);
        f = new com.baidu.navisdk.ui.routeguide.subview.widget.b(b_4);
        f.a(false);
        f.a(BNMapController.getInstance().getMapController());
        c_2.addView(f.d());
        
        i = (RelativeLayout) c_2.findViewById(R.id.pickpoint_title_layout);
        j = (TextView) c_2.findViewById(R.id.pickpoint_title_tv);
        g = (ImageButton) c_2.findViewById(R.id.btn_pickpoint_back);
        g.setOnClickListener(new v(this));
        h = (ImageButton) c_2.findViewById(R.id.btn_confirm_pickpoint);
        h.setOnClickListener(new w(this));
    }
    
    @Override
    protected void d() {
        super.d();
        BNMapController.getInstance().addObserver(k);
        if(d != null) {
            d.setVisibility(View.VISIBLE);
        }
        a.b().b(4);
    }
    
    @Override
    protected void e() {
        super.e();
        if(d != null) {
            d.setVisibility(View.INVISIBLE);
        }
        a.b().b(3);
    }
    
    public void c() {
        if (c_2 != null && d != null) {
            c_2.removeView(d);
            d = null;
        }
        BNMapController.getInstance().deleteObserver(k);
    }
    
    @Override
    public void onClick(View arg0) {
    }
    
    public void a(boolean ifDay){
        if (g == null || h == null || i == null || j == null) {
            return;
        }
        j.setTextColor(ifDay?0xff333333:0xffb2bdc1);
        g.setBackgroundDrawable(JarUtils.getResources().getDrawable(ifDay?R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
        g.setImageDrawable(JarUtils.getResources().getDrawable(ifDay?R.drawable.nsdk_drawable_common_ic_map_back:R.drawable.nsdk_drawable_common_ic_map_back_night));
        h.setBackgroundDrawable(JarUtils.getResources().getDrawable(ifDay? R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
        i.setBackgroundDrawable(JarUtils.getResources().getDrawable(ifDay? R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
    }
    
    private void a(MotionEvent event) {
        LogUtil.e("RouteGuide", "handleSingleClick START");
        GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int)event.getX(), (int)event.getY());
        RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
        routePlanModel.getPointSelectNode().setFrom(4);
        String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
        if (RGCacheStatus.sPickPointType == 1) {
            strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) {
            strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
        }
        if (f != null) {
            f
                    .a(geoPt, strPopupText, null, 0, true, null);
        }
        e = true;
    }

    final void g() {
        LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        if (f != null && f.b()) {
            f.c();
            GeoPoint geoPt = f.a();

            switch (RGCacheStatus.sPickPointType) {
                case 1:
                    com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPt);
                    LogUtil.e("RouteGuide", "PICK_VIA_POINT");
                    break;
                case 2:
                    com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPt);
                    LogUtil.e("RouteGuide", "PICK_END_POINT ");
                    break;

                default:
                    break;
            }
        }
    }

    final void h() {
        if (e) {
            g();
        }
    }
    
    public void f(){
        RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
        c.a().l();
        c.a().m();
        if (f != null && f.b()) {
            f.c();
        }
    }
}
