// Stand-in for the renamed AndroidAsync WebSocket under FullscreenActivity's name (AppContext.webSocket).
package unnamed;

public interface WebSocketClient extends DataEmitter {
    boolean isOpen();
}
