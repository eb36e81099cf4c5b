/*
 * Keeps process-wide static state that the SDK's calls read and write: the app id and key, the
 * caller and pay-source tags, and the wallet fields saved from the last order. It also builds
 * request signatures from the sorted parameters plus qtApikey. Because every field is static,
 * values set for one order stay until they are overwritten.
 */
package com.cyrabex.sdk.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values shared by the calls: the app's keys, and the wallet fields of the last order.
 */
public class CommonValue {

	public static String qtAppId = "";
	public static String qtApikey = "";
	// 调用方
	public static String localCaller = "android";
	// 前端，与Order.pay_source相同
	public static String paySource = "1";

	public static String wxPayAppId = "";
	public static String wxPayPrepayId = "";
	public static String wxPayPackage = "";
	public static String wxPayTimeStamp = "";
	public static String wxPaySign = "";
	public static String wxPayPartnerId = "";
	public static String wxPayNoncestr = "";

	public static String alipayTradeInfo = "";

	/**
	 * MD5 (lower-case hex) of the key=value pairs sorted by key, joined with '&', followed by
	 * qtApikey.
	 */
	public static String getSignValue(Map<String, Object> params) {
		StringBuilder text = new StringBuilder();
		// The TreeMap copy sorts keys in natural String order, so {b=2, a=1} is written as a=1&b=2
		// whatever order the caller's map uses. A null key throws, and a null value is written as
		// "null".
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		// The key is appended straight after the last pair, with no separator.
		text.append(qtApikey);
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(text.toString().getBytes(StandardCharsets.UTF_8));
			// Signum 1 makes the digest read as positive, and %032x pads with leading zeros so the
			// result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
