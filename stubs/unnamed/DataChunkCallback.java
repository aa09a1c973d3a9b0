// Stand-in for the renamed AndroidAsync data callback (com.koushikdutta.async.callback.DataCallback) under the names
// LocalServer and WifiProvisioner use; apart from unnamed.DataCallback, the serial reply callback.
package unnamed;

public interface DataChunkCallback {
    void onDataAvailable(DataEmitter emitter, DataChunk chunk);
}
