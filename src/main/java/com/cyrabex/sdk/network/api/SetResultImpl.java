/*
 * Turns a payment-result response into dataMap: trade_state is false, together with errmsg, when
 * errmsg is present, and true when order_info is present.
 */
package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.network.engine.NormalStringResponseListener;
import com.cyrabex.sdk.utils.T;

import java.util.HashMap;

import org.json.JSONObject;

public class SetResultImpl extends NormalStringResponseListener {

    public SetResultImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonData(String json) throws Exception {
        // Logs the raw response before parsing, so it is logged even when the JSON fails to parse.
        T.d(json);
        JSONObject jsonData = new JSONObject(json);

        dataMap = new HashMap<String, Object>();

        //判断交易状态
        if (jsonData.has("errmsg")) {
            // If both keys appear, the order_info check runs second and trade_state ends true
            // while errmsg stays; if neither appears, trade_state is absent.
            dataMap.put("trade_state", false);
            // get keeps the value's own JSON type rather than forcing a string.
            dataMap.put("errmsg", jsonData.get("errmsg"));
        }
        if (jsonData.has("order_info")) {
            dataMap.put("trade_state", true);
        }

    }
}
