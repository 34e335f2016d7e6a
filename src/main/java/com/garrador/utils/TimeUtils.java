/*
 * Builds a new SimpleDateFormat on each call, so concurrent callers share no formatter state.
 */
package com.garrador.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

	/** 获取系统当前日期 0、1：到秒 2、3：秒后再追加秒 4：只有年月日 其他：空字符串 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateFormat(int type) {
		SimpleDateFormat sdf = null;
		String result = "";
		switch (type) {
		case 0:
			sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			break;
		case 1:
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 2:
			// Lowercase s is seconds, so at 10:15:07 this yields "10:15:07:007".
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss");
			break;
		case 3:
			sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss:sss");
			break;
		case 4:
			sdf = new SimpleDateFormat("yyyyMMdd");
			break;
		default:
			break;
		}
		if (sdf != null) {
			result = sdf.format(new Date());
		}
		return result;
	}

}
