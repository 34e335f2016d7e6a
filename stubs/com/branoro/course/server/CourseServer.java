/* Stand-in for the course server (not reachable here): an OkHttp interceptor that serves, for its host,
 * the course files it holds (GET by path); an unknown path is 404. Requests to other hosts go to the network. */
package com.branoro.course.server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CourseServer implements Interceptor {

    public static final String HOST = "api.example";
    private static final CourseServer INSTANCE = new CourseServer();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static CourseServer get() {
        return INSTANCE;
    }

    /** Serves bytes at a path such as "/course/files/1.mp4". */
    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!HOST.equals(request.url().host())) {
            return chain.proceed(request);
        }
        byte[] bytes = files.get(request.url().encodedPath());
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(bytes == null ? 404 : 200).message(bytes == null ? "Not Found" : "OK")
                .body(ResponseBody.create(MediaType.get("application/octet-stream"), bytes == null ? new byte[0] : bytes))
                .build();
    }
}
