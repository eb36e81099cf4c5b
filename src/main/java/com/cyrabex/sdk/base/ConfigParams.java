/*
 * Public static, non-final fields hold settings shared across the SDK: WeChat share text, link and
 * icon, the merchant's allowed payment methods, and token and order id strings that start empty.
 */
package com.cyrabex.sdk.base;

import java.util.List;

public class ConfigParams {
	/**
	 * 微信的分享参数
	 */
    public static String weixin_share_url = "http://shop.example/merchant/";
    public static String weixin_share_title = "示例好商户";
    public static String weixin_share_description = "亲们，快来看看我的店，求围观求赞求好评求分享啦";
    public static String weixin_share_icom_url = "";
    
    public static byte[] shareIcon;
    /**
     * 商家允许的支付方式
     */
    public static List<String> paymentList;
    
    public static String prePayOrderToken = "";
    public static String userToken = "";
    public static String qtOrderId = "";
}
