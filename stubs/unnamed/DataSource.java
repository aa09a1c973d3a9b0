// Stand-in for the renamed AndroidAsync data emitter (com.koushikdutta.async.DataEmitter) under AppContext's name:
// a source of data, here the WebSocket, that can be closed.
package unnamed;

public interface DataSource {
    void close();
}
