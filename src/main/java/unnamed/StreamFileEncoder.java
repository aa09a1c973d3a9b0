package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFileEncoder implements ResourceEncoder<InputStream> {
  public final ArrayPool byteArrayPool;

  public StreamFileEncoder(ArrayPool byteArrayPool) {
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean encode(InputStream data, File file, EncodeOptions options) {
    // The 64 KB buffer comes from the pool and is returned in finally on every path. The input
    // stream is never closed here.
    byte[] buffer = (byte[]) ((ArrayPoolImpl) byteArrayPool).get(65536, byte[].class);
    boolean success = false;
    OutputStream os = null;
    try {
      os = new FileOutputStream(file);
      int read;
      while ((read = data.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
      // Closing inside the try makes a failing close count as failure. The second close in finally
      // then has no effect.
      os.close();
      success = true;
    } catch (IOException e) {
      // Write failures leave success false.
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          // Do nothing.
        }
      }
      ((ArrayPoolImpl) byteArrayPool).put(buffer);
    }
    return success;
  }
}
