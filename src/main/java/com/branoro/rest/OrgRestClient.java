/*
 * Declares the organization server's endpoints as a Retrofit interface. Each method returns an
 * Observable of the server's Result wrapper, and with Retrofit's RxJava adapter the request is
 * sent only when that Observable is subscribed, for example by an OrgObserver. Most calls take a
 * header map, which OrgRequestHeaderBuilder.min() or max() builds to ask for the short or full
 * profile through X-Org-Fields; the others send no such header.
 */
package com.branoro.rest;

import com.branoro.model.ContactGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.drarezo.http.result.Result;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The organization server's REST API.
 */
public interface OrgRestClient {

    /**
     * Looks one user up by empId, orgId and empNumId. Retrofit leaves out a query parameter whose
     * value is null, so a caller can pass only the ids it has.
     */
    @GET("org/user")
    Observable<Result<OrganizationUser>> getUser(@HeaderMap Map<String, String> headers, @Query("empId") String empId,
                                                 @Query("orgId") String orgId, @Query("empNumId") String empNumId);

    /**
     * Takes the same parameters as getUser but goes to the v5 path.
     */
    @GET("org/v5/user")
    Observable<Result<OrganizationUser>> getUser5(@HeaderMap Map<String, String> headers, @Query("empId") String empId,
                                                  @Query("orgId") String orgId, @Query("empNumId") String empNumId);

    /**
     * Batch lookup: the UsersQuery is sent as the POST body, and the reply lists the users found
     * for its id arrays.
     */
    @POST("org/users")
    Observable<Result<List<OrganizationUser>>> getUsers(@HeaderMap Map<String, String> headers, @Body UsersQuery query);

    /**
     * Returns one level only: the departs and users directly under deptId, read back through the
     * getters of Children.
     */
    @GET("org/children")
    Observable<Result<Children>> getChildren(@HeaderMap Map<String, String> headers, @Query("deptId") String deptId);

    @GET("org/departs")
    Observable<Result<List<OrganizationDepart>>> getDepartments(@Query("deptId") String deptId);

    @GET("org/departs/init")
    Observable<Result<List<OrganizationDepart>>> deptsAndEmpsInit(@HeaderMap Map<String, String> headers, @Query("empId") String empId);

    /**
     * Unlike searchUser, this takes no header map and returns a plain list rather than a
     * SearchPage.
     */
    @GET("org/departs/search")
    Observable<Result<List<OrganizationDepart>>> searchDept(@Query("key") String key, @Query("offset") long offset, @Query("size") long size);

    /**
     * Searches by key within deptId, one page at a time chosen by offset and size; the SearchPage
     * wraps that page's users.
     */
    @GET("org/users/search")
    Observable<Result<SearchPage<OrganizationUser>>> searchUser(@HeaderMap Map<String, String> headers, @Query("key") String key,
                                                               @Query("deptId") String deptId, @Query("offset") long offset, @Query("size") long size);

    @GET("org/users/count")
    Observable<Result<Integer>> userCount(@Query("deptId") String deptId);

    @GET("org/users/depart")
    Observable<Result<List<OrganizationUser>>> getUsersByDepart(@HeaderMap Map<String, String> headers, @Query("deptId") String deptId);

    @GET("org/user/departs")
    Observable<Result<List<OrganizationDepart>>> getUserDeparts(@Query("empId") String empId, @Query("tenant") String tenant);

    /** Whether the user may browse the directory. */
    @GET("org/access")
    Observable<Result<Boolean>> accessFilter();

    @GET("org/contacts/groups")
    Observable<Result<List<ContactGroup>>> getListContactsGroup(@HeaderMap Map<String, String> headers);

    /** Version of the directory data; it grows with every change. */
    @GET("org/version")
    Observable<Result<Long>> version();

    /** Users by any of their ids. */
    class UsersQuery {
        final String[] empIds;
        final String[] empNums;
        final String[] accounts;

        /**
         * The constructor keeps the caller's arrays themselves, not copies, and nothing else sets
         * the fields, so a change to an array before the request is serialized goes into the body.
         */
        public UsersQuery(String[] empIds, String[] empNums, String[] accounts) {
            this.empIds = empIds;
            this.empNums = empNums;
            this.accounts = accounts;
        }
    }

    /** The departments and people directly under a department. */
    class Children {
        /**
         * Filled only from the server's reply; the class has no setters.
         */
        List<OrganizationDepart> departs;
        List<OrganizationUser> users;

        public List<OrganizationDepart> getDeparts() {
            return departs;
        }

        public List<OrganizationUser> getUsers() {
            return users;
        }
    }
}
