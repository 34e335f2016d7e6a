/* Stand-in for the module server (the module store MAP, not reachable here): holds the modules it was given, by
 * category, and answers the user's module list (v5/widgets) and each module's package
 * (packages/<identifier>/<version>.zip, a zip of the module's files); other paths are unknown. A host (a test's
 * local web server, which the build setting MAP_API points at) hands it each request's path. */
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

public final class ModuleServer {

    private final String base;
    private final Map<String, JsonObject> modules = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> packages = new LinkedHashMap<>();

    /** base: the address it is served at (MAP_API), from which the packages' download addresses are made. */
    public ModuleServer(String base) {
        this.base = base;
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
        module.addProperty("downloadUrl", base + "packages/" + identifier + "/" + version + ".zip");
        modules.put(identifier, module);
        packages.put(identifier, files);
    }

    /** The reply's body for a request path (below the base), or null for an unknown path or package. */
    public synchronized byte[] handle(String path) throws IOException {
        String basePath = base.substring(base.indexOf('/', base.indexOf("//") + 2));
        if (!path.startsWith(basePath)) {
            return null;
        }
        path = path.substring(basePath.length()).split("\\?")[0];
        if ("v5/widgets".equals(path)) {
            return widgets().getBytes(StandardCharsets.UTF_8);
        }
        String[] parts = path.split("/");
        JsonObject module = parts.length == 3 && "packages".equals(parts[0]) ? modules.get(parts[1]) : null;
        if (module != null && parts[2].equals(module.get("version").getAsString() + ".zip")) {
            return zip(packages.get(parts[1]));
        }
        return null;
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
}
