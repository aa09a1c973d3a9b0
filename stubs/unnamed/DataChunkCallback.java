// Stand-in for the renamed AndroidAsync DataCallback (LocalServer, WifiProvisioner); apart from the serial DataCallback.
package unnamed;

public interface DataChunkCallback {
    void onDataAvailable(DataEmitter emitter, DataChunk chunk);
}
