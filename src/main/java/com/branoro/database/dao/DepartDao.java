package com.branoro.database.dao;

import com.branoro.model.OrganizationDepart;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Departments of the directory kept locally.
 */
public class DepartDao extends BaseDaoImpl<OrganizationDepart, String> {

    public DepartDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, OrganizationDepart.class);
    }

    /** Departments directly under the parent; the top ones for a null parent. */
    public List<OrganizationDepart> queryChildren(String parentId) throws SQLException {
        if (parentId == null || parentId.isEmpty()) {
            return queryBuilder().where().isNull("parentId").or().eq("parentId", new SelectArg("")).query();
        }
        return queryBuilder().where().eq("parentId", new SelectArg(parentId)).query();
    }
}
