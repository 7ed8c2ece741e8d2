/*
 * Checks strings: empty means null or zero length; an amount is a non-empty, whole-string match of
 * digits with an optional decimal part.
 */
package com.brateria.android.java.toolkit;

/**
 * 校验工具类
 */
public class SWVerificationUtil {

	/**
	 * 字符串是否为null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为金额：非负的整数或小数，如"12"、"1234.5"
	 */
	public static boolean validateIsAmount(String str) {
		return !isEmpty(str) && str.matches("\\d+(\\.\\d+)?");
	}
}
