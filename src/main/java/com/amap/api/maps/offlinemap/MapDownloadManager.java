/*
 * Keeps a queue of update items and works through it one at a time. processNext picks an item and,
 * by its numeric mState, starts a fetch thread, resumes it, requeues it or installs (deletes) it.
 * When downloadAndUnzip is called for a fetched item, it renames the temp zip, unzips it and
 * copies the result into the vmap directory. It reports progress through setItemStatus, then
 * onDownloadFinished removes the item and calls processNext again. Status changes are saved
 * through dbOperation and posted to the handler as Messages with a Bundle, and province data is
 * merged into provinces from a stored JSON file or a bundled asset.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.mapcore.util.ErrorReporter;
import com.amap.api.mapcore.util.MapCoreUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * 下载的管理类。维护下载队列。
 */
class MapDownloadManager {

	/**
	 * The queue of items; as a copy-on-write list, loops here can iterate while removeItem or
	 * requeueItem change it, because each iterator sees a snapshot.
	 */
	protected CopyOnWriteArrayList<UpdateItem> updateItems = new CopyOnWriteArrayList<UpdateItem>();
	protected CopyOnWriteArrayList<OfflineMapProvince> provinces = new CopyOnWriteArrayList<OfflineMapProvince>();
	/**
	 * Remembers the adcode, status and completeCode of the last reported change so setItemStatus
	 * can drop exact repeats.
	 */
	private Bundle statusBundle = new Bundle();
	private String basePath = null;

	/**
	 * downloadAndUnzip holds this monitor for its whole run and calls notify at the end, so a
	 * thread waiting on it wakes once an unzip has finished.
	 */
	public Object lock = new Object();

	private OfflineMapManager manager;
	private Handler handler;
	SiteFileFetch downloadTask;

	OfflineDBOperation dbOperation;
	private AMap amap;
	/**
	 * Static and set by every constructor, so getStoragePath works without an instance; the most
	 * recently built manager decides which context is used.
	 */
	private static Context appContext;

	public static String getStoragePath() {
		return MapCoreUtil.getOfflineMapDir(appContext);
	}

	public MapDownloadManager(Context application, Handler callback,
			OfflineMapManager manager) {
		appContext = application;
		this.manager = manager;
		handler = callback;
		basePath = MapCoreUtil.getMapBaseDir(application);
		dbOperation = OfflineDBOperation.getInstance(appContext
				.getApplicationContext());
	}

	public MapDownloadManager(Context application, Handler callback,
			OfflineMapManager manager, AMap map) {
		this(application, callback, manager);
		amap = map;
	}

	/**
	 * Dispatches on the picked item's mState: -1 installs, 0 starts a fetch, 2 becomes 0 and
	 * recurses so it gets started, 3 is moved to the tail, and any other value does nothing. The
	 * method is synchronized and reentrant, so the recursive calls run on the same thread.
	 */
	public synchronized void processNext() {
		UpdateItem item = pickNextItem();
		if (item == null) {
			return;
		}
		switch (item.mState) {
		case -1: {
			tryInstall(item);
			break;
		}
		case 0: {
			startDownload(item);
			break;
		}
		case 2:
			resumeItem(item);
			break;
		case 3:
			requeueItem(item);
			break;
		default:
			break;
		}

	}

	/**
	 * The loop does not break, so the last item in state 0 wins; for states [3,0,2,0] index 3 is
	 * returned. If no item is in state 0, the head of the queue is returned, and null is returned
	 * for an empty queue.
	 */
	private UpdateItem pickNextItem() {
		UpdateItem s = null;
		CopyOnWriteArrayList<UpdateItem> updateItems2 = updateItems;
		if (updateItems2 != null && updateItems2.size() > 0) {

			for (UpdateItem item : updateItems) {
				if (item.mState == 0) {
					s = item;
				}
			}
			if (s == null) {
				UpdateItem defaultItem = updateItems.get(0);
				s = defaultItem;
			}
		}
		return s;
	}

