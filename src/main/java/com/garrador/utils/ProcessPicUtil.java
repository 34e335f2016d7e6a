/*
 * Turns the frames collected in a liveness session into JPEG files and byte arrays. processPic5ik
 * keeps the three pools it is given and writes the shake and nod frames into a DCIM folder named
 * by the current time. It fills picByteMap, which getPicResult returns, with at most one entry for
 * each of the three keys. It then walks the front pool until a frame passes
 * GarraDorHelper.garraDorForCheck and doPgp, and returns that file's bytes, or null. clearPicPool
 * empties the pools from the last call.
 */
package com.garrador.utils;

import android.graphics.Bitmap;

import com.hisign.FaceSDK.QueuePicturePool;
import com.hisign.FaceSDK.SortedPicturePool;
import com.hisign.facelivedetection.api.GarraDorHelper;
import com.garrador.data.ValueUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 图像处理tools
 */
public class ProcessPicUtil {

	private static final String TAG = "ProcessPicUtil";
	public static final String PIC_BYTE_SHAKE_1 = "pic_result_shake1";
	public static final String PIC_BYTE_SHAKE_2 = "pic_result_shake2";
	public static final String PIC_BYTE_NOD = "pic_result_nod";

	private static ProcessPicUtil instance = null;
	/** 图片池 */
	private SortedPicturePool frontPool = null;
	private QueuePicturePool shakePool = null;
	private QueuePicturePool nodPool = null;

	/** 摇头 */
	private byte[] shake1_picbyte;
	private byte[] shake2_picbyte;
	/** 点头 */
	private byte[] nod_picbyte;
	private Map<String, byte[]> picByteMap;

	private ProcessPicUtil() {
	}

	public static ProcessPicUtil getInstance() {
		if (instance == null) {
			synchronized (ProcessPicUtil.class) {
				if (instance == null) {
					instance = new ProcessPicUtil();
				}
			}
		}
		return instance;
	}

	/** 处理各个动作的 */
	public byte[] processPic5ik(SortedPicturePool frontPool,QueuePicturePool shakePool,QueuePicturePool nodPool,MediaScanner mediaScanner) {
		byte[] finalByte = null;
		this.frontPool = frontPool;
		this.shakePool = shakePool;
		this.nodPool = nodPool;
		// The folder is named with TimeUtils format type 2, so calls in different seconds get
		// separate folders.
		String rectPath = FileUtils.getSdcardPath() + "/DCIM/" + TimeUtils.getDateFormat(2) + File.separator;
		Iterator it = frontPool.getPictruePool().entrySet().iterator();
		File file = new File(rectPath);
		if (!file.exists()) {
			// 如果文件夹不存在，创建文件夹保存图片
			if (!file.mkdirs()) {
				// picByteMap is left untouched on this path, so getPicResult still returns the
				// previous run's map.
				return null;
			}
		}
		picByteMap =  new HashMap<String, byte[]>();
		// 摇头图片有三张及以上时去掉第二张，只保留两张
		if(shakePool.getPictruePool().size() >= 3){
			shakePool.getPictruePool().remove(1);
		}
		// The loop runs downward, so every index other than 1 writes to PIC_BYTE_SHAKE_1, and
		// index 0, written last, wins.
		for(int i=shakePool.getPictruePool().size()-1; i>=0; i--){
			String name = "shake_" +i + ".jpg";
			FileUtils.savePicFromYuvData((byte[]) shakePool.getPictruePool().get(i), rectPath + name);
			if(i == 1){
				shake2_picbyte = FileUtils.imageToByte(rectPath + name);
				picByteMap.put(PIC_BYTE_SHAKE_2, shake2_picbyte);
			} else {
				shake1_picbyte = FileUtils.imageToByte(rectPath + name);
				picByteMap.put(PIC_BYTE_SHAKE_1, shake1_picbyte);
			}
		}
		
		//点头集合处理
		for(int i=nodPool.getPictruePool().size()-1; i>=0; i--){
			String name = "nod_" +i + ".jpg";
			FileUtils.savePicFromYuvData((byte[]) nodPool.getPictruePool().get(i), rectPath + name);
			nod_picbyte = FileUtils.imageToByte(rectPath + name);
			picByteMap.put(PIC_BYTE_NOD, nod_picbyte);
		}

		//检测到好片提前返回
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			byte[] value = (byte[]) entry.getValue();// 取出值
			if(value.length <= 0 ){
				continue;
			}
			// Every candidate overwrites the same bestPic2.jpg, so the file left on disk is the
			// last frame tried.
			String name = "bestPic" +2 + ".jpg";
			FileUtils.savePicFromYuvData(value, rectPath + name);
			Bitmap bm = FileUtils.getBitmapByPath(rectPath + name);
			int re = -1;
			// A frame whose bitmap can't be decoded has no live check and is passed over.
			if(bm != null){
				re = GarraDorHelper.garraDorForCheck(bm);
				bm.recycle();
			}
			// Only a positive check result counts as a pass.
			if(re<=0){
				continue;
			}
			
			// doPgp may overwrite the file with encrypted bytes, so finalByte is read after it and
			// holds the encrypted form in that case.
			if(getInstance().doPgp(rectPath + name,mediaScanner)){
				finalByte = FileUtils.imageToByte(rectPath + name);
				break;
			}
		}
		//不保存本地
		if(!ValueUtils.isSaveSdcard()){
			FileUtils.deleteFile(rectPath, null);
		}
		return finalByte;
	}
	/** 获取返回结果 */
	public Map<String, byte[]> getPicResult() {
		return picByteMap;
	}

	/** 添加水印 */
	private void doWater(String path) {
		if (ValueUtils.isWaterable() && StringUtils.isNotNull(ValueUtils.getWaterTitle()) && StringUtils.isNotNull(ValueUtils.getWaterPositions())) {
			int[] positions = StringUtils.stringToInts(ValueUtils.getWaterPositions());
			FileUtils.addWatermark(path, null, ValueUtils.getWaterTitle(), positions);
		}
	}

	/** 加密 */
	public boolean doPgp(String path, MediaScanner mediaScanner) {
		// When isAddRectable is off, a non-empty image counts as success without encryption. The
		// string "JPG" is passed as the key text.
		byte[] source = FileUtils.imageToByte(path);
		if (source == null || source.length <= 0) {
			return false;
		} else if (ValueUtils.isAddRectable()) {
			ByteArrayInputStream in = new ByteArrayInputStream(source);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A failed encryption writes nothing, so source becomes empty and the method returns
			// false.
			PgpUtil.buildPGPFromStream(in, out, source.length,"JPG");
			source = out.toByteArray();
			if (ValueUtils.isPgpSaveSdcard()) {
				FileUtils.saveImageByByteAndPath(source, path);
				mediaScanner.scanFile(path, "image/*");
			}
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return source != null && source.length > 0;
	}

	public void clearPicPool() {
		if (frontPool != null) {
			frontPool.clear();
		}
		if (shakePool != null) {
			shakePool.clear();
		}
		if (nodPool != null) {
			nodPool.clear();
		}
	}

}
