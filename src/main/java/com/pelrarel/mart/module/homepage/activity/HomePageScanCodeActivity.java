/*
 * Handles a decoded QR code by closing the scanner and looking up the shop it names. The shop id
 * is the first path segment after the last "/s/" in the text. It is posted as shop_id, and a
 * successful response goes through a Message to the handler on the activity's looper. The handler
 * parses the JSON: status 1 shows a centered toast, and any other status starts Shop with the raw
 * response and the id.
 */
package com.pelrarel.mart.module.homepage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.Toast;

import com.pelrarel.mart.widget.zxing.ScanCodeActivity;
import com.pelrarel.mart.widget.zxing.support.view.ViewfinderView;
import com.google.zxing.Result;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ralmera.R;
import com.valmerio.Shop;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageScanCodeActivity extends ScanCodeActivity {
    private String id;
    @Override
    public void handleCode(Result result,Bitmap barcode) {
        finish();
        String url = result.getText();
        LogUtils.d("二维码解码结果 === "+url);
        // For "x/s/42/abc" the split gives "42/abc" as the last part, so id becomes "42"; text
        // without "/s/" keeps the whole string, so "a/b" gives "a".
        String[] urlParts = url.split("/s/");
        String[] pathParts = urlParts[urlParts.length-1].split("/");
        id = pathParts[0];
        // The callbacks below use mContext for toasts, so it is set before the request is sent.
        mContext = this;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("shop_id",id);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop-api.example/mobile.php?r=site/shop_info", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The callback hands the raw body to handler rather than parsing it here, so the
                // JSON work and UI calls run in handleMessage.
                Message msg = new Message();
                msg.obj=responseInfo.result;
                handler.sendMessage(msg);
                LogUtils.d(responseInfo.result);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Built with no looper argument, this Handler binds to the looper of the thread that
     * constructs the activity, and messages are handled there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String info = (String) msg.obj;
            // A body that is not JSON, or that has no integer status, throws JSONException and
            // shows the same toast as a network failure.
            try {
                JSONObject json = new JSONObject(info);
                 int status =  json.getInt("status");
                if(status==1){
                    Toast toast = Toast.makeText(mContext, "请扫描官方二维码", Toast.LENGTH_SHORT);
                    //设置toast显示位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    //显示toast
                    toast.show();

                }else{
                    // The shop screen gets the unparsed response string plus the id taken from the
                    // code.
                    Intent intent = new Intent(mContext, Shop.class);
                    intent.putExtra("msg", info);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and both inherited view fields are set before super.onCreate, so they
        // are already assigned when the parent's onCreate runs.
        setContentView(R.layout.activity_homepage_content_scan_code);
        scanCodeView = (ViewfinderView) findViewById(R.id.scan_code_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        super.onCreate(savedInstanceState);
    }
}
