package unnamed;

import java.util.ArrayList;

/**
 * Replays a captured batch through the batcher, then empties the batch and drops it from the
 * pending runs.
 */
public class QueueFlusher implements Runnable {
    public final ResourceBatcher batcher;
    public final ArrayList items;

    public QueueFlusher(ResourceBatcher batcher, ArrayList items) {
        this.batcher = batcher;
        this.items = items;
    }

    @Override  // java.lang.Runnable
    public void run() {
        // Every element must be a PendingItem, or the cast throws ClassCastException.
        for(Object obj: this.items) {
            final ResourceBatcher.PendingItem item = (ResourceBatcher.PendingItem)obj;
            batcher.dispatch(item.key, item.value, item.x, item.y, item.tag);
        }

        this.items.clear();
        batcher.pendingRuns.remove(this.items);
    }
}
