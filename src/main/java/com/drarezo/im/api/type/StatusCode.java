package com.drarezo.im.api.type;

/**
 * Connection status reported by the IM client. Statuses of one kind are equal whatever their
 * detail code, so callers can match on LOGIN_SUCCESS, DISCONNECT, LOGIN_FAILED or KICKED and then
 * read the code of the failure.
 */
public final class StatusCode {

    /** Detail code of a login refused for an expired or invalid token. */
    public static final int CODE_INVALID_TOKEN = 401;

    public static final StatusCode LOGIN_SUCCESS = new StatusCode("LOGIN_SUCCESS", 200);
    public static final StatusCode DISCONNECT = new StatusCode("DISCONNECT", 0);
    public static final StatusCode LOGIN_FAILED = new StatusCode("LOGIN_FAILED", -1);
    public static final StatusCode KICKED = new StatusCode("KICKED", 409);

    private final String kind;
    private final int code;

    private StatusCode(String kind, int code) {
        this.kind = kind;
        this.code = code;
    }

    /** A failed login carrying the server's code. */
    public static StatusCode loginFailed(int code) {
        return new StatusCode(LOGIN_FAILED.kind, code);
    }

    public int getCode() {
        return code;
    }

    public boolean isInvalidToken() {
        return kind.equals(LOGIN_FAILED.kind) && code == CODE_INVALID_TOKEN;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatusCode && ((StatusCode) o).kind.equals(kind);
    }

    @Override
    public int hashCode() {
        return kind.hashCode();
    }

    @Override
    public String toString() {
        return kind + "(" + code + ")";
    }
}
