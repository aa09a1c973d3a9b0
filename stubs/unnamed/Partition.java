// Stand-in for the USB mass-storage library's partition (a device): the one partition of the
// folder that plays the stick, formatted FAT32.
package unnamed;

import java.io.File;

public class Partition {
    public final File root;

    public Partition(File root) {
        this.root = root;
    }

    public FileSystemHandle getFileSystem() {
        return new Fat32FileSystem(root);
    }

    public FileSystemHandle openFileSystem() {
        return getFileSystem();
    }
}
