/*
 * Receives QTPayCommon results: a data map on success, or an error map, which may be null.
 */
package com.cyrabex.sdk.common;

import java.util.Map;

public interface QTCallBack {

	void onSuccess(Map<String, Object> dataMap);

	void onError(Map<String, String> options);
}
