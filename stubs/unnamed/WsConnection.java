// Stand-in for the renamed AndroidAsync WebSocket (com.koushikdutta.async.http.WebSocket) under AppContext's names.
package unnamed;

public interface WsConnection extends WebSocketClient {
    interface StringListener {
        void onString(String text);
    }

    void setDataListener(DataListener listener);

    void setEndListener(CompletionListener listener);

    void setClosedListener(CompletionListener listener);
}
