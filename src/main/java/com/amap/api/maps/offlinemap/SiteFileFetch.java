/*
 * Runs one offline map download as a controller thread that splits the file into byte ranges and
 * starts one FileFetchThread per range. Ranges come from the database when a record exists for the
 * site key; otherwise they are computed from the server's Content-Length. Every 500 ms it totals
 * the workers' progress, saves their positions so a later run can resume, and reports status
 * through the download manager. When the workers finish, or progress reaches 100, it calls
 * downloadAndUnzip; cancel and repeated worker errors end the loop through the shared volatile
 * finished flag.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;

import com.amap.api.mapcore.MapCoreConfig;
import com.amap.api.mapcore.util.CoreUtil;
import com.amap.api.mapcore.util.ErrorReporter;
import com.amap.api.mapcore.util.OfflineAuth;
import com.amap.api.maps.AMapException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 功能描述:控制下载线程,确定停止
 */
class SiteFileFetch extends Thread {
	private MapDownloadManager downloadManager;
	FileFetchThread[] fetchThreads;
	SiteInfo siteInfo = null;

	long[] startPositions;
	long[] endPositions;

	long fileLength;
	boolean needDownload = true;
	volatile boolean finished = false;

	long lastNotifyTime = 0;

	OfflineDBOperation dbOperation;
	UpdateItem updateItem;
	private Context context;
	private Handler handler;
	
	public SiteFileFetch(SiteInfo siteInfo, MapDownloadManager downloadManager,
						 UpdateItem updateItem, Context context, Handler handler) throws IOException {
		dbOperation = OfflineDBOperation.getInstance(context.getApplicationContext());
		this.siteInfo = siteInfo;
		// A saved record means resume: positions and length come from the database and no size
		// request is made, unless checkLocalFile later rejects the file. Otherwise the arrays stay
		// zero until run fills them.
		if (dbOperation.hasRecord(this.siteInfo.getKey())) {
			needDownload = false;
			loadFromDb();
		} else {
			startPositions = new long[siteInfo.getSplitCount()];
			endPositions = new long[siteInfo.getSplitCount()];
		}
		
		this.downloadManager = downloadManager;
		this.updateItem = updateItem;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		boolean complete = false;
		try {
			if(CoreUtil.isNetworkConnected(context)) {
				authOffLine();
			}
			// Without a state of 1 the thread exits before any worker starts and reports no
			// status.
			if(OfflineAuth.state != 1) {
				return;
			}
			if(!checkLocalFile()) {
				needDownload = true;
			}
			if (needDownload) {
				OfflineUtil.log(siteInfo.getUrl());
				// 获取文件长度
				fileLength = getFileSize();

				// On -1 or -2 the download ends with an error.
				if (fileLength == -1) {
					OfflineUtil.log("File Length is not known!");
					throw new IOException("File Length is not known!");
				} else if (fileLength == -2) {
					OfflineUtil.log("File is not access!");
					throw new IOException("File is not access!");
				} else {

					// 计算每个线程开始位置
					for (int i = 0; i < startPositions.length; i++) {
						// Each range gets the integer share and the last range takes the
						// remainder. For example, 1000 bytes over 3 parts gives starts 0, 333, 666
						// and ends 333, 666, 1000.
						startPositions[i] = i * (fileLength / startPositions.length);
					}

					// 计算每个线程结束位置
					for (int i = 0; i < endPositions.length - 1; i++) {
						endPositions[i] = startPositions[i + 1];
					}

					// 最后一个线程的结束位置为文件的总长度
					endPositions[endPositions.length - 1] = fileLength;

				}

			}

			fetchThreads = new FileFetchThread[startPositions.length];
			for (int i = 0; i < startPositions.length; i++) {
				fetchThreads[i] = new FileFetchThread(siteInfo.getUrl(),
						siteInfo.getSaveDir() + File.separator + siteInfo.getFileName(), startPositions[i], endPositions[i], i);
				OfflineUtil.log("Thread " + i + " , nStartPos = " + startPositions[i] + ", nEndPos = " + endPositions[i]);
				fetchThreads[i].start();
			}
			while (!finished) {

				complete = updateProgress();
				// 暂停500ms
				OfflineUtil.sleep(500);

				boolean allDone = true;
				for (int i = 0; i < startPositions.length; i++) {
					// Any thread with more than 3 errors ends the loop with finished set, so
					// downloadAndUnzip is skipped.
					if(fetchThreads[i].getErrorCount() > 3){
						finished = true;
						downloadManager.setItemStatus(updateItem, 101, updateItem.getCompleteCode());
						break;
					}
					if (!fetchThreads[i].finished) {
						allDone = false;
						break;
					}
				}

				// An interrupted thread returns without reporting any status or unzipping.
				if (isInterrupted()) {
					return;
				}
				// 如果所有线程已结束（或失败）或者下载完成，则跳出循环
				if (allDone || complete) {
					break;
				}
			}
			// 如果因停止或失败而结束循环且未下载完成，则报告状态
			if (finished && !complete) {
				downloadManager.setItemStatus(updateItem, 3, updateItem.getCompleteCode());
			}

			// 如果不是因为停止或失败而结束循环，则通知下载管理器
			if (!finished) {
				// This is reached when every worker finished or progress hit 100 without a cancel
				// or error stop, so unzipping starts even if allDone came before complete.
				downloadManager.downloadAndUnzip(updateItem);
			}

			// 如果结束循环是因为下载完成，则置finished为true
			if (complete) {
				finished = true;
			}

		}catch (AMapException e) {
			ErrorReporter.report(e, "SiteFileFetch", "download");
			reportError(102);
			downloadManager.onDownloadFinished(updateItem);
		} catch (IOException e) {
			reportError(103);
			downloadManager.onDownloadFinished(updateItem);
		}
	}

