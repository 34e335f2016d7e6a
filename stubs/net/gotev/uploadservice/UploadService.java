/* Stand-in for the uploadservice library (net.gotev:uploadservice 3.x, not served): the called members only.
 * Uploads run on background threads of this process instead of a service. */
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The running uploads, by id. */
public final class UploadService {
    static final Map<String, MultipartUploadRequest> RUNNING = new ConcurrentHashMap<>();

    private UploadService() {
    }

    public static void stopUpload(String uploadId) {
        MultipartUploadRequest request = RUNNING.get(uploadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void stopAllUploads() {
        for (MultipartUploadRequest request : RUNNING.values()) {
            request.cancel();
        }
    }
}
