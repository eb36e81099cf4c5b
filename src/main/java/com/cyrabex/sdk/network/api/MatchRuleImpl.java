package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class MatchRuleImpl extends NormalStringResponseListener {

    public MatchRuleImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonDate(String json) throws Exception {
        // All three values are kept as strings, even amt and award. Missing keys are left out of
        // dataMap instead of being stored as null.
        JSONObject jsonDate = new JSONObject(json);

        dataMap = new HashMap<String, Object>();

        if (jsonDate.has("balance_id")) {
            dataMap.put("balance_id", jsonDate.getString("balance_id"));
        }

        if (jsonDate.has("amt")) {
            dataMap.put("amt", jsonDate.getString("amt"));
        }

        if (jsonDate.has("award")) {
            dataMap.put("award", jsonDate.getString("award"));
        }
    }
}