	/**
	 *上报异常信息
	 */
	private void reportError(int errorCode) {
		if (updateItem != null) {
			downloadManager.setItemStatus(updateItem, errorCode, updateItem.getCompleteCode());
		}
	}

	/**
	 * 验证下载的文件长度
	 */
	private boolean checkLocalFile(){
		boolean isCorrect = true;
		String savePath = siteInfo.getSaveDir() + File.separator + siteInfo.getFileName();
		File checkFile = new File(savePath);
		// A file under 10 bytes still counts as valid if the path cut before ".tmp" exists;
		// otherwise run recomputes the ranges and downloads from scratch.
		if(checkFile.length() < 10) {
			int position = savePath.indexOf(".tmp");
			String filePath = savePath.substring(0, position);
			File file = new File(filePath);
			if (!file.exists()) {
				isCorrect = false;
			}
		}
		return isCorrect;
	}

	/**
	 * 联网验证离线下载权限，最多尝试3次
	 *
	 * @throws AMapException
	 */
	private void authOffLine() throws AMapException {
		// Authentication is tried only while the state is -1, at most three times. It stops at the
		// first success, and any exception is reported and followed by the next try.
		if(OfflineAuth.state == -1) {
			for (int i = 0; i < 3; i++) {
				try {
					if (OfflineAuth.authenticate(context, CoreUtil.getAuthKey())) {
						return;
					}
				} catch (Throwable e) {
					ErrorReporter.report(e, "SiteFileFetch", "authOffLineDownLoad");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取离线地图文件大小
	 */
	public long getFileSize() {
		int nFileLength = -1;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(siteInfo.getUrl());
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestProperty("User-Agent", MapCoreConfig.userAgent);
			int responseCode = connection.getResponseCode();
			// Status 400 or above returns -2. A missing Content-Length or any exception leaves -1.
			// Integer.parseInt also sends lengths beyond int range to -1.
			if (responseCode >= 400) {
				printError(responseCode);
				return -2; // -2 represent access is error
			}

			String sHeader;
			// Header keys are read from index 1 until a null key, and the first key matching
			// Content-Length in any case wins.
			for (int i = 1;; i++) {
				sHeader = connection.getHeaderFieldKey(i);
				if (sHeader != null) {
					if (sHeader.equalsIgnoreCase("Content-Length")) {
						nFileLength = Integer.parseInt(connection.getHeaderField(sHeader));
						break;
					}
				} else
					break;
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, "SiteFileFetch", "getFileSize");
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		OfflineUtil.logLength(nFileLength);
		return nFileLength;
	}

	/**
	 * 更新完成度
	 *
	 * @return 是否已下载完成
	 */
	private boolean updateProgress() {
		boolean finished = false;

		long currentLength = 0;

		for (int i = 0; i < startPositions.length; i++) {
			// Each worker's startPos advances as it writes, and the previous worker's endPos
			// equals this range's first byte, so each difference is that range's bytes done. With
			// ranges 0/333/666 and workers at 100, 400, 700: 100 + 67 + 34 = 201 of 1000, so
			// completeCode is 20.
			if (i == 0) {
				currentLength += fetchThreads[i].startPos;
			} else {
				currentLength += fetchThreads[i].startPos - fetchThreads[i - 1].endPos;
			}
			startPositions[i] = fetchThreads[i].startPos;
			endPositions[i] = fetchThreads[i].endPos;
		}

		if (siteInfo != null) {
			// Positions are saved on every poll, which is what the constructor's database resume
			// path reads back.
			dbOperation.savePositions(siteInfo.getKey(), siteInfo.getSplitCount(), fileLength, startPositions, endPositions);
		}
		if (fileLength > 0) {
			long completeCode = currentLength * 100 / fileLength;

			updateItem.setlLocalLength(currentLength);
			updateItem.setCompleteCode((int) completeCode);

			if (CoreUtil.isNetworkConnected(context) ) {
				// The manager is notified at most about once a second and only while the network
				// is connected; the local progress fields still update on every poll.
				if (System.currentTimeMillis() - lastNotifyTime > 1000) {
					downloadManager.setItemStatus(updateItem, 0, (int) completeCode);
					lastNotifyTime = System.currentTimeMillis();
				}
			}
			if (completeCode >= 100) {
				finished = true;
			}
		}

		return finished;
	}

	/**
	 * 加载数据库中的位置信息
	 *
	 */
	private boolean loadFromDb() {
		boolean load = false;
		if (dbOperation.hasRecord(siteInfo.getKey())) {
			load = true;
			this.fileLength = dbOperation.getFileLength(siteInfo.getKey());
			int count = dbOperation.getThreadCount(siteInfo.getKey());
			// The array size comes from the stored thread count, which may differ from the current
			// split count.
			startPositions = new long[count];
			endPositions = new long[count];

			for (int i = 0; i < startPositions.length; i++) {
				long[] pos = dbOperation.getPositions(siteInfo.getKey(), i);
				startPositions[i] = pos[0];
				endPositions[i] = pos[1];
			}
		}
		return load;
	}

	private void printError(int responseCode) {
		System.err.println("Error Code : " + responseCode);
	}

	public void cancel() {
		// Setting finished makes run leave its loop and report status 3. fetchThreads is null if
		// cancel runs before run creates the workers.
		finished = true;
		for (int i = 0; i < startPositions.length; i++) {
			if(fetchThreads != null && fetchThreads[i] != null){
				fetchThreads[i].stopFetch();
			}
		}
	}
}
