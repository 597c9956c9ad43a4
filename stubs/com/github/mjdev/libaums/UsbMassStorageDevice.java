/*
 * Stand-in for libaums (USB mass storage on Android), which no registry serves. The drive is a
 * folder of this machine, named by the system property libaums.drive; with none set, or no such
 * folder, no mass-storage device is attached.
 */
package com.github.mjdev.libaums;

import android.content.Context;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class UsbMassStorageDevice {
    public static final String DRIVE_PROPERTY = "libaums.drive";

    private final File folder;
    private List<Partition> partitions = Collections.emptyList();

    private UsbMassStorageDevice(File folder) {
        this.folder = folder;
    }

    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        String drive = System.getProperty(DRIVE_PROPERTY);
        if (drive == null || !new File(drive).isDirectory()) return new UsbMassStorageDevice[0];
        return new UsbMassStorageDevice[]{new UsbMassStorageDevice(new File(drive))};
    }

    /** Mounts the drive's one partition. */
    public void init() throws IOException {
        if (!folder.isDirectory()) throw new IOException("Drive " + folder + " is gone");
        partitions = Collections.singletonList(new Partition(new FileSystem(folder)));
    }

    public List<Partition> getPartitions() {
        return partitions;
    }

    public void close() {
        partitions = Collections.emptyList();
    }
}
