/*
 * Stand-in for the Alipay SDK's PayTask (billing). It pays nothing: pay answers "not paid" and
 * checkAccountIfExist answers false, unless a test's own call sets another answer. It keeps the
 * activity that the last pay ran on, for a test to read.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String NOT_PAID = "resultStatus={6001};memo={not paid};result={}";

	private static String payAnswer = NOT_PAID;
	private static boolean accountAnswer = false;

	/** The activity that the last pay ran on, where a test can read it. */
	public static Activity payingActivity;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String pay(String payInfo) {
		// payInfo goes unused here, while the real PayTask hands it to Alipay.
		payingActivity = activity;
		return payAnswer;
	}

	public boolean checkAccountIfExist() {
		return accountAnswer;
	}

	/**
	 * For tests only: the answers the next calls give.
	 */
	public static void setAnswers(String payResult, boolean accountExists) {
		payAnswer = payResult == null ? NOT_PAID : payResult;
		accountAnswer = accountExists;
	}
}
