package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamSource implements Rewinder {
    public final MarkableInputStream reader;

    /**
     * Marked at the start, so every read() can rewind to the beginning within the 5242880-byte
     * read limit.
     */
    public InputStreamSource(InputStream is, ArrayPool byteArrayPool) {
        this.reader = new MarkableInputStream(is, byteArrayPool);
        this.reader.mark(5242880);
    }

    @Override
    public final Object read() throws IOException {
        // Returns the one shared stream, rewound to the mark, rather than a new stream.
        reader.reset();
        return reader;
    }

    @Override
    public final void close() {
        reader.release();
    }

    public static final class Factory implements Rewinder.Factory {
        public final ArrayPool loader;

        public Factory(ArrayPool byteArrayPool) {
            this.loader = byteArrayPool;
        }

        @Override
        public final Rewinder create(Object data) {
            // Any data that is not an InputStream throws ClassCastException.
            InputStream is = (InputStream) data;
            return new InputStreamSource(is, loader);
        }

        @Override
        public final Class<InputStream> getType() {
            return InputStream.class;
        }
    }
}
