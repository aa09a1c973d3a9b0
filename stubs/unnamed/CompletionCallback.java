// Stand-in for the renamed AndroidAsync completion callback (com.koushikdutta.async.callback.CompletedCallback)
// under the name LocalServer and WifiProvisioner use (= CompletionListener).
package unnamed;

public interface CompletionCallback extends CompletionListener {
}
