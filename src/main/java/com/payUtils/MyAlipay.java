/*
 * Parses the result string from the Alipay SDK, takes resultStatus with its braces stripped, and
 * shows a short toast: 9000 means success, 8000 means still pending, and any other value,
 * including a missing key, means failure.
 */
package com.payUtils;

import android.content.Context;
import android.widget.Toast;

/**
 * 支付宝支付结果处理
 */
public class MyAlipay {

	/**
	 * 处理支付宝返回的结果, 形如 resultStatus={9000};memo={...};result={...}
	 */
	public static void do_SDK_PAY_FLAG(Context context, String result) {
		String resultStatus = "";
		for (String item : result.split(";")) {
			if (item.startsWith("resultStatus=")) {
				resultStatus = item.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
		if ("9000".equals(resultStatus)) {
			Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
		} else if ("8000".equals(resultStatus)) {
			// 支付结果以服务端通知为准
			Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
