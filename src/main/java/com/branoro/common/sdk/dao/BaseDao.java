/*
 * Base for ORMLite data-access classes: subclasses supply the Dao, and the helpers fetch it again
 * on every call.
 */
package com.branoro.common.sdk.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    public void createOrUpdate(T entity) throws SQLException {
        getDao().createOrUpdate(entity);
    }
}
