/*
 * Parses a create-order response into dataMap: order_id and pay_type from the top level, and from
 * the nested channel object the payment fields such as pay_params, partnerid, prepayid, package,
 * timestamp, noncestr, appid and sign. Each key is copied only if present, so absent ones are
 * missing from the map rather than stored as null.
 */
package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateOrderImpl extends NormalStringResponseListener {

    public CreateOrderImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonData(String json) throws Exception {
        // A fresh map on each parse keeps keys from an earlier response from carrying over.
        dataMap = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject(json);

        if (jsonData.has("order_id")) {
            dataMap.put("order_id", jsonData.getString("order_id"));
        }

        if (jsonData.has("pay_type")) {
            dataMap.put("pay_type", jsonData.getString("pay_type"));
        }

        // 支付渠道参数
        if (jsonData.has("channel")) {
            // getJSONObject throws if channel exists but is not an object, and that exception
            // leaves this method.
            JSONObject channelObj = jsonData.getJSONObject("channel");

            if (channelObj.has("pay_params")) {
                dataMap.put("pay_params", channelObj.getString("pay_params"));
            }

            if (channelObj.has("partnerid")) {
                dataMap.put("partnerid", channelObj.getString("partnerid"));
            }

            if (channelObj.has("package")) {
                dataMap.put("package", channelObj.getString("package"));
            }

            if (channelObj.has("prepayid")) {
                dataMap.put("prepayid", channelObj.getString("prepayid"));
            }

            // getString also accepts a numeric value and stores its text form, so a numeric
            // timestamp arrives as a String.
            if (channelObj.has("timestamp")) {
                dataMap.put("timestamp", channelObj.getString("timestamp"));
            }

            if (channelObj.has("noncestr")) {
                dataMap.put("noncestr", channelObj.getString("noncestr"));
            }

            if (channelObj.has("appid")) {
                dataMap.put("appid", channelObj.getString("appid"));
            }

            if (channelObj.has("sign")) {
                dataMap.put("sign", channelObj.getString("sign"));
            }

        }

    }

}
