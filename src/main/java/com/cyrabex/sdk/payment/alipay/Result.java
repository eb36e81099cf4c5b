/*
 * Sets resultStatus to the text between "resultStatus={" and the next "}", so
 * "resultStatus={9000};memo={}" gives "9000"; otherwise it stays null.
 */
package com.cyrabex.sdk.payment.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={9000};memo={...};result={...}
 */
public class Result {

	public String resultStatus;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String start = "resultStatus={";
		int from = rawResult.indexOf(start);
		int to = rawResult.indexOf('}', from + start.length());
		if (from >= 0 && to >= 0) {
			resultStatus = rawResult.substring(from + start.length(), to);
		}
	}
}
