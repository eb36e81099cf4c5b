/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the base of every request sent to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/**
	 * Whether the request has what the app needs.
	 */
	public abstract boolean checkArgs();

	protected static boolean filled(String... values) {
		for (String value : values) {
			if (value == null || value.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
