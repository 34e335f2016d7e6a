/* Stand-in for the uploadservice library (net.gotev:uploadservice 3.x, not served): the called members only. */
package net.gotev.uploadservice;

/** The upload server's answer. */
public class ServerResponse {
    private final int code;
    private final String body;

    ServerResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getHttpCode() {
        return code;
    }

    public String getBodyAsString() {
        return body;
    }
}
