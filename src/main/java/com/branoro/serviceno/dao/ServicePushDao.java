package com.branoro.serviceno.dao;

import android.content.Context;

import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * The stored pushes of the service numbers.
 */
public class ServicePushDao {
    private final Context context;

    public ServicePushDao(Context context) {
        this.context = context;
    }

    public Dao<ServicePushInfo, Integer> getDao() throws SQLException {
        return ServiceDatabaseHelper.getHelper(context).getDao(ServicePushInfo.class);
    }

    /** Deletes the pushes of a service number with their messages. */
    public void deleteForSid(int sid) throws SQLException {
        QueryBuilder<ServicePushInfo, Integer> pushIds = getDao().queryBuilder().selectColumns("id");
        pushIds.where().eq("sid", sid);
        DeleteBuilder<ServiceMessageInfo, Integer> messages = new ServiceMessageDao(context).getDao().deleteBuilder();
        messages.where().in("servicePush_id", pushIds);
        messages.delete();
        DeleteBuilder<ServicePushInfo, Integer> pushes = getDao().deleteBuilder();
        pushes.where().eq("sid", sid);
        pushes.delete();
    }

    /** The stored push with this push id; none for a push without one (a local text). */
    public ServicePushInfo queryServiceMsgForPushId(String pushId) throws SQLException {
        return pushId == null ? null : getDao().queryBuilder().where().eq("pid", pushId).queryForFirst();
    }

    /** The push of the service number that was stored last. */
    public ServicePushInfo queryLatest(int sid) throws SQLException {
        return getDao().queryBuilder().orderBy("id", false).where().eq("sid", sid).queryForFirst();
    }
}
