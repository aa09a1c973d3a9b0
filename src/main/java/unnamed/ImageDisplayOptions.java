package unnamed;

/** Display options of ImmersiveHelper.displayImage for the product grid (placeholder drawables, memory caching). */
public class ImageDisplayOptions {
    public final boolean cacheInMemory;
    public final int loadingResId;
    public final int failResId;
    public final int emptyResId;

    public ImageDisplayOptions(Builder builder) {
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

        public ImageDisplayOptions build() {
            return new ImageDisplayOptions(this);
        }
    }
}
