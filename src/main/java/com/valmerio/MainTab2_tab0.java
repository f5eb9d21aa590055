/*
 * Shows a pull-to-refresh list of discounted products, loading from one of two server endpoints
 * chosen by the fragment's tag. Two queue items drive loading: item1 reloads page 1 and item2
 * loads the next page. Each item's get calls getData, which posts page and rows, hands the reply
 * to setData, and leaves the parsed rows in newList with the loaded flag set. The item's update
 * then copies newList into list, which MyListAdapter draws. A row click works out the remaining
 * stock and either shows a sold-out toast or opens the product screen.
 */
package com.valmerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmera.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab2_tab0  extends Fragment {
    /**
     * Shared queue that runs item1 on first creation and on each pull-down refresh.
     */
    private AbHttpQueue mAbHttpQueue;
    /**
     * item1 reloads from page 1 and replaces the list; item2 appends the next page when the list
     * is scrolled to its end.
     */
    private AbHttpItem item1,item2;
    private LayoutInflater mInflater;
    /**
     * Rows the adapter draws; it is changed only in the items' update callbacks.
     */
    private List<Map<String, String>> list;
    /**
     * Staging list that setData fills and update copies into list; it is cleared before every
     * request so rows from an earlier page are never copied twice.
     */
    private List<Map<String, String>> newList;
    /**
     * Replaced in onCreateView by the hosting activity's "userId" intent extra.
     */
    private String userId = "1";
    private ProgressDialog mProgressDialog;
    @ViewInject(R.id.myRegList)
    private AbPullToRefreshListView mListView;
    /**
     * Number of the last page that loaded; 1 after a refresh.
     */
    private int currPage = 1;
    /**
     * uri is the query suffix added to the endpoint, and rows is the page size of 100 sent on
     * every request.
     */
    private String uri,page="1",rows="100";
    /**
     * Kept across onCreateView calls so the list and its data survive the view being rebuilt.
     */
    private View view;
    private Context mContext;
    /**
     * Remaining count of the row most recently bound in getView.
     */
    private int have;
    // Set by setData once a whole reply is read; stays false when the request or the parse fails.
    private boolean loaded;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d(getTag());
        // One tag value selects the juhuasuan_zzjx endpoint and every other tag selects
        // juhuasuan_jjks; this runs on every call, even when the cached view is reused.
        if ("正在进行".equals(getTag())) {
            uri = "?r=site/juhuasuan_zzjx";
        } else {
            uri = "?r=site/juhuasuan_jjks";
        }
        // A reused view must be detached from its old parent before it is returned, because
        // Android refuses to add a view that already has a parent.
        if ( view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            mContext = getActivity();
            userId = getActivity().getIntent().getStringExtra("userId");
            LogUtils.d("userId===get, " + userId);
            mAbHttpQueue = AbHttpQueue.getInstance();
            mInflater = inflater;
            view = inflater.inflate(R.layout.myreg, null);
            ViewUtils.inject(this, view);
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setMessage("加载中...");
            // This dialog is not null from here on, so getData never creates a second one, and
            // getData's finally block cancels it after the first load.
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);

            list = new ArrayList<Map<String, String>>();
            newList = new ArrayList<Map<String, String>>();
            item1 = new AbHttpItem();
            item1.callback = new AbHttpCallback() {
                @Override
                public void update() {
                    // loaded shows whether the whole reply parsed; on failure the old rows stay in
                    // place and only a toast is shown.
                    if (loaded) {
                        list.clear();
                        list.addAll(newList);
                    } else {
                        Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    mListView.onRefreshComplete();
                }

                @Override
                public void get() {
                    // A refresh restarts paging, so the next load-more asks for page 2.
                    currPage = 1;
                    newList.clear();
                    getData("1", rows);
                }
            };
            mAbHttpQueue.download(item1);
            item2 = new AbHttpItem();
            item2.callback = new AbHttpCallback() {
                @Override
                public void update() {
                    // An empty page with loaded true ends the scroll with 0 and no toast; only a
                    // failed request or parse shows the error toast.
                    if (loaded && newList != null && newList.size() != 0) {
                        list.addAll(newList);
                        mListView.onScrollComplete(1);
                    } else {
                        if (!loaded) {
                            Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        mListView.onScrollComplete(0);
                    }
                }

                @Override
                public void get() {
                    try {
                        // For example, with currPage 3 this asks for page "4"; getData runs
                        // synchronously, so loaded can be checked right after it, and a failure
                        // puts currPage back to 3 so the same page is asked for again.
                        currPage = currPage + 1;
                        page = ""+currPage;
                        newList.clear();
                        getData(page, rows);
                        if (!loaded) {
                            currPage = currPage - 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            mListView.setAdapter(new MyListAdapter());

            mListView.setRefreshItem(item1);
            //设置滑动更多的动作与监听
            mListView.setScrollItem(item2);
            mListView.setOnItemClickListener(clickListener);
        }
        return view;
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();  //可以传递两种类型的参数，一是string类型的，一是文件类型的
            params.addBodyParameter("uid", userId);  //注意即使是往服务器传递Integer类型，这里也要仍然要传String类型
            // list.get(position-1) maps the clicked position to the row shown above it.
            params.addBodyParameter("product_id", list.get(position-1).get("product_id"));
            String url = "http://www.shop.example/mobile.php?r=site/Collection_delete";

            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.d(responseInfo.result);
                    Toast.makeText(mContext,"测试",Toast.LENGTH_SHORT).show();
                    mAbHttpQueue.download(item1);
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });

            return true;
        }
    };

    /**
     * Opens the clicked product, or shows a toast when none are left; the position is one past the
     * list index, so position 1 reads list.get(0).
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 按被点击的那一行计算剩余数量
            Map<String, String> item = list.get(position-1);
            // The remaining stock is the limit minus the sold count, e.g. 10 - 10 = 0 gives the
            // sold-out toast, and 10 - 7 = 3 opens the product screen.
            int left = Integer.parseInt(item.get("limi_tol_nums")) - Integer.parseInt(item.get("sale_nums"));
            if (left==0){
                Toast toast = Toast.makeText(mContext, "已售罄", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, Product.class);
                // The product screen gets the productid field as "id", not the row's own id.
                intent.putExtra("id",item.get("productid"));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        }
    };

    /**
     * Posts rows and page as a UTF-8 form to the endpoint chosen by uri and passes the body to
     * setData; it catches any IO or encoding error, which leaves loaded false.
     */
    private void getData(String page,String rows) {

        if ( mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        HttpClient httpClient = null;
        HttpPost postMethod = null;
        List<BasicNameValuePair> getListParams = new LinkedList<BasicNameValuePair>();
        getListParams.add(new BasicNameValuePair("rows", rows));
        getListParams.add(new BasicNameValuePair("page", page));
        LogUtils.d("page, "+page);
        httpClient = new DefaultHttpClient();
        // loaded is reset before each request, so a stale true from an earlier page cannot count
        // as success.
        loaded = false;
        try {
            postMethod = new HttpPost("http://www.shop.example/mobile.php"+uri);
            postMethod.setEntity(new UrlEncodedFormEntity(getListParams
                    , "utf-8"));

            HttpResponse httpResponse = httpClient.execute(postMethod);

            // The status code is only logged; a non-200 body is still parsed, and setData leaves
            // loaded false if it is not the expected JSON.
            int resCode = httpResponse.getStatusLine().getStatusCode();
            LogUtils.d("sdf, resCode = " + resCode);
            HttpEntity httpEntity = httpResponse.getEntity();
            setData(EntityUtils.toString(httpEntity, "utf-8"));

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭连接 ,释放资源
            httpClient.getConnectionManager().shutdown();
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
        }
    }
    /**
     * Expects an object shaped like {"root":{"data":[...]}} and turns each array element into a
     * map of twelve string fields appended to newList.
     */
    private void setData(String result) {

        try {
            JSONObject tempJson = new JSONObject(result);
            JSONObject rootObj = tempJson.getJSONObject("root");
            LogUtils.d("聚划算 === " + rootObj);
            JSONArray jsonArray = rootObj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject temp = jsonArray.getJSONObject(i);

                // getString throws when a key is missing, which stops the loop with loaded still
                // false, even though the rows before it remain in newList.
                map.put("id", temp.getString("id"));
                map.put("begin_time",temp.getString("begin_time"));
                map.put("end_time",temp.getString("end_time"));
                map.put("limi_tol_nums", temp.getString("limi_tol_nums"));
                map.put("limi_id_nums", temp.getString("limi_id_nums"));
                map.put("discount_fee",temp.getString("discount_fee"));
                map.put("sale_nums",temp.getString("sale_nums"));
                map.put("create_time",temp.getString("create_time"));
                map.put("productid",temp.getString("productid"));
                map.put("product_name",temp.getString("product_name"));
                map.put("image",temp.getString("image"));
                map.put("shop_name",temp.getString("shop_name"));
                newList.add(map);
            }
            // This is reached only when every element has parsed, and it is the one place loaded
            // becomes true.
            loaded = true;

        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();

        }
    }


    /**
     * Adapter over list that reuses row views through ViewHolder.
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int item) {
            return item;
        }
        @Override
        public long getItemId(int id) {
            return id;
        }
        //创建View方法
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_tab3, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = list.get(position);
            holder.shop_name.setText(map.get("shop_name"));
            holder.begin_time.setText("开始时间: "+ map.get("begin_time"));
            // Both counts must be integer strings, because parseInt throws on anything else, e.g.
            // a limit of "50" and sold count of "12" show "还有38台".
            int all = Integer.parseInt(map.get("limi_tol_nums"));
            int sale = Integer.parseInt(map.get("sale_nums"));
            have = all - sale;
            holder.limi_tol_nums.setText("还有"+have+"台");
            holder.end_time.setText("结束时间: "+ map.get("end_time"));
            holder.product_name.setText(map.get("product_name"));
            // "#.00" always prints two decimals and drops a leading zero, e.g. 12.5 becomes
            // "12.50" and 0.5 becomes ".50".
            DecimalFormat df = new DecimalFormat("#.00");
            holder.discount_fee.setText("￥"+df.format(Double.parseDouble(map.get("discount_fee"))));
            holder.limi_id_nums.setText("限购"+ map.get("limi_id_nums")+"台");

            // 加载网络图片
            BitmapUtils bitmapUtils = new BitmapUtils(mContext);
            // Loads the row's image from the URL in the image field into the holder's ImageView.
            bitmapUtils.display(holder.image, map.get("image"));

            return convertView;
        }
    }

    /**
     * Holds the views of one item_tab3 row; ViewUtils.inject fills each field by its resource id,
     * so the row layout must contain all eight ids.
     */
    static class ViewHolder {
        @ViewInject(R.id.shop_name)
        TextView shop_name;
        @ViewInject(R.id.begin_time)
        TextView begin_time;
        @ViewInject(R.id.limi_tol_nums)
        TextView limi_tol_nums;
        @ViewInject(R.id.end_time)
        TextView end_time;
        @ViewInject(R.id.image)
        ImageView image;
        @ViewInject(R.id.product_name)
        TextView product_name;
        @ViewInject(R.id.discount_fee)
        TextView discount_fee;
        @ViewInject(R.id.limi_id_nums)
        TextView limi_id_nums;
    }

}
