// Stand-in for the renamed AndroidAsync HTTP client under AppContext's names (= FileDownloader, same instance).
package unnamed;

public class HttpClient extends FileDownloader {
    public static HttpClient getDefault() {
        return DEFAULT;
    }

    /** Hears the reply of executeJson: the HttpResponse and the JSONObject (null on failure). */
    @SuppressWarnings("rawtypes")
    public abstract static class JsonCallback extends FileDownloader.Callback {
    }

    public interface WebSocketConnectListener {
        void onConnected(Exception e, WsConnection connection);
    }

    @SuppressWarnings("unchecked")
    public void executeJson(HttpRequestBase request, JsonCallback callback) {
        execute(request, new JsonResponseParser(), callback);
    }

    public void connectWebSocket(String url, String protocol, final WebSocketConnectListener listener) {
        websocket(url, protocol, new WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception e, ClientConnection webSocket) {
                listener.onConnected(e, webSocket);
            }
        });
    }
}
