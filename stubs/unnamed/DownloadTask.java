// Stand-in for the renamed AndroidAsync future (com.koushikdutta.async.future.Future) of a running download.
package unnamed;

import com.koushikdutta.async.future.Future;

public class DownloadTask<T> {
    public final Future<T> future;

    public DownloadTask(Future<T> future) {
        this.future = future;
    }

    public boolean cancel() {
        return future.cancel();
    }
}
