/*
 * Stand-in for libaums: the drive's file system, over a folder of this machine.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileSystem {
    private final File root;

    public FileSystem(File root) {
        this.root = root;
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(root);
    }

    /** The folder's block size, as the cluster size of a FAT drive. */
    public int getChunkSize() {
        try {
            return (int) Files.getFileStore(root.toPath()).getBlockSize();
        } catch (IOException | UnsupportedOperationException e) {
            return 4096;
        }
    }
}
