/*
 * Stand-in for libaums: writes a file on the drive.
 */
package com.github.mjdev.libaums.fs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class UsbFileOutputStream extends FileOutputStream {
    public UsbFileOutputStream(UsbFile file) throws FileNotFoundException {
        super(file.file);
    }
}
