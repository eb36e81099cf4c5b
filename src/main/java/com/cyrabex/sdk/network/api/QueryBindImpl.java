/*
 * Parses a paged coupon list: count, page_total, page_size and page as ints, plus a coupons array
 * mapped to Coupon objects in array order. Each key is copied only if present, whether at the top
 * level or inside a coupon.
 */
package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.entity.Coupon;
import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBindImpl extends NormalStringResponseListener {


    public QueryBindImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonData(String json) throws Exception {
        // Rebuilt on each parse, so paging keys absent from this response are not left over from a
        // previous one.
        dataMap = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject(json);

        if (jsonData.has("count")) {
            dataMap.put("count", jsonData.getInt("count"));
        }

        if (jsonData.has("page_total")) {
            dataMap.put("page_total", jsonData.getInt("page_total"));
        }

        if (jsonData.has("page_size")) {
            dataMap.put("page_size", jsonData.getInt("page_size"));
        }

        if (jsonData.has("page")) {
            dataMap.put("page", jsonData.getInt("page"));
        }

        // coupons
        if (jsonData.has("coupons")) {
            // An empty array stores an empty list. Without the key, "coupons" is not in dataMap at
            // all.
            JSONArray couponsJSONArray = jsonData.getJSONArray("coupons");
            List<Coupon> coupons = new ArrayList<Coupon>();

            for (int i = 0; i < couponsJSONArray.length(); i++) {

                // getJSONObject throws if an element is not an object, which aborts the whole
                // parse.
                JSONObject couponJSONObject = couponsJSONArray.getJSONObject(i);

                Coupon coupon = new Coupon();

                // status, amt and type are read as ints and the rest as strings, covering the same
                // twelve coupon fields as CustomerInfoImpl.
                if (couponJSONObject.has("status")) {
                    coupon.setStatus(couponJSONObject.getInt("status"));
                }

                if (couponJSONObject.has("use_rule")) {
                    coupon.setUse_rule(couponJSONObject.getString("use_rule"));
                }

                if (couponJSONObject.has("title")) {
                    coupon.setTitle(couponJSONObject.getString("title"));
                }

                if (couponJSONObject.has("start_time")) {
                    coupon.setStart_time(couponJSONObject.getString("start_time"));
                }

                if (couponJSONObject.has("mchnt_name")) {
                    coupon.setMchnt_name(couponJSONObject.getString("mchnt_name"));
                }

                if (couponJSONObject.has("amt")) {
                    coupon.setAmt(couponJSONObject.getInt("amt"));
                }

                if (couponJSONObject.has("content")) {
                    coupon.setContent(couponJSONObject.getString("content"));
                }

                if (couponJSONObject.has("coupon_code")) {
                    coupon.setCoupon_code(couponJSONObject.getString("coupon_code"));
                }

                if (couponJSONObject.has("create_time")) {
                    coupon.setCreate_time(couponJSONObject.getString("create_time"));
                }

                if (couponJSONObject.has("expire_time")) {
                    coupon.setExpire_time(couponJSONObject.getString("expire_time"));
                }

                if (couponJSONObject.has("type")) {
                    coupon.setType(couponJSONObject.getInt("type"));
                }

                if (couponJSONObject.has("id")) {
                    coupon.setId(couponJSONObject.getString("id"));
                }

                // Added even if none of the fields were present, so the list length always equals
                // the array length.
                coupons.add(coupon);
            }

            dataMap.put("coupons",coupons);
        }
    }
}
