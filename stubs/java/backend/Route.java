// Part of the backend stand-in: stands in for the operator's charging platform in tests and runs.
package backend;

/**
 * One endpoint of the stand-in. Returns the payload that goes into "data" of the success envelope
 * (a Map, List, String, Number, Boolean or null), an {@link Envelope} for a whole custom reply, or a
 * {@link Raw} body; throws {@link Fail} for a failure envelope. Runs under the store's lock.
 */
public interface Route {
    Object handle(Req req) throws Exception;
}
