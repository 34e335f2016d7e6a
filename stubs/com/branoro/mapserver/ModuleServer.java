/* Stand-in for the module server (the module store MAP, not reachable here): an OkHttp interceptor that
 * answers, under the module server's address (BASE, the build setting MAP_API as shipped), the user's modules by
 * category (v5/widgets) and each module's package (packages/<identifier>/<version>.zip, a zip of the files it
 * holds), from the modules it holds; other requests go on to the network. */
package com.branoro.mapserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ModuleServer implements Interceptor {

    /** The module server's address: MAP_API in the build settings. */
    public static final String BASE = "https://api.example/map/";

    private static final ModuleServer INSTANCE = new ModuleServer();

    private final Map<String, JsonObject> modules = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> packages = new LinkedHashMap<>();

    public static ModuleServer get() {
        return INSTANCE;
    }

    /**
     * Holds a module of a category; widget type 0 is a local H5 package made of the files (path -> text).
     * A module put again replaces the one held (a new version).
     */
    public synchronized void putModule(String category, String identifier, String name, int widgetType, String version,
                                       Map<String, String> files) {
        JsonObject module = new JsonObject();
        module.addProperty("identifier", identifier);
        module.addProperty("name", name);
        module.addProperty("categoryName", category);
        module.addProperty("widgetType", widgetType);
        module.addProperty("version", version);
        module.addProperty("downloadUrl", BASE + "packages/" + identifier + "/" + version + ".zip");
        modules.put(identifier, module);
        packages.put(identifier, files);
    }

    public synchronized void clear() {
        modules.clear();
        packages.clear();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!request.url().toString().startsWith(BASE)) {
            return chain.proceed(request);
        }
        String path = request.url().encodedPath().substring(HttpUrl.get(BASE).encodedPath().length());
        String[] parts = path.split("/");
        synchronized (this) {
            if ("v5/widgets".equals(path)) {
                return reply(request, 200, MediaType.get("application/json"), widgets().getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && "packages".equals(parts[0])) {
                JsonObject module = modules.get(parts[1]);
                if (module != null && parts[2].equals(module.get("version").getAsString() + ".zip")) {
                    return reply(request, 200, MediaType.get("application/zip"), zip(packages.get(parts[1])));
                }
                return reply(request, 404, MediaType.get("text/plain"), "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
        return chain.proceed(request);
    }

    /** {"code":0,"data":{"categories":[{"name":..,"modules":[..]}]}}, categories in the order first put. */
    private String widgets() {
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonObject module : modules.values()) {
            String category = module.get("categoryName").getAsString();
            if (!byCategory.containsKey(category)) {
                byCategory.put(category, new JsonArray());
            }
            byCategory.get(category).add(module);
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byCategory.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("name", entry.getKey());
            category.add("modules", entry.getValue());
            categories.add(category);
        }
        JsonObject data = new JsonObject();
        data.add("categories", categories);
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("msg", "ok");
        result.add("data", data);
        return result.toString();
    }

    private static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Response reply(Request request, int code, MediaType type, byte[] body) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code)
                .message(code == 200 ? "OK" : "Not Found").body(ResponseBody.create(type, body)).build();
    }
}
