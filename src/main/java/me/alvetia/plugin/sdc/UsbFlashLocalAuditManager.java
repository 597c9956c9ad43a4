/*
 * Moves local-audit data between the app's database and a USB flash drive, and runs commands read
 * from that drive. The single instance registers one receiver. Attaching a device asks for USB
 * permission, a granted permission stores the first mass-storage device found, and detaching
 * closes that device and drops it. storeAuditFiles and importAndProcessCommands both call
 * initiateCommunication first, so they need a held device, and both work on the first partition
 * under a directory named after the UID cached by SecureElementApiService. Files are replaced by
 * deleting any earlier file of the same name and then creating a new one.
 */
package me.alvetia.plugin.sdc;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.elvishew.xlog.XLog;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.partition.Partition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.alvetia.plugin.sdc.Entities.Audit;
import me.alvetia.plugin.sdc.Entities.AuditPackage;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommand;
import me.alvetia.plugin.sdc.Exceptions.NoLocalAuditCommandsToExecute;
import me.alvetia.plugin.sdc.Exceptions.UsbStorageDeviceNotAccessible;
import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Services.SecureElementApiService;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsbFlashLocalAuditManager {
    private UsbManager manager;
    private UsbMassStorageDevice device;
    private Application applicationContext;
    /**
     * Action of the PendingIntent handed to UsbManager.requestPermission; the receiver is
     * registered for the same string, so the permission answer comes back to it.
     */
    static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private PendingIntent permissionIntent;
    private static UsbFlashLocalAuditManager instance;
    private SecureElementApiService seService;
    private AppDatabase db;

    /**
     * Creates the instance lazily; the context passed on the first call is used for receiver
     * registration and services, and contexts passed later are ignored.
     */
    public static UsbFlashLocalAuditManager getInstance(Context context) {
        if (instance == null) {
            instance = new UsbFlashLocalAuditManager(context);
        }
        return instance;
    }

    private UsbFlashLocalAuditManager(Context context) {
        // Keeps the Application instead of the caller's context, for the later Audit and command
        // calls that take it.
        applicationContext = (Application) context.getApplicationContext();
        seService = SecureElementApiService.getInstance(context);
        db = DbService.getDbInstance(context);
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // One receiver handles the attach, detach and permission broadcasts, and onReceive tells
        // them apart by action.
        context.registerReceiver( usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        context.registerReceiver( usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        context.registerReceiver(usbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
    }

    /**
     * Drives the device state. On attach it asks for permission. On a granted reply that carries a
     * device, it takes the first device that libaums reports as mass storage. On detach it closes
     * the held device and clears the field, whichever device was removed.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                requestAccess();
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        XLog.d("Permission to access USB device granted");

                        if(device != null){
                            UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
                            // When no mass-storage device is found, the field keeps its earlier
                            // value, so a field that is still null makes later calls fail in
                            // initiateCommunication.
                            if (storageDevices.length == 0) return;
                            UsbFlashLocalAuditManager.this.device = storageDevices[0];
                        }
                    }
                    else {

                        XLog.d("tag","permission denied for device " + device);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Here device is the manager's field, not the local variable from the permission
                // branch.
                if (device != null) {
                    try {
                        // Close errors are ignored, and the field is cleared regardless.
                        device.close();
                    } catch (Exception ignored) {
                    }
                    device = null;
                }
            }
        }
    };

    /**
     * Asks for permission for one attached device, the first returned by the device map's
     * iterator, and only when its interface 0 has the mass-storage class. The answer arrives later
     * as an ACTION_USB_PERMISSION broadcast. With several devices attached, which one gets checked
     * depends on the map's iteration order.
     */
    public void requestAccess() {
        if (manager.getDeviceList().isEmpty()) {
            XLog.d("No connected USB devices");
            return;
        }

        UsbDevice usbDevice = manager.getDeviceList().values().iterator().next();
        if (usbDevice.getInterface(0).getInterfaceClass() != UsbConstants.USB_CLASS_MASS_STORAGE) {
            XLog.d("Connected USB device is not mass storage device");
            return;
        }

        manager.requestPermission(usbDevice, permissionIntent);
    }

    /**
     * Writes every audit package with status awaiting_processing to the drive, then creates one
     * new local audit, saves it and writes it to the drive.
     */
    public void storeAuditFiles() throws Exception {
        initiateCommunication();
        String currentUid = seService.getCachedUid();

        FileSystem currentFs = device.getPartitions().get(0).getFileSystem();
        UsbFile root = currentFs.getRootDirectory();

        List<AuditPackage> awaitingProcessing = db.auditPackageDao().getForStatus("awaiting_processing");
        // Groups packages by the part of the name before the first dash: names X-1 and X-2 go
        // under key X, Y-7 goes under Y, and a name with no dash becomes its own key.
        HashMap<String, ArrayList<AuditPackage>> packagesByUid = new HashMap<>();
        for (AuditPackage auditPackage : awaitingProcessing) {
            String packageName = auditPackage.name;
            String[] packageNameParts = packageName.split("-");
            String packageNameFirstPart = packageNameParts[0];
            if (packagesByUid.containsKey(packageNameFirstPart)) {
                ArrayList<AuditPackage> uidPackages = packagesByUid.get(packageNameFirstPart);
                uidPackages.add(auditPackage);
                packagesByUid.put(packageNameFirstPart, uidPackages);
                continue;
            }
            ArrayList<AuditPackage> uidPackages = new ArrayList<>();
            uidPackages.add(auditPackage);
            packagesByUid.put(packageNameFirstPart, uidPackages);
        }
        Set<String> uids = packagesByUid.keySet();
        for (String uid : uids) {
            // Creates one directory per key at the root when it is absent, and writes each package
            // to a file named after the package that holds its JSON.
            UsbFile uidDir = root.search(uid);
            if(uidDir == null) uidDir = root.createDirectory(uid);

            ArrayList<AuditPackage> uidPackages = packagesByUid.get(uid);
            for (AuditPackage auditPackage : uidPackages) {
                UsbFile previousFileVersion = uidDir.search(auditPackage.name);
                // Deleting any earlier copy first leaves only the newly written content under this
                // name.
                if (previousFileVersion != null) previousFileVersion.delete();
                UsbFile ap = uidDir.createFile(auditPackage.name);
                OutputStream os = new UsbFileOutputStream(ap);
                os.write(auditPackage.toJson().toString().getBytes());
                os.close();
            }
        }

        Audit newAudit = Audit.initializeLocalAudit(applicationContext);
        // When Audit.initializeLocalAudit returns null, the packages above stay written, but no
        // audit is stored or written.
        if (newAudit == null) return;
        UsbFile uidDir = root.search(currentUid);
        if(uidDir == null) uidDir = root.createDirectory(currentUid);
        // The audit is saved to the database before its ARP file is written, so a failed USB write
        // still leaves the database row in place.
        db.auditDao().insert(newAudit);
        XLog.d("Local audit successfully stored", newAudit);

        // For example, UID U gives the file U/U.arp on the drive.
        String arpFileName = currentUid + ".arp";
        UsbFile previousArpFileVersion = uidDir.search(arpFileName);
        if (previousArpFileVersion != null) previousArpFileVersion.delete();
        UsbFile file = uidDir.createFile(arpFileName);

        OutputStream os = new UsbFileOutputStream(file);
        os.write(newAudit.toJsonString().getBytes());
        os.close();

        XLog.d("Local audit, ARP successfully written to usb drive");
    }

    /**
     * Reads <uid>/<uid>.commands from the drive, handles each command in it, and writes
     * <uid>/<uid>.results listing every command handled. A missing directory or a missing file
     * raises NoLocalAuditCommandsToExecute.
     */
    public void importAndProcessCommands() throws Exception {
        initiateCommunication();
        String currentUid = seService.getCachedUid();

        FileSystem currentFs = device.getPartitions().get(0).getFileSystem();
        UsbFile root = currentFs.getRootDirectory();
        UsbFile tmcDir = root.search(currentUid);

        if(tmcDir == null) {
            XLog.d("No directory for UID " + currentUid + " found on inserted flash drive");
            throw new NoLocalAuditCommandsToExecute();
        }

        String commandsFileName = currentUid + ".commands";
        UsbFile commandsFile = tmcDir.search(commandsFileName);
        if(commandsFile == null) {
            XLog.d("No commands file for UID " + currentUid + " found on inserted flash drive");
            throw new NoLocalAuditCommandsToExecute();
        }

        InputStream is = new UsbFileInputStream(commandsFile);
        ByteArrayOutputStream commandsBytes = new ByteArrayOutputStream();
        // Reads in chunks of the file system's chunk size until read returns -1, collecting all
        // bytes before any decoding.
        byte[] buffer = new byte[currentFs.getChunkSize()];
        for (int read; (read = is.read(buffer)) != -1; ) commandsBytes.write(buffer, 0, read);
        is.close();
        // The bytes are decoded with the platform default charset, and the text must parse as a
        // JSON array of command objects.
        String commandsString = commandsBytes.toString();
        JSONArray commandsJson = new JSONArray(commandsString);
        JSONArray commandsProcessingResult = new JSONArray();

        for(int i = 0; i < commandsJson.length(); i++) {
            JSONObject commandJson = commandsJson.getJSONObject(i);
            TaxCoreCommand command = new TaxCoreCommand(commandJson);

            // Commands are matched by command_id against the database, and an unknown one is
            // stored first. A command listed twice in the file, or seen on an earlier drive, is
            // therefore looked up instead of being added again.
            TaxCoreCommand cachedCommand = db.taxCoreCommandDao().find(command.command_id);
            if(cachedCommand == null) {
                db.taxCoreCommandDao().upsert(command);
                cachedCommand = command;
            }

            // The stored copy's executed_at decides the path: null means process and notify, and
            // any other value means notify only. Both calls are made on the command parsed from
            // the file.
            if(cachedCommand.executed_at == null) command.processAndNotifyLocally(applicationContext);
            else command.notifyLocally(applicationContext);

            // Each handled command is reported with success as the string "true" and the current
            // time in RFC 1123 form at GMT.
            JSONObject commandProcessingResult = new JSONObject();
            commandProcessingResult.put("commandId", command.command_id);
            commandProcessingResult.put("success", "true");
            commandProcessingResult.put("dateAndTime", Instant.now().atZone(ZoneId.of("GMT")).format(DateTimeFormatter.RFC_1123_DATE_TIME));
            commandsProcessingResult.put(commandProcessingResult);
        }

        // An empty commands array produces no results file, and an exception inside the loop stops
        // the method before any results are written.
        if(commandsProcessingResult.length() > 0) {
            String resultsFileName = currentUid + ".results";
            UsbFile previousCommandsProcessingResultsFileVersion = tmcDir.search(resultsFileName);
            if (previousCommandsProcessingResultsFileVersion != null) previousCommandsProcessingResultsFileVersion.delete();
            UsbFile file = tmcDir.createFile(resultsFileName);

            OutputStream os = new UsbFileOutputStream(file);
            os.write(commandsProcessingResult.toString().getBytes());
            os.close();
        }
    }

    private boolean storageDeviceIsAccessible() { return this.device != null; }

    /**
     * Fails with UsbStorageDeviceNotAccessible until a permission grant has stored a device, and
     * calls device.init() on every use before the partitions are read.
     */
    private void initiateCommunication() throws IOException {
        if(!storageDeviceIsAccessible()) throw new UsbStorageDeviceNotAccessible();
        device.init();
    }
}
