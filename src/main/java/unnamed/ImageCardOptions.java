/*
 * Adds nothing to ImageDisplayOptions: its builder keeps disk caching on, and build only produces
 * the card subtype.
 */
package unnamed;

/** Display options of ImmersiveHelper.displayImage for card thumbnails: the grid's options under the card name. */
public class ImageCardOptions extends ImageDisplayOptions {

    public ImageCardOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends ImageDisplayOptions.Builder {

        @Override
        public ImageCardOptions build() {
            return new ImageCardOptions(this);
        }
    }
}
