package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.entity.Coupon;
import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one page of coupons: the paging counters plus a "coupons" list of Coupon objects.
 */
public class QueryBindImpl extends NormalStringResponseListener {


    public QueryBindImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonDate(String json) throws Exception {
        dataMap = new HashMap<String, Object>();
        JSONObject jsonDate = new JSONObject(json);

        // Each counter is stored only when present. A missing counter is absent from dataMap, not
        // zero.
        if (jsonDate.has("count")) {
            dataMap.put("count", jsonDate.getInt("count"));
        }

        if (jsonDate.has("page_total")) {
            dataMap.put("page_total", jsonDate.getInt("page_total"));
        }

        if (jsonDate.has("page_size")) {
            dataMap.put("page_size", jsonDate.getInt("page_size"));
        }

        if (jsonDate.has("page")) {
            dataMap.put("page", jsonDate.getInt("page"));
        }

        // coupons
        if (jsonDate.has("coupons")) {
            // The variables are named for balances, but this reads "coupons". An empty array
            // stores an empty list. Without the key, "coupons" is not in dataMap at all.
            JSONArray balancesJSONArray = jsonDate.getJSONArray("coupons");
            List<Coupon> coupons = new ArrayList<Coupon>();

            for (int i = 0; i < balancesJSONArray.length(); i++) {

                // Each element must be a JSON object, or getJSONObject throws and the whole parse
                // fails. The list keeps the array order.
                JSONObject balanceJSONObject = balancesJSONArray.getJSONObject(i);

                Coupon coupon = new Coupon();

                // Missing fields stay at Coupon's defaults. status, amt and type are read as ints;
                // every other field is a string.
                if (balanceJSONObject.has("status")) {
                    coupon.setStatus(balanceJSONObject.getInt("status"));
                }

                if (balanceJSONObject.has("use_rule")) {
                    coupon.setUse_rule(balanceJSONObject.getString("use_rule"));
                }

                if (balanceJSONObject.has("title")) {
                    coupon.setTitle(balanceJSONObject.getString("title"));
                }

                if (balanceJSONObject.has("start_time")) {
                    coupon.setStart_time(balanceJSONObject.getString("start_time"));
                }

                if (balanceJSONObject.has("mchnt_name")) {
                    coupon.setMchnt_name(balanceJSONObject.getString("mchnt_name"));
                }

                if (balanceJSONObject.has("amt")) {
                    coupon.setAmt(balanceJSONObject.getInt("amt"));
                }

                if (balanceJSONObject.has("content")) {
                    coupon.setContent(balanceJSONObject.getString("content"));
                }

                if (balanceJSONObject.has("coupon_code")) {
                    coupon.setCoupon_code(balanceJSONObject.getString("coupon_code"));
                }

                if (balanceJSONObject.has("create_time")) {
                    coupon.setCreate_time(balanceJSONObject.getString("create_time"));
                }

                if (balanceJSONObject.has("expire_time")) {
                    coupon.setExpire_time(balanceJSONObject.getString("expire_time"));
                }

                if (balanceJSONObject.has("type")) {
                    coupon.setType(balanceJSONObject.getInt("type"));
                }

                if (balanceJSONObject.has("id")) {
                    coupon.setId(balanceJSONObject.getString("id"));
                }

                coupons.add(coupon);
            }

            dataMap.put("coupons",coupons);
        }
    }
}
