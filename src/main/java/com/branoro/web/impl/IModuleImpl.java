/*
 * Keeps the user's module list in memory and each module's unpacked files on external storage.
 * fetch() pulls the list from the module server on the io scheduler, and hold() merges it into
 * modules, marking an entry updatable when its version differs from the one recorded in installed;
 * getWidgets and refreshModule both go through this path. update() downloads and unpacks a package
 * in the background and records its version only once the files are in place, so a failed download
 * leaves the module updatable. Callers learn the outcome through IAfterGetWidgets or through
 * events that WebService relays.
 */
package com.branoro.web.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.web.IModule;
import com.branoro.web.cb.IAfterGetWidgets;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.util.FileUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The main process's side of IModule, the module store: the user's modules as the module server lists them
 * (by category), and each module's package downloaded and unpacked into its package root
 * (external files www/&lt;identifier&gt;/), after which RefreshModuleProgressEvent (state 3: ready) or
 * RefreshModuleFailEvent is posted. A module is updatable when its version differs from the one unpacked.
 */
public class IModuleImpl extends IModule.Stub {
    /**
     * Progress state posted once a package has been fully unpacked.
     */
    private static final int STATE_READY = 3;

    private final Context context;
    /**
     * Keyed by identifier. Binder threads read it while the io thread replaces entries, hence a
     * concurrent map.
     */
    private final Map<String, ModuleInfo> modules = new ConcurrentHashMap<>();
    /** The version unpacked, by identifier. */
    private final SharedPreferences installed;

    public IModuleImpl(Context context) {
        this.context = context.getApplicationContext();
        installed = this.context.getSharedPreferences("module_store", Context.MODE_PRIVATE);
    }

    @Override
    public ModuleInfo queryForIdentifier(String identifier) {
        // ConcurrentHashMap rejects a null key, so a null identifier is answered directly.
        return identifier == null ? null : modules.get(identifier);
    }

    /** Fetches the module list when asked to refresh or when none is held, then tells the callback. */
    @Override
    public void getWidgets(IAfterGetWidgets callback, boolean refresh) {
        // A held list is reused unless a refresh is asked for; an empty list always triggers a
        // fetch.
        if (!refresh && !modules.isEmpty()) {
            doAfter(callback);
            return;
        }
        // The callback also runs on failure, so the caller is not left waiting. The previous list
        // then stays as it was, because hold() throws before changing it.
        fetch().subscribe(ok -> doAfter(callback), throwable -> {
            MLog.e(throwable);
            doAfter(callback);
        });
    }

    @Override
    public boolean isExits(ModuleInfo moduleInfo) {
        // list() gives null when the directory is missing; an empty directory also counts as
        // absent.
        String[] files = packageRoot(context, moduleInfo.getIdentifier()).list();
        return files != null && files.length > 0;
    }

    /** Downloads the module's package and unpacks it into its package root, in the background. */
    @Override
    public void update(ModuleInfo moduleInfo) {
        Observable.fromCallable(() -> {
            download(moduleInfo);
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(ok -> {
            // Recording the version makes the next hold() mark this module as up to date.
            installed.edit().putString(moduleInfo.getIdentifier(), moduleInfo.getVersion()).apply();
            // The argument came through the binder, so it can be a different object from the held
            // entry; both are cleared.
            ModuleInfo held = modules.get(moduleInfo.getIdentifier());
            if (held != null) {
                held.setUpdatable(false);
            }
            moduleInfo.setUpdatable(false);
            EventBus.getDefault().post(new RefreshModuleProgressEvent(STATE_READY, moduleInfo));
        }, throwable -> {
            MLog.e(throwable);
            // The recorded version is left unchanged, so the module stays updatable.
            EventBus.getDefault().post(new RefreshModuleFailEvent(moduleInfo));
        });
    }

    /** Fetches the module list again; the change is posted (RefreshModuleChangeEvent). */
    @Override
    public void refreshModule(ModuleInfo moduleInfo) {
        // Only a successful fetch posts the change; a failure is just logged.
        fetch().subscribe(ok -> EventBus.getDefault().post(new RefreshModuleChangeEvent()), MLog::e);
    }

    private Observable<Boolean> fetch() {
        return MapSDK.provideMapRestClient(context).getWidgetsV5().subscribeOn(Schedulers.io()).map(this::hold);
    }

    private boolean hold(Result<GetWidgets> result) throws IOException {
        if (!result.isSuccess()) {
            // Throwing here fails the Observable before the held list is touched.
            throw new IOException("module list: " + result.getMsg());
        }
        Map<String, ModuleInfo> fetched = new HashMap<>();
        if (result.getData() != null && result.getData().getCategories() != null) {
            for (CategoryInfo category : result.getData().getCategories()) {
                if (category.getModules() != null) {
                    for (ModuleInfo module : category.getModules()) {
                        // For example, server version 1.2 is updatable when 1.1 is recorded or
                        // nothing is, and not when 1.2 is recorded; TextUtils.equals counts two
                        // nulls as equal.
                        module.setUpdatable(!TextUtils.equals(module.getVersion(),
                                installed.getString(module.getIdentifier(), null)));
                        fetched.put(module.getIdentifier(), module);
                    }
                }
            }
        }
        // Removing entries that are no longer listed and then overwriting, instead of calling
        // clear(), keeps the modules that are still listed readable throughout the swap.
        modules.keySet().retainAll(fetched.keySet());
        modules.putAll(fetched);
        return true;
    }

    private void download(ModuleInfo moduleInfo) throws IOException {
        File root = packageRoot(context, moduleInfo.getIdentifier());
        // The package is first unpacked into a hidden sibling directory, so a failed download or
        // unzip leaves the current package root untouched. Any leftover from an earlier failure is
        // deleted first.
        File unpacked = new File(root.getParentFile(), "." + moduleInfo.getIdentifier() + ".new");
        FileUtil.deleteFile(unpacked.getPath(), true);
        Request request = new Request.Builder().url(moduleInfo.getDownloadUrl()).build();
        try (Response response = MapSDK.getMamHttpBuilder(context).build().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("module package " + moduleInfo.getIdentifier() + ": HTTP " + response.code());
            }
            // A non-2xx reply throws before anything is unpacked.
            unzip(response.body().byteStream(), unpacked);
        }
        // The old package is removed only once the new one is complete, and the new directory is
        // then renamed into its place.
        FileUtil.deleteFile(root.getPath(), true);
        if (!unpacked.renameTo(root)) {
            throw new IOException("cannot move the package into " + root);
        }
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(dir, entry.getName());
                String base = dir.getCanonicalPath();
                String target = file.getCanonicalPath();
                // Rejects entries such as ../x that resolve outside dir. Appending the separator
                // stops a base of /d from accepting /d2/x.
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("module package entry outside its root: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are created here because an archive need not list directory
                // entries before the files inside them.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // this loop.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** Where a module's files are unpacked; the web container loads them from there. */
    public static File packageRoot(Context context, String identifier) {
        return new File(context.getExternalFilesDir(""), "www/" + identifier);
    }

    private static void doAfter(IAfterGetWidgets callback) {
        try {
            // A RemoteException means the caller's process is gone, so it is only logged.
            callback.doAfter();
        } catch (RemoteException e) {
            MLog.e(e);
        }
    }
}
