/*
 * Encrypts data through the native FaceGarraDor.EncData call and inserts or extracts a bitmap
 * block in a photo stream. buildPGPFile opens the input and output files and passes them to
 * buildPGPFromStream_jni, which encrypts the whole input in one buffer. Errors there are printed
 * and swallowed, so callers get no success signal. EncHardwareInfo encrypts a string and returns
 * Base64 text, or null. encPhotoInfo and decodePhotoInfo are inverses: after the 20 header bytes
 * they write or expect 0xFF 0xFE, a two-byte big-endian length equal to the bitmap size plus 2,
 * the bitmap itself, and then the rest of the source.
 */
package com.garrador.utils;

import android.util.Base64;

import com.hisign.FaceSDK.FaceGarraDor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Wrappers around FaceGarraDor.EncData, plus helpers for a photo format with a 20-byte header
 * followed by a tagged bitmap block.
 */
public class PgpUtil {
    private static final String TAG = "PgpUtil";
    
    /***************************************************************************
     * 构建PGP文件,外部接口
     * 
     * @param name
     * @param outName
     * @param publicKeyStr
     */
    public static void buildPGPFile(final String name, final String outName,final String publicKeyStr) {
        // Delegates unchanged to the file variant.
        buildPGPFile_jni(name, outName, publicKeyStr);
    }


    /***************************************************************************
     * 构建PGP文件流,外部接口
     * 
     * @param in
     * @param out
     * @param length
     * @param publicKeyStr
     */
    public static void buildPGPFromStream(final InputStream in, final OutputStream out, final int length,final String publicKeyStr) {
        buildPGPFromStream_jni(in, out, length, publicKeyStr);
    }

