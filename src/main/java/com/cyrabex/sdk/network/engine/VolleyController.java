/*
 * Holds one process-wide Volley RequestQueue. getInstance lazily creates the singleton, and
 * initRequestQueue must run with a Context before requests can be sent. addToRequestQueue tags
 * each request so that cancelPendingRequests can drop it by tag. Until the queue is initialized,
 * adding and cancelling do nothing and getRequestQueue returns null.
 */
package com.cyrabex.sdk.network.engine;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 网络请求控制器
 * 
 */
public class VolleyController {
	// Log tag
	public static final String TAG = "VolleyPatterns";

	// 请求控制器的单例实现
	private static VolleyController mInstance;

	// 请求队列成员变量，同一添加到改队列完成网络请求过程
	private RequestQueue mRequestQueue;

	/**
	 * 私有化默认构造器
	 */
	private VolleyController() {
	}

	/**
	 * synchronized so that two threads making the first call concurrently still get the same
	 * single instance.
	 */
	public static synchronized VolleyController getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		mInstance = new VolleyController();
		return mInstance;

	}

	/**
	 * 获得网络请求队列
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			return null;
		}

	}

	/**
	 * 初始化请求队列
	 */
	public void initRequestQueue(Context context) {
		// 创建请求队列并启动
		if (mRequestQueue == null) {
			// Later calls, even with another Context, keep the first queue.
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	/**
	 * 将请求添加到请求队列中
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		// A NormalStringRequest carries its own tag. Other requests pass "", which the overload
		// below replaces with TAG.
		if (req instanceof NormalStringRequest) {
			addToRequestQueue(req,
					((NormalStringRequest) req).getRequestTag());
		} else {
			addToRequestQueue(req, "");
		}

	}

	/**
	 * 将请求添加到请求队列中
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// 设置缺省tag
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		// 加入到请求队列中
		if (mRequestQueue != null) {
			// At this point the tag is never empty, because empty tags were swapped for TAG.
			com.cyrabex.sdk.utils.T.d("Volley : 将请求加入到队列中" + ",tag = " + req.getTag().toString());

			mRequestQueue.add(req);
		}

	}

	/**
	 * 将请求取消
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			// tag must not be null because toString is called on it. cancelAll matches by tag, so
			// every request that fell back to TAG is cancelled together.
			com.cyrabex.sdk.utils.T.d("Volley : 从请求队列中取消请求" + " ,tag = " + tag.toString());
			mRequestQueue.cancelAll(tag);
		}
	}
}
