// Stand-in for the renamed AndroidAsync completion callback (com.koushikdutta.async.callback.CompletedCallback)
// under AppContext's name.
package unnamed;

public interface CompletionListener {
    void onCompleted(Exception e);
}
