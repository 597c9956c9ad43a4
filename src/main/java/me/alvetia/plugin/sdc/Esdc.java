/*
 * Runs the SDC operations against a local smart-card service and answers through the same string
 * callback interface as the HTTP variant. The constructor sets things up in order: logging, the
 * Room database, the card service with a pin listener that starts TaxCore initialization, an
 * optional local HTTP server, USB host mode, an alarm and a periodic audit-package worker. Each
 * request goes to the card-error proxy or straight to the service, and format turns the resulting
 * PosApiResponse into a string. Pin verification and status run on new threads locked on the
 * shared context; the rest answer on the caller's thread.
 */
package me.alvetia.plugin.sdc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.room.Room;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.alvetia.plugin.sdc.Background.AlarmHandler;
import me.alvetia.plugin.sdc.Entities.Settings;
import me.alvetia.plugin.sdc.Exceptions.NoLocalAuditCommandsToExecute;
import me.alvetia.plugin.sdc.Exceptions.SmartCardException;
import me.alvetia.plugin.sdc.Helpers.Time;
import me.alvetia.plugin.sdc.Services.EsdcServiceCardErrorHandlerProxy;
import me.alvetia.plugin.sdc.Services.EsdcService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;
import me.alvetia.plugin.sdc.Workers.RunAuditPackages;

import org.json.JSONException;
import org.json.JSONObject;

public class Esdc extends Sdc {
    /**
     * Serves both as the xLog tag and for the plain Log call made before xLog is initialized.
     */
    public static final String TAG = "Esdc";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String MRC = "OH-0001";
    /**
     * Fifteen minutes is also the shortest interval WorkManager accepts for periodic work.
     */
    public static final int AUDIT_WORKER_TIMER_IN_MIN = 15;
    /**
     * Needs the long suffix because 2,592,000,000 exceeds the int maximum of 2,147,483,647. The
     * clean strategy deletes log files older than this age.
     */
    public static final long LOG_FILE_KEEPING_INTERVAL = 2592000000l; // 30 days in milliseconds
    public static final String LOG_FILE_PATH = "/sdcard/Download/EsdcLog/";
    public static final String PROTOCOL_VERSION = "1.0.0.0";

    private EsdcHttpServer httpServer;
    private EsdcService esdcService;
    private EsdcServiceCardErrorHandlerProxy serviceWithCardErrorHandler;
    private boolean httpServerEnable = false;

    /**
     * Built in the constructor. isInitialized queries it synchronously on whatever thread calls
     * it, which is why main-thread queries are allowed.
     */
    private AppDatabase db;
    public Esdc(Context context, Activity activity, String url, boolean httpServerEnable) {
        super(context, activity, url, null, null, "ESDC");

        // Without storage write permission, as on recent Android versions, no log file is written;
        // everything else is set up as usual.
        boolean canWriteLogFile = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!canWriteLogFile) {
            Log.d(TAG, "Permission to write external storage missing");
        }

        // Level ALL lets every message through, down to verbose.
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(LogLevel.ALL)
                .tag(TAG)
                .build();

        // Log files go to the shared Documents directory, and the first log line below reports
        // that path.
        File externalLogPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        String path = externalLogPath.getPath();
        Printer androidPrinter = new AndroidPrinter(true);         // Printer that print the log using android.util.Log

        Printer consolePrinter = new ConsolePrinter();             // Printer that print the log to console using System.out

        // A file is rotated once it reaches 800*1024*1024 = 838,860,800 bytes, with at most 10
        // backups kept. The product still fits in an int.
        Printer filePrinter = new FilePrinter                      // Printer that print the log to the file system
                .Builder(path)        // Specify the path to save log file
                .fileNameGenerator(new FileNameGenerator() {  // One log file per day
                    @Override
                    public boolean isFileNameChangeable() {
                        return true;  // Set whether your file name's pattern will change or not while logging.
                    }
                    @Override
                    public String generateFileName(int logLevel, long timestamp) {
                        // Each entry's own timestamp picks its file, so entries on different dates
                        // land in separate files named by Time.toDateString plus ".log".
                        Date d = new Date(timestamp);
                        String s = Time.toDateString(d);
                        return s + ".log";
                    }
                })
                .backupStrategy(new FileSizeBackupStrategy2(800*1024*1024, 10))
                .flattener(new ClassicFlattener())
                .cleanStrategy(new FileLastModifiedCleanStrategy(LOG_FILE_KEEPING_INTERVAL))
                .build();

