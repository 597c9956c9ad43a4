package me.alvetia.plugin.sdc;

import android.app.Activity;
import android.app.Application;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Services.EsdcService;
import me.alvetia.plugin.sdc.Services.SecureElementApiService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;
import me.alvetia.plugin.sdc.SecureElement.SecureElementSzcsDriver;
import taxcore.TaxCoreStandIn;

import com.zcs.sdk.card.SimulatedCard;

import example.EsdcHostExample;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper, a JUnit rule: does the app's part (storage permission, WorkManager, an activity)
 * before each test, stops what the test started after it, and waits for the JSON that a callback
 * gets.
 */
public class EsdcHost extends ExternalResource {
    public Application app;
    public Activity activity;
    private TaxCoreStandIn taxCore;
    private final List<Esdc> esdcs = new ArrayList<>();

    public static final String PIN = "4321";

    /**
     * The host with the simulated card, PIN 4321, in the reader's slot; the TaxCore address that
     * its certificate names answers nothing until startTaxCore.
     */
    @Override
    protected void before() throws IOException {
        resetSingletons();
        System.setProperty("zcs.card.present", "true");
        System.setProperty("zcs.card.pin", PIN);
        System.clearProperty("zcs.card.limit");
        System.clearProperty("zcs.card.subject");
        System.clearProperty("libaums.drive");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("zcs.card.taxcore.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        System.clearProperty("zcs.card.taxcore.key");
        app = RuntimeEnvironment.getApplication();
        activity = EsdcHostExample.startApp(app);
    }


    /** Starts TaxCore's stand-in at the address the card names and gives the card its key. */
    public TaxCoreStandIn startTaxCore() throws Exception {
        String url = System.getProperty("zcs.card.taxcore.url");
        taxCore = EsdcHostExample.startTaxCore(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), "TEST0001");
        return taxCore;
    }

    public TaxCoreStandIn taxCore() {
        return taxCore;
    }

    public AppDatabase db() {
        return DbService.getDbInstance(app);
    }

    /** Waits up to 20 seconds for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    public void removeCard() {
        System.setProperty("zcs.card.present", "false");
    }

    public Esdc esdc(boolean httpServerEnable) {
        Esdc esdc = new Esdc(app, activity, "http://127.0.0.1:8080/api/v3", httpServerEnable);
        esdcs.add(esdc);
        return esdc;
    }

    /** An ESDC whose PIN is given and whose initialization from TaxCore's stand-in is done. */
    public Esdc initializedEsdc(boolean httpServerEnable) throws Exception {
        startTaxCore();
        Esdc esdc = esdc(httpServerEnable);
        call(callback -> esdc.verifyPin(PIN, callback));
        await(() -> db().settingsDao().isEsdcInitialized());
        return esdc;
    }

    /** Stops TaxCore's stand-in and the ESDCs' HTTP servers. */
    @Override
    protected void after() {
        if (taxCore != null) taxCore.stop();
        try {
            for (Esdc esdc : esdcs) EsdcHostExample.stopHttpServer(esdc);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the method and waits for the first answer its callback gets. */
    public static JSONObject call(Consumer<SdcResultCallback> method) throws Exception {
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
        method.accept(answers::add);
        String answer = answers.poll(30, TimeUnit.SECONDS);
        if (answer == null) throw new AssertionError("no answer");
        return new JSONObject(answer);
    }

    /** The code's singletons outlive a test in Robolectric's reused class loader. */
    private static void resetSingletons() {
        Class<?>[] holders = {EsdcService.class, SecureElementApiService.class,
                TaxCoreApiService.class, SecureElementSzcsDriver.class, PinContainer.class,
                UsbFlashLocalAuditManager.class, VolleySingleton.class, SimulatedCard.class};
        try {
            for (Class<?> holder : holders) {
                for (Field field : holder.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == holder) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            for (String[] field : new String[][]{{"me.alvetia.plugin.sdc.Services.DbService", "db"},
                    {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
                    {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}}) {
                Field holder = Class.forName(field[0]).getDeclaredField(field[1]);
                holder.setAccessible(true);
                holder.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
