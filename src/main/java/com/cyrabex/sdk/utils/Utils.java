/*
 * Stateless static helpers shared across the SDK for money text, order parsing, connectivity
 * checks, request building and image bytes. None of them keeps state, and parsing and reflection
 * failures are logged through T instead of being thrown.
 */
package com.cyrabex.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrabex.sdk.entity.QTHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Map;

public class Utils {

	/**
	 * 分转元，保留两位小数：150 得 "1.50"
	 */
	public static String num2String(int cents) {
		// valueOf with scale 2 moves the decimal point two places left, so 5 gives "0.05" and -150
		// gives "-1.50". toPlainString never uses exponent form.
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	/**
	 * Parses the "qt" extra. A missing or unparsable one gives null.
	 */
	public static QTHolder getHolder(String json) {
		try {
			// Gson returns null for a null or empty string, and malformed JSON throws a
			// JsonParseException subtype that is caught here, so both cases give null.
			return new Gson().fromJson(json, QTHolder.class);
		} catch (JsonParseException e) {
			T.e(e);
			return null;
		}
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isCanConnectionNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no manager and having no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Puts each non-null field of the object under its field name; the names match the request
	 * parameters.
	 */
	public static void setParamsFromObject(Object object, Map<String, Object> params) {
		for (Field field : object.getClass().getDeclaredFields()) {
			// Static and synthetic fields are skipped so only instance state becomes parameters.
			// getDeclaredFields covers only this class, so inherited fields are never copied.
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(object);
				if (value != null) {
					params.put(field.getName(), value);
				}
			} catch (IllegalAccessException e) {
				T.e(e);
			}
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect. The bitmap is recycled only
		// after compression has finished writing the bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
