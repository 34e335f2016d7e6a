/*
 * Declares the organization directory operations as RxJava Observables: looking up users, walking
 * department children as nodes or cursors, paged searches, counts and contact groups. Requests
 * that take an OrgRequestHeaderBuilder need the caller to supply one, marked NonNull. It also
 * exposes the REST client, the org context and a version number.
 */
package com.branoro.core;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.drarezo.http.result.Result;
import com.branoro.IOrgContext;
import com.branoro.model.ContactGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;

import io.reactivex.Observable;

import java.util.List;

public interface OrganizationCore {

  int version();

  OrgRestClient getOrgClient();

  @NonNull IOrgContext getOrgContext();

  /**
   * This getUser overload differs from the next only by the extra emplyeeNumId argument; getUser5
   * takes the same four arguments under another name.
   */
  Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder headerBuilder
      , @NonNull String empId, String orgId,String emplyeeNumId);

  Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder headerBuilder
      , @NonNull String empId, String orgId);

  Observable<OrganizationUser> getUser5(@NonNull OrgRequestHeaderBuilder headerBuilder
      , @NonNull String empId, String orgId,String emplyeeNumId);


  /**
   * This overload looks users up by employee ids with headers. The next overload takes three
   * NonNull arrays (ids, numbers, accounts) and no header builder.
   */
  Observable<List<OrganizationUser>> getUsers(@NonNull OrgRequestHeaderBuilder headerBuilder, @NonNull String[] empIds);

  Observable<List<OrganizationUser>> getUsers(@NonNull String[] empIds, @NonNull String[] empNums, @NonNull String[] accounts);

  Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart parent);

  Observable<List<OrganizationNode>> getChildren(@NonNull OrgRequestHeaderBuilder headerBuilder, OrganizationDepart parent);

  /**
   * Takes a NonNull header builder plus a user and emits a list of departments.
   */
  Observable<List<OrganizationDepart>> deptsAndEmpsInit(@NonNull OrgRequestHeaderBuilder headerBuilder, OrganizationUser w3user5);

  Observable<List<OrganizationDepart>> getDepartments(String d);

  /**
   * Searches are paged by offset and size, both passed as longs.
   */
  Observable<List<OrganizationDepart>> searchDept(String key, long offset, long size);

  Observable<List<OrganizationUser>> searchUser(@NonNull OrgRequestHeaderBuilder headerBuilder, String k, String d, long offset, long size);

  /**
   * Takes the same arguments as searchUser, but emits the users wrapped in a SearchPage instead of
   * a bare list.
   */
  Observable<SearchPage<OrganizationUser>> searchUserCursor(@NonNull OrgRequestHeaderBuilder headerBuilder, String k, String d, long offset, long size);

  /**
   * Unlike the list queries, the count keeps its Result wrapper, so callers check success
   * themselves.
   */
  Observable<Result<Integer>> userCount(String d);

  Observable<List<OrganizationUser>> getUsersByEmpIds(@NonNull OrgRequestHeaderBuilder headerBuilder, @NonNull String[] empIds);

  /**
   * Annotated WorkerThread, so callers must invoke it off the main thread.
   */
  @WorkerThread
  Observable<Boolean> accessFilter();

  Observable<Result<List<ContactGroup>>> getListContactsGroup(@NonNull OrgRequestHeaderBuilder headerBuilder);

  Observable<List<OrganizationUser>> getUsersByDepart(@NonNull OrgRequestHeaderBuilder headerBuilder,String deptId);

  /**
   * Cursor forms of getChildren and getChildrenDept, with the same arguments, emitting a Cursor
   * instead of a node list.
   */
  Observable<Cursor> getChildrenCursor(@NonNull OrgRequestHeaderBuilder headerBuilder, OrganizationDepart parent);

  Observable<Cursor> getChildrenDeptCursor(OrganizationDepart parent);

  void redirect();


}
