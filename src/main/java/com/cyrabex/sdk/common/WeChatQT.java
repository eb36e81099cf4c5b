/*
 * Wraps the WeChat SDK handle behind one shared instance. init creates that instance, which builds
 * and registers the api with CommonValue.wxPayAppId. share sends a webpage card, built from
 * ConfigParams texts, link and thumbnail, to a single chat or to the timeline. doWechatPayment
 * checks the installed WeChat's supported API level, then sends a PayReq filled from the
 * CommonValue wxPay fields. Those fields are read at the moment of each call, so they must be set
 * beforehand: the app id before init, the rest before payment.
 */
package com.cyrabex.sdk.common;

import android.content.Context;

import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.utils.T;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatQT {

    /**
     * Created once in the constructor and shared by share and the payment path.
     */
    private IWXAPI api;

    /**
     * Set by the first init call and never cleared.
     */
    private static WeChatQT mWeChat;
    private Context mContext;

    /**
     * share accepts this value and WEIXIN_PENGYOUQUAN; any other value sends nothing and still
     * returns true.
     */
    public static final int WEIXIN = 1;

    public static final int WEIXIN_PENGYOUQUAN = 2;

    /**
     * The app id is read here once, so a later change to CommonValue.wxPayAppId does not reach
     * this api, although sendPayReq reads the field again.
     */
    private WeChatQT(Context context) {
        mContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(mContext, CommonValue.wxPayAppId, true);
        api.registerApp(CommonValue.wxPayAppId);
    }

    /**
     * The first caller's application context is kept, so no screen is held. Later calls get the
     * same instance, and their context is ignored.
     */
    public static WeChatQT init(Context context) {
        if (mWeChat == null) {
            mWeChat = new WeChatQT(context);
        }
        return mWeChat;
    }

    boolean isGetPic;

    /**
     * Returns false when there is no thumbnail, when sendReq returns false, or when anything
     * throws; otherwise true, which reflects only sendReq's return value.
     */
    public boolean share(int flag) {
        switch (flag) {
            case WEIXIN:
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = ConfigParams.weixin_share_url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = ConfigParams.weixin_share_title;
                    msg.description = ConfigParams.weixin_share_description;

                    // A null icon aborts before any request is built or sent.
                    if(ConfigParams.shareIcon == null){
                        return false;
                    }

                    msg.thumbData = ConfigParams.shareIcon;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // For example, type "webpage" at a clock value of 1234 ms gives "webpage1234".
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // WXSceneSession targets a single chat; the other branch differs only in using
                    // WXSceneTimeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    if (!api.sendReq(req)) {
                        return false;
                    }
                } catch (Exception e) {
                    T.e(e);
                    return false;
                }
                break;
            case WEIXIN_PENGYOUQUAN:
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = ConfigParams.weixin_share_url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = ConfigParams.weixin_share_title;
                    msg.description = ConfigParams.weixin_share_description;

                    if(ConfigParams.shareIcon == null){
                        return false;
                    }

                    msg.thumbData = ConfigParams.shareIcon;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    if (!api.sendReq(req)) {
                        return false;
                    }
                } catch (Exception e) {
                    T.e(e);
                    return false;
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * A null type yields the bare millisecond count, and two calls in the same millisecond yield
     * the same string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 微信支付请求
     */
    public void doWechatPayment(QTPaymentCallBack paymentCallBack){

        // 最低支持支付的微信 SDK 版本
        boolean isPaySupported = api.getWXAppSupportAPI()>= 570425345;
        // paymentCallBack is only used on the unsupported path, so a null callback fails only
        // there; the supported path does not call it here.
        if (isPaySupported) {
            T.i("检测版本支持");
            sendPayReq();
        } else {
            T.i("检测版本不支持");
            paymentCallBack.onPaymentFailed("当前微信SDK版本过低");
        }

    }

    /**
     * Copies seven CommonValue fields into the request as they stand at call time; the result of
     * sendReq is only logged and nothing is returned.
     */
    private void sendPayReq() {
        T.i("调用PayReq的无参构造方法");
        PayReq req = new PayReq();
        req.appId = CommonValue.wxPayAppId;
        req.partnerId = CommonValue.wxPayPartnerId;
        req.prepayId = CommonValue.wxPayPrepayId;
        req.nonceStr = CommonValue.wxPayNoncestr;
        req.timeStamp = CommonValue.wxPayTimeStamp;
        req.packageValue = CommonValue.wxPayPackage;
        req.sign = CommonValue.wxPaySign;
        if(api.sendReq(req)){
            T.i("调取成功");
        }else {
            T.i("调失败");
        }
    }

}
