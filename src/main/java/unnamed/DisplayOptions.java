/*
 * Adds no settings of its own: its builder inherits disk caching from ImageDisplayOptions.Builder,
 * and build only produces this subtype.
 */
package unnamed;

/** Display options of ImmersiveHelper.displayImage for the user centre: the grid's options under this name. */
public class DisplayOptions extends ImageDisplayOptions {

    public DisplayOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends ImageDisplayOptions.Builder {

        /**
         * Overriding build makes the result a DisplayOptions even when build is called through a
         * reference of a parent builder type.
         */
        @Override
        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
