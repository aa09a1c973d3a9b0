// Stand-in for the renamed AndroidAsync WebSocket (com.koushikdutta.async.http.WebSocket) under
// FullscreenActivity's name: the socket AppContext.webSocket holds.
package unnamed;

public interface WebSocketClient extends DataEmitter {
    boolean isOpen();
}
