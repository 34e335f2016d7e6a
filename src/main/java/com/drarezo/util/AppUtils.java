/*
 * Reads facts about this app or another package from PackageManager, and starts installing an APK
 * file. Each package query catches NameNotFoundException and returns a fallback of an empty
 * string, 0 or false. The public installApk either goes straight to the private installer or, on
 * Android O and later when installs are not yet allowed, attaches a headless InstallFragment. That
 * fragment requests the permission, falls back to a dialog that opens the unknown-sources
 * settings, and installs once either path succeeds.
 */
package com.drarezo.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.pm.PackageInfoCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.io.File;

public final class AppUtils {

    /**
     * 获取应用程序版本名称信息
     *
     * @param context
     * @return 当前应用的版本名称
     */
    @Nullable
    public static String getVersionName(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * 获取应用程序名称
     */
    @Nullable
    public static String getAppName(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            return context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * 获取应用程序版本号
     *
     * @param context
     * @return 当前应用的版本号
     */
    public static long getVersionCode(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // PackageInfoCompat.getLongVersionCode folds the major version code into the upper 32
            // bits on Android P and later, so the result is a long rather than the int
            // versionCode.
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    public static int getAppIconRes(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // This is the icon's resource id from ApplicationInfo. 0 is also what the failure path
            // returns.
            return packageInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return 0;
    }

    /**
     * 判断pkgName是否安装
     *
     * @param context
     * @return Yes--true, No--false.
     */
    public static boolean isPkgInstalled(Context context, String pkgName) {
        // A null or empty name returns false without querying PackageManager. Otherwise only
        // whether the lookup throws decides the answer.
        if (TextUtils.isEmpty(pkgName)) return false;

        try {
            context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 判断当前应用是否具有debuga 属性
     *
     * @return Yes--true, No--false.
     */
    public static boolean isApkDebugable(Context context) {
        ApplicationInfo info = ((Application) context.getApplicationContext()).getApplicationInfo();
        // FLAG_DEBUGGABLE is one bit of the flags mask, so any non-zero AND means the app was
        // built debuggable.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void installApk(@NonNull FragmentActivity activity,
                                  @NonNull String filePath,
                                  @NonNull String message,
                                  @NonNull String positiveText,
                                  @NonNull String negativeText, boolean isMustUpdate) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Below Android O, or when unknown-source installs are already allowed, the file goes
        // straight to the private installer with no permission flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            InstallFragment fragment = new InstallFragment();
            fragment.filePath = filePath;
            fragment.message = message;
            fragment.positiveText = positiveText;
            fragment.negativeText = negativeText;
            fragment.isMustUpdate = isMustUpdate;
            // The fragment is added with no view container and is tagged with its simple class
            // name. Its lifecycle callbacks then run the permission flow.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragment, InstallFragment.class.getSimpleName())
                    .commit();
        } else {
            AppUtils.installApk(activity, filePath);
        }

    }

    /**
     * A headless fragment that holds the install parameters. It chains the permission request, the
     * fallback dialog and the settings screen until installs are allowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static class InstallFragment extends Fragment {
        private final static int REQUEST_INSTALL_PACKAGES = 10001;
        public final static int REQUEST_GET_UNKNOWN_APP_SOURCES = 10002;

        /**
         * These fields are package-private so that installApk can set them before committing the
         * fragment. onSaveInstanceState and onCreate carry them across re-creation, because the
         * framework rebuilds the fragment through the no-arg constructor.
         */
        String filePath;
        String message;
        String positiveText;
        String negativeText;
        boolean isMustUpdate;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only a re-created fragment has saved state; a fresh one keeps the values that
            // installApk assigned. The keys must match the ones written in onSaveInstanceState.
            if (savedInstanceState != null) {
                filePath = savedInstanceState.getString("filePath");
                message = savedInstanceState.getString("message");
                positiveText = savedInstanceState.getString("positiveText");
                negativeText = savedInstanceState.getString("negativeText");
                isMustUpdate = savedInstanceState.getBoolean("isMustUpdate");
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("filePath", filePath);
            outState.putString("message", message);
            outState.putString("positiveText", positiveText);
            outState.putString("negativeText", negativeText);
            outState.putBoolean("isMustUpdate", isMustUpdate);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This runs each time the fragment's activity is created, so the request is issued
            // again after re-creation.
            requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGES);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (REQUEST_INSTALL_PACKAGES == requestCode) {
                // An empty grantResults array, as on an interrupted request, is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.installApk(getContext(), filePath);
                } else {
                    //引导用户打开未知来源开关
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(positiveText, (dialog, which) -> {
                                // The package: URI opens the settings screen on this app's own
                                // unknown-sources toggle.
                                Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                startActivityForResult(intent, REQUEST_GET_UNKNOWN_APP_SOURCES);
                            }).setCancelable(!isMustUpdate);
                    if (!isMustUpdate) {
                        builder.setNegativeButton(negativeText, null);
                    }
                    builder.create()
                            .show();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode is not consulted. The permission itself is re-checked, and if it is still
            // off, nothing further happens.
            if (REQUEST_GET_UNKNOWN_APP_SOURCES == requestCode && getContext().getPackageManager().canRequestPackageInstalls()) {
                AppUtils.installApk(getContext(), filePath);
            }
        }
    }

    /**
     * @param filePath   需确保本地已存在
     */
    private static void installApk(@NonNull Context context, String filePath) {
        File file = new File(filePath);
        if(!file.exists()) return;


        // When SDCardUtils reports no usable SD card, FileUtils.chmod is called with mode "604" on
        // the file before the intent is built.
        if (!SDCardUtils.isSDCardEnable(context)) {
            FileUtils.chmod("604", filePath);
        }

        // The content authority is the package name plus ".fileProvider", and IntentUtils uses it
        // to build the install intent for this file.
        Intent installAppIntent = IntentUtils.getInstallAppIntent(context, file, context.getPackageName() + ".fileProvider");

        context.startActivity(installAppIntent);
    }
}
