// Stand-in for the renamed AndroidAsync CompletedCallback under AppContext's name.
package unnamed;

public interface CompletionListener {
    void onCompleted(Exception e);
}
