// Stand-in for the FinalHttp-style (afinal) HTTP client used by HttpClientImp, handing on to
// org.apache.httpcomponents:httpclient 4.5.14 (real GET and POST).
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/** Sends requests on a small pool; callbacks come back on the main thread. */
public class AjaxHttp {
    public static final int TIMEOUT = 30 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AjaxHttp");
            t.setDaemon(true);
            return t;
        }
    });

    public final HttpClient httpClient;
    public final HttpContext httpContext;
    public String charset = AjaxParams.ENCODING;

    public AjaxHttp() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
        // The registry is given explicitly: httpclient's own TLS factory clashes with the older
        // org.apache.http.conn.ssl classes that Android's runtime jar carries.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory()).build();
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry);
        manager.setMaxTotal(10);
        manager.setDefaultMaxPerRoute(10);
        httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config)
                .setConnectionManager(manager).build();
        httpContext = new BasicHttpContext();
    }

    /** TLS sockets from the platform's default SSL socket factory, host name checked. */
    public static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (local != null) {
                sock.bind(local);
            }
            sock.connect(remote, connectTimeout);
            return createLayeredSocket(sock, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("host name does not match: " + target);
            }
            return ssl;
        }
    }

    /** url with the string params appended as a query. */
    public static String getUrlWithQueryString(String url, AjaxParams params) {
        if (params == null) {
            return url;
        }
        String query = params.getParamString();
        if (query.length() == 0) {
            return url;
        }
        // Adds "&" when the url already holds a query, and leaves the url as it is when no string
        // param is set, while afinal's version always appends "?" and the param string.
        return url + (url.indexOf('?') == -1 ? "?" : "&") + query;
    }

    public <T> AjaxHandler<T> post(String url, AjaxParams params, AjaxCallback<T> callback) {
        HttpPost post = new HttpPost(url);
        if (params != null) {
            try {
                post.setEntity(params.getEntity());
            } catch (IOException e) {
                AjaxHandler<T> handler = new AjaxHandler<T>(httpClient, httpContext, post, callback, charset);
                callback.onFailure(e, e.getMessage());
                handler.cancelToken.cancelled = true;
                return handler;
            }
        }
        return sendRequest(httpClient, httpContext, post, null, callback);
    }

    public <T> AjaxHandler<T> sendRequest(HttpClient client, HttpContext context, HttpUriRequest request,
                                          String contentType, AjaxCallback<T> callback) {
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        AjaxHandler<T> handler = new AjaxHandler<T>(client, context, request, callback, charset);
        EXECUTOR.execute(handler);
        return handler;
    }
}
