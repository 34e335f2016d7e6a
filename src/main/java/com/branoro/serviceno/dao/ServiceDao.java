/*
 * Reads and writes the ServiceInfo table of the shared service-number store, using sid as the key
 * because ServiceInfo marks that field as its id.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The subscribed service numbers, keyed by sid.
 */
public class ServiceDao {
    private final Context context;

    public ServiceDao(Context context) {
        this.context = context;
    }

    /**
     * Asks the shared helper for the DAO on each call instead of keeping it, so it follows the
     * helper that logout replaces.
     */
    public Dao<ServiceInfo, Integer> getDao() throws SQLException {
        return ServiceDatabaseHelper.getHelper(context).getDao(ServiceInfo.class);
    }

    /** Stores the service, replacing a row of the same sid. */
    public void insert(ServiceInfo info) throws SQLException {
        getDao().createOrUpdate(info);
    }

    public void deleteForId(int sid) throws SQLException {
        // A sid with no row deletes nothing.
        getDao().deleteById(sid);
    }

    public ServiceInfo queryForSid(Integer sid) throws SQLException {
        // Returns null when no row has this sid.
        return getDao().queryForId(sid);
    }
}
