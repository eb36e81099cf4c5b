/*
 * Turns messages posted by the response listener into callbacks. A NET_RETURN_SUCCESS message
 * whose bundle holds a JSON_RETURN entry is routed by its "respCode": to onSuccess with the map in
 * msg.obj, to onReturnOkDataError with the code and reason, or to onReturnOKNoErrorCode. Any other
 * message kind goes to onError with null. Subclasses supply onSuccess and onError, and the two
 * other hooks fall back to onError.
 */
package com.cyrabex.sdk.network.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.utils.T;

import java.util.HashMap;
import java.util.Map;

public abstract class NormalHandler extends Handler {

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case ConstValue.NET_RETURN_SUCCESS:
                // A success message lacking the JSON_RETURN key produces no callback at all.
                if (bundle != null
                        && bundle.containsKey(ConstValue.JSON_RETURN)) {
                    String respCode = bundle.getString("respCode");

                    // "0000" is the single success code; dealNormalReturn tests the same literal
                    // before running parseJsonData.
                    if (respCode != null && respCode.equals("0000")) {
                        // msg.obj is the listener's dataMap, which stays null unless a
                        // parseJsonData override fills it, so onSuccess can receive null.
                        Map<String, Object> map = (Map<String, Object>) msg.obj;
                        T.d("handle中的map" + map);
                        onSuccess(map);
                    } else if (respCode != null) {
                        // 服务器返回错误码，并告知原因
                        String respError = bundle.getString("resperr");
                        // Carries the server code and its reason, for example {"respCode"="1001",
                        // "resperr"=reason}, to the error hook.
                        Map<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("respCode", respCode);
                        hashMap.put("resperr", respError);
                        onReturnOkDataError(hashMap);
                    } else {
                        // 服务器返回了错误的数据
                        onReturnOKNoErrorCode();
                    }
                }
                break;

            default:
                onError(null);

                break;
        }
    }

    public abstract void onSuccess(Map<String, Object> result);

    public abstract void onError(Map<String, String> hashMap);

    public void onReturnOKNoErrorCode() {
        onError(null);
    }

    public void onReturnOkDataError(Map<String, String> hashMap) {
        onError(hashMap);
    }
}
