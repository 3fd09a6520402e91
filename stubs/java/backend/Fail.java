// Part of the backend stand-in: stands in for the operator's charging platform in tests and runs.
package backend;

/** Thrown by a route: answered as the failure envelope (code 500) with this message. */
public class Fail extends RuntimeException {
    public final int code;
    public final int infoCode;
    public final Object data;

    public Fail(String message) {
        this(500, message, 0, null);
    }

    public Fail(String message, int infoCode) {
        this(500, message, infoCode, null);
    }

    public Fail(int code, String message, int infoCode, Object data) {
        super(message);
        this.code = code;
        this.infoCode = infoCode;
        this.data = data;
    }
}
