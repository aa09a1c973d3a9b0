/*
 * Changes only the builder's starting values: disk caching starts on, while memory caching is off
 * and every placeholder drawable is 0, as in ImageOptions.
 */
package unnamed;

/**
 * Display options of ImmersiveHelper.displayImage for the product grid: the options with the picture
 * also kept on disk.
 */
public class ImageDisplayOptions extends ImageOptions {

    public ImageDisplayOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends ImageOptions.Builder {

        public Builder() {
            // Set in the constructor, so setCacheOnDisk(false) can still turn it off afterwards.
            cacheOnDisk = true;
        }

        @Override
        public ImageDisplayOptions build() {
            return new ImageDisplayOptions(this);
        }
    }
}
