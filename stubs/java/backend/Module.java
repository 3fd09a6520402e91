// Part of the backend stand-in: stands in for the operator's charging platform in tests and runs.
package backend;

/**
 * A group of endpoints with its own state. install() registers the routes once; reset() (re)creates the
 * module's state, after the core seed data of {@link Store} exists, at start and on every BackendServer.reset().
 */
public interface Module {
    void install(BackendServer.Registry registry);

    void reset(Store store);
}
