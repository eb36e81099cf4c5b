package com.cyrabex.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cyrabex.sdk.payment.alipay.Result;
import com.cyrabex.sdk.utils.T;

public class AlipayQT {

	/**
	 * Tags results from the pay thread; the handler below parses msg.obj as a result string.
	 */
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * Tags results from the check thread; msg.obj then holds a Boolean.
	 */
	public static final int SDK_CHECK_FLAG = 2;
	private Activity mContext;
	private static AlipayQT mAlipay;

	private AlipayQT(Context context) {
		mContext = (Activity) context;
	}

	/**
	 * Later calls return that same instance, with the latest context in place of the one before,
	 * so pay runs on the screen that called. The context must be an Activity, or the cast fails.
	 */
	public static AlipayQT init(Context context) {

		if (mAlipay == null)
			mAlipay = new AlipayQT(context);
		mAlipay.mContext = (Activity) context;

		return mAlipay;

	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check() {
		// PayTask is called off the main thread, as pay() notes, and the boolean result is posted
		// back through the handler.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(mContext);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mAlipayHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay() {
		// 订单
		final String payInfo = getOrderInfo();
		T.i("payInfo = " + payInfo);

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mContext);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				T.i("支付宝支付结果 = " + result);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mAlipayHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo() {
		// Returns the pay_params string stored by the last successful createOrder or recharge, so
		// pay() must follow one of those calls.
		return CommonValue.alipayTradeInfo;
	}

	/**
	 * One static handler serves both worker threads and tells their results apart by msg.what.
	 */
	static Handler mAlipayHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					T.d("支付宝返回交易成功");
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						T.d("支付宝返回交易结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						T.d("支付宝返回交易失败");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				T.d("检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};
}
