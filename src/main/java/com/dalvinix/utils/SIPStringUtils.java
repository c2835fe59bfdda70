/*
 * String helpers for pulling values out of SIP message text. substringsBetween scans for
 * open/close delimiter pairs, and getSipHeader builds an "X-" key and takes the first value up to
 * CRLF. The regex helpers return the first group of the last match, and getSipAccount applies
 * REGEX_ACCOUNT through regexString.
 */
package com.dalvinix.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SIPStringUtils {

	/**
	 * Lazily captures the text between a colon and the next '@', so "sip:1001@host" gives "1001".
	 */
	public static final String REGEX_ACCOUNT = ":(.*?)@";

	/**
	 * Returns null, not an empty list, for null or empty input and when no complete pair is found.
	 * An open delimiter with no later close stops the scan.
	 */
	public static List<String> substringsBetween(String str, String open, String close) {
		if (str == null || isEmpty(open) || isEmpty(close)) {
			return null; 
		} 
		int strLen = str.length(); 
		if (strLen == 0) { 
			return null; 
		} 
		int closeLen = close.length();
		int openLen = open.length();
		List<String> list = new ArrayList<String>();
		int pos = 0; 
		while (pos < (strLen - closeLen)) {
			int start = str.indexOf(open, pos); 
			if (start < 0) {
				break;
			} 
			start += openLen; 
			int end = str.indexOf(close, start);
			if (end < 0) {
				break;
			} 
			list.add(str.substring(start, end)); 
			// Resumes after the close delimiter, so found pairs never overlap.
			pos = end + closeLen;
		} 
		if (list.isEmpty()) { 
			return null; 
		}
		return list; 
	}

	public static boolean isEmpty(CharSequence cs) {
		return (cs == null) || (cs.length() == 0);
	}

	/**
	 * Treats null and empty as equal to each other, so equals(null, "") is true.
	 */
	public static boolean equals(String s1, String s2) {
		if (isEmpty(s1) && isEmpty(s2)) {
			return true;
		} else if (s1 == null || s2 == null) {
			return false;
		} else if (s1.length() != s2.length()) {
			return false;
		} else {
			return s1.equals(s2);
		}
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			// Because \s* matches whitespace runs, all whitespace is removed. Null input returns
			// an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 正则表达式提取信息
	 * 
	 * @param str 信息
	 * @param regular 正则表达式，取最后一次匹配的第一个分组
	 * @return 匹配结果，出错时为 "0"
	 */
	public static String getContentFromSipMsg(String str, String regular) {
		// The first group of the last match wins, and no match returns null. An invalid pattern or
		// null input throws inside the try and yields "0".
		String result = null;
		try {
			Pattern beginPattern = Pattern.compile(regular);
			Matcher matcher = beginPattern.matcher(str);
			while (matcher.find()) {
				result = matcher.group(1);
				System.out.println(matcher.group(1));
			}
		} catch (Exception e) {
			result = "0";
		}
		return result;
	}


	/**
	 * 正则表达式支持
	 * 
	 * @param regular
	 * @param str
	 * @return 最后一次匹配的第一个分组，无匹配或出错时为 null
	 */
	public static String regexString(String regular, String str) {
		// Unlike getContentFromSipMsg, this method logs errors and returns null.
		String matchString = null;
		try {
			Pattern pattern = Pattern.compile(regular);
			Matcher matcher = pattern.matcher(str);
			while(matcher.find()) {
				matchString = matcher.group(1);
			}
		} catch(Exception e) {
			Log.e("error", e.getMessage(),e);
		}
		return matchString;
	}

	public static String getSipAccount(String src) {
		return regexString(REGEX_ACCOUNT, src);
	}

	/**
	 * 从sip消息头中获取指定字段
	 * 
	 * @param sipMessage
	 * @param headerKey 比如USER，如果sip消息头中有X-USER:abc@203.0.113.1，则返回abc@203.0.113.1
	 * @return
	 */
	public static String getSipHeader(String sipMessage, String headerKey) {
		// For headerKey "USER" the search key is "X-USER:" and the value runs to the next CRLF,
		// keeping any leading space. A header on the last line without a CRLF is not found.
		headerKey = "X-" + headerKey + ":";	
		List<String> list = substringsBetween(sipMessage, headerKey, "\r\n");
		if (list!=null && list.size()>0) {
			return list.get(0);
		} else {
			return null;
		}
	}
}
