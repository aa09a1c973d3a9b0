// Stand-in for the USB mass-storage library's file output stream (a device): writes a file on the
// folder that plays the stick through the public `output` stream.
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileSinkStream extends OutputStream {
    public OutputStream output;

    public FileSinkStream(FileNode node) throws FileNotFoundException {
        output = new FileOutputStream(((DirEntry) node).file);
    }

    @Override
    public void write(int b) throws IOException {
        output.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        output.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        output.flush();
    }

    @Override
    public void close() throws IOException {
        output.close();
    }
}
