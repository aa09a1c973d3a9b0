package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
  public final List<ImageHeaderParser> parsers;
  public final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferGifDecoder;
  public final ArrayPool byteArrayPool;

  public StreamGifDecoder(
          List<ImageHeaderParser> parsers,
          ResourceDecoder<ByteBuffer, GifDrawable> byteBufferGifDecoder,
          ArrayPool byteArrayPool) {
    this.parsers = parsers;
    this.byteBufferGifDecoder = byteBufferGifDecoder;
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean handles(InputStream source, EncodeOptions options) throws IOException {
    // Applies only when the ANIMATE option is false and the header parsers report GIF.
    return !options.get(OptionKey.ANIMATE) && ImageUtils.getType(parsers, source, byteArrayPool) == ImageHeaderParser.ImageType.GIF;
  }

  @Override
  public Resource<GifDrawable> decode(InputStream source, int width, int height, EncodeOptions options)
      throws IOException {
    // The whole stream is buffered in memory in 16 KB chunks before decoding. A read failure
    // discards everything read so far and returns null rather than throwing.
    ByteArrayOutputStream output = new ByteArrayOutputStream(16384);
    byte[] data = null;
    try {
      final byte[] bufferData = new byte[16384];
      int numRead;
      while ((numRead = source.read(bufferData)) != -1) {
        output.write(bufferData, 0, numRead);
      }
      output.flush();
      data = output.toByteArray();
    } catch (IOException e) {
      // A read failure leaves data null.
    }

    if (data == null) {
      return null;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    return byteBufferGifDecoder.decode(byteBuffer, width, height, options);
  }
}
