/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk) and the WeChat app behind it: the app reports
 * a version that supports pay, and accepts a request from a registered app whose fields are filled
 * in. Accepted requests are kept in SENT, where a test can read them.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

	/** The first app version that supports pay. */
	private static final int PAY_SUPPORTED_SDK_INT = 570425345;

	public static final List<BaseReq> SENT = new CopyOnWriteArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = (id == null || id.length() == 0) ? null : id;
				return registered != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || req == null || !req.checkArgs()) {
					return false;
				}
				SENT.add(req);
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				// This value is fixed here; the real call reports the installed WeChat's version,
				// or 0 without it.
				return PAY_SUPPORTED_SDK_INT;
			}
		};
	}
}
