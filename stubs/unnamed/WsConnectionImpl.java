// Stand-in for the renamed AndroidAsync WebSocketImpl under AppContext's names, handing on to the real WebSocket.
package unnamed;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.WebSocket;

public abstract class WsConnectionImpl implements WsConnection {
    public final WebSocket webSocket;
    /** Gets each text message; read when the message arrives. */
    public ClientConnection.StringCallback stringCallback;

    protected WsConnectionImpl(WebSocket webSocket) {
        this.webSocket = webSocket;
        webSocket.setStringCallback(new WebSocket.StringCallback() {
            @Override
            public void onStringAvailable(String s) {
                ClientConnection.StringCallback callback = stringCallback;
                if (callback != null) {
                    callback.onStringAvailable(s);
                }
            }
        });
    }

    public void setStringListener(final StringListener listener) {
        stringCallback = listener == null ? null : new ClientConnection.StringCallback() {
            @Override
            public void onStringAvailable(String text) {
                listener.onString(text);
            }
        };
    }

    @Override
    public boolean isOpen() {
        return webSocket.isOpen();
    }

    @Override
    public void close() {
        webSocket.close();
    }

    @Override
    public void setDataListener(final DataListener listener) {
        webSocket.setDataCallback(listener == null ? null : new DataCallback() {
            @Override
            public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, ByteBufferList bb) {
                listener.onData(WsConnectionImpl.this, new DataChunk(bb));
            }
        });
    }

    @Override
    public void setEndListener(CompletionListener listener) {
        webSocket.setEndCallback(completed(listener));
    }

    @Override
    public void setClosedListener(CompletionListener listener) {
        webSocket.setClosedCallback(completed(listener));
    }

    static CompletedCallback completed(final CompletionListener listener) {
        return listener == null ? null : new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                listener.onCompleted(ex);
            }
        };
    }
}
