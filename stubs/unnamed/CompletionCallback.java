// Stand-in for the renamed AndroidAsync CompletedCallback under LocalServer's and WifiProvisioner's name.
package unnamed;

public interface CompletionCallback extends CompletionListener {
}
