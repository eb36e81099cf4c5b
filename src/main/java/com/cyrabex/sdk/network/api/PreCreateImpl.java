/*
 * Extracts order_token from a pre-create response; if the key is missing, the map stays empty
 * rather than holding null.
 */
package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class PreCreateImpl extends NormalStringResponseListener {

    public PreCreateImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonData(String json) throws Exception {
        dataMap = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject(json);

        if (jsonData.has("order_token")) {
            dataMap.put("order_token", jsonData.getString("order_token"));
        }
    }

}
