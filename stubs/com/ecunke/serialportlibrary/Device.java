// Stand-in for the serial-port library's device descriptor (a device; see the README's stand-ins table).
package com.ecunke.serialportlibrary;

import java.io.File;

public class Device {
    private final String name;
    private final String root;
    private final File file;

    public Device(String name, String root, File file) {
        this.name = name;
        this.root = root;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getRoot() {
        return root;
    }

    public File getFile() {
        return file;
    }
}
