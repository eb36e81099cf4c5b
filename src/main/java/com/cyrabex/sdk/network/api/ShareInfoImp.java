/*
 * Copies icon_url, content, share_url and title from a share-info response into dataMap, each only
 * if present.
 */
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
    protected void parseJsonData(String json) throws Exception {
        dataMap = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject(json);

        // get is used rather than getString, so each value keeps its JSON type and callers must
        // cast it themselves.
        if (jsonData.has("icon_url")) {
            dataMap.put("icon_url", jsonData.get("icon_url"));
        }
        if (jsonData.has("content")) {
            dataMap.put("content", jsonData.get("content"));
        }
        if (jsonData.has("share_url")) {
            dataMap.put("share_url", jsonData.get("share_url"));
        }
        if (jsonData.has("title")) {
            dataMap.put("title", jsonData.get("title"));
        }

    }

}
