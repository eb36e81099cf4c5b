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
    protected void parseJsonDate(String json) throws Exception {
        dataMap = new HashMap<String, Object>();

        JSONObject jsonDate = new JSONObject(json);
        // Stored as an Integer. A missing key leaves dataMap empty, and a value that cannot be
        // read as a number throws.
        if (jsonDate.has("balance")) {
            dataMap.put("balance", jsonDate.getInt("balance"));
        }

    }

}
