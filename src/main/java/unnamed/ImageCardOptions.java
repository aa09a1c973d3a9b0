package unnamed;

/** Display options of ImmersiveHelper.displayImage for card thumbnails. */
public class ImageCardOptions {
    public final boolean cacheInMemory;
    public final int loadingResId;
    public final int failResId;
    public final int emptyResId;

    public ImageCardOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        loadingResId = builder.loadingResId;
        failResId = builder.failResId;
        emptyResId = builder.emptyResId;
    }

    public static class Builder {
        public boolean cacheInMemory;
        public int loadingResId;
        public int failResId;
        public int emptyResId;

        public ImageCardOptions build() {
            return new ImageCardOptions(this);
        }
    }
}
