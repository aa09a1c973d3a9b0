// Stand-in for the renamed AndroidAsync DataEmitter under AppContext's name (the WebSocket as a closable source).
package unnamed;

public interface DataSource {
    void close();
}
