/*
 * Copies balance_id, amt and award from a rule-match response into dataMap, leaving out any that
 * are absent.
 */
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
    protected void parseJsonData(String json) throws Exception {
        JSONObject jsonData = new JSONObject(json);

        dataMap = new HashMap<String, Object>();

        if (jsonData.has("balance_id")) {
            dataMap.put("balance_id", jsonData.getString("balance_id"));
        }

        // amt and award are stored as strings here, whereas QueryRuleImpl reads the same names as
        // ints.
        if (jsonData.has("amt")) {
            dataMap.put("amt", jsonData.getString("amt"));
        }

        if (jsonData.has("award")) {
            dataMap.put("award", jsonData.getString("award"));
        }
    }
}
