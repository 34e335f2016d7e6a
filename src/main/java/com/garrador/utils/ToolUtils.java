/*
 * Builds ValueUtils settings objects from a Bundle of options, and reports whether the device has
 * a back or a front camera. setAnctionNom is an instance method, reached through the shared
 * instance that getInstance creates on its first call. The two camera checks are static and both
 * go through checkCameraFacing. That method scans every camera the android.hardware.Camera API
 * reports and compares each one's facing value.
 */
package com.garrador.utils;

import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garrador.data.ValueUtils;

public class ToolUtils {
    /**
     * Shared instance: created on the first getInstance call and returned unchanged on every later
     * call.
     */
    private static ToolUtils INSTANCE;
    public static ToolUtils getInstance(){
        if(INSTANCE==null){
            INSTANCE=new ToolUtils();
        }
        return INSTANCE;
    }
    /**
     * For anctionsNum 1 to 5, creates a ValueUtils whose selectActionsNum is that number as text.
     * In every case the other fields come from the same Bundle keys with the same defaults. Any
     * other anctionsNum matches no case, so nothing is built or read.
     */
    public void  setAnctionNom(Bundle bundle,int anctionsNum){

        switch(anctionsNum){
            case 1:
                ValueUtils  d1=new ValueUtils();
                d1.setSelectActionsNum("1");
                // Bundle defaults apply when a key is absent. For example, an empty Bundle with
                // anctionsNum 1 gives isRandomable true, openSound true, isWaterable false,
                // actions "01279", action number "3" and a detection time of 8.
                d1.setRandomable(bundle.getBoolean("isRandomable", true));
                d1.setOpenSound(bundle.getBoolean("openSound", true));
                d1.setWaterable(bundle.getBoolean("isWaterable", false));
                d1.setActions(bundle.getString("actions", "01279"));
                d1.setAnctionNumber(bundle.getString("selectActionsNum", "3"));
                // The detection time is stored in the Bundle as a String and parsed here. A
                // non-numeric value such as "8s" throws NumberFormatException out of this method,
                // after the earlier setters have already run.
                d1.setSingleActionDectTime(Integer.parseInt(bundle.getString("singleActionDectTime", "8")));//设置动作检测时间

                break;
            case 2:
               ValueUtils d2=new ValueUtils();
                d2.setSelectActionsNum("2");
                d2.setRandomable(bundle.getBoolean("isRandomable", true));
                d2.setOpenSound(bundle.getBoolean("openSound", true));
                d2.setWaterable(bundle.getBoolean("isWaterable", false));
                d2.setActions(bundle.getString("actions", "01279"));
                // Cases 2 to 5 also log each value they read under the tag "jjjjj"; case 1 logs
                // nothing.
                Log.i("jjjjj",bundle.getString("actions", "01279")+"");
                d2.setAnctionNumber(bundle.getString("selectActionsNum", "3"));
                Log.i("jjjjj",bundle.getString("selectActionsNum", "3")+"");
                d2.setSingleActionDectTime(Integer.parseInt(bundle.getString("singleActionDectTime", "8")));//设置动作检测时间
                Log.i("jjjjj",Integer.parseInt(bundle.getString("singleActionDectTime", "8"))+"");
                break;

            case 3:
                ValueUtils  d3=new ValueUtils();
                d3.setSelectActionsNum("3");
                d3.setRandomable(bundle.getBoolean("isRandomable", true));
                d3.setOpenSound(bundle.getBoolean("openSound", true));
                d3.setWaterable(bundle.getBoolean("isWaterable", false));
                d3.setActions(bundle.getString("actions", "01279"));
                Log.i("jjjjj",bundle.getString("actions", "01279")+"");
                d3.setAnctionNumber(bundle.getString("selectActionsNum", "3"));
                Log.i("jjjjj",bundle.getString("selectActionsNum", "3")+"");
                d3.setSingleActionDectTime(Integer.parseInt(bundle.getString("singleActionDectTime", "8")));//设置动作检测时间
                Log.i("jjjjj",Integer.parseInt(bundle.getString("singleActionDectTime", "8"))+"");

                break;
            case 4:
                ValueUtils d4 =new ValueUtils();
                d4.setSelectActionsNum("4");
                d4.setRandomable(bundle.getBoolean("isRandomable", true));
                d4.setOpenSound(bundle.getBoolean("openSound", true));
                d4.setWaterable(bundle.getBoolean("isWaterable", false));
                d4.setActions(bundle.getString("actions", "01279"));
                Log.i("jjjjj",bundle.getString("actions", "01279")+"");
                d4.setAnctionNumber(bundle.getString("selectActionsNum", "3"));
                Log.i("jjjjj",bundle.getString("selectActionsNum", "3")+"");
                d4.setSingleActionDectTime(Integer.parseInt(bundle.getString("singleActionDectTime", "8")));//设置动作检测时间
                Log.i("jjjjj",Integer.parseInt(bundle.getString("singleActionDectTime", "8"))+"");
                break;
            case 5:
               ValueUtils d5 =new ValueUtils();
                d5.setSelectActionsNum("5");
                d5.setRandomable(bundle.getBoolean("isRandomable", true));
                d5.setOpenSound(bundle.getBoolean("openSound", true));
                d5.setWaterable(bundle.getBoolean("isWaterable", false));
                d5.setActions(bundle.getString("actions", "01279"));
                Log.i("jjjjj",bundle.getString("actions", "01279")+"");
                d5.setAnctionNumber(bundle.getString("selectActionsNum", "3"));
                Log.i("jjjjj",bundle.getString("selectActionsNum", "3")+"");
                d5.setSingleActionDectTime(Integer.parseInt(bundle.getString("singleActionDectTime", "8")));//设置动作检测时间
                Log.i("jjjjj",Integer.parseInt(bundle.getString("singleActionDectTime", "8"))+"");
                break;



        }
    }


    /**
     * Returns true as soon as one camera's facing matches the argument. A device with zero cameras
     * skips the loop and returns false.
     */
    private static boolean checkCameraFacing(final int facing) {
        // Camera.getNumberOfCameras and getCameraInfo first appear in API level 9 (GINGERBREAD),
        // so older systems report no camera of either facing.
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        // One CameraInfo is reused for the whole scan; getCameraInfo overwrites its fields for
        // each index.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有后置摄像头
     */
    public static boolean hasBackFacingCamera() {
        // 0 is the value of Camera.CameraInfo.CAMERA_FACING_BACK.
        final int CAMERA_FACING_BACK = 0;
        return checkCameraFacing(CAMERA_FACING_BACK);
    }

    /**
     * 是否有前置摄像头
     */
    public static boolean hasFrontFacingCamera() {
        // 1 is the value of Camera.CameraInfo.CAMERA_FACING_FRONT.
        final int CAMERA_FACING_FRONT = 1;
        return checkCameraFacing(CAMERA_FACING_FRONT);
    }

    /**
     * API level of the running system, which checkCameraFacing uses to decide whether the
     * camera-count calls can be made.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

}
