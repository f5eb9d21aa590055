/*
 * Starts payment for an order by mode index. Index 0 builds an Alipay order string and runs
 * PayTask on a worker thread; any other index opens the UnionPay screen with the order id. The
 * Alipay result comes back as a message with what = SDK_PAY_FLAG on the caller's Handler, which is
 * expected to pass it to MyAlipay.do_SDK_PAY_FLAG.
 */
package com.payUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import com.alipay.sdk.app.PayTask;
import com.ralmera.R;
import com.valmerio.UnionPay;

/**
 * 订单支付: 支付宝 / 银联
 */
public class PayUtil {
	// 支付宝结果的消息类型, 由调用者的 Handler 交给 MyAlipay.do_SDK_PAY_FLAG
	public static final int SDK_PAY_FLAG = 1;

	private Context mContext;
	private Handler mHandler;
	private Activity mActivity;

	public PayUtil(Context context, String userId, ProgressDialog progressDialog, LayoutInflater inflater,
			Handler handler, Activity activity, String username, AlertDialog alertDialog) {
		this.mContext = context;
		this.mHandler = handler;
		this.mActivity = activity;
	}

	/**
	 * @param payModeIndex 支付方式在 Constant.payMode 中的下标: 0 支付宝, 1 银联
	 */
	public void go2pay(String orderId, String payNum, String payId, int payModeIndex) {
		// Only 0 selects Alipay; every other index, not just 1, falls through to UnionPay.
		if (payModeIndex == 0) {
			alipay(orderId, payNum, payId);
		} else {
			Intent intent = new Intent(mContext, UnionPay.class);
			intent.putExtra("order_id", orderId);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void alipay(String orderId, String payNum, String payId) {
		final String orderInfo = "out_trade_no=\"" + payId + "\"&subject=\"订单" + orderId
				+ "\"&total_fee=\"" + payNum + "\"";
		// PayTask.pay waits until the payment flow ends, so it runs off the UI thread and its
		// result is handed back through mHandler.
		new Thread(new Runnable() {
			public void run() {
				// 调用支付接口, 获取支付结果
				String result = new PayTask(mActivity).pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
