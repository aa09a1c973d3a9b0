// Stand-in for the renamed AndroidAsync ByteBufferList under the data callbacks' names (= DataBuffer).
package unnamed;

import com.koushikdutta.async.ByteBufferList;

public class DataChunk extends DataBuffer {
    public DataChunk(ByteBufferList buffers) {
        super(buffers);
    }

    /** Takes all the data that arrived. */
    public byte[] getBytes() {
        return buffers.getAllByteArray();
    }

    public void recycle() {
        release();
    }
}
