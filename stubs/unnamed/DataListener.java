// Stand-in for the renamed AndroidAsync data callback (com.koushikdutta.async.callback.DataCallback) under
// AppContext's names.
package unnamed;

public interface DataListener {
    void onData(DataSource source, DataBuffer buffer);
}
