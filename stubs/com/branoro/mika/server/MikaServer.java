/* Stand-in for the Mika template service on the app host (not reachable here): holds the business
 * templates it was given and accepts a mika/template/invoke request for one of them; a template it
 * doesn't hold is refused. A host (a test's local web server) hands it each request's path and body. */
package com.branoro.mika.server;

import com.drarezo.http.server.Replies;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

public final class MikaServer {
    private final Set<String> templates = new HashSet<>();

    public synchronized void template(String templateId) {
        templates.add(templateId);
    }

    /** Answers one request with the reply's JSON, or null for an unknown path. */
    public synchronized String handle(String path, String body) {
        if (!path.endsWith("/mika/template/invoke")) {
            return null;
        }
        JsonElement id = new JsonParser().parse(body).getAsJsonObject().get("templateId");
        return id == null || !templates.contains(id.getAsString()) ? Replies.fail("no such template") : Replies.ok(null);
    }
}
