/*
 * Accumulates log text in memory and writes it to facelivedetection/Log/info.txt on external
 * storage. insertAllInfo appends each accepted message to the static allInfo buffer and rewrites
 * the file with the whole buffer. A null filter accepts every message. Writes are synchronized and
 * happen only while storage is mounted, and failures are logged with the cause chain from
 * getExceptionInfo.
 */
package com.garrador.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统日志服务,提供日志插入的功能
 * @use注：使用时 先通过setFilter()设置过滤器 然后通过insertAllInfo()插入日志
 *
 */
public class SysLogService {
	
    static String TAG = SysLogService.class.getSimpleName();
    static String allContent = "";
	
	private static String allInfo = "";
	private static String filter;

	public static void insertSysLog(String logInfo){
		
		saveCrashInfo2File(logInfo);
	}
	
	private static synchronized void saveCrashInfo2File(String logInfo) {
		try {
			// 获取当前时间点
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			long timestamp = System.currentTimeMillis();
			String tt = formatter.format(new Date());
			//将log存储到sdcard里面作为调试信息
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			      String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/facelivedetection";
			      String fileName;
			      File dir = new File(APP_DIR + "/Log/");
			      if (!dir.exists()) {
			  	   dir.mkdirs();
			  	} 
			  	fileName = APP_DIR + "/Log/info.txt";
			      // Opened without append, so each write replaces the file's contents.
			      FileOutputStream fos = new FileOutputStream(fileName);
			      try {
			          fos.write(logInfo.getBytes());
			      } finally {
			          fos.close();
			      }
			}
		} catch (Exception e) {
			Log.e(TAG, "saveCrashInfo2File(): " + getExceptionInfo(e));
		}
	}

	public static String getExceptionInfo(Exception e) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		Throwable t = e.getCause();
		// Walks the cause chain and prints each cause's trace into the same writer.
		while (t != null) {
			t.printStackTrace(pw);
			t = t.getCause();
		}
		pw.close();
		return writer.toString();
	}
	

	public static void insertAllInfo(String info) {
		// An empty filter matches every message, because every string contains "".
		if (filter == null || info.contains(filter)) {
		    // The buffer is never cleared in this class, so each accepted message rewrites the
		    // whole history followed by the "   ****  \n" separator.
		    allInfo = allInfo + info + "   " + "****  \n";
			insertSysLog(allInfo);
		}
	}

	public static void setFilter(String filter) {
		SysLogService.filter = filter;
	}

	public static String getFilter() {
		return filter;
	}
	
}
