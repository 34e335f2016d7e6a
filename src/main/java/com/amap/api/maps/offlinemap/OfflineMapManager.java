/*
 * Manages offline map downloads by city or province: lookups, queueing, removal, update checks and
 * progress tracking all read and change the province list held by MapDownloadManager, whose
 * provinces and cities carry integer states. Construction loads that list, then rebuilds the
 * download queue from the database, or from .zip.tmp.dt files in storage when the database has no
 * items. Removals and update checks run on single-thread executors created on first use. Their
 * results, like progress messages from the download manager, reach the listener as Messages
 * handled by MessageHandler on the main looper. destroy shuts the executors down, closes the
 * database helper and pauses downloading.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.mapcore.util.MapCoreUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 离线地图下载管理类。离线地图下载以城市为单位，
 * 需要使用城市代码或城市名称来下载或更新离线地图数据。使用该类前，务必先实例化该类(new OfflineMapManager(...))。<br>
 */

public final class OfflineMapManager {
    /**
     * Message.what used when a fresh province list is posted to messageHandler; the list travels
     * in the bundle under UPDATE_OFFLINE_FILE and is merged into dataManager.
     */
    protected static final int MESSAGE_UPDATE_FILE = 12;
    protected static final String UPDATE_OFFLINE_FILE = "update_file";
    /**
     * Static, so all instances share it; it is handed to OfflineUpdateCheckHandler during update
     * checks.
     */
    static String cacheDir = "";

    /**
     * Created on the first remove call; a single-thread executor runs queued removals one after
     * another, never two at once.
     */
    private ExecutorService removeExecutor;
    /**
     * Created on the first update check; update checks run one after another on its single thread.
     */
    private ExecutorService downloadExecutor;
    private MapDownloadManager dataManager;
    private OfflineMapDownloadListener downloadListener;
    private Context context;
    private OfflineDBOperation dbOperation;
    /**
     * Read together with dataManager.downloadTask in isStart; both accessors synchronize on this
     * object.
     */
    private boolean started;
    private AMap aMap;
    /**
     * Static and reassigned by every constructor; downloadByKey compares its stype argument
     * against this and cityCodeType to pick the lookup.
     */
    private static String cityNameType;

    private static String cityCodeType;
    /**
     * Bound to the main looper in init, so listener callbacks posted through it run on the main
     * thread whatever thread sent them.
     */
    MessageHandler messageHandler = null;

    /**
     * 经过\n计算下载、更新等事件的类,并返回给离线地图传过来的监听
     *
     * @param context    上下文对象
     * @param downLoadListener 监听对象
     */
    public OfflineMapManager(Context context, OfflineMapDownloadListener downLoadListener) {
        // The static type keys are written before init so downloadByKey can compare against them
        // once construction finishes.
        this.started = false;
        this.removeExecutor = null;
        this.downloadExecutor = null;
        this.context = null;
        cityNameType = "cityname";
        cityCodeType = "citycode";
        init(context, downLoadListener);
    }

    /**
     * 经过\n计算下载、更新等事件的类,并返回给离线地图传过来的监听
     *
     * @param context    上下文对象
     * @param downLoadListener 监听对象
     * @param aMap       AMap对象，若暂不显示离线地图,可以传入null
     */
    public OfflineMapManager(Context context, OfflineMapDownloadListener downLoadListener, AMap aMap) {
        this.started = false;
        this.removeExecutor = null;
        this.downloadExecutor = null;
        this.context = null;
        cityNameType = "cityname";
        cityCodeType = "citycode";
        // aMap has to be set before init, because init passes it to the MapDownloadManager
        // constructor.
        this.aMap = aMap;
        init(context, downLoadListener);
    }

    private void init(Context context, OfflineMapDownloadListener downLoadListener) {
        // Keeping the application context rather than the caller's avoids holding a reference to a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        dbOperation = OfflineDBOperation.getInstance(context.getApplicationContext());
        Looper looper = context.getMainLooper();
        messageHandler = new MessageHandler(looper);
        dataManager = new MapDownloadManager(context, messageHandler, this, aMap);
        // The province list must be loaded before loadDownloadItems, which looks up persisted
        // items by adcode in that list to copy their states.
        dataManager.loadProvinceList();
        downloadListener = downLoadListener;
        dataManager.loadOfflineMap();
        loadDownloadItems();
        // isStart also reports true when dataManager already has a download task, so a task
        // present after loading is paused and nothing runs until restart or a new download
        // request.
        if (isStart())
            pause();
    }

    /**
     * 通过城市Code,下载当前城市离线地图数据，\n如果正在下载中，则直接返回，并提示正在下载中。
     *
     * @param citycode 城市代码
     * @throws AMapException 参数无效、网络连接失败或存储空间不足时抛出异常
     */
    public void downloadByCityCode(String citycode) throws AMapException {
        downloadByKey(citycode, cityCodeType);
    }

    /**
     * 通过城市名称，下载当前城市离线地图数据，\n如果正在下载中，则直接返回，并提示正在下载中。
     *
     * @param cityname 城市名称
     * @throws AMapException 参数无效、网络连接失败或存储空间不足时抛出异常
     */
    public void downloadByCityName(String cityname) throws AMapException {
        downloadByKey(cityname, cityNameType);
    }

    /**
     * 通过省名称，下载当前省所有城市的离线地图数据，\n如果正在下载中，则直接返回，并提示正在下载中。<br>
     *
     * @param provincename 省名称
     * @throws AMapException 参数无效、网络连接失败或存储空间不足时抛出异常
     */
    public void downloadByProvinceName(String provincename) throws AMapException {
        // The network is checked once here, and again for each city inside downloadByKey.
        try {
            checkNetwork();
            OfflineMapProvince offlineMapProvince = getItemByProvinceName(provincename);
            if (offlineMapProvince == null) {
                throw new AMapException("无效的参数 - IllegalArgumentException");
            }

            // Cities are queued in list order; if one throws AMapException the loop stops and the
            // exception propagates, leaving the cities before it already queued.
            List<OfflineMapCity> list = offlineMapProvince.getCityList();
            for (OfflineMapCity offlineMapCity : list) {
                downloadByCityName(offlineMapCity.getCity());
            }
        } catch (Throwable e) {
            if (e instanceof AMapException)
                throw (AMapException) e;
        }
    }

