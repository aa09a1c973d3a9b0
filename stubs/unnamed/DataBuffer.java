// Stand-in for the renamed AndroidAsync buffer list (com.koushikdutta.async.ByteBufferList) under AppContext's name.
package unnamed;

import com.koushikdutta.async.ByteBufferList;

public class DataBuffer {
    public final ByteBufferList buffers;

    public DataBuffer(ByteBufferList buffers) {
        this.buffers = buffers;
    }

    /** Drops the data and hands the buffers back to the pool. */
    public void release() {
        buffers.recycle();
    }
}
