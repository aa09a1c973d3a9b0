// Stand-in for the USB mass-storage library's file/folder on the stick (a device). Every node
// handed out is a DirEntry over a plain folder.
package unnamed;

import java.io.IOException;

public interface FileNode {

    boolean isDirectory();

    String getName();

    long lastModified();

    FileNode[] listChildren() throws IOException;

    FileNode[] listFiles() throws IOException;

    FileNode createFile(String name) throws IOException;
}