        // Printers are fixed at init, so without the permission the file printer is built but
        // never attached.
        if (canWriteLogFile) {
            XLog.init(config, androidPrinter, consolePrinter, filePrinter);
        } else {
            XLog.init(config, androidPrinter, consolePrinter);
        }
        XLog.i("XLogging initialized with path: "+path);
        // XLog end


        db = Room.databaseBuilder(this.context, AppDatabase.class, AppDatabase.DB_NAME).allowMainThreadQueries().build();
        // The database already exists here, so the listener can rely on it. On a verified pin it
        // stores the pin in the shared PinContainer and runs initializeESDC, which returns at once
        // once initialization is recorded.
        esdcService = EsdcService.getInstance(context).setPinVerifiedListener(new EsdcService.PinVerifiedListener() {
            @Override
            public void onPinVerified(String pin) {
                PinContainer.getPinContainer().setPin(pin);
                initializeESDC();
            }
        });

        // verifyPin, createInvoice, getInvoice, getEnvironmentParameters and getStatus call this
        // proxy; attention and UI data go to esdcService directly.
        serviceWithCardErrorHandler = esdcService.attachCardExceptionHandler();

        if (httpServerEnable) {
            // BindException has to be caught before IOException because it is a subclass. Either
            // way, construction goes on with httpServer left null.
            try {
                this.httpServer = new EsdcHttpServer(context, this);
                XLog.i("Http Server successfully started");
            } catch (BindException e) {
                XLog.d("HTTP Server already started.");
            } catch (IOException e) {
                XLog.e("HTTP Server start failed.");
            }
        }
        NetworkStateMonitor.checkForInternetConnection(context);
        // Enable the hostmode by default. So if server is not activated, a Local audit is still possibile
        enableUsbHostMode(activity);
        AlarmHandler alarmHandler = new AlarmHandler(context);
        // Cancelled before being set again, so each construction registers the alarm anew.
        alarmHandler.cancelAlarmManager();
        alarmHandler.setAlarmManager();
        initializeWorkers();
    }


    public EsdcService getService()
    {
        return esdcService;
    }

    public EsdcServiceCardErrorHandlerProxy getServiceWithCardErrorHandler() { return serviceWithCardErrorHandler; }

    /**
     * Restricts callers to API level 26 or above.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void test() {

        // verifyPin returns at once and does its work on its own thread.
        verifyPin("0001", new SdcResultCallback() {
            @Override
            public void onResult(String data) {
                XLog.d("Pin verified");
            }
        });

        XLog.d("Sleeping");
        // The ten-second pause gives that pin thread time to run. An interrupt only prints its
        // trace and the method carries on.
        try {
            TimeUnit.SECONDS.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        XLog.d("Sleeping done");


        String normalSaleCash = "{\"requestId\":\"pf065tc254\",\"invoiceType\":\"Normal\",\"transactionType\":\"Sale\",\"payment\":[{\"amount\":1310,\"paymentType\":\"Cash\"}],\"invoiceNumber\":\"324/6.0.0\",\"options\":{\"OmitTextualRepresentation\":0,\"OmitQRCodeGen\":1},\"items\":[{\"name\":\"Paulaner\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":480,\"totalAmount\":480,\"unit\":\"kom\"},{\"name\":\"Heineken\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":320,\"totalAmount\":320,\"unit\":\"kom\"},{\"name\":\"Guinness\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":510,\"totalAmount\":510,\"unit\":\"kom\"}],\"cashier\":\"Jana Kovac\"}";
        String normalSaleCard = "{\"requestId\":\"rp335gu021\",\"invoiceType\":\"Normal\",\"transactionType\":\"Sale\",\"payment\":[{\"amount\":1140,\"paymentType\":\"Card\"}],\"invoiceNumber\":\"324/6.0.0\",\"options\":{\"OmitTextualRepresentation\":0,\"OmitQRCodeGen\":1},\"items\":[{\"name\":\"Paulaner\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":480,\"totalAmount\":480,\"unit\":\"kom\"},{\"name\":\"Heineken\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":320,\"totalAmount\":320,\"unit\":\"kom\"},{\"name\":\"Kozel\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":340,\"totalAmount\":340,\"unit\":\"kom\"}],\"cashier\":\"Jana Kovac\"}";
        String proformaSaleCash = "{\"requestId\":\"ls866jp172\",\"invoiceType\":\"ProForma\",\"transactionType\":\"Sale\",\"payment\":[{\"amount\":320,\"paymentType\":\"Cash\"}],\"invoiceNumber\":\"324/6.0.0\",\"options\":{\"OmitTextualRepresentation\":0,\"OmitQRCodeGen\":1},\"items\":[{\"name\":\"Heineken\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":320,\"totalAmount\":320,\"unit\":\"kom\"}],\"cashier\":\"Jana Kovac\",\"buyerId\":\"10:480459495\"}";
        String trainingSale = "{\"requestId\":\"yb254hl642\",\"invoiceType\":\"Training\",\"transactionType\":\"Sale\",\"payment\":[{\"amount\":800,\"paymentType\":\"Cash\"}],\"invoiceNumber\":\"324/6.0.0\",\"options\":{\"OmitTextualRepresentation\":0,\"OmitQRCodeGen\":1},\"items\":[{\"name\":\"Paulaner\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":480,\"totalAmount\":480,\"unit\":\"kom\"},{\"name\":\"Heineken\",\"quantity\":1,\"discount\":0,\"labels\":[\"A\"],\"unitPrice\":320,\"totalAmount\":320,\"unit\":\"kom\"}],\"cashier\":\"Jana Kovac\"}";
    }

    public void initializeESDC()
    {
        // Stops early when the esdc_initialized setting is "true". Otherwise its only step is
        // obtaining the TaxCoreApiService instance for the context.
        if(isInitialized()) return;
        XLog.d("Initializing ESDC");
        TaxCoreApiService.getInstance(context);
    }

    public boolean isInitialized()
    {
        // A missing row means not initialized. So does any stored value other than exactly "true",
        // such as "TRUE", since equals is case-sensitive.
        Settings esdcInitializedSetting = db.settingsDao().getByKey("esdc_initialized");
        if(esdcInitializedSetting == null)
        {
            return false;
        }
        return esdcInitializedSetting.value.equals("true");
    }

    /**
     * On success the data string is sent, or the status message when data is null. On failure,
     * message, status and data all go to formatError, so a failed response with no data still
     * carries its status code and message.
     */
    private String format(PosApiResponse response) {
        String data = response.getDataString();
        return response.isSuccess()
                ? formatResponse(data == null ? response.getStatusMessage() : data)
                : formatError(response.getStatusMessage(), response.getStatus(), data);
    }

    @Override
    public void verifyPin(String pin, SdcResultCallback callback) {
        // The new thread locks context, so it cannot overlap getStatus, which takes the same lock.
        // The callback runs on that thread, not the caller's.
        Thread t = new Thread() {
            public void run() {
                synchronized (context) {
                    XLog.d("Verifying pin on thread " + Thread.currentThread().getName());
                    callback.onResult(format(serviceWithCardErrorHandler.verifyPin(pin)));
                }
            }
        };
        t.start();
    }

    @Override
    public void createInvoice(String invoice, SdcResultCallback callback) {
        XLog.d("Creating invoice " + invoice);

        // A parse failure, or a missing requestId key that makes getString throw, ends in the
        // undefined warning, and the service is never called.
        JSONObject invoiceJson = null;
        String requestId = null;
        try {
            invoiceJson = new JSONObject(invoice);
            requestId = invoiceJson.getString("requestId");
            invoiceJson.remove("requestId");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(format(PosApiResponse.undefinedWarning()));
            return;
        }

        if (requestId == null) {
            callback.onResult(format(new PosApiResponse(PosApiStatusCode.RESPONSE_FIELD_REQUIRED)));
            return;
        }

        callback.onResult(format(serviceWithCardErrorHandler.createInvoice(invoice, requestId)));
    }

    @Override
    public void getInvoice(String requestId, SdcResultCallback callback) {

        // Synchronous: the callback fires on the caller's thread before this method returns.
        callback.onResult(format(serviceWithCardErrorHandler.getInvoice(requestId)));
    }

    @Override
    public void getEnvironmentParameters(SdcResultCallback callback) {
        XLog.d("getting environment parameters");

        callback.onResult(format(serviceWithCardErrorHandler.getEnvironmentParameters()));
    }

    @Override
    public void getStatus(SdcResultCallback callback){
        // Same pattern as verifyPin: a new thread locked on context, so a status read waits while
        // a pin verification holds the lock, and the reverse.
        Thread t = new Thread() {
            public void run() {
                synchronized (context) {
                    XLog.d("Obtaining status " + Thread.currentThread().getName());
                    callback.onResult(format(serviceWithCardErrorHandler.getStatus()));
                }
            }
        };
        t.start();
    }

    @Override
    public void getAttention(SdcResultCallback callback){
        XLog.d("get attention");
        // Calls esdcService rather than serviceWithCardErrorHandler, unlike the invoice and status
        // requests.
        callback.onResult(format(esdcService.attention()));
    }

    public void getUiData(SdcResultCallback callback) {
        XLog.d("get ui data");
        callback.onResult(format(esdcService.getUiData()));
    }

    /**
     * Catch order matters: card and USB exceptions map to their own messages and codes before the
     * catch-all turns anything else into the undefined warning. The copy runs on the caller's
     * thread and blocks it until done.
     */
    public void storeLocalAuditFiles(SdcResultCallback callback){
        XLog.d("store local audit files");
        try {
            UsbFlashLocalAuditManager.getInstance(context).storeAuditFiles();
            callback.onResult(formatResponse("Paketi za iscitavanje uspjesno kopirani na eksternu memoriju"));
        } catch (SmartCardException exception) {
            callback.onResult(formatError("Greska u komunikaciji sa pametnom karticom", "card_communication_error"));
        } catch (IOException exception) {
            callback.onResult(formatError("Greska u komunikaciji sa USB memorijom", "usb_communication_error"));
        } catch (Exception exception) {
            callback.onResult(format(PosApiResponse.undefinedWarning()));
        }
    }

    /**
     * NoLocalAuditCommandsToExecute is caught first. It reports the same usb_communication_error
     * code as an IOException but with a different message.
     */
    public void executeCommandsFromStorage(SdcResultCallback callback)
    {
        XLog.d("execute commands");
        try {
            UsbFlashLocalAuditManager.getInstance(context).importAndProcessCommands();
            callback.onResult(formatResponse("Komande za lokalno iscitavanje uspjesno obradjene"));
        } catch (NoLocalAuditCommandsToExecute noLocalAuditCommandsToExecute) {
            callback.onResult(formatError("Komande za umetnutu pametnu karticu nijesu pronadjene na USB memoriji", "usb_communication_error"));
        } catch (SmartCardException exception) {
            callback.onResult(formatError("Greska u komunikaciji sa pametnom karticom", "card_communication_error"));
        } catch (IOException exception) {
            callback.onResult(formatError("Greska u komunikaciji sa USB memorijom", "usb_communication_error"));
        } catch (Exception exception) {
            callback.onResult(format(PosApiResponse.undefinedWarning()));
        }
    }

    /**
     * KEEP leaves an already enqueued auditPackagesWorker untouched, so calling this on every
     * construction does not restart the 15-minute schedule.
     */
    public void initializeWorkers(){
        XLog.d("Initializing workers");
        PeriodicWorkRequest runAuditPackagesPeriodicRequest = new PeriodicWorkRequest.Builder(RunAuditPackages.class,
                AUDIT_WORKER_TIMER_IN_MIN, TimeUnit.MINUTES).addTag("auditPackages").build();

        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniquePeriodicWork("auditPackagesWorker", ExistingPeriodicWorkPolicy.KEEP, runAuditPackagesPeriodicRequest);
        XLog.i("Worker " + runAuditPackagesPeriodicRequest.getClass() + " successfully initialized");

    }

    /**
     * The constructor calls this, so the manager is first requested with the activity, before
     * storeLocalAuditFiles or executeCommandsFromStorage request it with the context.
     */
    private void enableUsbHostMode(Activity activity) {
        UsbFlashLocalAuditManager.getInstance(activity);
    }


}
