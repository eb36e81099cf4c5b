/*
 * Client for a payment backend in which each public method checks connectivity, builds a signed
 * parameter map and queues a Volley string or image request whose parsed reply goes to a
 * QTCallBack. Every request reads static state in CommonValue and ConfigParams (app code, user
 * token, caller), so setAppInfo and setUserToken must run before any request. createOrder and
 * recharge write the returned order id and the WeChat and Alipay payment fields into that static
 * state, where AlipayQT.pay reads alipayTradeInfo and setResult and getShareInfo read the order
 * id. getShareInfo chains into getShareIcon, which stores the icon bytes before answering. When
 * the network check fails, a method returns after a toast and never invokes its callback.
 */
package com.cyrabex.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.entity.Order;
import com.cyrabex.sdk.network.api.CreateOrderImpl;
import com.cyrabex.sdk.network.api.CustomerInfoImpl;
import com.cyrabex.sdk.network.api.MatchRuleImpl;
import com.cyrabex.sdk.network.api.QueryRuleImpl;
import com.cyrabex.sdk.network.api.SetResultImpl;
import com.cyrabex.sdk.network.api.SettingsImpl;
import com.cyrabex.sdk.network.api.ShareInfoImp;
import com.cyrabex.sdk.network.engine.NormalHandler;
import com.cyrabex.sdk.network.engine.NormalStringRequest;
import com.cyrabex.sdk.network.engine.NormalStringResponseListener;
import com.cyrabex.sdk.network.engine.VolleyController;
import com.cyrabex.sdk.utils.T;
import com.cyrabex.sdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTPayCommon {

	private Context mContext;
	private static QTPayCommon mInstance;
	/**
	 * Shared Volley controller; every request in this class is queued through it.
	 */
	private VolleyController volleyController;

	/**
	 * Only the application context is kept, for toasts and the request queue, so the singleton
	 * holds no screen.
	 */
	private QTPayCommon(Context context) {
		this.mContext = context.getApplicationContext();
		// The queue is initialized here only once, because the constructor runs only on the first
		// getInstance call.
		volleyController = VolleyController.getInstance();
		volleyController.initRequestQueue(mContext);
	}

	// single instance of QTPayCommon
	public static synchronized QTPayCommon getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored
		// because the instance already exists.
		if (mInstance == null) {
			mInstance = new QTPayCommon(context);
		}
		return mInstance;
	}

	/**
	 * Checks whether the network is available and shows a toast if it is not
	 * 
	 * @return boolean for connecting Network
	 */
	private boolean checkNetwork() {
		// Every request method calls this first and returns without invoking its callback when it
		// is false, so callers get no onError for a missing network, only this toast.
		boolean flag = Utils.isCanConnectionNetWork(mContext);
		if (!flag) {
			Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}

		return flag;
	}

	/**
	 * setUserToken
	 * @param userToken: String 用户Token，由继承方后台返回
	 */
	public void setUserToken(String userToken) {
		// Stored statically and sent as token by every request, so it must be set before them; a
		// new token applies only to requests built afterwards.
		ConfigParams.userToken = userToken;
	}
	
	/**
	 * setOutOrderToken 商户生成订单后的token， 调用充值接口时必须的参数
	 * @param outOrderToken String
	 */
	public void setOutOrderToken(String outOrderToken) {
		// Read only by recharge, which sends it as order_token.
		ConfigParams.prePayOrderToken = outOrderToken;
	}

	/**
	 * @param qt_app_id: String 
	 * @param qt_api_key: String 
	 * @param wx_app_id: String 
	 */
	public void setAppInfo(String qt_app_id, String qt_api_key, String wx_app_id) {
		// qtAppId is sent as app_code on every request; wxPayAppId may later be overwritten by an
		// appid field returned from createOrder or recharge.
		CommonValue.qtAppId = qt_app_id;
		CommonValue.qtApikey = qt_api_key;
		CommonValue.wxPayAppId = wx_app_id;
	}

	/**
	 * app的设置参数getSettingConfiguration
	 * @param callBack： QTCallBack
	 */
	public void getSettingConfiguration(final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		params.put("token", ConfigParams.userToken);
		params.put("caller", CommonValue.localCaller);
		// sign is put last so that the map given to getSignValue already holds every other
		// parameter the request sends; the same order holds in every method below.
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				
				// The payment list is cached only when present, so a reply without it leaves the
				// earlier list in place; the raw cast expects the value to be a List.
				if(dataMap.containsKey("payment_list")){
					ConfigParams.paymentList = (List) dataMap.get("payment_list");
				}

				// The caller gets the full reply map, payment_list included.
				callBack.onSuccess(dataMap);
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		NormalStringResponseListener normalStringResponseListener = new SettingsImpl(
				normalHandler);

		// The listener fills both listener slots, so one object handles both the reply and the
		// Volley error for this request.
		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.GET, params, ConstValue.api + ConstValue.PAY_SETTINGS,
				normalStringResponseListener, normalStringResponseListener);

		// Returns as soon as the request is queued; the callback runs later, when the reply is
		// handled.
		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 * 用户绑定信息
	 * @param amt： String 交易金额
	 * @param allTypes：int[]数组,值可以是:QTConst.CustomerInfo_Balance, QTConst.CustomerInfo_Coupon
	 * @param callBack: QTCallBack
	 */
	public void getCustomerInfo(String amt, int[] allTypes,
			final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		params.put("token", ConfigParams.userToken);

		// A null or empty amt leaves the parameter out instead of sending an empty value.
		if (!TextUtils.isEmpty(amt)) {
			// 可选参数
			params.put("amt", amt);
		}

		// allTypes must not be null; an empty array leaves type out of the request.
		if (allTypes.length > 0) {
			// 可选参数
			StringBuilder tempString = new StringBuilder();
			for (int type : allTypes) {
				tempString.append(type).append(",");
			}

			// Drops the trailing comma: for {CustomerInfo_Balance, CustomerInfo_Coupon} the
			// builder holds "1,2," and type becomes "1,2".
			String main_type = tempString.substring(0, tempString.length() - 1);

			T.d("查询用户绑定信息type = " + main_type);
			params.put("type", main_type);
		}

		params.put("caller", CommonValue.localCaller);
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				
				T.d("获取消费者账户信息：" + dataMap.toString());
				// The reply map is passed through unchanged.
				callBack.onSuccess(dataMap);
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		NormalStringResponseListener normalStringResponseListener = new CustomerInfoImpl(
				normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.GET, params, ConstValue.api + ConstValue.CUSTOMERS_INFOR,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 * 创建订单 createOrder
	 * @param order: Order 购买订单实体
	 * @param callBack: QTCallBack
	 */
	public void createOrder(Order order, final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		params.put("token", ConfigParams.userToken);
		// Runs before caller and sign, so the order's parameters are in the map when the signature
		// is computed.
		Utils.setParamsFromObject(order, params);

		params.put("caller", CommonValue.localCaller);
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				// Only pay_type and order_id reach the caller; the other payment fields are
				// written to static state for the later pay step.
				Map<String, Object> allResult = new HashMap<String, Object>();

				// A reply without order_id keeps the previous qtOrderId, which is then what this
				// result reports and what setResult and getShareInfo send.
				if (dataMap.containsKey("order_id")) {
					ConfigParams.qtOrderId = (String) dataMap.get("order_id");
				}

				if (dataMap.containsKey("prepayid")) {
					// Each WeChat field from here to noncestr is stored only when present and must
					// be a String; an absent field keeps its value from an earlier order.
					CommonValue.wxPayPrepayId = (String) dataMap
							.get("prepayid");
				}

				if (dataMap.containsKey("pay_type")) {
					allResult.put("pay_type", dataMap.get("pay_type"));
				}

				if (dataMap.containsKey("package")) {
					CommonValue.wxPayPackage = (String) dataMap.get("package");
				}

				if (dataMap.containsKey("timestamp")) {
					CommonValue.wxPayTimeStamp = (String) dataMap
							.get("timestamp");
				}

				if (dataMap.containsKey("sign")) {
					CommonValue.wxPaySign = (String) dataMap.get("sign");
				}

				if (dataMap.containsKey("partnerid")) {
					CommonValue.wxPayPartnerId = (String) dataMap
							.get("partnerid");
				}

				if (dataMap.containsKey("appid")) {
					CommonValue.wxPayAppId = (String) dataMap.get("appid");
				}

				if (dataMap.containsKey("noncestr")) {
					CommonValue.wxPayNoncestr = (String) dataMap
							.get("noncestr");
				}
				
				//for pay_params 
				if(dataMap.containsKey("pay_params")){
					// pay_params becomes the order string that AlipayQT.pay hands to PayTask, so
					// createOrder or recharge must succeed before AlipayQT.pay is called.
					CommonValue.alipayTradeInfo = (String) dataMap.get("pay_params");
				}

				allResult.put("order_id", ConfigParams.qtOrderId);
				callBack.onSuccess(allResult);
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		NormalStringResponseListener normalStringResponseListener = new CreateOrderImpl(
				normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.POST, params, ConstValue.api + ConstValue.CREATE_ORDER,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 * 充值 recharge
	 * @param pay_type: String 支付方式
	 * @param amt：String 充值金额
	 * @param callBack: QTCallback
	 */
	public void recharge(String pay_type, String amt, final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		params.put("token", ConfigParams.userToken);
		// Depends on setOutOrderToken having been called first; otherwise whatever
		// prePayOrderToken holds is sent.
		params.put("order_token", ConfigParams.prePayOrderToken);
		params.put("pay_type", pay_type);
		// pay_source comes from CommonValue.paySource, not from the caller.
		params.put("pay_source", CommonValue.paySource);
		params.put("pay_amt", amt);

		params.put("caller", CommonValue.localCaller);
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				// Success handling is the same as in createOrder: payment fields go to static
				// state, and the caller gets order_id plus pay_type when returned.
				Map<String, Object> allResult = new HashMap<String, Object>();

				if (dataMap.containsKey("order_id")) {
					ConfigParams.qtOrderId = (String) dataMap.get("order_id");
				}

				if (dataMap.containsKey("prepayid")) {
					CommonValue.wxPayPrepayId = (String) dataMap
							.get("prepayid");
				}
				
				if (dataMap.containsKey("pay_type")) {
					allResult.put("pay_type", dataMap.get("pay_type"));
				}

				if (dataMap.containsKey("package")) {
					CommonValue.wxPayPackage = (String) dataMap.get("package");
				}

				if (dataMap.containsKey("timestamp")) {
					CommonValue.wxPayTimeStamp = (String) dataMap
							.get("timestamp");
				}

				if (dataMap.containsKey("sign")) {
					CommonValue.wxPaySign = (String) dataMap.get("sign");
				}

				if (dataMap.containsKey("partnerid")) {
					CommonValue.wxPayPartnerId = (String) dataMap
							.get("partnerid");
				}

				if (dataMap.containsKey("appid")) {
					CommonValue.wxPayAppId = (String) dataMap.get("appid");
				}

				if (dataMap.containsKey("noncestr")) {
					CommonValue.wxPayNoncestr = (String) dataMap
							.get("noncestr");
				}
				
				//for pay_params 
				if(dataMap.containsKey("pay_params")){
					CommonValue.alipayTradeInfo = (String) dataMap.get("pay_params");
				}

				allResult.put("order_id", ConfigParams.qtOrderId);
				callBack.onSuccess(allResult);
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		// Uses the same CreateOrderImpl parser as createOrder, which matches the shared field
		// handling above.
		NormalStringResponseListener normalStringResponseListener = new CreateOrderImpl(
				normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.POST, params, ConstValue.api + ConstValue.RECHARGE,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 *  充值规则
	 * @param amt： String
	 * @param callBack: QTCallBack
	 */
	public void matchRule(String amt, final QTCallBack callBack) {
		if(!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		params.put("token", ConfigParams.userToken);
		params.put("amt", amt);

		params.put("caller", CommonValue.localCaller);
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				Map<String, Object> allResult = new HashMap<String, Object>();

				// Only award is passed on; if the reply has none, the caller gets an empty map.
				if (dataMap.containsKey("award")) {
					allResult.put("award", dataMap.get("award"));
				}

				callBack.onSuccess(allResult);
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		NormalStringResponseListener normalStringResponseListener = new MatchRuleImpl(
				normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.GET, params,
				ConstValue.api + ConstValue.MATCH_RULE,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 * 设置支付结果setResult
	 * @param result： String
	 * @param callBack: QTCallBack
	 */
	public void setResult(String result, final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		// order_id comes from the last successful createOrder or recharge, so the result is
		// reported against that order.
		params.put("order_id", ConfigParams.qtOrderId);
		params.put("token", ConfigParams.userToken);
		params.put("result", result);

		params.put("caller", CommonValue.localCaller);
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				// trade_state must be present as a Boolean; false turns a reply that reached
				// onSuccess into onError carrying the server's errmsg.
				if ((Boolean) dataMap.get("trade_state")) {
					callBack.onSuccess(dataMap);
				} else {
					Map<String, String> temp = new HashMap<String, String>();
					temp.put("errmsg", (String) dataMap.get("errmsg"));
					callBack.onError(temp);
				}
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		NormalStringResponseListener normalStringResponseListener = new SetResultImpl(
				normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.POST, params,
				ConstValue.api + ConstValue.SET_RESULT,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 * 获取分享内容getShareInfo
	 * @param callBack: QTCallBack
	 */
	public void getShareInfo(final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		// Sends the order id from the last createOrder or recharge, so share content is fetched
		// for that order.
		params.put("order_id", ConfigParams.qtOrderId);
		params.put("token", ConfigParams.userToken);

		params.put("caller", CommonValue.localCaller);
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {

				// All four keys must be present; if one is missing, the error is reported and the
				// stored share fields are left unchanged.
				if (dataMap.containsKey("icon_url")
						&& dataMap.containsKey("content")
						&& dataMap.containsKey("share_url")
						&& dataMap.containsKey("title")) {
					// The fields are stored before the emptiness check below, so a reply with
					// empty values still replaces the earlier share data before onError fires.
					ConfigParams.weixin_share_icom_url = (String) dataMap
							.get("icon_url");
					ConfigParams.weixin_share_description = (String) dataMap
							.get("content");
					ConfigParams.weixin_share_url = (String) dataMap
							.get("share_url");
					ConfigParams.weixin_share_title = (String) dataMap
							.get("title");

					// icon_url is not part of this check, only the three text fields.
					if (!TextUtils.isEmpty(ConfigParams.weixin_share_description)
							&& !TextUtils
									.isEmpty(ConfigParams.weixin_share_url)
							&& !TextUtils.isEmpty(ConfigParams.weixin_share_title)) {
						// For this path, the caller's answer comes from getShareIcon after the icon
						// request completes.
						getShareIcon(callBack);
					} else {
						Map<String, String> temp = new HashMap<String, String>();
						temp.put("errmsg", "无分享内容！");
						callBack.onError(temp);
					}

				} else {
					Map<String, String> temp = new HashMap<String, String>();
					temp.put("errmsg", "无分享内容！");
					callBack.onError(temp);
				}
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		NormalStringResponseListener normalStringResponseListener = new ShareInfoImp(
				normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.GET, params, ConstValue.api + ConstValue.SHARE,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 * This method sends Request to server to get share icon and set bitmap 让分享取的分享内容icon
	 */
	private void getShareIcon(final QTCallBack callBack) {
		// If the network check fails here, neither callback fires, so the caller of getShareInfo
		// gets no answer at all.
		if (!checkNetwork())
			return;

		// In Volley, a max width and height of 0 decode the image without scaling; RGB_565 stores
		// two bytes per pixel.
		ImageRequest imageRequest = new ImageRequest(
				ConfigParams.weixin_share_icom_url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {

						// The icon is kept as bytes in ConfigParams.shareIcon; the caller receives
						// an empty map and reads the share data from ConfigParams.
						ConfigParams.shareIcon = Utils.bmpToByteArray(bitmap,
								false);
						callBack.onSuccess(new HashMap<String, Object>());
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed icon load drops the previous share's icon and is reported as a
						// network error, since share() needs an icon.
						ConfigParams.shareIcon = null;
						callBack.onError(null);
					}
				});

		volleyController.addToRequestQueue(imageRequest);
	}

	/**
	 * 获取分享内容图标
	 * @param url: String 
	 * @param callBack: QTCallBack
	 */
	public void getShareIcon1(final String url, final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		// Unlike getShareIcon, this returns the bitmap to the caller under "bitmap" and stores
		// nothing.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {

						Map<String, Object> allResult = new HashMap<String, Object>();
						allResult.put("bitmap", bitmap);
						callBack.onSuccess(allResult);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// As for the other calls' network errors.
						callBack.onError(null);
					}
				});

		volleyController.addToRequestQueue(imageRequest);
	}

	// 关闭订单closeOrder
	/**
	 * 关闭订单
	 * @param order_id: String
	 * @param callBack: QTCallBack
	 */
	public void closeOrder(String order_id, final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		params.put("token", ConfigParams.userToken);
		// The order id is passed in by the caller here rather than taken from
		// ConfigParams.qtOrderId.
		params.put("order_id", order_id);

		params.put("caller", CommonValue.localCaller);
		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {

				// The reply content is discarded, and success always reports an empty map.
				callBack.onSuccess(new HashMap<String, Object>());
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		// Uses the base listener rather than an API-specific subclass.
		NormalStringResponseListener normalStringResponseListener = new NormalStringResponseListener(
				normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.POST, params, ConstValue.api + ConstValue.ORDER_CLOSE,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}

	/**
	 * 查询规则queryRule
	 * @param amt: String 作为balance_id传递
	 * @param callBack: QTCallBack
	 */
	public void queryRule(String amt, final QTCallBack callBack) {
		if (!checkNetwork())
			return;

		Map<String, Object> params = new HashMap<String, Object>();
		// 必传参数
		params.put("app_code", CommonValue.qtAppId);
		params.put("token", ConfigParams.userToken);
		params.put("caller", CommonValue.localCaller);
		// The amt argument is sent as balance_id, and only when it is not empty.
		if(!TextUtils.isEmpty(amt)){
			params.put("balance_id", amt);
		}

		params.put("sign", CommonValue.getSignValue(params));

		NormalHandler normalHandler = new NormalHandler() {

			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				T.i(dataMap.toString());
				// The full reply map is passed on after logging.
				callBack.onSuccess(dataMap);
			}

			@Override
			public void onError(Map<String, String> errorInfo) {
				callBack.onError(errorInfo);
			}
		};

		NormalStringResponseListener normalStringResponseListener = new QueryRuleImpl(normalHandler);

		NormalStringRequest normalStringRequest = new NormalStringRequest(
				Request.Method.GET, params, ConstValue.api + ConstValue.QUERY_RULE,
				normalStringResponseListener, normalStringResponseListener);

		volleyController.addToRequestQueue(normalStringRequest);
	}
}
