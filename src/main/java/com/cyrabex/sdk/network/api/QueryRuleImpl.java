/*
 * Parses a paged list of balance rules: the four paging ints and a balances array turned into
 * Balance objects in array order. Every key, at the top level and in each element, is optional.
 */
package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.entity.Balance;
import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRuleImpl extends NormalStringResponseListener {
    public QueryRuleImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonData(String json) throws Exception {
        // A fresh map per parse means a response without balances yields no "balances" key rather
        // than an old list.
        dataMap = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject(json);

        // Each paging value is read with getInt, which throws if the value is present but not
        // numeric.
        if (jsonData.has("page_size")) {
            dataMap.put("page_size", jsonData.getInt("page_size"));
        }

        if (jsonData.has("page_total")) {
            dataMap.put("page_total", jsonData.getInt("page_total"));
        }

        if (jsonData.has("count")) {
            dataMap.put("count", jsonData.getInt("count"));
        }

        if (jsonData.has("page")) {
            dataMap.put("page", jsonData.getInt("page"));
        }

        // balances
        if (jsonData.has("balances")) {
            // Created only when the key exists, so an empty array stores an empty list while a
            // missing key stores nothing.
            List<Balance> balances = new ArrayList<Balance>();

            JSONArray balancesJSONArray = jsonData.getJSONArray("balances");


            for (int i = 0; i < balancesJSONArray.length(); i++) {

                // A non-object element makes getJSONObject throw and stops the parse.
                JSONObject balanceJSONObject = balancesJSONArray.getJSONObject(i);

                Balance balance = new Balance();

                // status, award, amt and type are read as ints; the other nine fields, including
                // mchnt_id, are read as strings.
                if (balanceJSONObject.has("status")) {
                    balance.setStatus(balanceJSONObject.getInt("status"));
                }

                if (balanceJSONObject.has("update_time")) {
                    balance.setUpdate_time(balanceJSONObject.getString("update_time"));
                }

                if (balanceJSONObject.has("title")) {
                    balance.setTitle(balanceJSONObject.getString("title"));
                }

                if (balanceJSONObject.has("start_time")) {
                    balance.setStart_time(balanceJSONObject.getString("start_time"));
                }

                if (balanceJSONObject.has("award")) {
                    balance.setAward(balanceJSONObject.getInt("award"));
                }

                if (balanceJSONObject.has("amt")) {
                    balance.setAmt(balanceJSONObject.getInt("amt"));
                }

                if (balanceJSONObject.has("content")) {
                    balance.setContent(balanceJSONObject.getString("content"));
                }

                if (balanceJSONObject.has("create_time")) {
                    balance.setCreate_time(balanceJSONObject.getString("create_time"));
                }

                if (balanceJSONObject.has("mchnt_name")) {
                    balance.setMchnt_name(balanceJSONObject.getString("mchnt_name"));
                }

                if (balanceJSONObject.has("expire_time")) {
                    balance.setExpire_time(balanceJSONObject.getString("expire_time"));
                }

                if (balanceJSONObject.has("mchnt_id")) {
                    balance.setMchnt_id(balanceJSONObject.getString("mchnt_id"));
                }

                if (balanceJSONObject.has("type")) {
                    balance.setType(balanceJSONObject.getInt("type"));
                }

                if (balanceJSONObject.has("id")) {
                    balance.setId(balanceJSONObject.getString("id"));
                }

                // Added in array order even when no field matched, keeping the list length equal
                // to the array length.
                balances.add(balance);
            }

            dataMap.put("balances", balances);


        }


    }
}
