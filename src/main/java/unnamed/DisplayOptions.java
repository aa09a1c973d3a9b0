package unnamed;

/** Display options of ImmersiveHelper.displayImage (placeholder drawables, memory caching). */
public class DisplayOptions {
    public final boolean cacheInMemory;
    public final int imageResOnLoading;
    public final int imageResForEmptyUri;
    public final int imageResOnFail;

    public DisplayOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
    }

    public static class Builder {
        public boolean cacheInMemory;
        public int imageResOnLoading;
        public int imageResForEmptyUri;
        public int imageResOnFail;

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
