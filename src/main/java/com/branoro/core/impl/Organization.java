/*
 * Serves the organization directory in two ways. Reactive methods call the organization server
 * through a Retrofit client and unwrap each Result with data(). Blocking methods read a local
 * database that store(), syncOrganization() and unzipLocalOrgPackage() fill. One instance per
 * process holds the application context, a client that is rebuilt when the configured host
 * changes, and the progress dialog that syncOrganization closes. The "org_config" preferences hold
 * the host, the last synced version and the access answer, and redirect() and reset() clear parts
 * of them together with the local data.
 */
package com.branoro.core.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.branoro.IOrgContext;
import com.branoro.core.OrganizationCore;
import com.branoro.core.OrganizationCoreCompat;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.ContactGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;
import com.drarezo.http.result.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import retrofit2.Retrofit;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The organization directory against the organization server, with a local copy of its
 * departments and of the people looked up. The server's address is the "host" entry of
 * {@link #config()}.
 */
public class Organization implements OrganizationCore, OrganizationCoreCompat {

    private static final String TAG = "Organization";
    private static final int VERSION = 5;
    /**
     * Keys of "org_config": the host is only read here; KEY_ACCESS holds "true" or "false" from
     * accessFilter; KEY_VERSION holds the server version of the last successful sync.
     */
    private static final String KEY_HOST = "host";
    private static final String KEY_ACCESS = "contact_access";
    private static final String KEY_VERSION = "org_version";
    private static final String DEFAULT_HOST = "https://api.example/";
    /** Directory package that the app may ship or download: departs.json and users.json in a zip. */
    public static final String LOCAL_PACKAGE = "org/organization.zip";

    /**
     * Created lazily under the class lock in getInstance and never cleared.
     */
    private static Organization instance;

    /**
     * Reads the host from config on every call, so a changed host entry reaches getOrgClient
     * without a restart.
     */
    private final IOrgContext orgContext;
    /**
     * clientHost is the host the current client was built for; both fields are guarded by
     * getOrgClient's lock.
     */
    private OrgRestClient client;
    private String clientHost;
    /**
     * Written and cleared only on the main thread: showProgressDialog runs on the UI thread, and
     * dismissProgressDialog moves to the main looper first.
     */
    private ProgressDialog progressDialog;

    private Organization(final Context context) {
        orgContext = new IOrgContext() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getHost() {
                return config().getString(KEY_HOST, DEFAULT_HOST);
            }
        };
    }

    /**
     * Keeps the application context instead of the caller's, so the singleton does not hold an
     * Activity; later calls ignore their argument.
     */
    public static synchronized Organization getInstance(Context context) {
        if (instance == null) {
            instance = new Organization(context.getApplicationContext());
        }
        return instance;
    }

    private Context context() {
        return orgContext.getContext();
    }

    /** The reply's data, or the server's refusal as an error. */
    private static <T> Function<Result<T>, T> data() {
        return new Function<Result<T>, T>() {
            @Override
            public T apply(Result<T> result) throws Exception {
                // A success flag with null data also fails the stream, so mapped streams emit only
                // non-null values. The error message carries the server's code and msg.
                if (!result.isSuccess() || result.getData() == null) {
                    throw new IllegalStateException("organization server: " + result.getCode() + " " + result.getMsg());
                }
                return result.getData();
            }
        };
    }

    /**
     * A null department stands for the top level and is sent to the server as a null id.
     */
    private static String id(OrganizationDepart depart) {
        return depart == null ? null : depart.getDeptId();
    }

    /**
     * Departments come before users; a null list on either side is skipped.
     */
    private static List<OrganizationNode> nodes(OrgRestClient.Children children, boolean withUsers) {
        List<OrganizationNode> nodes = new ArrayList<>();
        if (children.getDeparts() != null) {
            for (OrganizationDepart depart : children.getDeparts()) {
                nodes.add(OrganizationNode.of(depart));
            }
        }
        if (withUsers && children.getUsers() != null) {
            for (OrganizationUser user : children.getUsers()) {
                nodes.add(OrganizationNode.of(user));
            }
        }
        return nodes;
    }

    /**
     * _id is the row position (0, 1, 2, …), the column Android cursor adapters expect; "id" is the
     * node's own id.
     */
    private static Cursor cursor(List<OrganizationNode> nodes) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "id", "parentId", "name", "type"});
        long row = 0;
        for (OrganizationNode node : nodes) {
            cursor.addRow(new Object[]{row++, node.getId(), node.getParentId(), node.getName(), node.getType()});
        }
        return cursor;
    }

    @Override
    public int version() {
        return VERSION;
    }

    @Override
    public synchronized OrgRestClient getOrgClient() {
        String host = orgContext.getHost();
        // For example, after the host entry changes, the next call builds a new client for the new
        // host.
        if (client == null || !host.equals(clientHost)) {
            client = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(OrgRestClient.class);
            clientHost = host;
        }
        return client;
    }

    @NonNull
    @Override
    public IOrgContext getOrgContext() {
        return orgContext;
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder headerBuilder, @NonNull String empId, String orgId, String emplyeeNumId) {
        return getOrgClient().getUser(headerBuilder.build(), empId, orgId, emplyeeNumId).map(Organization.<OrganizationUser>data());
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder headerBuilder, @NonNull String empId, String orgId) {
        // Delegates with a null employee number id.
        return getUser(headerBuilder, empId, orgId, null);
    }

    @Override
    public Observable<OrganizationUser> getUser5(@NonNull OrgRequestHeaderBuilder headerBuilder, @NonNull String empId, String orgId, String emplyeeNumId) {
        return getOrgClient().getUser5(headerBuilder.build(), empId, orgId, emplyeeNumId).map(Organization.<OrganizationUser>data());
    }

    @Override
    public Observable<List<OrganizationUser>> getUsers(@NonNull OrgRequestHeaderBuilder headerBuilder, @NonNull String[] empIds) {
        return getOrgClient().getUsers(headerBuilder.build(), new OrgRestClient.UsersQuery(empIds, null, null))
                .map(Organization.<List<OrganizationUser>>data());
    }

    @Override
    public Observable<List<OrganizationUser>> getUsers(@NonNull String[] empIds, @NonNull String[] empNums, @NonNull String[] accounts) {
        // With no builder from the caller, the headers come from OrgRequestHeaderBuilder.min().
        return getOrgClient().getUsers(OrgRequestHeaderBuilder.min().build(), new OrgRestClient.UsersQuery(empIds, empNums, accounts))
                .map(Organization.<List<OrganizationUser>>data());
    }

    @Override
    public Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart parent) {
        // Users in the reply are dropped by nodes(…, false).
        return getOrgClient().getChildren(OrgRequestHeaderBuilder.min().build(), id(parent))
                .map(Organization.<OrgRestClient.Children>data())
                .map(children -> nodes(children, false));
    }

    @Override
    public Observable<List<OrganizationNode>> getChildren(@NonNull OrgRequestHeaderBuilder headerBuilder, OrganizationDepart parent) {
        return getOrgClient().getChildren(headerBuilder.build(), id(parent))
                .map(Organization.<OrgRestClient.Children>data())
                .map(children -> nodes(children, true));
    }

    /** The departments of the user, stored locally as they come. */
    @Override
    public Observable<List<OrganizationDepart>> deptsAndEmpsInit(@NonNull OrgRequestHeaderBuilder headerBuilder, OrganizationUser w3user5) {
        // doOnNext stores the list before subscribers receive it, and an SQLException from store()
        // fails the stream.
        return getOrgClient().deptsAndEmpsInit(headerBuilder.build(), w3user5.getEmpId())
                .map(Organization.<List<OrganizationDepart>>data())
                .doOnNext(this::store);
    }

    @Override
    public Observable<List<OrganizationDepart>> getDepartments(String d) {
        return getOrgClient().getDepartments(d).map(Organization.<List<OrganizationDepart>>data());
    }

    @Override
    public Observable<List<OrganizationDepart>> searchDept(String key, long offset, long size) {
        return getOrgClient().searchDept(key, offset, size).map(Organization.<List<OrganizationDepart>>data());
    }

    @Override
    public Observable<List<OrganizationUser>> searchUser(@NonNull OrgRequestHeaderBuilder headerBuilder, String k, String d, long offset, long size) {
        // A page without a list yields an empty list instead of null.
        return searchUserCursor(headerBuilder, k, d, offset, size).map(page -> page.getList() == null ? new ArrayList<OrganizationUser>() : page.getList());
    }

    @Override
    public Observable<SearchPage<OrganizationUser>> searchUserCursor(@NonNull OrgRequestHeaderBuilder headerBuilder, String k, String d, long offset, long size) {
        return getOrgClient().searchUser(headerBuilder.build(), k, d, offset, size).map(Organization.<SearchPage<OrganizationUser>>data());
    }

    @Override
    public Observable<Result<Integer>> userCount(String d) {
        // Returns the raw Result, unlike most methods here, so the caller checks success itself.
        return getOrgClient().userCount(d);
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersByEmpIds(@NonNull OrgRequestHeaderBuilder headerBuilder, @NonNull String[] empIds) {
        return getUsers(headerBuilder, empIds);
    }

    /** Asks the server whether the user may browse the directory and keeps the answer in config. */
    @Override
    public Observable<Boolean> accessFilter() {
        // apply() writes the answer in the background; getConfigContactAccess later returns it as
        // text.
        return getOrgClient().accessFilter().map(Organization.<Boolean>data())
                .doOnNext(allowed -> config().edit().putString(KEY_ACCESS, String.valueOf(allowed)).apply());
    }

    @Override
    public Observable<Result<List<ContactGroup>>> getListContactsGroup(@NonNull OrgRequestHeaderBuilder headerBuilder) {
        return getOrgClient().getListContactsGroup(headerBuilder.build());
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersByDepart(@NonNull OrgRequestHeaderBuilder headerBuilder, String deptId) {
        return getOrgClient().getUsersByDepart(headerBuilder.build(), deptId).map(Organization.<List<OrganizationUser>>data());
    }

    @Override
    public Observable<Cursor> getChildrenCursor(@NonNull OrgRequestHeaderBuilder headerBuilder, OrganizationDepart parent) {
        // The rows follow the node order: departments first, then users.
        return getChildren(headerBuilder, parent).map(Organization::cursor);
    }

    @Override
    public Observable<Cursor> getChildrenDeptCursor(OrganizationDepart parent) {
        return getChildrenDept(parent).map(Organization::cursor);
    }

    /** Drops the local directory, so that the next user's is built afresh. */
    @Override
    public void redirect() {
        // Clearing the version makes the next orgHasNew() compare against -1. Clearing the access
        // answer makes getConfigContactAccess return "" until accessFilter runs again.
        OrgDaoFactory.release(context());
        config().edit().remove(KEY_VERSION).remove(KEY_ACCESS).apply();
    }

    // ---- blocking counterpart, over the local copy ----

    @Override
    public List<OrganizationNode> getChildrenDepart(OrganizationNode parent) throws SQLException {
        List<OrganizationNode> nodes = new ArrayList<>();
        // Reads only the local copy; a null parent asks queryChildren for the top-level
        // departments.
        for (OrganizationDepart depart : OrgDaoFactory.getDepartDao(context()).queryChildren(parent == null ? null : parent.getId())) {
            nodes.add(OrganizationNode.of(depart));
        }
        return nodes;
    }

    @Override
    public List<OrganizationNode> getChildren(OrganizationNode parent) throws SQLException {
        List<OrganizationNode> nodes = getChildrenDepart(parent);
        // With no parent, only top-level departments are returned; users are read only under a
        // given department.
        if (parent != null) {
            for (OrganizationUser user : OrgDaoFactory.getUserDao(context()).queryByDepart(parent.getId())) {
                nodes.add(OrganizationNode.of(user));
            }
        }
        return nodes;
    }

    @Override
    public String getConfigContactAccess() {
        return config().getString(KEY_ACCESS, "");
    }

    /** Loads the directory package from the app's files, when there is one, into the local copy. */
    @Override
    public void unzipLocalOrgPackage() {
        File file = new File(context().getFilesDir(), LOCAL_PACKAGE);
        if (!file.exists()) {
            return;
        }
        Gson gson = new Gson();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // The reader is not closed because closing it would close the zip. Each
                // getNextEntry moves the shared stream to the next entry's data.
                InputStreamReader reader = new InputStreamReader(zip, "UTF-8");
                // Only these two entry names are read and others are skipped. Departments go
                // through store(), and users are cached one at a time.
                if ("departs.json".equals(entry.getName())) {
                    store(gson.<List<OrganizationDepart>>fromJson(reader, new TypeToken<List<OrganizationDepart>>() {
                    }.getType()));
                } else if ("users.json".equals(entry.getName())) {
                    List<OrganizationUser> users = gson.fromJson(reader, new TypeToken<List<OrganizationUser>>() {
                    }.getType());
                    for (OrganizationUser user : users) {
                        OrgDaoFactory.getUserDao(context()).cacheUser(user);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed entry, ends the load with a log entry; rows already
            // written stay.
            Log.e(TAG, "unzipLocalOrgPackage", e);
        }
    }

    @Override
    public List<OrganizationUser> getUsersByIds(String... userId) {
        try {
            // A database error is logged and gives an empty list, never null.
            return OrgDaoFactory.getUserDao(context()).queryByUids(userId);
        } catch (SQLException e) {
            Log.e(TAG, "getUsersByIds", e);
            return new ArrayList<>();
        }
    }

    /** The department's ancestors from the top down, the department last. */
    @Override
    public List<OrganizationNode> getDeptParents(String deptId) {
        LinkedList<OrganizationNode> path = new LinkedList<>();
        // The seen set stops a parent chain that loops. If A's parent is B and B's parent is A, a
        // call for A returns [B, A].
        Set<String> seen = new HashSet<>();
        try {
            OrganizationDepart depart = OrgDaoFactory.getDepartDao(context()).queryForId(deptId);
            // addFirst puts each ancestor before its child. For C under B under a root A with a
            // null parent, the result is [A, B, C]; the walk also stops at a parent missing from
            // the database.
            while (depart != null && seen.add(depart.getDeptId())) {
                path.addFirst(OrganizationNode.of(depart));
                depart = depart.getParentId() == null ? null : OrgDaoFactory.getDepartDao(context()).queryForId(depart.getParentId());
            }
        } catch (SQLException e) {
            // On a database error the path built so far is returned.
            Log.e(TAG, "getDeptParents", e);
        }
        return path;
    }

    @Override
    public List<OrganizationNode> getCurUserDeptList(String pEmpId, String tenant) {
        List<OrganizationNode> nodes = new ArrayList<>();
        // blockingFirst holds the calling thread until the server answers, and a server failure
        // comes back as an exception from here.
        for (OrganizationDepart depart : getOrgClient().getUserDeparts(pEmpId, tenant).map(Organization.<List<OrganizationDepart>>data()).blockingFirst()) {
            nodes.add(OrganizationNode.of(depart));
        }
        return nodes;
    }

    @Override
    public SharedPreferences config() {
        // All the config keys above live in this private preferences file.
        return context().getSharedPreferences("org_config", Context.MODE_PRIVATE);
    }

    /** Empties the local copy; the server address stays. */
    @Override
    public void reset() {
        try {
            // Departments and users are cleared, while the host and the access answer stay.
            // Without KEY_VERSION, orgHasNew() reports newer for any server version of 0 or more.
            OrgDaoFactory.getDepartDao(context()).deleteBuilder().delete();
            OrgDaoFactory.getUserDao(context()).deleteBuilder().delete();
        } catch (SQLException e) {
            Log.e(TAG, "reset", e);
        }
        config().edit().remove(KEY_VERSION).apply();
    }

    /** Whether the server's directory is newer than the local copy. */
    @Override
    public boolean orgHasNew() {
        // A missing local version counts as -1. Server version 7 with nothing stored gives true; 7
        // against a stored 7 gives false.
        long server = getOrgClient().version().map(Organization.<Long>data()).blockingFirst();
        return server > config().getLong(KEY_VERSION, -1);
    }

    /**
     * Replaces the local departments with the server's and remembers its version; the progress
     * dialog, if one is shown, closes at the end. A failure is logged, and with quiet false thrown.
     */
    @Override
    public void syncOrganization(boolean quiet) {
        try {
            // The version is read before the departments, so a server change between the two calls
            // is stored under the older version and is caught by the next orgHasNew().
            long version = getOrgClient().version().map(Organization.<Long>data()).blockingFirst();
            List<OrganizationDepart> departs = getDepartments(null).blockingFirst();
            // Old departments are deleted only after both server calls succeed, so a network
            // failure keeps the previous copy. Users are not touched.
            OrgDaoFactory.getDepartDao(context()).deleteBuilder().delete();
            store(departs);
            // The version is written last, so a failed store does not mark the local copy as
            // current.
            config().edit().putLong(KEY_VERSION, version).apply();
        } catch (Exception e) {
            Log.e(TAG, "syncOrganization", e);
            if (!quiet) {
                throw new IllegalStateException(e);
            }
        } finally {
            // Closes the dialog whether the sync succeeded or failed.
            dismissProgressDialog();
        }
    }

    @Override
    public OrganizationNode getRoot() {
        try {
            List<OrganizationDepart> top = OrgDaoFactory.getDepartDao(context()).queryChildren(null);
            // The first top-level department counts as the root; an empty copy or a database error
            // gives null.
            return top.isEmpty() ? null : OrganizationNode.of(top.get(0));
        } catch (SQLException e) {
            Log.e(TAG, "getRoot", e);
            return null;
        }
    }

    /** Ids of the local departments that have departments under them. */
    @Override
    public Set<String> getParentIds() {
        Set<String> ids = new HashSet<>();
        try {
            for (OrganizationDepart depart : OrgDaoFactory.getDepartDao(context()).queryForAll()) {
                // Null or empty parent ids belong to top-level departments and are left out.
                if (depart.getParentId() != null && !depart.getParentId().isEmpty()) {
                    ids.add(depart.getParentId());
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "getParentIds", e);
        }
        return ids;
    }

    @Override
    public void showProgressDialog(FragmentActivity activity) {
        showProgressDialog(activity, false);
    }

    @Override
    public void showProgressDialog(final FragmentActivity activity, final boolean cancelable) {
        activity.runOnUiThread(() -> {
            // Any dialog still open is closed first, so only one is tracked at a time.
            dismissProgressDialog();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        });
    }

    private void dismissProgressDialog() {
        // syncOrganization can call this from a worker thread; off the main thread it reposts
        // itself to the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::dismissProgressDialog);
            return;
        }
        final ProgressDialog dialog = progressDialog;
        // The field is cleared at once, so a dialog opened afterwards is not the one dismissed
        // here.
        progressDialog = null;
        if (dialog != null) {
            dialog.getWindow().getDecorView().post(dialog::dismiss);
        }
    }

    private void store(List<OrganizationDepart> departs) throws SQLException {
        if (departs == null) {
            return;
        }
        for (OrganizationDepart depart : departs) {
            // createOrUpdate overwrites a department with the same id, so repeated loads do not
            // duplicate rows.
            OrgDaoFactory.getDepartDao(context()).createOrUpdate(depart);
        }
    }
}
