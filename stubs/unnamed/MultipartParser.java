// Stand-in for the renamed AndroidAsync multipart body (MultipartFormDataBody) as the server parses it.
package unnamed;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.Part;

/**
 * partCallback hears each part; a dataCallback set while a part starts gets that part's bytes (other parts are
 * kept as fields); endCallback hears the end of the body.
 */
public class MultipartParser extends MultipartFormDataBody implements DataEmitter {
    public interface PartListener {
        void onPart(FormPart part);
    }

    public PartListener partCallback;
    public DataChunkCallback dataCallback;
    public CompletionCallback endCallback;
    AsyncServer server;

    public MultipartParser(String contentType) {
        super(contentType);
        setMultipartCallback(new MultipartCallback() {
            @Override
            public void onPart(Part part) {
                dataCallback = null;
                if (partCallback != null) {
                    partCallback.onPart(new FormPart(part));
                }
                final DataChunkCallback callback = dataCallback;
                if (callback != null) {
                    setDataCallback(new DataCallback() {
                        @Override
                        public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, ByteBufferList bb) {
                            callback.onDataAvailable(MultipartParser.this, new DataChunk(bb));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void parse(com.koushikdutta.async.DataEmitter emitter, CompletedCallback completed) {
        super.parse(emitter, completed);
        server = emitter.getServer();
        final CompletedCallback server = getEndCallback();
        setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                server.onCompleted(ex);
                if (endCallback != null) {
                    endCallback.onCompleted(ex);
                }
            }
        });
    }

    /** Closes the body's connection once what the response has queued is out (see HttpRequestImpl.close). */
    @Override
    public void close() {
        server.post(new Runnable() {
            @Override
            public void run() {
                MultipartParser.super.close();
            }
        });
    }
}