    /***************************************************************************
     * jni interface 构建PGP文件流
     * 
     * @param in
     * @param out
     * @param length
     * @param publicKeyStr
     */
    private static void buildPGPFromStream_jni(final InputStream in,final OutputStream out, final int length,final String publicKeyStr) {
        // The input is taken in a single read, and its count must equal length. A shorter read
        // skips encryption entirely.
        byte[] tempBuf = new byte[length];
        // The buffer allows 976 bytes (256 + 720) beyond the input. A positive EncData return is
        // treated as the number of filled bytes to copy out.
        byte[] encryptdata = new byte[length + 256 + 720];// 加密后的数据

        try {
            int readLen = in.read(tempBuf);
            // A short read, or a non-positive EncData result, writes nothing, and the caller is
            // not told.
            if (length == readLen) {
                int retLen = FaceGarraDor.EncData(tempBuf,
                        tempBuf.length, publicKeyStr.getBytes(), encryptdata);
                if (retLen > 0) { //加密成功

                    out.write(encryptdata, 0, retLen);
                    out.flush();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /***************************************************************************
     * jni interface 构建PGP文件
     * 
     * @param name
     * @param outName
     * @param publicKeyStr
     */
    public static void buildPGPFile_jni(final String name, final String outName,final String publicKeyStr) {
        File targetFile = new File(name);
        // The whole file size becomes the single read size, so the file is encrypted in one
        // buffer.
        int FileLen = (int) targetFile.length();

        try {            
            InputStream in = new FileInputStream(targetFile);
            try {
                // Passing false opens the output for overwrite rather than append.
                FileOutputStream out = new FileOutputStream(new File(outName),false);
                buildPGPFromStream_jni(in, out, FileLen,publicKeyStr);
                out.close();
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /***************************************************************************
     * 功能: 读取密钥
     * 
     * @param in
     * @return
     * @throws Exception
     */
    public static String readPublicKeyString(final InputStream in) throws Exception {
        // Lines that are empty or start with '-' (the begin and end markers) are dropped, and each
        // kept line gets a trailing '\r'. For example, "-----BEGIN", "abc", "def", "-----END"
        // yields "abc\rdef\r". A null stream makes InputStreamReader throw NullPointerException,
        // which is rethrown as an Exception.
        String publicString = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0 || line.charAt(0) == '-')// 排除开始标志、结束标志字符串
                    continue;
                builder.append(line);
                builder.append('\r');
            }
            publicString = builder.toString();
        } catch (IOException e) {
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥输入流为空");
        }
        return publicString;
    }
    /***************************************************************************
    * @Description: 获得某字节数组的摘要
    * @param cert
    * @return byte[]
     ***************************************************************************/
    public static byte[] getSHA(final byte[] cert) throws NoSuchAlgorithmException {
        // The SHA-1 digest of the whole array, always 20 bytes.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(cert);
        return md.digest();
    }
    
    /***************************************************************************
    * 基本信息  EncData 
    * @param info
    * @param publickey
    * 加密结果 至少是原数据长度加256
     ***************************************************************************/
    public static String EncHardwareInfo(final String info,final String publickey)
    {
        String res = null;
        byte[] data = info.getBytes();
        byte[] tempBuf = new byte[data.length+256];
        int i = FaceGarraDor.EncData(data,data.length,publickey.getBytes(), tempBuf);
        // A non-positive result means the encryption failed, and the method returns null.
        if (i <= 0) {
            
        }else {
            byte[] retBuf = new byte[i];
            System.arraycopy(tempBuf, 0, retBuf, 0, i);
            res = Base64.encodeToString(retBuf, Base64.DEFAULT);
        }
        return res;
    }
    
    /***************************************************************************
    * 用于编码证件照位图信息，即加入文件头 
    * @param in,证件照原文件， photoData证件照位图数据，out证件照证件照存储位置
     ***************************************************************************/
    public static void encPhotoInfo(InputStream in, byte[] photoData,String out){
        // A failure at any step is printed, and out may be left partly written. Both streams are
        // closed here, including the caller's input.
        int dataLen = 20;//文件头前20个字节
        byte FileData[] = new byte[dataLen];
        byte[] bitmapData = photoData;
        int len = 0;
        int tempLen = 1024;
        byte[] tmpByte = new byte[tempLen];
        //读取文件，然后将bitmapData写入
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(new File(out));
            //读取版本号
            in.read(FileData, 0, FileData.length);
            //写入版本号
            outStream.write(FileData);
            //写入标记和长度
            outStream.write(0xff);
            outStream.write(0xfe);
            // The length field counts its own two bytes. write(int) keeps only the low 8 bits, so
            // this line emits the high byte and the next line emits the low byte, which means the
            // field only represents totals up to 0xFFFF.
            outStream.write((bitmapData.length+2) / 0x100 & 0xffff);
            outStream.write((bitmapData.length+2) & 0xffff);
            //写入bitmap数据
            outStream.write(bitmapData);
            //写入原文件剩余数据
            while ((len = in.read(tmpByte)) != -1) {
                outStream.write(tmpByte, 0, len);
            }
            outStream.flush();
            outStream.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a second time after a successful close is harmless for these streams.
                if (outStream != null) outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        
    }
    /**
     * Returns 0 on success, -1 when the marker is not FF FE, and -2 for a bad length or any
     * exception. The 20 header bytes are already written to out before the marker is checked.
     */
    public static int decodePhotoInfo(InputStream in, OutputStream out,OutputStream outByte){
        int dataLen = 20;//文件头前20个字节
        byte FileData[] = new byte[dataLen];
        byte[] bitmapData;
        int len = 0;
        int tempLen = 1024;
        byte[] tmpByte = new byte[tempLen];
        //读取文件，然后将bitmapData写入
        try {
            // Remaining bytes before any read act as the total size bound for the length check
            // below.
            int fileLen = in.available();
            //读取版本号
            in.read(FileData);
            //写入版本号
            out.write(FileData);
            //读取标记
            in.read(FileData,0,2);
            int mark1 = FileData[0]&0xff;
            int mark2 = FileData[1]&0xff;
            if (mark1 != 0xff || mark2 != 0xfe) {
                return -1;
            }
            //读取长度
            in.read(FileData,0,2);
            int bitmapSize = FileData[0]&0xff;
            bitmapSize = bitmapSize*256;
            bitmapSize += FileData[1]&0xff;
            // For the bytes 03 EA: 3 * 256 + 234 = 1002, which gives a 1000-byte bitmap. Zero, and
            // any value not smaller than the stream size, is rejected.
            if(bitmapSize<=0 || bitmapSize >= fileLen){
                return -2;
            }
            // Subtracting 2 undoes the self-count. A stored size of 1 gives a negative array
            // length, and the resulting exception returns -2.
            bitmapData = new byte[bitmapSize-2];
            //读取人脸信息
            in.read(bitmapData);
            //保存图片
            outByte.write(bitmapData);
            
            //保存图片后的数据
            while ((len = in.read(tmpByte)) != -1) {
                out.write(tmpByte, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        
        return 0;
        
    }
}
