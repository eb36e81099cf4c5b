/*
 * A process-wide singleton map used to pass objects between pages by key. Every access is
 * synchronized on the one instance. getData with keep false also removes the entry, so the value
 * can be read only once.
 */
package com.cyrabex.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的数据缓存，页面之间只传递key
 */
public class CacheData {

	private static CacheData mInstance;

	private Map<String, Object> mData = new HashMap<String, Object>();

	private CacheData() {
	}

	public static synchronized CacheData getInstance() {
		if (mInstance == null) {
			mInstance = new CacheData();
		}
		return mInstance;
	}

	public synchronized void setData(String key, Object value) {
		mData.put(key, value);
	}

	/**
	 * @param keep true leaves the entry in place, false takes it out
	 */
	public synchronized Object getData(String key, boolean keep) {
		return keep ? mData.get(key) : mData.remove(key);
	}
}
