// Stand-in for the renamed AndroidAsync server response (com.koushikdutta.async.http.server.AsyncHttpServerResponse).
package unnamed;

import java.io.File;

public interface HttpResponseBase {
    void send(String text);

    void sendFile(File file);

    void end();
}
