// Part of the backend stand-in: stands in for the operator's charging platform in tests and runs.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reply envelope of notes/api.md 2.4: {"code","status","success","message","infoCode","data"}.
 * Routes return one when they need extra top-level keys (e.g. PHP "state"/"result", chat "chat_id").
 */
public class Envelope {
    public static final int OK = 200;
    public static final int FAILED = 500;
    public static final int TOKEN_EXPIRED = 401;

    public final Map<String, Object> fields = new LinkedHashMap<>();

    public Envelope(int code, String message, int infoCode, Object data) {
        fields.put("code", code);
        fields.put("status", code);
        fields.put("success", code == OK);
        fields.put("message", message == null ? "" : message);
        fields.put("infoCode", infoCode);
        fields.put("data", data);
    }

    public static Envelope ok(Object data) {
        return new Envelope(OK, "成功", 0, data);
    }

    public static Envelope ok(String message, Object data) {
        return new Envelope(OK, message, 0, data);
    }

    public static Envelope fail(String message) {
        return new Envelope(FAILED, message, 0, null);
    }

    public static Envelope tokenExpired() {
        return new Envelope(TOKEN_EXPIRED, "token已失效", 0, null);
    }

    /** Adds or replaces a top-level key. */
    public Envelope put(String key, Object value) {
        fields.put(key, value);
        return this;
    }
}
