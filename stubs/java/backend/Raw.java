// Part of the backend stand-in: stands in for the operator's charging platform in tests and runs.
package backend;

/** A non-JSON reply (an image, a web page). */
public class Raw {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Raw(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }
}
