/*
 * Builds a home-screen fragment that, on its first onCreateView call, inflates its layout, wires
 * title-bar buttons to other screens, starts a location client and sends several POST requests for
 * ads, business zones, featured shops, brands and five product rows. Each successful response is
 * wrapped in a Message and posted to a Handler. The Handler parses the JSON object's "root" array
 * and fills image views or carousel pages through the two addPlayItem overloads, attaching click
 * listeners that open detail screens with the item's id. The view, inflater and context are stored
 * in fields on that first call and reused by every handler afterwards, and a shared success
 * counter decides when the loading dialog is dismissed.
 */
package com.valmerio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.AbPlayView;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelrarel.mart.module.homepage.activity.HomePageScanCodeActivity;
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

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MainTab0 extends Fragment {
	/**
	 * Set in onCreateView and used later by both addPlayItem overloads and getAdLines to inflate
	 * item layouts, so none of those may run before onCreateView assigns it.
	 */
	private LayoutInflater inflater;
	private View view;//缓存Fragment view
	/**
	 * Holds the application context taken from the inflater; every intent, BitmapUtils instance
	 * and toast in the handlers and listeners uses it.
	 */
	private Context mContext;//定义一个上下文   
	/**
	 * Counts successful responses across all requests. The progress dialog is cancelled when this
	 * reaches exactly 5. Failures never increment it; a failed request cancels the dialog itself
	 * and toasts.
	 */
	private int count;

	@ViewInject(R.id.brand)  
    private AbPlayView brand; 
	
	@ViewInject(R.id.busZone)  
    private AbPlayView busZone; 
	
	@ViewInject(R.id.ads)  
    private AbPlayView ads;  
	
	@ViewInject(R.id.mainLayout)  
    private LinearLayout mainLayout;
	
	@ViewInject(R.id.greatShopMore)
	private LinearLayout greatShopMore;
	
	@ViewInject(R.id.textView1)
	private TextView greatShops;
	
	@ViewInject(R.id.imageView1)
	private ImageView greatShop1;
	
	@ViewInject(R.id.imageView2)
	private ImageView greatShop2;
	
	@ViewInject(R.id.imageView3)
	private ImageView greatShop3;
	
	@ViewInject(R.id.imageView11)
	private ImageView greatShop4;
	
	@ViewInject(R.id.imageView21)
	private ImageView greatShop5;
	
	@ViewInject(R.id.imageView31)
	private ImageView greatShop6;
		
	@ViewInject(R.id.title)
	public TextView title;	  	// 标题栏文本
		
	@ViewInject(R.id.title_ic_1)
	public ImageView titleRightIc1;  	// 标题栏 右边的图片
	
	@ViewInject(R.id.title_ic_2)
	public ImageView titleRightIc2;  	// 标题栏 右边的图片
		
	@ViewInject(R.id.title_text_back)
	public TextView titleTextBack;
	
	@ViewInject(R.id.title_text_havemsg)
	public TextView titleTextHaveMSG;
	
	@ViewInject(R.id.title_text_left)
	public TextView titleTextLeft;  	// 标题栏左边文字按钮
	
	@ViewInject(R.id.title_text_right)
	public  TextView titleTextRight; 	// 标题栏右边的文字按钮
	
	@ViewInject(R.id.title_ic_back)
	public  ImageView title_ic_back; 	// 标题栏左边的图片按钮
	
	/**
	 * One Handler per product row, indexed like types; a slot is filled only when that row's
	 * request succeeds.
	 */
	private Handler[] handlers;
	
	// 进度条
	private ProgressDialog mProgressDialog;
	
	private String[] lineNames = {"限时秒杀", "新品上市", "特价机型", "合约机", "手机配件"};
	/**
	 * Type codes sent as the "type" body parameter for each product row and passed on to
	 * ProductOfBrand. types.length sets how many rows getAdLines builds, and lineNames must be at
	 * least as long because both are read with the same index, e.g. row 0 shows lineNames[0] and
	 * requests type "6".
	 */
	private String[] types = {"6", "7", "8", "101", "102"};
	/**
	 * Row views in the order they were added to mainLayout; a handler finds its row through
	 * msg.arg1, so position i here always matches types[i].
	 */
	private List<View> views;
	
	// 定位相关类
	public LocationClient mLocationClient = null;
	/**
	 * Created together with the fragment and passed this fragment; it is registered with the
	 * location client in onCreateView.
	 */
	public BDLocationListener myListener = new MyLocationListener(this);

	// 初始化
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   
		// A view from an earlier call is reused instead of being inflated again, so requests and
		// listeners are set up only once per fragment instance. It is first detached from its old
		// parent because a View can belong to only one ViewGroup, and adding it again elsewhere
		// would throw.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
		else {
			// 获取全局Context
			mContext = inflater.getContext().getApplicationContext();
			
			// 进度条
			mProgressDialog = new ProgressDialog(getActivity());
			// 设置在点击Dialog外是否可以被cancel
			mProgressDialog.setCanceledOnTouchOutside(false);
			// 设置风格为圆形进度条
			mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("加载中...");
			// The dialog is shown before any request starts and is cancelled either by the first
			// failed request or by the success counter in the callbacks.
			mProgressDialog.show();
			mProgressDialog.setCanceledOnTouchOutside(false);
			
			//百度定位---> 初始化定位SDK
			mLocationClient = new LocationClient(mContext);     
			// The listener and options are set before start() so the client begins with this
			// configuration: high accuracy and results that include address data.
			mLocationClient.registerLocationListener(myListener);    //注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			option.setIsNeedAddress(true);//返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);
			
			if (mLocationClient != null)
				mLocationClient.start();
		
			this.inflater=inflater; //在fragment间切换时要注意
			// Inflated with a null parent, so the root's layout params from XML are not applied.
			// ViewUtils.inject must run after this because it resolves the @ViewInject ids inside
			// this view.
			view = inflater.inflate(R.layout.maintab0, null); 	
			//添加fragment时自动注入视图
			ViewUtils.inject(this,view);  
			
			// Shows the first public IPv4 address that getPhoneIp finds, or empty text when it
			// finds none.
			String ip = getPhoneIp();
			Toast.makeText(getActivity(), ip, Toast.LENGTH_LONG).show();
			
			// The back-icon slot is reused as a scan button: it shows the er_wei_ma drawable and
			// opens HomePageScanCodeActivity.
			title_ic_back.setVisibility(View.VISIBLE); // 设置" 返回键" 显示
			title_ic_back.setImageResource(R.drawable.er_wei_ma);
			title_ic_back.setOnClickListener(new View.OnClickListener(){  
				@Override
				public void onClick(View v) {
					LogUtils.d("u have click title_ic back");
					//点击了扫描二维码
					Intent intent=new Intent(mContext,HomePageScanCodeActivity.class);
					// Started for a result with request code 58, so any result is delivered back
					// to this fragment's onActivityResult.
					startActivityForResult(intent, 58);
					
				}    	  
		    });
			
			// 设置标题栏右侧第一个按钮
			titleRightIc1.setVisibility(View.VISIBLE);
			titleRightIc1.setImageResource(R.drawable.yh);
			titleRightIc1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击了优惠按钮
					Intent intent = new Intent();
					intent.setClass(mContext, OffMsg.class);
					startActivity(intent);
					// The slide animation is applied on the host activity right after
					// startActivity; every navigation in this class repeats the same animation
					// pair.
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    }
		    });
			
			//点击标题栏,店铺搜索实现
			final TextView editSearch = (TextView) view.findViewById(R.id.title_edit_search);
			editSearch.setVisibility(View.VISIBLE);
			editSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MySearchActivity.class);
					startActivity(intent);			
					MainTab0.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			// 设置标题栏右侧第二个按钮
			titleTextHaveMSG.setVisibility(View.VISIBLE);
			// The badge text is a fixed "1" and is not updated anywhere in this class.
			titleTextHaveMSG.setText("1");
			titleTextHaveMSG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwards to the first title icon's listener, so tapping the badge or the
					// icon opens the same OffMsg screen.
					titleRightIc1.performClick();
			    }
		    });
			
			// 设置标题栏左侧按钮
			titleTextBack.setText("南宁市");
			// The left title shows a fixed city name, and its listener only shows a toast at the
			// top of the screen; no location result is read here.
			titleTextBack.setVisibility(View.VISIBLE); 
			titleTextBack.setOnClickListener(titleTextBackClickListener);
			
			// “好店更多”监听
			greatShopMore.setOnClickListener(greatShopMoreListener);
			
			// 开始加载
			this.getAds();
			// Together with getAds, onCreateView starts nine requests: four single ones and one
			// per entry of types in getAdLines. All of them update the shared count field.
			this.getBusinessZone();
			this.getGreatShop();
			this.getBrand();
			this.getAdLines();
			
			
		return view;}
	}
	
