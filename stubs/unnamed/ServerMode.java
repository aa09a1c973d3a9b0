// Stand-in for the type of LocalServer's server mode setting, which no AndroidAsync type matches; only the default mode exists.
package unnamed;

public enum ServerMode {
    DEFAULT
}
