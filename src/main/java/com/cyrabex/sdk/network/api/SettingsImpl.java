/*
 * Reads settings.pay_seq into a list of strings stored under "payment_list", keeping the order the
 * server sent.
 */
package com.cyrabex.sdk.network.api;

import com.cyrabex.sdk.network.engine.NormalHandler;
import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsImpl extends NormalStringResponseListener {


    public SettingsImpl(NormalHandler out) {
        super(out);
    }

    /**
     *  获得支付顺序：settings.pay_seq
     */
    @Override
    protected void parseJsonData(String json) throws Exception {
        // Unlike the other parsers, nothing here checks with has: a missing settings or pay_seq
        // makes getJSONObject or getJSONArray throw.
        dataMap = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject(json);
        JSONObject settings = jsonData.getJSONObject("settings");

        JSONArray payAccountArray = settings.getJSONArray("pay_seq");
        List<String> payAccount = new ArrayList<String>();
        for (int i = 0; i < payAccountArray.length(); i++) {
            // toString turns each element into text, so a numeric entry 2 becomes "2".
            payAccount.add(payAccountArray.get(i).toString());
        }
        dataMap.put("payment_list", payAccount);
    }

}
