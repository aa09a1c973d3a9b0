// Stand-in for the renamed AndroidAsync WebSocket under the beans' and WifiProvisioner's names (= WsConnection).
package unnamed;

public interface ClientConnection extends WsConnection {
    interface StringCallback {
        void onStringAvailable(String text);
    }

    void send(String text);

    void setDataCallback(DataChunkCallback callback);

    void setEndCallback(CompletionCallback callback);

    void setClosedCallback(CompletionCallback callback);
}
