package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import com.github.mjdev.libaums.UsbMassStorageDevice;

import com.sunmi.peripheral.printer.InnerPrinterManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.alvetia.plugin.print.Sunmi;
import me.alvetia.plugin.sdc.DevSdc;
import me.alvetia.plugin.sdc.Esdc;
import me.alvetia.plugin.sdc.SdcResultCallback;
import me.alvetia.plugin.sdc.Vsdc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import taxcore.TaxCoreStandIn;

/**
 * Host example: does the app's part (and the device's) around the library, with Robolectric as
 * the Android host. It reads lines "<target> <method> [argument]" from standard input, target
 * being esdc, devsdc or vsdc, calls that method with a callback and prints each JSON answer on a
 * line of its own. What the OS does comes as commands of their own: "alarms" fires the alarms
 * that are due, "worker" runs the work that is due, "usb <folder>" attaches a USB drive whose
 * files are the folder's, and "sunmi print <json>" (text, qrCode, qrCodeSize, qrCodeEmbed,
 * highlighted, footer) and "sunmi toast <text>" use the Sunmi printer. Logs go to standard
 * error. Settings (system properties, with defaults): zcs.card.pin (1234), zcs.card.uid
 * (TEST0001), zcs.card.limit (1000000), taxcore.port (8090), sunmi.printer (stdout).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EsdcHostExample {
    /** Standard output itself: System.out carries the library's console log to standard error. */
    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    public static void main(String[] args) {
        System.setOut(System.err);
        boolean ran = JUnitCore.runClasses(EsdcHostExample.class).wasSuccessful();
        System.exit(ran ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = startApp(app);

        String uid = setting("zcs.card.uid", "TEST0001");
        TaxCoreStandIn taxCore = startTaxCore(Integer.parseInt(setting("taxcore.port", "8090")), uid);
        System.setProperty("zcs.card.present", setting("zcs.card.present", "true"));
        out.println("TaxCore stand-in at " + taxCore.url() + "; card " + uid + " in the reader, PIN "
                + setting("zcs.card.pin", "1234"));

        String url = "http://127.0.0.1:8080/api/v3";
        Esdc esdc = new Esdc(app, activity, url, true);
        Map<String, Object> targets = new HashMap<>();
        targets.put("esdc", esdc);
        targets.put("devsdc", new DevSdc(app, activity, url));
        targets.put("vsdc", new Vsdc(app, activity, url, null, null));
        out.println("POS API at " + url + "; type <esdc|devsdc|vsdc> <method> [argument]");
        System.setProperty(InnerPrinterManager.PRINTER_PROPERTY, setting(InnerPrinterManager.PRINTER_PROPERTY, "stdout"));
        Sunmi sunmi = new Sunmi(app);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) continue;
            if (parts[0].equals("alarms")) {
                for (String receiver : fireDueAlarms(app)) out.println("alarm fired: " + receiver);
                continue;
            }
            if (parts[0].equals("sunmi") && parts.length == 3 && parts[1].equals("print")) {
                JSONObject receipt = new JSONObject(parts[2]);
                ArrayList<Integer> highlighted = new ArrayList<>();
                JSONArray lines = receipt.optJSONArray("highlighted");
                for (int i = 0; lines != null && i < lines.length(); i++) highlighted.add(lines.getInt(i));
                sunmi.print(receipt.optString("text", null), receipt.optString("qrCode", null), receipt.optInt("qrCodeSize", 3),
                        receipt.optBoolean("qrCodeEmbed"), highlighted, receipt.optString("footer", null));
                continue;
            }
            if (parts[0].equals("sunmi") && parts.length == 3 && parts[1].equals("toast")) {
                sunmi.toast(parts[2]);
                InstrumentationRegistry.getInstrumentation().waitForIdleSync();
                out.println("toast: " + ShadowToast.getTextOfLatestToast());
                continue;
            }
            if (parts[0].equals("usb") && parts.length == 2) {
                attachUsbDrive(app, parts[1]);
                out.println("USB drive attached: " + parts[1]);
                continue;
            }
            if (parts[0].equals("worker")) {
                for (String worker : runDueWork(app)) out.println("work started: " + worker);
                continue;
            }
            Object target = targets.get(parts[0]);
            Method method = target == null || parts.length < 2 ? null : callbackMethod(target, parts[1], parts.length > 2);
            if (method == null) {
                out.println("no such target or method: " + line.trim());
                continue;
            }
            // Each answer is printed as it arrives; the next line waits for the first one.
            CountDownLatch answered = new CountDownLatch(1);
            String[] firstAnswer = new String[1];
            SdcResultCallback print = answer -> {
                out.println(answer);
                if (firstAnswer[0] == null) firstAnswer[0] = answer;
                answered.countDown();
            };
            method.invoke(target, parts.length > 2 ? new Object[]{parts[2], print} : new Object[]{print});
            answered.await(30, TimeUnit.SECONDS);
            if (target == esdc && parts[1].equals("verifyPin") && "{\"data\":\"0100\"}".equals(firstAnswer[0])) {
                awaitTaxRates(esdc);
            }
        }

        stopHttpServer(esdc);
        taxCore.stop();
    }

    /** Does the app's part before it makes an ESDC: the storage permission, WorkManager and an activity. */
    public static Activity startApp(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WorkManager.initialize(app, new Configuration.Builder().build());
        Activity[] activity = new Activity[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> activity[0] = Robolectric.buildActivity(Activity.class).setup().get());
        return activity[0];
    }

    /** Starts TaxCore's stand-in on the port and gives the simulated card its address and key. */
    public static TaxCoreStandIn startTaxCore(int port, String uid) throws Exception {
        TaxCoreStandIn taxCore = new TaxCoreStandIn(port, uid);
        taxCore.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty("zcs.card.taxcore.url", taxCore.url());
        System.setProperty("zcs.card.taxcore.key", taxCore.publicKey());
        return taxCore;
    }

    /** Stops the ESDC's POS API server, if it started one. */
    public static void stopHttpServer(Esdc esdc) throws ReflectiveOperationException {
        Field httpServer = Esdc.class.getDeclaredField("httpServer");
        httpServer.setAccessible(true);
        if (httpServer.get(esdc) != null) ((NanoHTTPD) httpServer.get(esdc)).stop();
    }

    /**
     * Like a POS app, waits (up to 20 seconds) after a good PIN until the ESDC reports its tax rates,
     * which its initialization from TaxCore brings, before going on.
     */
    private static void awaitTaxRates(Esdc esdc) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            CountDownLatch answered = new CountDownLatch(1);
            boolean[] ready = new boolean[1];
            esdc.getStatus(status -> {
                ready[0] = status.contains("currentTaxRates");
                answered.countDown();
            });
            answered.await(5, TimeUnit.SECONDS);
            if (ready[0]) return;
            Thread.sleep(500);
        }
    }

    /** Fires the alarms that are due, as Android would, and tells which receivers they started. */
    public static List<String> fireDueAlarms(Context context) {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        List<String> fired = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() > System.currentTimeMillis()) continue;
            alarms.fireAlarm(alarm);
            fired.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        return fired;
    }

    /**
     * Runs the work that is due, as WorkManager would once its period has passed. The JVM's clock
     * can't be moved, so each periodic work's last run is set one period back instead.
     */
    public static List<String> runDueWork(Context context) {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        WorkSpecDao workSpecs = workManager.getWorkDatabase().workSpecDao();
        List<String> started = new ArrayList<>();
        for (WorkSpec workSpec : workSpecs.getAllEligibleWorkSpecsForScheduling(Integer.MAX_VALUE)) {
            if (workSpec.isPeriodic()) {
                workSpecs.setLastEnqueuedTime(workSpec.id, System.currentTimeMillis() - workSpec.intervalDuration);
            }
            started.add(workSpec.workerClassName);
        }
        workManager.rescheduleEligibleWork();
        return started;
    }

    /**
     * Does what Android does when a USB drive is plugged in and the user allows the app to use it:
     * a device whose first interface is mass storage appears, ACTION_USB_DEVICE_ATTACHED is sent,
     * and the app's permission request is answered as granted. The drive's files are the folder's.
     */
    public static void attachUsbDrive(Context context, String folder) throws PendingIntent.CanceledException {
        System.setProperty(UsbMassStorageDevice.DRIVE_PROPERTY, folder);
        UsbInterface massStorage = new UsbInterface(0, 0, "Mass Storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        UsbConfiguration configuration = new UsbConfiguration(1, "Default", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{massStorage});
        UsbDevice drive = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0, "Stand-in",
                "USB drive", "1.0", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(
                new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(drive, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, drive));
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        PendingIntent permissionRequest = PendingIntent.getBroadcast(context, 0,
                new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE);
        if (permissionRequest == null) return;
        permissionRequest.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, drive)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
    }

    /** The target's public method of that name taking a callback, after a text argument if given. */
    private static Method callbackMethod(Object target, String name, boolean withArgument) {
        try {
            return withArgument ? target.getClass().getMethod(name, String.class, SdcResultCallback.class)
                    : target.getClass().getMethod(name, SdcResultCallback.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String setting(String name, String fallback) {
        return System.getProperty(name, fallback);
    }
}
