// Stand-in for the renamed AndroidAsync HTTP client (com.koushikdutta.async.http.AsyncHttpClient).
package unnamed;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.parser.AsyncParser;

import org.json.JSONObject;

import java.io.File;

/**
 * Real requests, file downloads and WebSocket connects through AsyncHttpClient.getDefaultInstance(); callbacks
 * arrive on AndroidAsync's server thread.
 */
public class FileDownloader {
    static final HttpClient DEFAULT = new HttpClient();

    public final AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();

    public static FileDownloader getInstance() {
        return DEFAULT;
    }

    public static FileDownloader getDefaultInstance() {
        return DEFAULT;
    }

    /** Result of one request: the response (null when it failed before one came) and the parsed result. */
    public interface CompletionCallback<S, T> {
        void onCompleted(Exception e, S source, T result);
    }

    /** A result callback that also hears of the connect and the progress. */
    public abstract static class RequestCallback<T> implements CompletionCallback<HttpResponse2, T> {
        public void onConnect(HttpResponse2 response) {
        }

        public void onProgress(HttpResponse2 response, long downloaded, long total) {
        }
    }

    public abstract static class Callback<T> extends RequestCallback<T> {
    }

    public abstract static class FileCallback extends Callback<File> {
    }

    public abstract static class DownloadListener extends FileCallback {
    }

    public abstract static class DownloadCallback extends FileCallback {
    }

    public abstract static class ProgressCallback extends FileCallback {
    }

    public abstract static class JsonCallback extends Callback<JSONObject> {
    }

    /** The reply read as text. */
    public abstract static class StringCallback extends Callback<String> {
    }

    public interface WebSocketConnectCallback {
        void onCompleted(Exception e, ClientConnection webSocket);
    }

    /** Downloads the request's reply into the file at path. */
    public DownloadTask<File> download(HttpRequestBase request, String path, final Callback<File> callback) {
        return new DownloadTask<>(client.executeFile(request.build(), path, new AsyncHttpClient.FileCallback() {
            @Override
            public void onConnect(AsyncHttpResponse response) {
                callback.onConnect(wrap(response));
            }

            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                callback.onProgress(wrap(response), downloaded, total);
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, File result) {
                callback.onCompleted(e, wrap(response), result);
            }
        }));
    }

    public DownloadTask<File> downloadFile(HttpRequestBase request, String path, Callback<File> callback) {
        return download(request, path, callback);
    }

    /** Runs the request and hands the reply, parsed by parser, to callback. */
    public <T> DownloadTask<T> execute(HttpRequestBase request, AsyncParser<T> parser,
                                       final CompletionCallback<HttpResponse2, T> callback) {
        return new DownloadTask<T>(client.execute(request.build(), parser,
                new com.koushikdutta.async.http.callback.RequestCallback<T>() {
            @Override
            public void onConnect(AsyncHttpResponse response) {
                if (callback instanceof RequestCallback) {
                    ((RequestCallback<T>) callback).onConnect(wrap(response));
                }
            }

            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                if (callback instanceof RequestCallback) {
                    ((RequestCallback<T>) callback).onProgress(wrap(response), downloaded, total);
                }
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, T result) {
                callback.onCompleted(e, wrap(response), result);
            }
        }));
    }

    public <T> DownloadTask<T> executeParsed(HttpRequestBase request, AsyncParser<T> parser,
                                             CompletionCallback<HttpResponse2, T> callback) {
        return execute(request, parser, callback);
    }

    /** Runs the request and hands the reply as a JSON object to callback. */
    public DownloadTask<JSONObject> execute(HttpRequestBase request, Callback<JSONObject> callback) {
        return execute(request, new JsonResponseParser(), callback);
    }

    /** Runs the request and hands the reply as text to callback. */
    public DownloadTask<String> execute(HttpRequestBase request, StringCallback callback) {
        return execute(request, new JsonParser(), callback);
    }

    /** Opens a WebSocket to url (ws://host:port) with the given protocol. */
    public void websocket(String url, String protocol, final WebSocketConnectCallback callback) {
        client.websocket(url, protocol, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception e, WebSocket webSocket) {
                callback.onCompleted(e, webSocket == null ? null : new ClientConnectionImpl(webSocket));
            }
        });
    }

    static HttpResponse2 wrap(AsyncHttpResponse response) {
        return response == null ? null : new HttpResponse2(response);
    }
}
