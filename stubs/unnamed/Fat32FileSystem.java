// Stand-in for the USB mass-storage library's FAT32 file system (a device): the volume is a plain
// folder on this machine; sizes are those of the disk that holds it.
package unnamed;

import java.io.File;
import java.io.IOException;

public class Fat32FileSystem implements FileSystemHandle {
    public final File root;

    public Fat32FileSystem(File root) {
        this.root = root;
    }

    public void mount() throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("volume not found: " + root);
        }
    }

    /** The volume serial: here a number derived from the folder's path. */
    public int getVolumeId() {
        return root.getAbsolutePath().hashCode();
    }

    public String getLabel() {
        // The label is the folder's name, not the volume label stored on a FAT32 volume.
        return root.getName();
    }

    public long getCapacity() {
        return root.getTotalSpace();
    }

    public long getFreeSpace() {
        return root.getUsableSpace();
    }

    public long getUsedSpace() {
        return root.getTotalSpace() - root.getFreeSpace();
    }

    public FileNode getRoot() {
        return new DirEntry(root, "/");
    }

    public FileNode getRootDir() {
        return getRoot();
    }
}