	/**
	 * Returns early while the manager's start flag is set, so only one fetch is started at a time.
	 * For adCode 110000 the temp name is "110000.zip.tmp", the same name downloadAndUnzip later
	 * renames to "110000.zip".
	 */
	private void startDownload(UpdateItem item) {
		if (manager.isStart()) {
			return;
		}

		String name = item.getAdCode() + ".zip";

		String file = name + ".tmp";

		try {
			// A still-running earlier fetch thread is interrupted before its reference is
			// replaced.
			cancelCurrentTask();

			SiteInfo siteInfo = new SiteInfo(item.getUrl(), getStoragePath(),
					file, 5,
					item.getAdCode());
			// 初始化下载任务
			downloadTask = new SiteFileFetch(siteInfo, this, item, appContext,
					handler);
			downloadTask.start();
			// The flag is set only after start() returns, so an exception while building the task
			// leaves it false and lets a later call try again.
			manager.setStart(true);
		} catch (Throwable e) {
			ErrorReporter.report(e, "MapDownloadManager", "startDownload");
			e.printStackTrace();
		}
	}

	private void cancelCurrentTask() {
		if (downloadTask != null && downloadTask.isAlive()) {
			downloadTask.interrupt();
			downloadTask = null;
		}
	}

	/**
	 * True when any item is in state 0 or 2.
	 */
	private boolean isAnyWorking() {

		for (UpdateItem item : updateItems) {
			if (item.mState == 0 || item.mState == 2) {
				return true;
			}
		}
		return false;
	}

	private void resumeItem(UpdateItem item) {
		item.mState = 0;
		processNext();
	}

	/**
	 * The item moves to the tail and processing continues only if another item is in state 0 or 2;
	 * otherwise the queue is left idle.
	 */
	private void requeueItem(UpdateItem item) {

		boolean anyWorking = isAnyWorking();
		if (anyWorking) {
			updateItems.remove(item);
			updateItems.add(item);
			processNext();
		}
	}

	/**
	 * The queue advances only when installItem succeeds.
	 */
	private void tryInstall(UpdateItem item) {

		boolean ok = installItem(item);
		if (ok) {
			processNext();
		}
	}

	/**
	 * Clears the start flag, but the first item in state 1 restores it and returns at once,
	 * leaving later items and the running task untouched. Items in state 0 or 2 met before that
	 * point are set to 3.
	 */
	public void stopAll() {

		manager.setStart(false);
		for (UpdateItem item : updateItems) {
			if (item.mState == 1) {
				manager.setStart(true);
				return;
			} else if (item.mState == 2 || item.mState == 0) {
				// setItemStatus must run before mState becomes 3, because it ignores items already
				// in state 3; the reverse order would send no message.
				setItemStatus(item, 3, item.getCompleteCode());
				item.mState = 3;
			}
		}
		if (downloadTask != null) {
			downloadTask.cancel();
			downloadTask.interrupt();
			downloadTask = null;
		}

	}

	/**
	 * Acts only while a task exists; unlike stopAll, it moves only state-0 items to 3, and it also
	 * returns early when an item is in state 1.
	 */
	public synchronized void stopDownload(int cityCode) {
		if (downloadTask != null) {
			manager.setStart(false);

			for (UpdateItem item : updateItems) {
				if (item.mState == 1) {
					manager.setStart(true);
					return;
				} else if (item.mState == 0) {
					setItemStatus(item, 3, item.getCompleteCode());
					item.mState = 3;
				}
			}
			downloadTask.cancel();
			downloadTask.interrupt();
			downloadTask = null;
		}

	}

	/**
	 * Returns false for a null item or empty adCode. It deletes each vmap file the database lists
	 * for the adCode and stops with false at the first failure. It then removes empty subfolders
	 * and matching files in storage, and only then deletes the database record and drops the item
	 * from the queue.
	 */
	public boolean installItem(UpdateItem item) {

		if (item == null || item.getAdCode().length() < 1) {
			return false;
		}

		List<String> extNames = dbOperation.getFileNames(item
				.getAdCode());
		String basePath = MapCoreUtil
				.getMapBaseDir(appContext);
		for (String extName : extNames) {
			boolean status = false;
			try {
				status = OfflineFileUtil
						.delete(new File(basePath + "vmap" + "/" + extName));
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (!status) {
				return false;
			}
		}

		try {
			deleteEmptyDirs(basePath + "vmap" + "/");
			deleteMapFiles(item.getAdCode());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		dbOperation.deleteUpdateItem(item.getAdCode());
		removeItem(item);
		return true;
	}

	/**
	 * Matches by substring, so adCode "11" also deletes "110000.zip"; afterwards, empty subfolders
	 * of the storage directory are removed.
	 */
	public void deleteMapFiles(String adCode) throws IOException, Exception {
		File[] files = new File(MapCoreUtil.getOfflineMapDir(appContext))
				.listFiles();
		for (File file : files) {
			if (file.exists() && file.getName().contains(adCode)) {
				OfflineFileUtil.delete(file);
			}
		}
		deleteEmptyDirs(MapCoreUtil.getOfflineMapDir(appContext));
	}

	/**
	 * Looks only one level deep: direct subdirectories that are empty are removed, nested empty
	 * folders stay, and a failed delete is ignored.
	 */
	private void deleteEmptyDirs(String path) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			for (File subDir : file.listFiles()) {
				if (subDir.isDirectory() && subDir.list().length == 0) {
					subDir.delete();
				}
			}
		}
	}

