package com.cyrabex.sdk.common;

/**
 * Interface for Payment call-back
 * 
 */
public interface QTPaymentCallBack {

	/**
	 * Carries no payload. A failure passes only a message string.
	 */
	void onPaymentSuccess();
	
	void onPaymentFailed(String error);
}
