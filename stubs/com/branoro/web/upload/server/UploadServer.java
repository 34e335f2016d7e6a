/* Stand-in for the upload server that pages name (not reachable here): keeps each file of a
 * multipart/form-data POST under a new id and answers {"id": id}; a request without a file is
 * refused. A host (a test's local web server) hands it each request's Content-Type and body. */
package com.branoro.web.upload.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class UploadServer {
    private final List<byte[]> files = new ArrayList<>();

    /** The file kept under an id. */
    public synchronized byte[] file(int id) {
        return files.get(id - 1);
    }

    /** The reply's JSON, or null when the body holds no file. */
    public synchronized String handle(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps each byte as one char, so the parts come back byte for byte.
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary));
        String reply = null;
        for (String part : parts) {
            int content = part.indexOf("\r\n\r\n");
            if (content > 0 && part.substring(0, content).contains("filename=")) {
                files.add(part.substring(content + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                reply = "{\"id\":" + files.size() + "}";
            }
        }
        return reply;
    }
}
