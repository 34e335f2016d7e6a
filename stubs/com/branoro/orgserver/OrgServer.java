/* Stand-in for the organization server (not reachable here): an OkHttp interceptor that answers
 * the organization REST API for its host in-process, from the departments, people and contact
 * groups it holds; requests to other hosts go to the network. */
package com.branoro.orgserver;

import com.branoro.model.ContactGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public final class OrgServer implements Interceptor {

    public static final String HOST = "api.example";

    private static final OrgServer INSTANCE = new OrgServer();

    private final Gson gson = new Gson();
    private final List<OrganizationDepart> departs = new CopyOnWriteArrayList<>();
    private final List<OrganizationUser> users = new CopyOnWriteArrayList<>();
    private final List<ContactGroup> groups = new CopyOnWriteArrayList<>();
    private volatile long version = 1;

    public static OrgServer get() {
        return INSTANCE;
    }

    public void putDepart(OrganizationDepart depart) {
        departs.add(depart);
        version++;
    }

    public void putUser(OrganizationUser user) {
        users.add(user);
        version++;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!HOST.equals(url.host())) {
            return chain.proceed(request);
        }
        Object data = answer(url, request);
        JsonObject body = new JsonObject();
        body.addProperty("code", data == null ? 404 : 0);
        body.addProperty("msg", data == null ? "not found" : "ok");
        if (data != null) {
            body.add("data", gson.toJsonTree(data));
        }
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body.toString())).build();
    }

    private Object answer(HttpUrl url, Request request) throws IOException {
        String path = url.encodedPath();
        String deptId = url.queryParameter("deptId");
        switch (path) {
            case "/org/user":
            case "/org/v5/user":
                List<OrganizationUser> found = users(url.queryParameter("empId"), url.queryParameter("orgId"));
                return found.isEmpty() ? null : found.get(0);
            case "/org/users":
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                JsonObject query = new JsonParser().parse(buffer.readUtf8()).getAsJsonObject();
                List<OrganizationUser> byIds = new ArrayList<>();
                for (String key : new String[]{"empIds", "empNums", "accounts"}) {
                    JsonElement ids = query.get(key);
                    if (ids instanceof JsonArray) {
                        for (JsonElement id : (JsonArray) ids) {
                            byIds.addAll(users(id.getAsString(), null));
                        }
                    }
                }
                return byIds;
            case "/org/children":
                JsonObject children = new JsonObject();
                children.add("departs", gson.toJsonTree(departsUnder(deptId)));
                children.add("users", gson.toJsonTree(usersIn(deptId)));
                return children;
            case "/org/departs":
                return deptId == null ? departs : departsUnder(deptId);
            case "/org/users/depart":
                return usersIn(deptId);
            case "/org/users/count":
                return usersIn(deptId).size();
            case "/org/users/search":
                String key = url.queryParameter("key");
                List<OrganizationUser> matches = new ArrayList<>();
                for (OrganizationUser user : deptId == null ? users : usersIn(deptId)) {
                    if (key == null || contains(user.getCn(), key) || contains(user.getName(), key) || contains(user.getUid(), key)) {
                        matches.add(user);
                    }
                }
                int offset = (int) Math.min(Long.parseLong(url.queryParameter("offset")), matches.size());
                int end = (int) Math.min(offset + Long.parseLong(url.queryParameter("size")), matches.size());
                JsonObject page = new JsonObject();
                page.addProperty("offset", offset);
                page.addProperty("total", matches.size());
                page.add("list", gson.toJsonTree(matches.subList(offset, end)));
                return page;
            case "/org/departs/search":
                List<OrganizationDepart> named = new ArrayList<>();
                for (OrganizationDepart depart : departs) {
                    if (contains(depart.getName(), url.queryParameter("key"))) {
                        named.add(depart);
                    }
                }
                int from = (int) Math.min(Long.parseLong(url.queryParameter("offset")), named.size());
                return named.subList(from, (int) Math.min(from + Long.parseLong(url.queryParameter("size")), named.size()));
            case "/org/departs/init":
            case "/org/user/departs":
                List<OrganizationDepart> chain = new ArrayList<>();
                for (OrganizationUser user : users(url.queryParameter("empId"), null)) {
                    String id = user.getDepartmentId();
                    for (OrganizationDepart depart = depart(id); depart != null && !chain.contains(depart); depart = depart(depart.getParentId())) {
                        chain.add(0, depart);
                    }
                }
                return chain;
            case "/org/access":
                return true;
            case "/org/contacts/groups":
                return groups;
            case "/org/version":
                return version;
            default:
                return null;
        }
    }

    private List<OrganizationUser> users(String uid, String appKey) {
        List<OrganizationUser> found = new ArrayList<>();
        for (OrganizationUser user : users) {
            if ((uid != null && (uid.equals(user.getUid()) || uid.equals(user.getEmpId()) || uid.equals(user.getEmployeeNumber())))
                    && (appKey == null || user.getAppKey() == null || appKey.equals(user.getAppKey()))) {
                found.add(user);
            }
        }
        return found;
    }

    private OrganizationDepart depart(String id) {
        for (OrganizationDepart depart : departs) {
            if (depart.getDeptId().equals(id)) {
                return depart;
            }
        }
        return null;
    }

    private List<OrganizationDepart> departsUnder(String parentId) {
        List<OrganizationDepart> found = new ArrayList<>();
        for (OrganizationDepart depart : departs) {
            String parent = depart.getParentId() == null ? "" : depart.getParentId();
            if (parent.equals(parentId == null ? "" : parentId)) {
                found.add(depart);
            }
        }
        return found;
    }

    private List<OrganizationUser> usersIn(String deptId) {
        List<OrganizationUser> found = new ArrayList<>();
        for (OrganizationUser user : users) {
            if (deptId != null && deptId.equals(user.getDepartmentId())) {
                found.add(user);
            }
        }
        return found;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }
}
