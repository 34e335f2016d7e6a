/*
 * Gives access to the ServiceMessageInfo table of the service-number store; callers build their
 * own queries on the DAO it returns, as ServicePushDao does to delete messages by push.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The stored messages of the pushes.
 */
public class ServiceMessageDao {
    private final Context context;

    public ServiceMessageDao(Context context) {
        this.context = context;
    }

    /**
     * Fetched from the shared helper on each call.
     */
    public Dao<ServiceMessageInfo, Integer> getDao() throws SQLException {
        return ServiceDatabaseHelper.getHelper(context).getDao(ServiceMessageInfo.class);
    }
}
