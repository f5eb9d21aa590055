// Stand-in for Alipay's PayTask (billing is not rebuilt): there is no Alipay account and a pay call answers
// unpaid (resultStatus 4000), unless a test's own setTestResultStatus call gave another status (9000: paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String testResultStatus;

	public PayTask(Activity activity) {
	}

	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "1.0";
	}

	public String pay(String orderInfo) {
		if (testResultStatus != null) {
			return "resultStatus={" + testResultStatus + "};memo={};result={}";
		}
		return "resultStatus={4000};memo={没有可用的支付宝账户};result={}";
	}
}
