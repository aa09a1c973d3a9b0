// Stand-in for the USB mass-storage library's file input stream (a device): reads the bytes of a
// file on the folder that plays the stick.
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileSourceStream extends FileInputStream {

    public FileSourceStream(FileNode node) throws FileNotFoundException {
        super(((DirEntry) node).file);
    }
}
