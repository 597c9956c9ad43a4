/*
 * Stand-in for libaums: reads a file on the drive.
 */
package com.github.mjdev.libaums.fs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class UsbFileInputStream extends FileInputStream {
    public UsbFileInputStream(UsbFile file) throws FileNotFoundException {
        super(file.file);
    }
}
