/*
 * Stores the balance as an int under "balance"; a missing key leaves the map empty, and a
 * non-numeric value makes getInt throw.
 */
package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class QueryBalance extends NormalStringResponseListener {


    public QueryBalance(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonData(String json) throws Exception {
        dataMap = new HashMap<String, Object>();

        JSONObject jsonData = new JSONObject(json);
        if (jsonData.has("balance")) {
            dataMap.put("balance", jsonData.getInt("balance"));
        }

    }

}
