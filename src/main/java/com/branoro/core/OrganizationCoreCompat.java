/*
 * Declares synchronous organization operations: child lookups that may throw SQLException, lookups
 * of users and department parents, a SharedPreferences config, reset and sync controls, and
 * progress dialogs on a FragmentActivity.
 */
package com.branoro.core;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface OrganizationCoreCompat {

    /**
     * Both child lookups throw SQLException, so callers must handle database failures themselves.
     */
    List<OrganizationNode> getChildrenDepart(OrganizationNode parent) throws SQLException;

    String getConfigContactAccess();

    List<OrganizationNode> getChildren(OrganizationNode parent) throws SQLException;

    void unzipLocalOrgPackage();

    /**
     * Varargs, so a caller may pass one id, several ids or an array.
     */
    List<OrganizationUser> getUsersByIds(String... userId);

    List<OrganizationNode> getDeptParents(String deptId);

    List<OrganizationNode> getCurUserDeptList(String pEmpId, String tenant);

    SharedPreferences config();

    void reset();

    boolean orgHasNew();


    /**
     * Takes a quiet flag chosen by the caller.
     */
    void syncOrganization(boolean quiet);

    OrganizationNode getRoot();

    Set<String> getParentIds();


    /**
     * show progress dialog
     *
     * @param activity parent Activity
     */
    void showProgressDialog(FragmentActivity activity);

    /**
     * show progress dialog with cancelable
     *
     * @param activity   parent Activity
     * @param cancelable set cancelable or not
     */
    void showProgressDialog(FragmentActivity activity, boolean cancelable);


}
