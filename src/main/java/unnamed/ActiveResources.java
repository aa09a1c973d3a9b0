package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 Holds strong and weak references to engine {@link Resource}s.
 */
public final class ActiveResources {
    private static final int MSG_CLEAN_REF = 1;
    public final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override  // android.os.Handler$Callback
        public boolean handleMessage(Message message) {

            // Only MSG_CLEAN_REF is consumed; returning false passes other messages to the
            // Handler's own handleMessage.
            if(message.what == ActiveResources.MSG_CLEAN_REF) {
                cleanupReference(((ResourceWeakReference)message.obj));
                return true;
            }
            return false;
        }
    });
    /**
     * cleanupReference asserts the main thread. HashMap is not synchronized, so activate must run
     * there too.
     */
    public final Map<Key, ResourceWeakReference> activeEngineResources = new HashMap<>();
    public final boolean isRetentionAllowed;
    public EngineResource.ResourceListener listener;
    public ReferenceQueue<EngineResource<?>> resourceReferenceQueue;
    public Thread cleanupThread;
    public volatile boolean shutdown;

    public ActiveResources(boolean isRetentionAllowed) {
        this.isRetentionAllowed = isRetentionAllowed;
    }

    public void activate(Key key, EngineResource<?> resource) {
        // The reference queue and its cleanup thread are created once, on the first activate.
        if (resourceReferenceQueue == null) {
            resourceReferenceQueue = new ReferenceQueue<>();
            CleanupRunnable cleanupRunnable = new CleanupRunnable(this);
            cleanupThread = new Thread(cleanupRunnable, "glide-active-resources");
            cleanupThread.start();
        }

        ResourceWeakReference ref =
            new ResourceWeakReference(key, resource, resourceReferenceQueue, isRetentionAllowed);
        // When a key is replaced, the old reference is reset: its retained resource is dropped
        // and, once cleared, it is never enqueued for cleanup.
        ResourceWeakReference removed = activeEngineResources.put(key, ref);

        if (removed != null) {
            removed.reset();
        }
    }

    public void cleanupReference(ResourceWeakReference ref) {
        // Must run on the main thread; mainHandler delivers MSG_CLEAN_REF there.
        ThreadUtil.assertMainThread();
        activeEngineResources.remove(ref.key);

        // References that are not cacheable, or were reset, end here. Others have their retained
        // resource rewrapped as memory-cacheable and not recyclable, then handed to the listener.
        if (!ref.isCacheable || ref.resource == null) {
            return;
        }

        EngineResource newResource = new EngineResource(ref.resource, true /* isMemoryCacheable */, false /* isRecyclable */);
        Key key = ref.key;
        // The listener must be set and must be a ResourceReleaseListener; otherwise the call below
        // throws NullPointerException or ClassCastException.
        EngineResource.ResourceListener used = this.listener;
        newResource.key = key;
        newResource.listener = used;
        ((ResourceReleaseListener)used).onResourceReleased(key, newResource);
    }

    public static final class ResourceWeakReference extends WeakReference<EngineResource<?>> {
        public final Key key;
        public final boolean isCacheable;

        public Resource<?> resource;

        public ResourceWeakReference(Key key, EngineResource<?> referent, ReferenceQueue<? super EngineResource<?>> queue,
                              boolean isActiveResourceRetentionAllowed) {
            super(referent, queue);

            ImageUtils.checkNotNull(key, "Argument must not be null");
            this.key = key;
            Resource<?> retained;
            // A strong reference to the inner resource is kept only when it is cacheable and
            // retention is allowed, so it outlives the collected EngineResource.
            if (referent.isCacheable && isActiveResourceRetentionAllowed) {
                retained = referent.resource;
                ImageUtils.checkNotNull(retained, "Argument must not be null");
            } else {
                retained = null;
            }
            this.resource = retained;
            isCacheable = referent.isCacheable;
        }

        public void reset() {
            resource = null;
            clear();
        }
    }
}
