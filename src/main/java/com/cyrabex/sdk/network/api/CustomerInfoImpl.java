/*
 * Turns a customer-info response into one CustomerInfo stored under "customer_info": point and
 * balance as ints, and one Coupon for each element of coupons. The CustomerInfo is put in the map
 * even when none of these keys exist.
 */
package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.entity.Coupon;
import com.cyrabex.sdk.entity.CustomerInfo;
import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CustomerInfoImpl extends NormalStringResponseListener {


    public CustomerInfoImpl(Handler out) {
        super(out);
    }

    @Override
    protected void parseJsonData(String json) throws Exception {
        dataMap = new HashMap<String, Object>();
        CustomerInfo customerInfo = new CustomerInfo();

        JSONObject jsonData = new JSONObject(json);

        // getInt throws if point is present but not a number.
        if (jsonData.has("point")) {
            customerInfo.setPoint(jsonData.getInt("point"));
        }

        // Without this key setCoupons is never called, so the coupons stay as CustomerInfo leaves
        // them.
        if (jsonData.has("coupons")) {
            List<Coupon> couponsList = new ArrayList<Coupon>();
            // Every field lookup below fetches the same array and element i again, so each one
            // reads from the same coupon object.
            for (int i = 0; i < jsonData.getJSONArray("coupons").length(); i++) {
                Coupon coupon = new Coupon();

                // Each coupon field is optional; a missing one keeps the Coupon's own default.
                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("amt")) {
                    // amt, type and status are read as ints; the other nine fields are read as
                    // strings.
                    coupon.setAmt(jsonData.getJSONArray("coupons").getJSONObject(i).getInt("amt"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("title")) {
                    coupon.setTitle(jsonData.getJSONArray("coupons").getJSONObject(i).getString("title"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("mchnt_name")) {
                    coupon.setMchnt_name(jsonData.getJSONArray("coupons").getJSONObject(i).getString("mchnt_name"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("use_rule")) {
                    coupon.setUse_rule(jsonData.getJSONArray("coupons").getJSONObject(i).getString("use_rule"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("coupon_code")) {
                    coupon.setCoupon_code(jsonData.getJSONArray("coupons").getJSONObject(i).getString("coupon_code"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("type")) {
                    coupon.setType(jsonData.getJSONArray("coupons").getJSONObject(i).getInt("type"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("id")) {
                    coupon.setId(jsonData.getJSONArray("coupons").getJSONObject(i).getString("id"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("status")) {
                    coupon.setStatus(jsonData.getJSONArray("coupons").getJSONObject(i).getInt("status"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("start_time")) {
                    coupon.setStart_time(jsonData.getJSONArray("coupons").getJSONObject(i).getString("start_time"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("content")) {
                    coupon.setContent(jsonData.getJSONArray("coupons").getJSONObject(i).getString("content"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("create_time")) {
                    coupon.setCreate_time(jsonData.getJSONArray("coupons").getJSONObject(i).getString("create_time"));
                }

                if (jsonData.getJSONArray("coupons").getJSONObject(i).has("expire_time")) {
                    coupon.setExpire_time(jsonData.getJSONArray("coupons").getJSONObject(i).getString("expire_time"));
                }

                // Coupons are added in array order, including ones with no recognised field.
                couponsList.add(coupon);
            }

            customerInfo.setCoupons(couponsList);
        }


        // Read as an int here, matching QueryBalance.
        if (jsonData.has("balance")) {
            customerInfo.setBalance(jsonData.getInt("balance"));
        }

        dataMap.put("customer_info", customerInfo);
    }

}
