// Stand-in for the USB mass-storage library's file-system type (a device): the supertype that a
// partition hands out; the only kind here is the folder-backed Fat32FileSystem.
package unnamed;

public interface FileSystemHandle {
}
