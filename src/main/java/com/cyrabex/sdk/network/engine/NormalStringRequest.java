/*
 * A Volley string request that, for GET, appends the parameter map to the URL as a URL-encoded
 * query string, and for other methods sends the same map as form fields through getParams. The
 * constructor stores the listeners and the timeout, then requestConfig resolves the final URL. It
 * hands that URL, plus a tag built from the URL and the creation time, to a
 * NormalStringResponseListener for its timeout handling. It also sets a single-retry policy and
 * turns caching off. Any status other than 200 becomes an error.
 */
package com.cyrabex.sdk.network.engine;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.utils.T;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础的请求  使用NormalStringResponseListener 来处理数据，否则请自己处理
 * 
 */
public class NormalStringRequest extends StringRequest {

	/** Socket超时时间 */
	private static final int SOCKET_TIMEOUT = ConstValue.offlineTimeOut;
	/** Socket请求尝试次数 1次 */
	private static final int MAX_RETRIES = 1;
	/** 乘数因子 */
	private static final float BACKOFF_MULT = 1f;

	private String mUrl;

	/**
	 * 设置超时的时间，-1 表示使用默认值
	 */
	private int mTimeout = -1;

	private Response.Listener<String> mListener;
	private Response.ErrorListener mErrorListener;
	private Map<String, Object> mParams;

	/**
	 * Captured at construction, so two requests to the same URL still get different tags.
	 */
	private long timestamp = System.currentTimeMillis();

	public NormalStringRequest(int method, Map<String, Object> params,
			String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(method, params, url, listener, errorListener, SOCKET_TIMEOUT);
	}

	public NormalStringRequest(int method, Map<String, Object> params,
			String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			int timeout) {
		super(method, url, listener, errorListener);
		// mTimeout stays -1 (default) unless the caller passes a value other than SOCKET_TIMEOUT.
		if (timeout != SOCKET_TIMEOUT) {
			mTimeout = timeout;
		}

		mParams = params;
		mListener = listener;
		mErrorListener = errorListener;
		// Must run after mTimeout is set, because dealTimeout reads it.
		requestConfig(method, params, url, listener);
	}

	/**
	 * 配置缺省的请求
	 * 
	 * @param method
	 *            请求的方法
	 * @param params
	 *            请求的参数
	 * @param url
	 *            请求的url
	 * @param listener
	 *            请求成功的响应
	 */
	private void requestConfig(int method, Map<String, Object> params,
			String url, Response.Listener<String> listener) {

		if (method == Method.GET) {
			try {
				// If encoding throws, mUrl stays null and the tag becomes "null_" plus the
				// timestamp.
				mUrl = getSendGetMethodURL(url, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mUrl = url;
		}

		// 设置请求的tag
		if (listener != null && (listener instanceof NormalStringResponseListener)) {
			// 超时处理
			((NormalStringResponseListener) listener).setUrl(mUrl);
			((NormalStringResponseListener) listener).dealTimeout(getRequestTag(), mTimeout);
		}

		// SOCKET_TIMEOUT is read as seconds; a multiplier of 1 keeps the same timeout on the
		// single retry, and a custom timeout only reaches the listener.
		setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT * 1000,
				MAX_RETRIES, BACKOFF_MULT));

		setShouldCache(false);

	}

	public String getRequestTag() {
		return mUrl + "_" + timestamp;
	}

	/**
	 * 设置是否缓存
	 */
	public void setIsCache(boolean isCache) {
		this.setShouldCache(isCache);
	}

	/**
	 * 获取header的值
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}

	/**
	 * 获取请求的参数
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		// A null map or a null value throws NullPointerException here.
		for (Map.Entry<String, Object> entry : mParams.entrySet()) {
			params.put(entry.getKey(), entry.getValue().toString());
			T.d("post请求参数 ==>" + entry.getKey() + " = " +entry.getValue().toString());
		}
		return params;
	}

	/**
	 * Volley reads getUrl when sending, so GET requests go out with the built query string.
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 获取get请求的最后url的值
	 * 
	 * @param requestUrl
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected String getSendGetMethodURL(String requestUrl,
			Map<String, Object> params) throws Exception {
		StringBuilder value = new StringBuilder();
		value.append(requestUrl);
		if (null != params && !params.isEmpty()) {
			value.append('?');
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Keys are not encoded and follow the map's iteration order; for example, {a=1,
				// b="x y"} gives url?a=1&b=x+y&.
				value.append(entry.getKey())
						.append('=')
						.append(URLEncoder.encode(
								String.valueOf(entry.getValue()), "UTF-8"))
						.append('&');
			}
			// Drops the trailing '&' left by the loop.
			value.deleteCharAt(value.length() - 1);
		}
		return value.toString();
	}

	@Override
	protected void deliverResponse(String response) {
		super.deliverResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> resp = null;
		// For a non-200 status, the error carries the NetworkResponse only when an error listener
		// was given.
		if (response.statusCode == 200) {
			if (null != mListener) {
				resp = super.parseNetworkResponse(response);
			} else {
				resp = super.parseNetworkResponse(null);
			}
		} else {
			if (null != mErrorListener) {
				resp = Response.error(new VolleyError(response));
			} else {
				resp = Response.error(new VolleyError());
			}
		}
		return resp;
	}
}
