/*
 * Resolves a permission request to one Boolean. If the context wraps an activity, RxPermissions
 * runs on that activity directly. Otherwise, permissions already granted give true at once, and
 * missing ones start PermissionActivity with a request id. That screen calls deliver with the id,
 * which takes the subject stored in PENDING, emits the answer and completes it.
 */
package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions from any context: through the activity behind the context, or,
 * for a context without one (the application), through the see-through {@link PermissionActivity}.
 * Emits true once all are granted, else false.
 */
public final class RxPermissionsUtils {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /**
     * Subjects waiting for an answer, keyed by id; every access happens under this map's own lock.
     */
    private static final SparseArray<PublishSubject<Boolean>> PENDING = new SparseArray<>();

    private final Context context;

    private RxPermissionsUtils(Context context) {
        this.context = context;
    }

    /**
     * Makes a new instance on each call; nothing is cached.
     */
    public static RxPermissionsUtils getInstance(Context context) {
        return new RxPermissionsUtils(context);
    }

    public static Observable<Boolean> request(Context context, String... permissions) {
        return getInstance(context).request(permissions);
    }

    public Observable<Boolean> request(String... permissions) {
        Activity activity = findActivity(context);
        if (activity != null) {
            return new RxPermissions(activity).request(permissions);
        }
        if (granted(context, permissions)) {
            return Observable.just(true);
        }
        // Deferred so that each subscription gets its own subject and id. The subject is
        // registered before the screen starts so that deliver can find it. NEW_TASK is needed
        // because the context is not an activity.
        return Observable.defer(() -> {
            PublishSubject<Boolean> subject = PublishSubject.create();
            // Ids start at 1, so PermissionActivity's default of 0 never matches a pending
            // request.
            int id = NEXT_ID.incrementAndGet();
            synchronized (PENDING) {
                PENDING.put(id, subject);
            }
            context.startActivity(new Intent(context, PermissionActivity.class)
                    .putExtra(PermissionActivity.EXTRA_ID, id)
                    .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return subject;
        });
    }

    /** Hands the answer of request id to its subscriber. */
    static void deliver(int id, boolean granted) {
        PublishSubject<Boolean> subject;
        synchronized (PENDING) {
            subject = PENDING.get(id);
            // Removing the entry makes a second delivery for the same id do nothing.
            PENDING.remove(id);
        }
        if (subject != null) {
            subject.onNext(granted);
            subject.onComplete();
        }
    }

    private static boolean granted(Context context, String... permissions) {
        // An empty permission list counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        // Walks down the base-context chain and stops at the first context that is not a wrapper,
        // such as the application's base; in that case it returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
