// Stand-in for LocalServer's server mode setting of the renamed AndroidAsync server; only the default mode exists.
package unnamed;

public enum ServerMode {
    DEFAULT
}
