/*
 * Integer and string codes used across the SDK: payment result codes, entry types for launching
 * the SDK, launch return codes, and customer info types. The values 1 to 3 repeat across groups,
 * so a code means something only within its own group.
 */
package com.cyrabex.sdk.common;

public class QTConst {

	public static final String EXTRO = "qt";
	public static final String PAY_RESULT = "pay_result"; // 支付结果扩展字段

	// 支付结果相关
	public static final int PAYMENT_RETURN_SUCCESS = 1; // 支付成功
	public static final int PAYMENT_RETURN_FAIL = 2; // 支付失败
	public static final int ACTIVITY_RETURN_ERROR = 3;

	// SDK启动类型，
	public static final int ServerType_RECHARGE = 1; // 1：充值入口进入
	public static final int ServerType_PAY = 2; // 2：支付入口进入

	// SDK启动 返回结果CODE
	public static final int ReturnCode_SUCCESS = 1; // 进入充值/支付流程
	public static final int ReturnCode_FAIL = 2; // 错误信息提示给用户，不能进入流程
	public static final int ReturnCode_ERROR = 3;

	public static final int CustomerInfo_Balance = 1;

	public static final int CustomerInfo_Coupon = 2;

	public static final int CustomerInfo_Point = 3;
}
