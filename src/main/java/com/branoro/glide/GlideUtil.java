package com.branoro.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.branoro.ccs.R;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.bumptech.glide.request.RequestListener;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads pictures of the app's people into views.
 */
public final class GlideUtil {

    private GlideUtil() {
    }

    /** The contact's photo, cropped round. */
    public static void createContactHead(ImageView view, String uid) {
        createContactHead(view, uid, true, null);
    }

    /**
     * Looks the contact's photo up in the organization (store, else server) off the main thread,
     * then loads it into the view, round when circle is set; the default head stands in while
     * loading and when there is no photo.
     */
    public static void createContactHead(ImageView view, String uid, boolean circle,
                                         @Nullable RequestListener<Drawable> listener) {
        Context context = view.getContext().getApplicationContext();
        Observable.fromCallable(() -> {
            OrganizationUser user = OrgDaoFactory.getUserDao(context).searchUserByUid(uid, MIMClient.getAppKey());
            String photo = user == null ? null : user.getPhoto();
            return photo == null ? "" : photo;
        }).subscribeOn(Schedulers.io())
                .onErrorReturnItem("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photo -> {
                    GlideRequest<Drawable> request = GlideApp.with(view)
                            .load(photo.isEmpty() ? null : photo)
                            .placeholder(R.drawable.util_contact_head)
                            .error(R.drawable.util_contact_head)
                            .fallback(R.drawable.util_contact_head)
                            .listener(listener);
                    (circle ? request.circleCrop() : request).into(view);
                }, MLog::e);
    }
}
