/*
 * Gathers constants for the SDK: API paths under the base address, network and JSON result codes,
 * WeChat share keys, payment type codes and resource type names. Only api and offlineTimeOut can
 * be reassigned; every other field is final.
 */
package com.cyrabex.sdk.base;

public class ConstValue {

    /**
     * Base address for the /v1 paths below. Not final, so a host can point it elsewhere.
     */
    public static String api = "https://sandbox.example";

    public static int offlineTimeOut = 60;
    
    /**
     * 支付设置
     */
    public static final String PAY_SETTINGS = "/v1/setting/get";
    /**
     * 订单预创建
     */
    public static final String PRE_CREATE_ORDER = "/v1/order/pre_create";
    /**
    * 获取信息 
    */
    public static final String CUSTOMERS_INFOR = "/v1/customer/info";
    /**
    * 真实创建订单
    */
    public static final String CREATE_ORDER = "/v1/order/create";
    /**
    * 充值余额
    */
    public static final String RECHARGE = "/v1/order/recharge";
    /**
    * 偿值规则
    */
    public static final String MATCH_RULE = "/v1/balance/match_rule";
    /**
    * 返回结果
    */
    public static final String SET_RESULT = "/v1/order/set_result";
    /**
    * 查询订单
    */
    public static final String QUERY_ORDER = "/v1/order/query";
    /**
    * 分享
    */
    public static final String SHARE = "/v1/activity/share";
    /**
    * 验证绑定
    */
    public static final String QUERY_BIND = "/v1/coupon/query_bind";
    /**
    * 查询余额
    */
    public static final String QUERY_BALANCE = "/v1/balance/query";
    /**
    * 取消/关闭订单
    */
    public static final String ORDER_CLOSE = "/v1/order/close";

    public static final String QUERY_RULE = "/v1/balance/query_rule";
    
	public static final String ROOT_DIR = "qiantai";

    public static final String PIC_DIR = "pictures";

    public static final String SHARE_PIC_NAME = "shareIcon";
	
	/**
	 * Network outcome codes run from 1 for success to 8, and each value is distinct, so a caller
	 * can switch on them.
	 */
	public static final int NET_RETURN_SUCCESS = 1;
	//网络未连接
	public static final int NET_RETURN_NO_CONNECT = 2;
	//网络超时
	public static final int NET_RETURN_TIMEOUT = 3;
	//http错误
	public static final int NET_RETURN_HTTP = 4;
	//网络错误
	public static final int NET_RETURN_ERROR = 5;
	//网络请求取消
	public static final int NET_RETURN_CANCEL= 6;
	//网络参数错误
	public static final int NET_RETURN_PARAMETER= 7;
	//连接服务器错误
	public static final int NET_CONNECT_SERVER_ERROR= 8;

	/**
	 * Key under which a JSON result is stored, paired with its two outcomes: 1 for parsed and -1
	 * for a parse error.
	 */
	public static final String  JSON_RETURN = "json_return";
		//JSON部分
	public static final int     JSON_SUCCESS =  1;
		//解析错误
	public static final int     JSON_FAILED  = -1;

	/**
	 * Key names for a WeChat web page share: page link, title, description, thumbnail and corner
	 * image.
	 */
	public static final String WECHAT_WEB_PAGE_URL  = "webPageUrl";

	public static final String WECHAT_WEB_PAGE_TITLE = "title";

	public static final String WECHAT_PAGE_DESCRIPTION = "description";

	public static final String WECHAT_THUMB_ID = "thumbId";

	public static final String WECHAT_CORNER_ID = "thumbCornerID";

	/**
	 * Payment types as string codes; the int constants below reuse the same numbers, e.g. ALIPAY
	 * "1" with ALI_PAY 1 and MONEY "5" with COD_PAY 5, while NOCARD "3" has no int twin.
	 */
	public static final String ALIPAY = "1";

	public static final String WECHAT = "2";

	public static final String NOCARD = "3";

	public static final String QPOS = "4";

	public static final String MONEY = "5";
    
    public static final String BACKCARD = "6";

	public static final int ALI_PAY = 1;

	public final static int WECHAT_PAY = 2;

    public final static int QPOS_PAY = 4;

	public final static int COD_PAY = 5;
    
    public static final int BANKCARD_PAY = 6;


    /**R文件用到的字符串**/
	public static final String ID = "id";
    public static final String STRING = "string";
    public static final String STYLE = "style";
    public static final String LAYOUT = "layout";
    public static final String DRAWABLE = "drawable";
    public static final String DIMEN = "dimen";
    public static final String ANIM = "anim";
    public static final String STYLEABLE = "styleable";
    public static final String COLOR = "color";


}