	/**
	 * Compares by adCode, so every queued entry with that code is removed, not just this instance.
	 */
	public void removeItem(UpdateItem removeItem) {
		for (UpdateItem item : updateItems) {
			if (item.getAdCode().equals(removeItem.getAdCode())) {
				updateItems.remove(item);
			}
		}
	}

	/**
	 * Runs on a new thread; an AMapException from either handler is swallowed and nothing is
	 * posted. The province list is fetched and sent as MESSAGE_UPDATE_FILE only when the check
	 * reports hasUpdate.
	 */
	public void loadProvinceList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OfflineUpdateCheckHandler mCheck = new OfflineUpdateCheckHandler(
						appContext,
						OfflineMapManager.cacheDir);
				UpdateCheckResult result = null;
				try {
					result = mCheck.getData();
				} catch (AMapException e) {
				}
				if (result == null) {
					return;
				}
				if (result.hasUpdate) {
					ProvinceListHandler pre = new ProvinceListHandler(appContext,
							"");

					pre.setContext(appContext);

					try {
						ArrayList<OfflineMapProvince> list = pre
								.getData();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList(
								OfflineMapManager.UPDATE_OFFLINE_FILE, list);
						Message msg = new Message();
						msg.what = OfflineMapManager.MESSAGE_UPDATE_FILE;
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (AMapException e) {
					}

				}
			}
		}).start();
	}

	/**
	 * Does nothing when the storage path is the empty string; a copy of offlinemap3.png in storage
	 * is preferred over the bundled asset of the same name, and both are read as JSON text.
	 */
	public void loadOfflineMap() {
		if (getStoragePath().equals("")) {
			return;
		}
		File file = new File(getStoragePath() + "offlinemap3.png");
		if (!file.exists()) {
			readAssetData();
		} else {
			readJsonFile(file);
		}
	}

	/**
	 * 获取本地base包的信息
	 */
	private void readAssetData() {
		InputStream is = null;
		try {
			is = appContext.getAssets().open(
					"offlinemap3.png");
			String jsonString = MapCoreUtil.readStream(is);
			parseProvinces(jsonString);
		} catch (Throwable e) {
			ErrorReporter.report(e, "MapDownloadManager", "readOfflineAsset");
			e.printStackTrace();
		}

	}

	/**
	 * Reads the file as UTF-8 and joins its lines with no separator, then closes both the reader
	 * and the stream in finally.
	 */
	private void readJsonFile(File newFile) {
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		String str;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(newFile);
			reader = new BufferedReader(
					new InputStreamReader
							(inputStream, "utf-8")
			);
			while (((str = reader.readLine())) != null) {
				sb.append(str);
			}
			String jsonString = sb.toString();
			parseProvinces(jsonString);
		} catch (FileNotFoundException e) {
			ErrorReporter.report(e, "MapDownloadManager", "readOfflineSD filenotfound");
			e.printStackTrace();
		} catch (IOException e) {
			ErrorReporter.report(e, "MapDownloadManager", "readOfflineSD io");
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorReporter.report(e, "MapDownloadManager", "readOfflineSD parseJson");
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null or empty parse result leaves provinces unchanged.
	 */
	private void parseProvinces(String jsonString) throws JSONException {
		List<OfflineMapProvince> provinceList;

		provinceList = OfflineFileUtil.parseProvinces(jsonString);

		if (provinceList == null || provinceList.size() == 0) {
			return;
		}

		mergeProvinces(provinceList);

	}

	/**
	 * On first load every parsed province is added. Later loads copy only url and version, pairing
	 * entries by index rather than by code. So the new list must keep the same order and be at
	 * least as long as the existing provinces and city lists.
	 */
	protected void mergeProvinces(
			List<OfflineMapProvince> offlineMapProvinceList) {
		if (provinces.size() > 0) {
			for (int i = 0; i < provinces.size(); i++) {
				OfflineMapProvince offlineMapProvince = provinces.get(i);
				OfflineMapProvince offlineMapProvince2 = offlineMapProvinceList
						.get(i);
				offlineMapProvince.setUrl(offlineMapProvince2.getUrl());
				offlineMapProvince.setVersion(offlineMapProvince2
						.getVersion());

				ArrayList<OfflineMapCity> cityList1 = offlineMapProvince
						.getCityList();
				ArrayList<OfflineMapCity> cityList2 = offlineMapProvince2
						.getCityList();
				for (int j = 0; j < cityList1.size(); j++) {
					OfflineMapCity city1 = cityList1.get(j);
					OfflineMapCity city2 = cityList2.get(j);
					city1.setUrl(city2.getUrl());
					city1.setVersion(city2.getVersion());
				}
			}
		} else {
			for (OfflineMapProvince province : offlineMapProvinceList) {
				provinces.add(province);
			}
		}
	}

	/**
	 * Skips a call identical to the last one. A completeCode of 100 is stored even on items in
	 * state 3, which are otherwise frozen. The new state is saved to the database, and state 4
	 * also writes the item's JSON file. A message is posted, then the values are remembered for
	 * the repeat check.
	 */
	public void setItemStatus(UpdateItem item, int status, int completeCode) {
		if (item.getAdCode().equalsIgnoreCase(
				statusBundle.getString("adcode"))
				&& status == statusBundle.getInt("status")
				&& completeCode == statusBundle.getInt("complete")) {
			return;
		}
		if (completeCode == 100) {
			item.setCompleteCode(100);
		}
		if (item.mState == 3) {
			return;
		}

		int index = status;
		item.mState = index;
		// State 1 is saved only near its ends to limit writes: completeCode 50 is not saved, while
		// 2 or 99 is.
		if (index != 1 || (completeCode <= 2 || completeCode >= 98))
			dbOperation.saveUpdateItem(item);
		if (index == 4) {
			item.saveJSONObjectToFile();
		}

		Message msg = buildMessage(item, index, completeCode);
		handler.sendMessage(msg);

		statusBundle.putInt("status", status);
		statusBundle.putInt("complete", completeCode);
		statusBundle.putString("adcode", item.getAdCode());
		statusBundle.putString("name", item.getTitle());
		statusBundle.putBoolean("sheng", item.isProvince());

	}

	/**
	 * The Message comes from the handler's own pool with what left at its default, and the item
	 * fields are added only when item is not null.
	 */
	private Message buildMessage(UpdateItem item, int status, int completeCode) {

		Bundle updateBundle = new Bundle();
		updateBundle.putInt("status", status);
		updateBundle.putInt("complete", completeCode);
		if (item != null) {
			updateBundle.putString("name", item.getTitle());
			updateBundle.putString("adcode", item.getAdCode());
			updateBundle.putBoolean("sheng", item.isProvince());
		}
		Message msg = handler.obtainMessage();
		msg.setData(updateBundle);
		return msg;
	}

	/**
	 * Runs with lock held. It reports state 0 at 100, marks the item 1, unzips to a folder named
	 * after the adCode and copies it into vmap. The result is then reported as 4 with 100, or as
	 * -1 with -1.
	 */
	public void downloadAndUnzip(UpdateItem nextUpdateItem) {

		synchronized (lock) {
			boolean isUnZipSuccess = false;
			try {
				setItemStatus(nextUpdateItem, 0, 100);
				if (amap != null) {
					amap.setLoadOfflineData(true);
				}
				String adCode = nextUpdateItem.getAdCode();
				String desFileName = getStoragePath() + adCode;

				String newFileName = desFileName + ".zip";
				String tempFile = newFileName + ".tmp";
				// State 1 makes stopAll and stopDownload stop their scan and leave this item
				// alone.
				nextUpdateItem.mState = 1;

				File newFile = new File(newFileName);
				File tempFile2 = new File(tempFile);
				// The temp file is renamed only when no finished zip exists, so a zip left from an
				// earlier run is used as is.
				if (!newFile.exists()) {
					tempFile2.renameTo(newFile);
				}
				if (newFile.exists()) {
					isUnZipSuccess = OfflineMapUnzipper.unzip(desFileName + "/",
							newFileName, nextUpdateItem, this);
					String localPath = basePath + "vmap" + "/";
					nextUpdateItem.setLocalPath(localPath);

					File srcFile = new File(desFileName + "/");
					File desFile = new File(basePath + "vmap" + "/");
					File baseFile = new File(basePath);
					if (!baseFile.exists()) {
						baseFile.mkdir();
					}
					if (!desFile.exists()) {
						desFile.mkdir();
					}

					// Copying runs whether or not the unzip succeeded; the zip and the extracted
					// folder are deleted only on success.
					copyFiles(srcFile, desFile, nextUpdateItem);

					if (isUnZipSuccess) {
						File deleteFile = new File(newFileName);
						deleteFile.delete();
						deleteFileTree(srcFile, nextUpdateItem);
					}
				}
				if (amap != null) {
					amap.setLoadOfflineData(false);
				}
			} catch (IOException e) {
				ErrorReporter.report(e, "MapDownloadManager", "unZip --> deleteFile");
				e.printStackTrace();
				isUnZipSuccess = false;
			} catch (Throwable e) {
				ErrorReporter.report(e, "MapDownloadManager", "unZip");
				e.printStackTrace();
				isUnZipSuccess = false;
			} finally {
				if (isUnZipSuccess) {
					nextUpdateItem.mState = 4;
					setItemStatus(nextUpdateItem, 4, 100);
				} else {
					setItemStatus(nextUpdateItem, -1, -1);
				}
				onDownloadFinished(nextUpdateItem);
			}
			lock.notify();
		}
	}

	/**
	 * Clearing the start flag lets startDownload run again for the next item.
	 */
	public void onDownloadFinished(UpdateItem nextUpdateItem) {
		removeItem(nextUpdateItem);
		manager.setStart(false);
		if (updateItems.size() > 0) {
			cancelCurrentTask();
			processNext();
		}

	}

	/**
	 * Spreads 75% of the remaining progress evenly over the top-level entries. From 40, remain2 is
	 * 45; with 3 entries the progress goes 55, 70, 85, and each change in the whole percent is
	 * reported as state 1.
	 */
	private void copyFiles(File srcFile, File desFile,
			UpdateItem nextUpdateItem) {

		double completePercent = nextUpdateItem.getCompleteCode();
		double remain = 100.0 - completePercent;
		double remain2 = remain * 0.75;
		if (srcFile.isDirectory()) {
			if (!desFile.exists()) {
				desFile.mkdir();
			}
			String files[] = srcFile.list();
			int currentPercent = 0;
			int lastPercent = 0;
			for (int i = 0; i < files.length; i++) {

				OfflineFileUtil.copy(new File(srcFile, files[i]),
						new File(desFile, files[i]));
				completePercent += remain2
						/ files.length;
				currentPercent = (int) completePercent;
				if (currentPercent != lastPercent) {
					nextUpdateItem.setCompleteCode(currentPercent);
					setItemStatus(nextUpdateItem, 1, currentPercent);
				}
				lastPercent = currentPercent;
			}

		} else {
			return;
		}
	}

	/**
	 * Spreads progress up to 99.9 over the entries, so it stays below 100 until the final report.
	 * From 85 with 2 entries it goes 92.45 then 99.9, reported as 92 and 99. The method returns
	 * false at the first failed delete, and otherwise returns whether the base folder itself was
	 * deleted.
	 */
	private boolean deleteFileTree(File baseFile, UpdateItem item)
			throws IOException, Exception {
		double completePercent = item.getCompleteCode();
		double remain = 99.9 - completePercent;

		if (baseFile != null && baseFile.exists()) {
			File files[] = baseFile.listFiles();
			if (files != null) {
				int currentPercent = 0;
				int lastPercent = 0;
				for (int i = 0; i < files.length; i++) {
					completePercent += remain / files.length;
					currentPercent = (int) completePercent;
					if (currentPercent != lastPercent) {
						item.setCompleteCode(currentPercent);
						setItemStatus(item, 1, currentPercent);
					}
					lastPercent = currentPercent;

					boolean isSuccess;
					if (files[i].isFile()) {
						isSuccess = files[i].delete();
						if (!isSuccess) {
							return false;
						}
						continue;
					}
					isSuccess = OfflineFileUtil.delete(files[i]);
					if (!isSuccess) {
						return false;
					}
				}
			}
			return baseFile.delete();
		}

		return false;
	}

	/**
	 * Codes are compared after trimming. A province match does not stop the scan, but the first
	 * city whose adcode matches ends it, so later provinces are not checked.
	 */
	public void setProvinceState(String provinceCode, int state) {
		for (OfflineMapProvince province : provinces) {
			if (province.getProvinceCode().trim().equals(provinceCode.trim())) {
				province.setState(state);
			}
			for (OfflineMapCity city : province.getCityList()) {
				if (city.getAdcode().trim().equals(provinceCode.trim())) {
					city.setState(state);
					return;
				}
			}
		}
	}
}
