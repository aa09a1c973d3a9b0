// Stand-in for the USB mass-storage library's directory entry (a device): a java.io.File of the
// folder that plays the stick, with its absolute volume path ("/", "/SIES/EC/D1/P1.jpg"). Lookups by
// path ignore case, as FAT does.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class DirEntry implements FileNode {
    public final File file;
    public final String path;

    public DirEntry(File file, String path) {
        this.file = file;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public String getName() {
        return "/".equals(path) ? "" : file.getName();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public FileNode[] listChildren() throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException("not a directory: " + path);
        }
        Arrays.sort(files);
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            nodes[i] = child(files[i]);
        }
        return nodes;
    }

    @Override
    public FileNode[] listFiles() throws IOException {
        return listChildren();
    }

    /** Creates the file in this folder, or opens it if it is there. */
    @Override
    public FileNode createFile(String name) throws IOException {
        // The name is taken as the host file system takes it, so on a case-sensitive host a name
        // in a different case creates a second file, where FAT would open the existing one.
        File f = new File(file, name);
        if (!f.exists() && !f.createNewFile()) {
            throw new IOException("cannot create " + name + " in " + path);
        }
        return child(f);
    }

    /** The node at an absolute volume path such as "/IIES", matched case-insensitively; null if missing. */
    public FileNode resolve(String absPath) {
        DirEntry node = this;
        for (String segment : absPath.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            File[] files = node.file.listFiles();
            DirEntry next = null;
            for (int i = 0; files != null && i < files.length && next == null; i++) {
                if (files[i].getName().equalsIgnoreCase(segment)) {
                    next = node.child(files[i]);
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }

    public FileNode findNode(String absPath) {
        return resolve(absPath);
    }

    private DirEntry child(File f) {
        return new DirEntry(f, ("/".equals(path) ? "" : path) + "/" + f.getName());
    }

    @Override
    public String toString() {
        return path;
    }
}
