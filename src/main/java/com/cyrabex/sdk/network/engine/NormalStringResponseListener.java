/*
 * Receives a Volley string reply or error and turns it into one Message for an Activity Handler
 * such as NormalHandler. onResponse parses the JSON through jsonParse into a Bundle holding
 * respCode, resperr and a JSON_RETURN status, while onErrorResponse builds a bundle marked
 * NET_RETURN_ERROR. Both paths end in dealResult, which posts at most once. dealTimeout starts a
 * thread that, if nothing was posted when its wait ends, cancels the tagged request and reports an
 * error. Subclasses may override parseJsonData to fill dataMap, which travels as msg.obj.
 */
package com.cyrabex.sdk.network.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.utils.T;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 封装网络请求处理
 * 
 */
public class NormalStringResponseListener implements Response.Listener<String>,
        Response.ErrorListener {
    /**
     * Used only in the log lines.
     */
    private String mUrl;
    /**
     * Set by setRequestTag or dealTimeout. When the timer expires, the timeout thread cancels the
     * request only if this tag is non-empty, and only then reports the timeout.
     */
    private String mRequestTag;
    /**
     * Activity的消息传递控制器
     */
    protected Handler mActivityHandler;

    /**
     * Lets dealResult send at most one message per listener, whichever of the reply, the error or
     * the timeout thread gets there first.
     */
    private boolean isPostResult = false;

    /**
     * Replaced by every dealNormalReturn call; this field, not a local, is what subclasses see
     * during parseJsonData.
     */
    protected Bundle bundle;
    protected Map<String, Object> dataMap;

    public NormalStringResponseListener(Handler activityHandler) {
        mActivityHandler = activityHandler;
    }

    public void setRequestTag(String tag) {
        this.mRequestTag = tag;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no handler there is nowhere to deliver, and dealResult would dereference it, so
        // return before logging.
        if (mActivityHandler == null) {
            return;
        }

        if (error != null) {
            T.d("*********************************");
            T.d("***请求的url==>" + mUrl);
            T.d("*********************************");
            T.d("***网络请求返回：error==>" + error.getMessage());
            T.d("*********************************");
        }

        Bundle bundle = new Bundle();
        // dealResult compares this entry with JSON_SUCCESS to choose the message kind.
        bundle.putInt(ConstValue.JSON_RETURN, ConstValue.NET_RETURN_ERROR);

        dealResult(bundle);
    }

    @Override
    public void onResponse(String jsonStr) {
        if (mActivityHandler == null) {
            return;
        }

        T.d("*********************************");
        T.d("***请求的url==>" + mUrl);
        T.d("*********************************");
        T.d("***网络请求返回的jsonStr==>" + jsonStr);
        T.d("*********************************");

        dealResult(jsonParse(jsonStr));
    }

    /**
     * An override point for a different parse; by default it uses the standard respcd/resperr
     * format.
     */
    protected Bundle jsonParse(String jsonStr) {
        return dealNormalReturn(jsonStr);
    }

    protected void parseJsonData(String data) throws Exception {
    }

    private Bundle dealNormalReturn(String jsonStr) {
        bundle = new Bundle();
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getString throws when "respcd" or "resperr" is absent, so a reply missing either
                // key ends as JSON_FAILED. The server's "respcd" is stored as "respCode", the key
                // NormalHandler reads.
                String respCode = jsonObject.getString("respcd");
                String respError = jsonObject.getString("resperr");
                bundle.putString("respCode", respCode);
                bundle.putString("resperr", respError);

                // 如果返回数据没有错误
                if (respCode != null && respCode.equals("0000")) {
                    // 如果jsonStr中有data字段则解析
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");

                        // Runs before dealResult copies dataMap into the message, so an override
                        // can fill dataMap here. An exception thrown from it turns the reply into
                        // json_return -1.
                        parseJsonData(data);

                    }
                }
                // This is set even when respCode is not "0000". A well-formed error reply
                // therefore still becomes a NET_RETURN_SUCCESS message, and NormalHandler then
                // routes it by respCode.
                bundle.putInt(ConstValue.JSON_RETURN, ConstValue.JSON_SUCCESS);
            } catch (Exception e) {
                T.e(e);
                bundle.putInt(ConstValue.JSON_RETURN, ConstValue.JSON_FAILED);
            }
        } else {
            // Covers both a null reply and an empty string.
            bundle.putInt(ConstValue.JSON_RETURN, ConstValue.JSON_FAILED);

            T.i("jsonStr is null or jsonStr.length is 0");
        }
        T.i("返回的bundler" + bundle.toString());

        return bundle;
    }

    /**
     * 处理请求结果
     */
    private synchronized void dealResult(Bundle bundle) {
        // 结果只发送一次，避免多次返回
        if (!isPostResult) {
            // dealResult is synchronized, so the Volley callback and the timeout thread cannot
            // both pass the check and post twice.
            isPostResult = true;
            Message hmsg = mActivityHandler.obtainMessage();

            if (bundle.getInt(ConstValue.JSON_RETURN) == ConstValue.JSON_SUCCESS) {
                hmsg.what = ConstValue.NET_RETURN_SUCCESS;
            } else {
                hmsg.what = ConstValue.NET_RETURN_ERROR;
            }
            // This is null unless a subclass's parseJsonData assigned it.
            hmsg.obj = dataMap;
            hmsg.setData(bundle);

            mActivityHandler.sendMessage(hmsg);
        }
    }

    /**
     * 处理请求超时
     */
    public void dealTimeout(String requestTag, final int timeout) {
        // The tag is stored as given. The timestamp below only names the thread, so with an empty
        // tag the timer runs but never cancels or reports.
        this.mRequestTag = requestTag;
        if (requestTag == null || requestTag.equals("")) {
            requestTag = System.currentTimeMillis() + "";
        }

        Thread timeThread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (timeout == -1) {
                        // A timeout of -1 selects ConstValue.offlineTimeOut, in seconds, converted
                        // to milliseconds. Any other value is taken as milliseconds, so 5000 waits
                        // 5 s.
                        Thread.sleep(ConstValue.offlineTimeOut * 1000);
                    } else {
                        Thread.sleep(timeout);
                    }

                    if (isPostResult) {
                        // 没超时
                        return;
                    } else {
                        // 超时了
                        if (mRequestTag != null && !mRequestTag.equals("")) {
                            VolleyController.getInstance().cancelPendingRequests(mRequestTag);
                            // This goes through dealResult, so a real reply arriving just before
                            // still wins and this error is dropped.
                            onErrorResponse(new VolleyError("请求超时！"));
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted timer ends without reporting anything.
                    e.printStackTrace();
                }
            }
        }, requestTag);
        timeThread.start();
    }
}