////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**点击标题栏左侧按钮
	 * 
	 */
	private View.OnClickListener titleTextBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast t = Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT);
			t.setGravity(Gravity.TOP, 0, 0);
			t.show();					
		}
	};

	
	/**
	 * Opens BrandOfBusZone with only a "name" extra and no "id", unlike the zone tiles, which pass
	 * both.
	 */
	private View.OnClickListener greatShopMoreListener
	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, BrandOfBusZone.class);
			intent.putExtra("name", "好店推荐");
			startActivity(intent);
			MainTab0.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	/**
	 * Handler处理器。
	 * 
	 */
	private static class MyHandler extends Handler {
	}
	
	/**
	 * Parses the ads response and ignores a blank string. Otherwise it refills one adInfo map for
	 * each "root" entry, appends it to adInfos and adds a carousel page through the
	 * single-argument addPlayItem. Because adInfos holds the same map object each time, get(0)
	 * inside addPlayItem always sees the entry just written, so page k shows entry k. Malformed
	 * JSON is logged, and any pages already added stay in place.
	 */
	Handler adsHandler = new MyHandler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			boolean notBlank = StringUtils.isNotBlank(result);
			try {
				if (notBlank) {
					JSONArray ja = new JSONObject(result).getJSONArray("root");
					
					List<Map<String, String>> adInfos = new ArrayList<Map<String, String>>();
					Map<String, String> adInfo = new HashMap<String, String>();
					
					for(int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						adInfo.clear();
						// The merchantId field is overwritten for each entry, so after the loop it
						// holds the last entry's id.
						merchantId = jo.getString("merchantId");
						adInfo.put("imgUrl", jo.getString("imgUrl"));
						adInfo.put("merchantId", merchantId);
						adInfos.add(adInfo);
						
						addPlayItem(adInfos);
					}
					// Playback starts only after all pages have been added, and it does not start
					// when the result is blank.
					ads.startPlay();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Parses zone entries into id/name/imgUrl maps, taking the image from the "image" key, and
	 * adds them to the busZone carousel in pages of up to four tiles that open BrandOfBusZone.
	 */
	Handler businessZoneHandler = new MyHandler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			try {
				JSONArray ja = new JSONObject(result).getJSONArray("root");
				List<Map<String, String>> busZones = new ArrayList<Map<String, String>>();
				Map<String, String> busZone = new HashMap<String, String>();
				
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// A new map is needed for each entry because the list keeps references;
					// reusing one map would make every tile show the last entry.
					busZone = new HashMap<String, String>();
					busZone.put("id", jo.getString("id"));
					busZone.put("name", jo.getString("name"));
					busZone.put("imgUrl", jo.getString("image"));
					busZones.add(busZone);
					
					// A page is emitted when i+1 is a multiple of 4 or when the last entry is
					// reached. With 10 entries, pages are emitted at i = 3, 7 and 9, holding 4, 4
					// and 2 tiles.
					if ((i + 1) % 4 == 0 || i + 1 == ja.length()) {
						addPlayItem(busZones, MainTab0.this.busZone, BrandOfBusZone.class);
						if (i < ja.length()) {
							// The list is reused for the next page. This is possible because
							// addPlayItem has already copied each id and name into final locals
							// for its listeners.
							busZones.clear();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Uses the same four-per-page grouping as the zone handler, but reads the sercondBAId,
	 * sercondBAName and bALogo keys and fills the brand carousel with tiles that open
	 * ProductOfBrand.
	 */
	Handler brandHandler = new MyHandler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			try {
				JSONArray ja = new JSONObject(result).getJSONArray("root");
				List<Map<String, String>> brandInfos = new ArrayList<Map<String, String>>();
				Map<String, String> brandInfo = new HashMap<String, String>();
				
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					brandInfo = new HashMap<String, String>();
					brandInfo.put("id", jo.getString("sercondBAId"));
					brandInfo.put("name", jo.getString("sercondBAName"));
					brandInfo.put("imgUrl", jo.getString("bALogo"));
					brandInfos.add(brandInfo);
					
					if ((i + 1) % 4 == 0 || i + 1 == ja.length()) {
						addPlayItem(brandInfos, brand, ProductOfBrand.class);
						if (i < ja.length()) {
							brandInfos.clear();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Fills at most six fixed image views, stopping at the smaller of 6 and the array length. With
	 * 4 entries, greatShop1 to greatShop4 get images and listeners, and the other two keep their
	 * layout content with no click handler.
	 */
	private Handler greatShopHandler = new MyHandler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			try {
				JSONArray ja = new JSONObject(result).getJSONArray("root");
				List<Map<String, String>> shopInfos = new ArrayList<Map<String, String>>();
				Map<String, String> shopInfo = new HashMap<String, String>();
				BitmapUtils bitmapUtils = new BitmapUtils(mContext);
				ImageView[] greatShopViews = {greatShop1, greatShop2, greatShop3, 
						greatShop4, greatShop5, greatShop6};
				
				for(int i = 0; i < 6 && i < ja.length(); i++) {
					final JSONObject jo = ja.getJSONObject(i);
					shopInfo = new HashMap<String, String>();
					// Captured as a final local for each iteration, so each view's listener opens
					// Shop with its own shop id.
					final String id = jo.getString("id");
					shopInfo.put("id", jo.getString("id"));
					shopInfo.put("name", jo.getString("fullname"));
					shopInfo.put("imgUrl", jo.getString("shop_show"));
					shopInfos.add(shopInfo);
					
					bitmapUtils.display(greatShopViews[i], jo.getString("shop_show"));
					greatShopViews[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, Shop.class);
							intent.putExtra("id", id);
							startActivity(intent);			
							MainTab0.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The last merchant id seen by adsHandler; addPlayItem reads the id from the map rather than
	 * from this field.
	 */
	private String merchantId = "";
////////////////////////////////////////////////////////////////////////////////
	

	
	/**
	 * 添加播放项。
	 * 
	 * @param adInfos
	 */
	private void addPlayItem(List<Map<String, String>> adInfos) {
		//加载布局文件。
		View mPlayView = inflater.inflate(R.layout.play_view_item1, null);
		final ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		// Only the first list entry is read, so each call produces one single-image page; its
		// click opens Shop with that entry's merchantId, captured as shopId.
		bitmapUtils.display(mPlayImage, adInfos.get(0).get("imgUrl"));
		final String shopId = adInfos.get(0).get("merchantId");
		mPlayImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Shop.class);
				intent.putExtra("id", shopId);
				startActivity(intent);			
				MainTab0.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		//添加view
		ads.addView(mPlayView);
	}
	
	/**
	 * 添加播放项。
	 * 
	 * @param adInfos
	 * @param abPlayView
	 * @param cls
	 */
	private void addPlayItem(List<Map<String, String>> adInfos, AbPlayView abPlayView, Class<?> cls) {
		//加载布局文件。
		View mPlayView = inflater.inflate(R.layout.pager_home_header, null);
		// The pager_home_header layout holds four tiles, so adInfos may have at most four entries;
		// both carousel handlers group by four to keep i inside imageViews. Tiles beyond
		// adInfos.size() get no image and no listener.
		final ImageView[] imageViews = new ImageView[]{
				(ImageView) mPlayView.findViewById(R.id.ImageView1), 
				(ImageView) mPlayView.findViewById(R.id.ImageView2),
				(ImageView) mPlayView.findViewById(R.id.imageView3),
				(ImageView) mPlayView.findViewById(R.id.imageView4)};		
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		
		// Copied into a final local so the anonymous listener below can capture it.
		final Class<?> clss = cls;
		
		for (int i = 0; i < adInfos.size(); i++) {
			final String id = adInfos.get(i).get("id");
			final String name = adInfos.get(i).get("name");
			bitmapUtils.display(imageViews[i], adInfos.get(i).get("imgUrl"));
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, clss);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					startActivity(intent);
					
					MainTab0.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}	
		
		//添加view
		abPlayView.addView(mPlayView);
	}
	
	/**
	 * This is the only request without body parameters; its response feeds the ads carousel.
	 */
	private void getAds() {
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/Ads_lunbo",
		    new RequestCallBack<String>() {

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		            // A fresh Message carries the raw response string to adsHandler; all parsing
		            // happens in handleMessage, not in this callback.
		            Message msg = new Message();
		    		msg.obj = responseInfo.result;
					adsHandler.sendMessage(msg);
					count++;
					if (count == 5) {
						if (mProgressDialog != null) 
							mProgressDialog.cancel();
					}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
					// A failure cancels the dialog at once, however many other requests are still
					// pending, and leaves count unchanged.
					if (mProgressDialog != null) 
						mProgressDialog.cancel();
					Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
		        }
		});
	}
	
	private void getBusinessZone() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The zone, shop and brand requests all send the same fixed cityId "218".
		params.addBodyParameter("cityId", "218");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/commoditySort",
				params,
		    new RequestCallBack<String>() {

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		            Message msg = new Message();
		    		msg.obj = responseInfo.result;
		    		businessZoneHandler.sendMessage(msg);
		    		count++;
					if (count == 5) {
						if (mProgressDialog != null) 
							mProgressDialog.cancel();
					}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
					if (mProgressDialog != null) 
						mProgressDialog.cancel();
					Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
		        }
		});
	}
	
	private void getBrand() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("cityId", "218");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/dist",
				params,
		    new RequestCallBack<String>() {

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		            Message msg = new Message();
		    		msg.obj = responseInfo.result;
		    		brandHandler.sendMessage(msg);		
		    		count++;
					if (count == 5) {
						if (mProgressDialog != null) 
							mProgressDialog.cancel();
					}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
					if (mProgressDialog != null) 
						mProgressDialog.cancel();
					Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
		        }
		});
	}
	
	private void getGreatShop() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("cityId", "218");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/goodsshop",
				params,
		    new RequestCallBack<String>() {

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		            Message msg = new Message();
		    		msg.obj = responseInfo.result;
		    		greatShopHandler.sendMessage(msg);	
		    		count++;
					if (count == 5) {
						if (mProgressDialog != null) 
							mProgressDialog.cancel();
					}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
					if (mProgressDialog != null) 
						mProgressDialog.cancel();
					Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
		        }
		});
	}
	
	/**
	 * Factory that gives each row's "more" views their own captured type and name; ProductOfBrand
	 * receives "type" and "name" extras here instead of an "id".
	 */
	private View.OnClickListener getProductMoreClickListener(final String type, final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ProductOfBrand.class);
				intent.putExtra("type", type);
				intent.putExtra("name", name);
				startActivity(intent);
				
				MainTab0.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};
	}
	
	/**
	 * index selects the row's title and type code, while msg.arg1 selects the row view; getAdLines
	 * sets both to the same value.
	 */
	private Handler getAdLinesHandler(final int index) {
		return new MyHandler() {
			public void handleMessage(Message msg) {			
				View v = views.get(msg.arg1);
				String result = (String) msg.obj;
				// Entry i of "root" fills the view with id imgView[i], so entry 0 goes to
				// first_item_header1 and entry 4 goes to right1.
				int[] imgView = {R.id.first_item_header1, R.id.left1, R.id.rightTop1, R.id.center1, R.id.right1};
				
				try {
					JSONArray ja = new JSONObject(result).getJSONArray("root");
					BitmapUtils bitmapUtils = new BitmapUtils(mContext);
					ImageView imageView;
					// A response with more than five entries would index past imgView. The
					// exception is caught below after five images are set, so the title text and
					// "more" listeners stay unset for that row.
					for(int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						imageView = (ImageView) v.findViewById(imgView[i]);
						bitmapUtils.display(imageView, jo.getString("image"));
						final String id = jo.getString("product_id");
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mContext, Product.class);
								intent.putExtra("id", id);
								startActivity(intent);			
								MainTab0.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});
					}
					
					// Both textView1 and textView2 open the same ProductOfBrand listing, but only
					// textView1 receives the row title.
					TextView tv = (TextView) v.findViewById(R.id.textView1);
					tv.setOnClickListener(getProductMoreClickListener(types[index], lineNames[index]));
					tv.setText(lineNames[index]);
						
					tv = (TextView) v.findViewById(R.id.textView2);
					tv.setOnClickListener(getProductMoreClickListener(types[index], lineNames[index]));
										
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private void getAdLines() {
		// Sized to types.length so that handlers[index] stays in range for every row.
		handlers = new Handler[types.length];
		int lines = types.length;
		views = new ArrayList<View>();
		for (int i = 0; i < lines; i++) {
			// Captured as a final local for each iteration, so each callback targets its own row,
			// type and handler slot.
			final int index = i;
			// Each row is inflated and added to mainLayout before its request is sent, so rows
			// keep the order of types however the responses arrive.
			View v = inflater.inflate(R.layout.bookmilk_item1, null);
			views.add(v);
			mainLayout.addView(v);
			
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", types[index]);
			
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=site/ads",
					params,
			    new RequestCallBack<String>() {

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	Message msg = new Message();
			    		msg.obj = responseInfo.result;
			    		msg.arg1 = index;
			    		
			    		// The handler is created inside the success callback, when this row's
			    		// response arrives.
			    		handlers[index] = getAdLinesHandler(index);
			    		handlers[index].sendMessage(msg);	
			    		count++;
						if (count == 5) {
							if (mProgressDialog != null) 
								mProgressDialog.cancel();
						}
			        }

			        @Override
			        public void onFailure(HttpException error, String msg) {
						if (mProgressDialog != null) 
							mProgressDialog.cancel();
						Toast.makeText(mContext, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
			        }
			});
		}
	}
	
	// 得到本机Ip
	public static String getPhoneIp(){  
	    try {  
	        Enumeration<NetworkInterface> en = NetworkInterface  
	                .getNetworkInterfaces();  
	        for (; en.hasMoreElements();) {  
	            NetworkInterface intf = en.nextElement();  
	            Enumeration<InetAddress> enumIpAddr = intf  
	                    .getInetAddresses();  
	            for (; enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = enumIpAddr.nextElement();  
	                if (!inetAddress.isSiteLocalAddress()  
	                        && !inetAddress.isLoopbackAddress()  
	                        && inetAddress instanceof Inet4Address) {  
	                    // The first match in enumeration order wins, and the remaining interfaces
	                    // are not examined.
	                    return inetAddress.getHostAddress();  
	                }  
	            }  
	        }  
	    } catch (Exception ex) {  
	    }  
	    // Also reached when an exception is thrown while listing interfaces, because the catch
	    // block swallows it, so callers see "" both for "no public address" and for errors.
	    return "";  
	}
}
