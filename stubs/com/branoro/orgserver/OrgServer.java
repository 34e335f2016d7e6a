/* Stand-in for the organization server (not reachable here): answers the organization REST API
 * from the departments, people and contact groups it holds. A host (a test's local web server, which
 * Organization's "host" setting points at) hands it each request's URL and body. */
package com.branoro.orgserver;

import static com.drarezo.http.server.Replies.ok;
import static com.drarezo.http.server.Replies.reply;

import com.branoro.model.ContactGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

public final class OrgServer {

    private final Gson gson = new Gson();
    private final List<OrganizationDepart> departs = new CopyOnWriteArrayList<>();
    private final List<OrganizationUser> users = new CopyOnWriteArrayList<>();
    private final List<ContactGroup> groups = new CopyOnWriteArrayList<>();
    private volatile long version = 1;

    public void putDepart(OrganizationDepart depart) {
        departs.add(depart);
        version++;
    }

    public void putUser(OrganizationUser user) {
        users.add(user);
        version++;
    }

    /** The reply ({code, msg, data}) to a request; code 404 for an unknown path or nothing found. */
    public String handle(HttpUrl url, String body) {
        Object data = answer(url, body);
        return data == null ? reply(404, "not found", null) : ok(gson.toJsonTree(data));
    }

    private Object answer(HttpUrl url, String body) {
        String path = url.encodedPath();
        String deptId = url.queryParameter("deptId");
        switch (path) {
            case "/org/user":
            case "/org/v5/user":
                List<OrganizationUser> found = users(url.queryParameter("empId"), url.queryParameter("orgId"));
                return found.isEmpty() ? null : found.get(0);
            case "/org/users":
                JsonObject query = new JsonParser().parse(body).getAsJsonObject();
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
