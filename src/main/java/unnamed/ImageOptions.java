/*
 * Immutable settings for ImmersiveHelper.show, made through a mutable Builder whose values are
 * copied once when the options are built. A resource id of 0 means the view is left untouched in
 * that case. Both cache flags start false unless a subclass builder changes them.
 */
package unnamed;

/** Display options of ImmersiveHelper.displayImage: placeholder drawables and caching. */
public class ImageOptions {
    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final int emptyImageRes;
    public final int failImageRes;
    public final int loadingImageRes;

    public ImageOptions(Builder builder) {
        // Because the values are copied, later changes to the builder do not affect options that
        // are already built.
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        emptyImageRes = builder.emptyImageRes;
        failImageRes = builder.failImageRes;
        loadingImageRes = builder.loadingImageRes;
    }

    public static class Builder {
        public boolean cacheInMemory;
        public boolean cacheOnDisk;
        /** Shown for an empty URL. */
        public int emptyImageRes;
        /** Shown when loading fails. */
        public int failImageRes;
        /** Shown while loading. */
        public int loadingImageRes;

        /**
         * Each setter returns the same builder, so calls can be chained before build.
         */
        public Builder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /**
         * Sets loadingImageRes, the drawable that ImmersiveHelper shows before the picture is
         * fetched.
         */
        public Builder setDefaultImage(int resId) {
            loadingImageRes = resId;
            return this;
        }

        public Builder setEmptyImage(int resId) {
            emptyImageRes = resId;
            return this;
        }

        public Builder setFailureImage(int resId) {
            failImageRes = resId;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
