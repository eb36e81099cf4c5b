package com.cyrabex.sdk.network.api;

import android.os.Handler;

import com.cyrabex.sdk.network.engine.NormalStringResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareInfoImp extends NormalStringResponseListener {

    public ShareInfoImp(Handler out) {
        super(out);
    }


    @Override
    protected void parseJsonDate(String json) throws Exception {
        dataMap = new HashMap<String, Object>();
        JSONObject jsonDate = new JSONObject(json);

        // get keeps each value's JSON type rather than converting it to a string, so callers must
        // cast. A JSON null is stored as JSONObject.NULL, not as Java null.
        if (jsonDate.has("icon_url")) {
            dataMap.put("icon_url", jsonDate.get("icon_url"));
        }
        if (jsonDate.has("content")) {
            dataMap.put("content", jsonDate.get("content"));
        }
        if (jsonDate.has("share_url")) {
            dataMap.put("share_url", jsonDate.get("share_url"));
        }
        if ((jsonDate.has("title"))) {
            dataMap.put("title", jsonDate.get("title"));
        }

    }

}
