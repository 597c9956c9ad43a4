/*
 * Stand-in for libaums: a file or directory on the drive.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;

public class UsbFile {
    final File file;

    UsbFile(File file) {
        this.file = file;
    }

    /** The child of this directory with that name, or null. */
    public UsbFile search(String name) throws IOException {
        File child = new File(file, name);
        return child.exists() ? new UsbFile(child) : null;
    }

    public UsbFile createDirectory(String name) throws IOException {
        File child = new File(file, name);
        if (!child.mkdir()) throw new IOException("Could not create directory " + child);
        return new UsbFile(child);
    }

    public UsbFile createFile(String name) throws IOException {
        File child = new File(file, name);
        if (!child.createNewFile()) throw new IOException("Could not create file " + child);
        return new UsbFile(child);
    }

    public void delete() throws IOException {
        if (!file.delete()) throw new IOException("Could not delete " + file);
    }
}