    /**
     * 返回离线地图所有省份信息列表 ，其中包含了每个省份以及其子城市的的信息。\n省份信息包括省份的名称，
     * 代码，大小，完整度，版本号，更新时间等；省份类里面包含了该省下的每个城市的信息，\n包括城市的名称，
     * 代码，大小，完整度，版本号，更新时间等。
     *
     * @return 地图版本列表，如果没有获取成功，长度为零的 ArrayList列表。
     */
    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        // The returned list is new, but it holds the same province objects, so state changes made
        // later through the manager show up in items the caller already holds.
        ArrayList<OfflineMapProvince> arraylist = new ArrayList<OfflineMapProvince>();
        List<OfflineMapProvince> list = dataManager.provinces;
        for (OfflineMapProvince provincelist : list) {
            arraylist.add(provincelist);
        }
        return arraylist;
    }

    protected synchronized void setStart(boolean start) {
        this.started = start;
    }

    protected synchronized boolean isStart() {
        // A live download task in dataManager makes this return true even after setStart(false),
        // so clearing the flag alone does not report stopped while a task exists.
        return dataManager.downloadTask != null ? true : this.started;
    }

    /**
     * 删除已下载的离线地图，该接口只能删除已存在的离线地图，\n如果该离线地图不存在，则不会进行任何操作，并返回删除失败。
     *
     * @param cityOrProvinceName 删除离线地图的关键字，只支持删除已下载或已存在的城市与省份，其包括城市名称以及省份名称
     */
    public void remove(final String cityOrProvinceName) {
        if (this.removeExecutor == null) {
            this.removeExecutor = Executors.newSingleThreadExecutor();
        }

        // The lookup tries a city with this name first and falls back to a province; if neither
        // exists the task ends without calling the listener.
        this.removeExecutor.execute(new Runnable() {
            public void run() {
                boolean ret = false;
                OfflineMapCity mapCity = OfflineMapManager.this.getItemByCityName(cityOrProvinceName);
                int state;
                if (mapCity == null) {
                    OfflineMapProvince mapProvince = OfflineMapManager.this.getItemByProvinceName(cityOrProvinceName);
                    if (mapProvince == null) {
                        return;
                    }

                    state = mapProvince.getState();
                } else {
                    state = mapCity.getState();
                }

                // In state 1 the worker blocks on dataManager.lock until isStart turns false; it
                // re-checks after each wake-up, so it only continues when no task or flag remains.
                if (state == 1) {
                    synchronized (OfflineMapManager.this.dataManager.lock) {
                        while (OfflineMapManager.this.isStart()) {
                            try {
                                OfflineMapManager.this.dataManager.lock.wait();
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                        }
                    }
                } else if (state == 0) {
                    OfflineMapManager.this.setStart(false);
                    OfflineMapManager.this.dataManager.stopDownload(0);
                } else if (state == 6) {
                    OfflineMapManager.this.sendRemoveMessage(false, cityOrProvinceName, "本地无数据");
                    return;
                }

                // City deletion is tried first; a false result, which includes the name not being
                // a city, falls back to treating the name as a province.
                boolean isDelete = OfflineMapManager.this.downloadCity(cityOrProvinceName);
                if (!isDelete) {
                    isDelete = OfflineMapManager.this.downloadProvince(cityOrProvinceName);
                }

                if (OfflineMapManager.this.downloadListener != null) {
                    // ret stays false, so the reported success is exactly isDelete.
                    boolean successed = isDelete ? true : ret;
                    OfflineMapManager.this.sendRemoveMessage(successed, cityOrProvinceName, "");
                }

            }
        });
    }

    /**
     * Deletes one city through dataManager.installItem; on success the city's adcode gets state 6,
     * and when findCompletedProvince returns null (province not fully in state 4, or not found)
     * the derived province code also gets state 6 and its database record is removed. When every
     * city is in state 4, findCompletedProvince sets that province to 4 instead and returns it, so
     * the province record is kept.
     */
    private boolean downloadCity(String cityName) {
        OfflineMapCity city = this.getItemByCityName(cityName);
        if (city != null) {
            UpdateItem item = new UpdateItem(city);
            boolean isDelete = this.dataManager.installItem(item);
            if (isDelete) {
                this.dataManager.setProvinceState(item.getAdCode(), 6);
                OfflineMapProvince findExistProvince = this.findCompletedProvince(city);
                if (findExistProvince == null) {
                    // The province code comes from the city's adcode by integer division, e.g.
                    // "330106" becomes "330000" (see toProvinceCode).
                    String cityProvinceCode = this.toProvinceCode(city.getAdcode());
                    this.dataManager.setProvinceState(cityProvinceCode, 6);
                    this.dbOperation.deleteUpdateItem(cityProvinceCode);
                }
            }

            return isDelete;
        } else {
            return false;
        }
    }

    /**
     * Deletes each city of the named province through downloadCity; a city whose name equals the
     * province name is counted without being deleted. If at least one city was counted, the
     * province code gets state 6 and its database record is removed. The returned flag is the
     * result of the last downloadCity call made, and stays false when no city was passed to
     * downloadCity.
     */
    private boolean downloadProvince(String cityOrProvinceName) {
        int existCityCount = 0;
        OfflineMapProvince province = this.getItemByProvinceName(cityOrProvinceName);
        if (province != null) {
            boolean isDelete = false;
            for (OfflineMapCity cityitem : province.getCityList()) {
                if (cityitem.getCity().equals(cityOrProvinceName)) {
                    ++existCityCount;
                    continue;
                }

                isDelete = this.downloadCity(cityitem.getCity());
                if (isDelete) {
                    ++existCityCount;
                }
            }

            if (existCityCount != 0) {
                this.dataManager.setProvinceState(province.getProvinceCode(), 6);
                this.dbOperation.deleteUpdateItem(province.getProvinceCode());
            }

            return isDelete;
        } else {
            return false;
        }
    }

    private void sendRemoveMessage(boolean isSucc, String city, String error) {
        // Nothing is posted without a listener; MessageHandler turns what 11 into onRemove with
        // the three bundle values.
        if (this.downloadListener != null && this.messageHandler != null) {
            Message message = this.messageHandler.obtainMessage();
            message.what = 11;
            Bundle bundle = new Bundle();
            bundle.putBoolean("remove_key_success", isSucc);
            bundle.putString("remove_key_name", city);
            bundle.putString("remove_key_describbe", error);
            message.setData(bundle);
            this.messageHandler.sendMessage(message);
        }

    }

    private void sendUpdateMessage(boolean isSucc, String city) {
        // MessageHandler turns what 10 into onCheckUpdate with the two bundle values.
        if (this.downloadListener != null && this.messageHandler != null) {
            Message message = this.messageHandler.obtainMessage();
            message.what = 10;
            Bundle bundle = new Bundle();
            bundle.putBoolean("update_key_hasnew", isSucc);
            bundle.putString("update_key_name", city);
            message.setData(bundle);
            this.messageHandler.sendMessage(message);
        }

    }

    /**
     * Linear scan over all provinces and their cities with an exact, case-sensitive code
     * comparison; a null or empty code returns null without scanning.
     */
    public OfflineMapCity getItemByCityCode(String cityCode) {
        if (cityCode != null && !cityCode.equals("")) {
            List<OfflineMapProvince> provinces = this.dataManager.provinces;
            Iterator<OfflineMapProvince> iterator = provinces.iterator();

            while (iterator.hasNext()) {
                OfflineMapProvince provincelist = iterator.next();
                List<OfflineMapCity> citylist = provincelist.getCityList();
                Iterator<OfflineMapCity> cityIterator = citylist.iterator();

                while (cityIterator.hasNext()) {
                    OfflineMapCity city = cityIterator.next();
                    if (city.getCode().equals(cityCode)) {
                        return city;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Both names are trimmed and compared ignoring case, so " Xian " matches "xian"; the first
     * match in province order is returned when a name appears in more than one province.
     */
    public OfflineMapCity getItemByCityName(String cityName) {
        if (cityName != null && !cityName.equals("")) {
            List<OfflineMapProvince> provinces = this.dataManager.provinces;
            Iterator<OfflineMapProvince> iterator = provinces.iterator();

            while (iterator.hasNext()) {
                OfflineMapProvince provincelist = iterator.next();
                List<OfflineMapCity> citylist = provincelist.getCityList();
                Iterator<OfflineMapCity> cityIterator = citylist.iterator();

                while (cityIterator.hasNext()) {
                    OfflineMapCity city = cityIterator.next();
                    if (city.getCity().trim().equalsIgnoreCase(cityName.trim())) {
                        return city;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Province names are trimmed and compared ignoring case; null or empty input returns null.
     */
    public OfflineMapProvince getItemByProvinceName(String provinceName) {
        if (provinceName != null && !provinceName.equals("")) {
            List<OfflineMapProvince> provinces = this.dataManager.provinces;
            Iterator<OfflineMapProvince> iterator = provinces.iterator();

            while (iterator.hasNext()) {
                OfflineMapProvince provincelist = iterator.next();
                if (provincelist.getProvinceName().trim().equalsIgnoreCase(provinceName.trim())) {
                    return provincelist;
                }
            }
        }

        return null;
    }

    /**
     * 获取当前的离线地图列表
     *
     * @return 返回离线地图列表
     */
    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        // Flattens every city of every province into a new list, in province order and then city
        // order.
        ArrayList<OfflineMapCity> arraylist = new ArrayList<OfflineMapCity>();
        List<OfflineMapProvince> provinces = this.dataManager.provinces;
        Iterator<OfflineMapProvince> iterator = provinces.iterator();

        while (iterator.hasNext()) {
            OfflineMapProvince provincelist = iterator.next();
            List<OfflineMapCity> citylist = provincelist.getCityList();
            Iterator<OfflineMapCity> cityIterator = citylist.iterator();

            while (cityIterator.hasNext()) {
                OfflineMapCity city = cityIterator.next();
                arraylist.add(city);
            }
        }
        return arraylist;
    }

    /**
     * Collects cities whose state is 0, 1, 2 or 3, the set isDownloadingState accepts.
     */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        ArrayList<OfflineMapCity> arraylist = new ArrayList<OfflineMapCity>();
        List<OfflineMapProvince> provinces = this.dataManager.provinces;
        Iterator<OfflineMapProvince> iterator = provinces.iterator();

        while (iterator.hasNext()) {
            OfflineMapProvince provincelist = iterator.next();
            List<OfflineMapCity> citylist = provincelist.getCityList();
            Iterator<OfflineMapCity> cityIterator = citylist.iterator();

            while (cityIterator.hasNext()) {
                OfflineMapCity city = cityIterator.next();
                if (this.isDownloadingState(city.getState())) {
                    arraylist.add(city);
                }
            }
        }

        return arraylist;
    }

    /**
     * Same state filter as getDownloadingCityList, applied to the provinces themselves.
     */
    public ArrayList<OfflineMapProvince> getDownloadingProvinceList() {
        ArrayList<OfflineMapProvince> arraylist = new ArrayList<OfflineMapProvince>();
        List<OfflineMapProvince> provinces = this.dataManager.provinces;
        Iterator<OfflineMapProvince> iterator = provinces.iterator();

        while (iterator.hasNext()) {
            OfflineMapProvince provincelist = iterator.next();
            if (this.isDownloadingState(provincelist.getState())) {
                arraylist.add(provincelist);
            }
        }

        return arraylist;
    }

    /**
     * 获取已下载的离线地图城市列表
     *
     * @return 返回已下载离线地图城市列表的
     */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        // Only cities in state 4, which the listener documentation gives as download complete.
        ArrayList<OfflineMapCity> arraylist = new ArrayList<OfflineMapCity>();
        List<OfflineMapProvince> provinces = this.dataManager.provinces;
        Iterator<OfflineMapProvince> iterator = provinces.iterator();

        while (iterator.hasNext()) {
            OfflineMapProvince provincelist = iterator.next();
            List<OfflineMapCity> citylist = provincelist.getCityList();
            Iterator<OfflineMapCity> cityIterator = citylist.iterator();

            while (cityIterator.hasNext()) {
                OfflineMapCity city = cityIterator.next();
                if (city.getState() == 4) {
                    arraylist.add(city);
                }
            }
        }

        return arraylist;
    }

    /**
     * 返回已经下载的省份城市信息列表。
     *
     * @return 省份列表
     */
    public ArrayList<OfflineMapProvince> getDownloadOfflineMapProvinceList() {
        // Only provinces whose own state is 4; a province whose cities are all complete appears
        // here only after its state has been set to 4.
        ArrayList<OfflineMapProvince> arraylist = new ArrayList<OfflineMapProvince>();
        List<OfflineMapProvince> provinces = this.dataManager.provinces;
        Iterator<OfflineMapProvince> iterator = provinces.iterator();

        while (iterator.hasNext()) {
            OfflineMapProvince provincelist = iterator.next();
            if (provincelist.getState() == 4) {
                arraylist.add(provincelist);
            }
        }

        return arraylist;
    }

    /**
     * 通过城市或省份名称检查离线地图是否有更新，结果通过 onCheckUpdate 回调返回。
     *
     * @param key   城市名称、城市代码或省份名称
     * @param stype 关键字类型
     * @throws AMapException 参数无效时抛出异常
     */
    private void updateCityByKey(final String key, String stype) throws AMapException {
        // With no provinces loaded the check reports no update instead of throwing.
        if (dataManager.provinces.size() <= 0) {
            sendUpdateMessage(false, key);
            return;
        }

        if (key == null || key.equals("")) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }

        boolean isExistCity = false;

        // Validates the key before any work is queued: an exact (trimmed) province name match or a
        // city match by code or name ends the scan; reaching the last province without a match
        // throws. With three provinces and no match, the throw happens at i == 2.
        for (int i = 0; i < dataManager.provinces.size(); i++) {
            if (key.trim().equals(dataManager.provinces.get(i).getProvinceName().trim())) {
                break;
            }

            Iterator<OfflineMapCity> cityIterator = dataManager.provinces.get(i).getCityList().iterator();
            while (cityIterator.hasNext()) {
                OfflineMapCity city = cityIterator.next();
                if (key.trim().equals(city.getCode().trim()) || key.trim().equals(city.getCity().trim())) {
                    isExistCity = true;
                    break;
                }
            }
            if (isExistCity) {
                break;
            }
            if (i == dataManager.provinces.size() - 1) {
                throw new AMapException("无效的参数 - IllegalArgumentException");
            }
        }

        if (downloadExecutor == null) {
            downloadExecutor = Executors.newSingleThreadExecutor();
        }

        // The rest runs on the update executor; every outcome, including failures, reaches the
        // listener through sendUpdateMessage rather than by throwing.
        downloadExecutor.execute(new Runnable() {
            public void run() {
                try {
                    // 是否存在正在下载或已下载的城市
                    boolean isDownloading = false;
                    // The inner break only leaves the current province's cities; the outer loop
                    // keeps iterating but cannot reset the flag once it is true.
                    Iterator<OfflineMapProvince> provinceIterator = dataManager.provinces.iterator();

                    while (provinceIterator.hasNext()) {
                        OfflineMapProvince pcity = provinceIterator.next();
                        Iterator<OfflineMapCity> cityIterator = pcity.getCityList().iterator();

                        while (cityIterator.hasNext()) {
                            OfflineMapCity city = cityIterator.next();
                            if (isDownloadingState(city.getState())) {
                                isDownloading = true;
                                break;
                            }

                            if (city.getState() == 4) {
                                isDownloading = true;
                                break;
                            }
                        }
                    }

                    // When no city is in states 0 through 4 the check reports an update straight
                    // away, without touching the network.
                    if (!isDownloading) {
                        // 没有正在下载或已下载的城市时，直接返回有更新。
                        sendUpdateMessage(true, key);
                    } else {
                        // A missing network throws AMapException here, which the catch below
                        // reports as no update.
                        checkNetwork();
                        // 存在正在下载或已下载的城市时，联网检查更新。
                        OfflineUpdateCheckHandler restsg = new OfflineUpdateCheckHandler(context, cacheDir);
                        UpdateCheckResult updateResult = restsg.getData();
                        if (downloadListener != null) {
                            // A null result or hasUpdate false reports no update; hasUpdate true
                            // first merges a freshly fetched province list through
                            // updateAllCityList.
                            if (updateResult == null) {
                                sendUpdateMessage(false, key);
                            } else if (updateResult != null && updateResult.hasUpdate) {
                                updateAllCityList();
                                sendUpdateMessage(true, key);
                            } else {
                                sendUpdateMessage(false, key);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including ones from checkNetwork or updateAllCityList, is
                    // turned into a no-update callback.
                    sendUpdateMessage(false, key);
                }
            }

        });
    }

    public void updateOfflineCityByCode(String cityCode) throws AMapException {
        // The code is resolved to its city name first, so an unknown code throws here before
        // anything is queued.
        OfflineMapCity offlineMapCity = getItemByCityCode(cityCode);
        if (offlineMapCity == null || offlineMapCity.getCity() == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }

        updateCityByKey(offlineMapCity.getCity(), cityNameType);
    }

    public void updateOfflineCityByName(String cityName) throws AMapException {
        updateCityByKey(cityName, cityNameType);
    }

    public void updateOfflineMapProvinceByName(String provinceName) throws AMapException {
        updateCityByKey(provinceName, cityNameType);
    }

    private synchronized void loadDownloadItems() {
        // Rebuilds dataManager.updateItems from scratch; synchronized on the same monitor as
        // setStart and isStart.
        clearState();
        dataManager.updateItems.clear();
        ArrayList<UpdateItem> dbItems = dbOperation.getAllUpdateItems();
        // An empty database falls back to .zip.tmp.dt files in storage, and each item read is
        // saved into the database so later loads find it there.
        if (dbItems.size() < 1) {
            dbItems = this.loadTempItems();
            if (dbItems.size() > 0) {
                Iterator<UpdateItem> tempIterator = dbItems.iterator();

                while (tempIterator.hasNext()) {
                    UpdateItem item = tempIterator.next();
                    dbOperation.saveUpdateItem(item);
                }
            }
        }

        Iterator<UpdateItem> itemIterator = dbItems.iterator();

        // The nested loops form a filtered iteration: the do-while skips null items and items
        // without a title, each break leaves only the inner while(true) so the outer loop resumes
        // with the next item, and the method returns once the iterator is exhausted.
        while (true) {
            while (true) {
                UpdateItem item;
                do {
                    do {
                        if (!itemIterator.hasNext()) {
                            return;
                        }

                        item = itemIterator.next();
                    } while (item == null);
                } while (item.getTitle() == null);

                // Items with an empty adcode are skipped.
                if (item.getAdCode().length() < 1) {
                    break;
                }

                // When any file recorded for the adcode is missing, the item's map files are
                // deleted and the item is skipped, so partial data is neither listed nor queued.
                if (!this.checkFilesExist(item.getAdCode())) {
                    try {
                        dataManager.deleteMapFiles(item.getAdCode());
                    } catch (Exception e) {
                    }
                    break;
                }

                // State-4 items only have their state copied onto the matching province or city;
                // they are not put back in the queue.
                if (item.mState == 4) {
                    this.refreshItemState(item);
                } else {
                    // Other non-negative states except 2 become 3, while 2 and negative states are
                    // kept: 0 becomes 3, 2 stays 2, -1 stays -1. These items rejoin the queue.
                    if (item.mState >= 0 && item.mState != 2) {
                        item.mState = 3;
                    }

                    this.applyItemState(item);
                    dataManager.updateItems.add(item);
                }
            }
        }
    }

    private ArrayList<UpdateItem> loadTempItems() {
        ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
        String path = MapDownloadManager.getStoragePath();
        File dir = new File(path);
        // A missing storage directory yields an empty list rather than an error.
        if (!dir.exists()) {
            return items;
        } else {
            File[] files = dir.listFiles();

            for (File subfile : files) {
                if (subfile.getName().endsWith(".zip.tmp.dt")) {
                    UpdateItem item = this.readUpdateItem(subfile);
                    if (item != null && item.getTitle() != null) {
                        items.add(item);
                    }
                }
            }
            return items;
        }
    }

    private UpdateItem readUpdateItem(File file) {
        // The file content is parsed by UpdateItem.readFileToJSONObject; callers reject the result
        // when getTitle is null.
        String content = MapCoreUtil.readFile(file);
        UpdateItem item = new UpdateItem();
        item.readFileToJSONObject(content);
        return item;
    }

    /**
     * Builds the base path plus "vmap/" once and, for each recorded file name, replaces only the
     * tail after position, e.g. base + "vmap/" + "a.dat", then base + "vmap/" + "b.dat". An adcode
     * with no recorded names counts as present.
     */
    private boolean checkFilesExist(String adcode) {
        List<String> names = dbOperation.getFileNames(adcode);
        StringBuilder sb = new StringBuilder();
        sb.append(MapCoreUtil.getMapBaseDir(context));
        sb.append("vmap/");
        int position = sb.length();

        for (String s : names) {
            sb.replace(position, sb.length(), s);
            if (!new File(sb.toString()).exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the item's state on a province whose code equals the adcode and on the first city whose
     * adcode equals it; returning at that city match stops the scan, so provinces after it are not
     * examined.
     */
    private void applyItemState(UpdateItem item) {
        String adcode = item.getAdCode();
        int state = item.mState;
        List<OfflineMapProvince> provinces = dataManager.provinces;

        for (OfflineMapProvince province : provinces) {
            if (province.getProvinceCode().trim().equals(adcode.trim())) {
                province.setState(state);
            }

            List<OfflineMapCity> citylist = province.getCityList();
            for (OfflineMapCity city : citylist) {
                if (city.getAdcode().trim().equals(adcode.trim())) {
                    city.setState(state);
                    return;
                }
            }
        }

    }

    private void refreshItemState(UpdateItem item) {
        this.applyItemState(item);
    }

    /**
     * Fetches a province list with ProvinceListHandler and merges it into dataManager; when
     * getData returns null the current list is left unchanged.
     */
    protected void updateAllCityList() throws AMapException {
        ProvinceListHandler utd = new ProvinceListHandler(context, "");
        utd.setContext(context);
        List<OfflineMapProvince> cityList = null;

        cityList = utd.getData();
        if (cityList != null) {
            dataManager.mergeProvinces(cityList);
        }
    }

    /**
     * Puts the city in the download queue or adjusts its existing entry, persists it, mirrors the
     * state into the province list and asks dataManager to process the next item. For an existing
     * entry: state 0 returns at once without saving; 3 or 6 becomes 2, or 0 when nothing is
     * running; 2 becomes 0 when nothing is running; 101, 102 or 103 end as 2; other states are
     * left as they are. Only the first entry with the adcode is handled.
     */
    private void enqueueCity(OfflineMapCity city) {
        boolean existInList = false;
        Iterator<UpdateItem> itemIterator = dataManager.updateItems.iterator();
        UpdateItem item = null;

        while (itemIterator.hasNext()) {
            UpdateItem tempitem = itemIterator.next();
            if (!tempitem.getAdCode().equals(city.getAdcode())) {
                continue;
            }

            item = tempitem;
            existInList = true;
            if (tempitem.mState == 0) {
                return;
            }

            if (tempitem.mState != 3 && tempitem.mState != 6) {
                if (tempitem.mState == 2) {
                    if (!this.isStart()) {
                        tempitem.mState = 0;
                    }
                } else if (tempitem.mState == 101 || tempitem.mState == 102 || tempitem.mState == 103) {
                    if (!this.isStart()) {
                        tempitem.mState = 0;
                    }

                    tempitem.mState = 2;
                }
            } else {
                tempitem.mState = 2;
                if (!this.isStart()) {
                    tempitem.mState = 0;
                }
            }
            break;
        }

        // A new entry goes to the front of the queue in state 0 when nothing is running, otherwise
        // to the back in state 2.
        if (!existInList) {
            item = new UpdateItem(city);
            if (!this.isStart()) {
                item.mState = 0;
                dataManager.updateItems.add(0, item);
            } else {
                item.mState = 2;
                dataManager.updateItems.add(item);
            }
        }

        dbOperation.saveUpdateItem(item);
        dataManager.setProvinceState(item.getAdCode(), item.mState);
        dataManager.processNext();
    }

    private void checkNetwork() throws AMapException {
        // Every download and update path that calls this fails early with a ConnectionException
        // message when no network is available.
        if (!MapCoreUtil.isNetworkAvailable(context)) {
            throw new AMapException("http连接失败 - ConnectionException");
        }
    }

    /**
     * Deletes every file in the storage directory whose name contains the code anywhere; an empty
     * or unreadable directory is a no-op.
     */
    private void deleteCityFiles(String cityCode) {
        String path = MapDownloadManager.getStoragePath();
        File file = new File(path);
        File[] fs = file.listFiles();
        if (fs == null || fs.length == 0) {
            return;
        }

        for (File f : fs) {
            if (f.getName().contains(cityCode)) {
                f.delete();
            }
        }

    }

    /**
     * Runs synchronously on the caller's thread; when startCityDownload refuses, onDownload is
     * called directly with status 1002 and progress -1 instead of going through messageHandler.
     */
    private void downloadByKey(final String key, String stype) throws AMapException {
        try {
            checkNetwork();
            OfflineMapCity item = null;
            if (stype.equals(cityCodeType)) {
                item = getItemByCityCode(key);
            }

            // Both comparisons run, so with an stype matching neither key item stays null and the
            // call throws an invalid-parameter exception.
            if (stype.equals(cityNameType)) {
                item = getItemByCityName(key);
            }

            if (item == null) {
                throw new AMapException("无效的参数 - IllegalArgumentException");
            }

            if (startCityDownload(item)) {
                enqueueCity(item);
            } else if (downloadListener != null) {
                downloadListener.onDownload(1002, -1, key);
                return;
            }
        } catch (Throwable e) {
            // AMapException is rethrown to the caller, while any other throwable is only printed.
            if (e instanceof AMapException) {
                throw (AMapException) e;
            }
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the same adcode already has state 0 among downloading cities, or when the
     * city is already downloaded with the same version; true tells downloadByKey to queue it.
     */
    private boolean startCityDownload(OfflineMapCity item) throws AMapException {
        long completeSize = 0L;

        try {
            ArrayList<OfflineMapCity> downloadingCityList = this.getDownloadingCityList();
            Iterator<OfflineMapCity> cityIterator = downloadingCityList.iterator();

            while (cityIterator.hasNext()) {
                OfflineMapCity offlineMapCity = cityIterator.next();
                if (offlineMapCity.getAdcode().equals(item.getAdcode()) && offlineMapCity.getState() == 0) {
                    return false;
                }

                if (item.getCity().equals(offlineMapCity.getCity())) {
                    // The part already downloaded is credited against the space check: size 200
                    // with completeCode 30 gives 200 * 30 / 100 = 60.
                    completeSize = offlineMapCity.getSize() * offlineMapCity.getcompleteCode() / 100L;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // checkSpace throws on too little or unwritable storage, so in those cases nothing is
        // queued and no listener callback fires.
        this.checkSpace(item, item.getSize(), completeSize);
        if (this.isDownloaded(item.getAdcode(), item.getCity())) {
            // A downloaded city whose stored version differs from, or is missing relative to, the
            // item's version has its old files deleted and is downloaded again.
            if (this.needsUpdate(item.getAdcode(), item.getVersion())) {
                this.deleteCityFiles(item.getAdcode());
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Looks for the code among state-4 cities by adcode and then among state-4 provinces by
     * province code, both ignoring case; the do-while loops exit at the first match.
     */
    private boolean isDownloaded(String code, String cityOrProvinceString) {
        Iterator<OfflineMapCity> cityIterator = this.getDownloadOfflineMapCityList().iterator();

        OfflineMapCity downloadcity;
        do {
            if (!cityIterator.hasNext()) {
                Iterator<OfflineMapProvince> provinceIterator = this.getDownloadOfflineMapProvinceList().iterator();

                OfflineMapProvince downloadprovince;
                do {
                    if (!provinceIterator.hasNext()) {
                        return false;
                    }

                    downloadprovince = provinceIterator.next();
                } while (!downloadprovince.getProvinceCode().equalsIgnoreCase(code));

                return true;
            }

            downloadcity = cityIterator.next();
        } while (!downloadcity.getAdcode().equalsIgnoreCase(code));

        return true;
    }

    /**
     * Requires 2.5 times the map size minus the bytes already downloaded: size 200 with 60 done
     * needs 200 * 2.5 - 60 = 440 available. The checks run in the order null item, free space,
     * writability.
     */
    private void checkSpace(Object downLoadName, long mapFileSize, long compeleteSzie) throws AMapException {
        if (downLoadName == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        } else if (StorageUtil.getAvailableSpace() < mapFileSize * 2.5D - compeleteSzie) {
            throw new AMapException("空间不足");
        } else if (!StorageUtil.isWritable()) {
            throw new AMapException("不可写入异常");
        }
    }

    /**
     * A missing or empty stored version counts as needing an update; otherwise any difference from
     * the given version string does, e.g. stored "v1" against "v2" returns true.
     */
    private boolean needsUpdate(String cityCode, String fileName) {
        String localName = dbOperation.getVersion(cityCode);
        if (localName == null) {
            return true;
        } else {
            return "".equals(localName) ? true : !fileName.equals(localName);
        }
    }

    public void restart() {
        // Does nothing while a task or the started flag is active, so it cannot start a second
        // concurrent download.
        if (!isStart()) {
            dataManager.processNext();
        }
    }

    public void stop() {
        // Unlike pause, which calls stopDownload(0), this asks dataManager to stop everything with
        // stopAll.
        this.setStart(false);
        this.pauseDownloadingStates();
        dataManager.stopAll();
    }

    public void pause() {
        this.setStart(false);
        this.pauseDownloadingStates();
        dataManager.stopDownload(0);
    }

    /**
     * Turns state 0 into 3 on provinces and cities so the lists show them as paused. Cities are
     * only reached through provinces whose own state is 0 through 3, so a state-0 city under a
     * province in another state keeps its state.
     */
    private void pauseDownloadingStates() {
        ArrayList<OfflineMapProvince> downloadingpList = this.getDownloadingProvinceList();
        Iterator<OfflineMapProvince> provinceIterator = downloadingpList.iterator();

        while (provinceIterator.hasNext()) {
            OfflineMapProvince provinceitem = provinceIterator.next();
            if (provinceitem.getState() == 0) {
                provinceitem.setState(3);
            }

            Iterator<OfflineMapCity> cityIterator = provinceitem.getCityList().iterator();

            while (cityIterator.hasNext()) {
                OfflineMapCity cityitem = cityIterator.next();
                if (cityitem.getState() == 0) {
                    cityitem.setState(3);
                }
            }
        }

    }

    /**
     * For these names the progress message updates both the province and the city entry (see
     * handleDownloadMessage).
     */
    private boolean isMunicipality(String name) {
        if (name != null && !"".equals(name)) {
            return name.equals("北京") || name.equals("上海") || name.equals("天津") || name.equals("重庆") || name.equals("香港") || name.equals("澳门") || name.equals("全国概要图");
        } else {
            return false;
        }
    }

    /**
     * Reads the progress bundle and routes it: a negative status clears the started flag, names
     * accepted by isMunicipality update both province and city entries, the "sheng" flag updates
     * the province only, and anything else updates the city only.
     */
    private void handleDownloadMessage(Message message) {
        String adcode = message.getData().getString("adcode");
        String cityOrProvinceName = message.getData().getString("name");
        int state = message.getData().getInt("status");
        int completeCode = message.getData().getInt("complete");
        boolean issheng = message.getData().getBoolean("sheng");
        if (state < 0) {
            this.setStart(false);
        }

        if (this.isMunicipality(cityOrProvinceName)) {
            this.updateProvinceProgress(state, cityOrProvinceName, adcode, completeCode);
            this.updateCityProgress(state, cityOrProvinceName, adcode, completeCode);
        } else if (issheng) {
            this.updateProvinceProgress(state, cityOrProvinceName, adcode, completeCode);
        } else {
            this.updateCityProgress(state, cityOrProvinceName, adcode, completeCode);
        }

    }

    /**
     * Matches by both name and adcode among cities in states 0 through 3, a list taken before any
     * update. On state 4 the adcode is set to 4, the started flag is cleared, and when every city
     * of the province is in state 4 that province is marked 4 and saved to the database.
     */
    private void updateCityProgress(int state, String cityName, String cityCode, int complete) {
        try {
            ArrayList<OfflineMapCity> downloadingCityList = this.getDownloadingCityList();
            Iterator<OfflineMapCity> cityIterator = downloadingCityList.iterator();

            while (true) {
                while (cityIterator.hasNext()) {
                    OfflineMapCity item = cityIterator.next();
                    if (item.getCity().equals(cityName) && item.getAdcode().equals(cityCode)) {
                        item.setCompleteCode(complete);
                        item.setState(state);
                        if (this.isFinishedState(state, complete)) {
                            dataManager.setProvinceState(item.getAdcode(), 4);
                            this.setStart(false);
                            OfflineMapProvince province = this.findCompletedProvince(item);
                            if (province != null) {
                                dataManager.setProvinceState(province.getProvinceCode(), 4);
                                dbOperation.saveUpdateItem(new UpdateItem(province));
                            }
                        }
                    }
                }

                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips provinces until name and code both match, updates progress and state, and keeps
     * scanning for further matches until the iterator runs out; state 4 also marks the province
     * code complete and clears the started flag.
     */
    private void updateProvinceProgress(int state, String cityName, String cityCode, int complete) {
        List<OfflineMapProvince> provinces = dataManager.provinces;
        Iterator<OfflineMapProvince> iterator = provinces.iterator();

        while (true) {
            OfflineMapProvince item;
            do {
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    item = iterator.next();
                } while (!item.getProvinceName().equals(cityName));
            } while (!item.getProvinceCode().equals(cityCode));

            item.setCompleteCode(complete);
            item.setState(state);
            if (this.isFinishedState(state, complete)) {
                dataManager.setProvinceState(item.getProvinceCode(), 4);
                this.setStart(false);
            }
        }
    }

    private String toProvinceCode(String cityCode) {
        // Integer division by 10000 keeps the leading digits: "330106" gives 33 and then "330000".
        // A non-numeric code throws NumberFormatException.
        int code = Integer.parseInt(cityCode) / 10000;
        return code + "0000";
    }

    /**
     * Returns the province only when all its cities are in state 4, and sets that province to 4 as
     * a side effect; an empty city list counts as complete. It returns null for a null city, an
     * empty adcode, a province code not in the list, or any city not in state 4.
     */
    private OfflineMapProvince findCompletedProvince(OfflineMapCity offlineMapCity) {
        if (offlineMapCity != null && offlineMapCity.getAdcode().length() >= 1) {
            String provinceCode = this.toProvinceCode(offlineMapCity.getAdcode());

            OfflineMapProvince province;
            for (int i = 0; i < dataManager.provinces.size(); ++i) {
                province = dataManager.provinces.get(i);
                if (province.getProvinceCode().equals(provinceCode)) {
                    Iterator<OfflineMapCity> cityitr = province.getCityList().iterator();

                    do {
                        if (!cityitr.hasNext()) {
                            province.setState(4);
                            return province;
                        }
                    } while (cityitr.next().getState() == 4);

                    return null;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public void destroy() {
        // shutdownNow interrupts a running removal or update check before the database helper is
        // closed underneath it.
        if (this.downloadExecutor != null && !this.downloadExecutor.isShutdown()) {
            this.downloadExecutor.shutdownNow();
        }

        if (this.removeExecutor != null && !this.removeExecutor.isShutdown()) {
            this.removeExecutor.shutdownNow();
        }

        if (this.dbOperation != null) {
            this.dbOperation.close();
        }

        // pause runs after the executors are gone, clearing the started flag, marking state-0
        // entries 3 and stopping the current download.
        this.pause();
        this.clearState();
        dataManager.updateItems.clear();
    }

    private void clearState() {
    }

    private boolean isDownloadingState(int state) {
        // The four states counted as in progress: 0, 1, 2 and 3; state 4 is excluded.
        return state == 0 || state == 2 || state == 3 || state == 1;
    }

    private boolean isFinishedState(int state, int complete) {
        // Completion is decided by the state alone, 4 meaning finished; the complete argument does
        // not change the result.
        return state == 4;
    }

    /**
     * 离线地图下载或更新监听。
     */
    public interface OfflineMapDownloadListener {
        /**
         * 下载回调
         *
         * @param status     下载状态码，4表示下载完成
         * @param completeCode 下载进度(0-100)
         * @param name       下载的名称
         */
        void onDownload(int status, int completeCode, String name);

        /**
         * 离线地图删除结果监听
         *
         * @param success  删除是否成功
         * @param name     返回remove接口的请求参数
         * @param describe 当删除失败时，返回错误信息
         */
        void onRemove(boolean success, String name, String describe);

        /**
         * Called on the main thread with the result of updateOfflineCityByCode,
         * updateOfflineCityByName or updateOfflineMapProvinceByName, delivered as message 10 from
         * the update worker.
         */
        void onCheckUpdate(boolean hasNew, String name);
    }

    /**
     * Dispatches on what: 10 goes to onCheckUpdate, 11 to onRemove, MESSAGE_UPDATE_FILE merges a
     * province list, and any other value is treated as download progress.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            try {
                if (message.what == 10) {
                    Bundle bundle = message.getData();
                    if (downloadListener != null) {
                        downloadListener.onCheckUpdate(bundle.getBoolean("update_key_hasnew"), bundle.getString("update_key_name"));
                    }
                } else if (message.what == 11) {
                    Bundle bundle = message.getData();
                    if (downloadListener != null) {
                        downloadListener.onRemove(bundle.getBoolean("remove_key_success"), bundle.getString("remove_key_name"), bundle.getString("remove_key_describbe"));
                    }
                } else if (message.what == MESSAGE_UPDATE_FILE) {
                    Bundle bundle = message.getData();
                    if (bundle == null) {
                        return;
                    }

                    ArrayList<OfflineMapProvince> result = bundle.getParcelableArrayList(UPDATE_OFFLINE_FILE);
                    // A missing or empty list is ignored so the current province list is not
                    // replaced by nothing.
                    if (result == null || result.size() == 0) {
                        return;
                    }

                    dataManager.mergeProvinces(result);
                } else {
                    // Without a listener progress messages are dropped entirely, so the province
                    // list states are not updated either.
                    if (downloadListener == null) {
                        return;
                    }

                    // Internal states are updated before the listener is told, so lists the
                    // listener reads in onDownload already reflect this status.
                    handleDownloadMessage(message);
                    OfflineMapManager.this.downloadListener.onDownload(message.getData().getInt("status"), message.getData().getInt("complete"), message.getData().getString("name"));
                    int state = message.getData().getInt("status");
                    // Statuses 101, 102 and 103 pause downloading after the listener has been
                    // told.
                    if (state == 101 || state == 102 || state == 103) {
                        pause();
                    }
                }
            } catch (Throwable e) {
                // Any throwable, including one thrown from a listener callback, is printed and
                // dropped so the handler keeps processing later messages.
                e.printStackTrace();
            }
        }
    }
}
