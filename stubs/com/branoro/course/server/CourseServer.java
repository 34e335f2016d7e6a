/* Stand-in for the course server (not reachable here): serves the course files it holds (GET by
 * path); an unknown path has none. A host (a test's local web server, which a course's url names)
 * hands it each request's path. */
package com.branoro.course.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CourseServer {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Serves bytes at a path such as "/course/files/1.mp4". */
    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** The file at the path, or null. */
    public byte[] handle(String path) {
        return files.get(path);
    }
}
