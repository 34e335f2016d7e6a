/*
 * Captures this process's logcat output into a file on a background thread. getInstance lazily
 * creates one manager that records the process id. start stores the target path and launches a
 * LogDumper only when none is held, and stop ends that dumper and drops the reference so a later
 * start creates a new one. The dumper clears the log buffer, runs logcat through a shell filtered
 * by grep on the pid, and appends each non-empty line with CRLF. When a dumper thread ends while
 * it is still the held dumper, it resets INSTANCE so the next getInstance builds a fresh manager.
 */
package com.garrador.utils;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

public class LogcatFileManager {
	private static LogcatFileManager INSTANCE = null;
	private volatile LogDumper mLogDumper = null;
	private int mPId;
	private  static String PATH_LOGCAT;
	private Activity mActvity = null;

	public static LogcatFileManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LogcatFileManager();
		}
		return INSTANCE;
	}
	private LogcatFileManager(){
		this.mPId = android.os.Process.myPid();
	}
	private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd-HHmmss");
	private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public void start(String filepath) {
		// The path is recorded on every call, but a dumper that is already running keeps writing
		// to the file it opened.
		this.PATH_LOGCAT=filepath;
		if (mLogDumper == null) {
			mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
			mLogDumper.start();
		}
	}

	public void stop() {
		if (mLogDumper != null) {
			// This sets a flag and ends the logcat process, so the thread leaves readLine even
			// when the log is silent.
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}
	
	public void setActivity(Activity actvit){
		this.mActvity = actvit;
	}
	
	private class LogDumper extends Thread { 
		private String mPID;
		private volatile Process logcatProc; 
		private BufferedReader mReader = null; 
		private volatile boolean mRunning = true; 
		String cmds = null; 
		private FileOutputStream out = null; 
		/**
		 * Opening the file truncates it. If it can't be opened, out stays null and lines are still
		 * read but discarded. The grep keeps lines holding the pid in parentheses, optionally
		 * preceded by spaces, which is how the time format tags each entry with its process.
		 */
		public LogDumper(String pid, String dir) { 
			this.mPID = pid; 
			try { 
				out = new FileOutputStream(new File(dir)); 
			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
			} 

			/** 
			 * 日志等级：*:v , *:d , *:w , *:e , *:f , *:s 
			 * 抓取当前mPID程序的日志. 
			 *  
			 * */ 
			cmds = "logcat -v time *:d *:e *:w *:v *:i" + "| grep \"( *" + mPID + ")\"";  
		} 

		public void stopLogs() { 
			mRunning = false; 
			// Reads the volatile field once, because run's finally block may set it to null at the
			// same moment.
			Process proc = logcatProc;
			if (proc != null) {
				try {
					proc.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				proc.destroy();
			}
		} 

		@Override 
		public void run() { 
			try {
				// Clearing the buffer first means the file only holds entries logged after start.
				// waitFor makes the clear finish before capture begins.
				logcatProc = Runtime.getRuntime().exec("logcat -c"); 
				logcatProc.waitFor();
				logcatProc.destroy();
				logcatProc = null;
				// The command is run through sh -c because exec alone does not interpret the pipe
				// to grep.
				logcatProc = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmds}); 
				mReader = new BufferedReader(new InputStreamReader( 
						logcatProc.getInputStream()), 1024); 
				String line = null; 
				while (mRunning && (line = mReader.readLine()) != null) { 
					// Checked again after the blocking readLine returns, so a line that arrives
					// after stopLogs is not written.
					if (!mRunning) { 
						break; 
					} 
					if (line.length() == 0) { 
						continue; 
					} 
					if (out != null) { 
						out.write((line + "\r\n").getBytes());
					} 

				} 

			} catch (IOException e) { 
				e.printStackTrace(); 
			}catch (InterruptedException e) {
				e.printStackTrace();
			}finally { 
				if (logcatProc != null) { 
					logcatProc.destroy(); 
					logcatProc = null; 
				} 
				if (mReader != null) { 
					try { 
						mReader.close(); 
						mReader = null; 
					} catch (IOException e) { 
						e.printStackTrace(); 
					} 
				} 
				if (out != null) { 
					try { 
						out.close(); 
					} catch (IOException e) { 
						e.printStackTrace(); 
					} 
					out = null; 
				} 
				// After stop() has cleared mLogDumper this check fails, so INSTANCE is reset only
				// when the thread ended on its own.
				if (LogcatFileManager.this.mLogDumper == this) {
					INSTANCE=null;
				}
			} 

		} 

	} 

}
