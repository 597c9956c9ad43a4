package me.alvetia.plugin.sdc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Services.EsdcService;
import me.alvetia.plugin.sdc.Services.SecureElementApiService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;
import me.alvetia.plugin.sdc.SecureElement.SecureElementSzcsDriver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: does the app's part (storage permission, WorkManager, an activity) and waits for
 * the JSON that a callback gets.
 */
public class EsdcHost {
    public final Application app;
    public final Activity activity;

    public EsdcHost() {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WorkManager.initialize(app, new Configuration.Builder().build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public Esdc esdc(boolean httpServerEnable) {
        return new Esdc(app, activity, "http://127.0.0.1:8080/api/v3", httpServerEnable);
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
        Class<?>[] holders = {DbService.class, EsdcService.class, SecureElementApiService.class,
                TaxCoreApiService.class, SecureElementSzcsDriver.class, PinContainer.class,
                UsbFlashLocalAuditManager.class, VolleySingleton.class};
        try {
            for (Class<?> holder : holders) {
                for (Field field : holder.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == holder) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field db = DbService.class.getDeclaredField("db");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
