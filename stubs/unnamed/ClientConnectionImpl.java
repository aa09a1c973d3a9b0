// Stand-in for the renamed AndroidAsync WebSocketImpl: the one socket object the clients hand out.
package unnamed;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.WebSocket;

public class ClientConnectionImpl extends WsConnectionImpl implements ClientConnection {
    public ClientConnectionImpl(WebSocket webSocket) {
        super(webSocket);
    }

    @Override
    public void send(String text) {
        webSocket.send(text);
    }

    @Override
    public void setDataCallback(final DataChunkCallback callback) {
        webSocket.setDataCallback(callback == null ? null : new DataCallback() {
            @Override
            public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, ByteBufferList bb) {
                callback.onDataAvailable(ClientConnectionImpl.this, new DataChunk(bb));
            }
        });
    }

    @Override
    public void setEndCallback(CompletionCallback callback) {
        setEndListener(callback);
    }

    @Override
    public void setClosedCallback(CompletionCallback callback) {
        setClosedListener(callback);
    }
}
