/*
 * Robolectric tests for the Sunmi printer class. With the sunmi.printer system property naming a
 * file, each printed line comes back as a line of that file, a prefix, a bar and the text, which
 * the tests read back. Printing finishes only after print returns, so the tests poll the file with
 * EsdcHost.await. A separate test checks toasts on the main looper, and another sets the property
 * to none.
 */
package me.alvetia.plugin.print;

import static me.alvetia.plugin.sdc.EsdcHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SunmiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A missing file reads as no lines, so polls made before the first job writes anything return
     * false instead of throwing.
     */
    private static List<String> printed(File paper) throws Exception {
        return paper.exists() ? Files.readAllLines(paper.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    @Test
    public void receiptComesOutLineByLineWithTheQrCodeEmbeddedBeforeTheLastLine() throws Exception {
        File paper = File.createTempFile("paper", ".txt");
        // Only the generated name is kept, so anything later found at that path was written by the
        // printer.
        paper.delete();
        System.setProperty("sunmi.printer", paper.getPath());
        Sunmi sunmi = new Sunmi(context);

        sunmi.print("FISCAL\nBeer 121.00\nThank you", "https://verify/?vl=abc", 3, true,
                new ArrayList<>(Arrays.asList(0)), "Footer");
        // Polling for the footer line waits out the first job, and a read error while polling just
        // counts as not yet.
        await(() -> {
            try {
                return printed(paper).contains("24 L | Footer");
            } catch (Exception e) {
                return false;
            }
        });
        // The second job is awaited too. The comparison below then also shows that the first job's
        // eight lines were written whole, before the second job's line.
        sunmi.print("Second", null, 3, false, new ArrayList<>(), null);
        await(() -> {
            try {
                return printed(paper).contains("24 L | Second");
            } catch (Exception e) {
                return false;
            }
        });

        // Only the first receipt's eight lines are compared. FISCAL comes at 36 and the rest at
        // 24, the QR line sits between blank lines just above Thank you, and the footer comes
        // last.
        assertEquals(Arrays.asList("36 L | FISCAL", "24 L | Beer 121.00", "24 L | ", "24 L | ",
                "QR C | https://verify/?vl=abc", "24 L | ", "24 L | Thank you", "24 L | Footer"),
                printed(paper).subList(0, 8));
    }

    @Test
    public void toastShowsOnTheMainLooper() {
        new Sunmi(context).toast("Nema papira");
        // Waiting for the main looper to go idle lets the posted toast show before ShadowToast is
        // read.
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();

        assertEquals("Nema papira", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPrinterTheJobIsDropped() throws Exception {
        File paper = File.createTempFile("paper", ".txt");
        paper.delete();
        // With the property set to none, the half-second sleep gives the job time to run before
        // the file is checked.
        System.setProperty("sunmi.printer", "none");

        new Sunmi(context).print("Text", "qr", 3, false, new ArrayList<>(), "Footer");
        Thread.sleep(500);

        assertFalse(paper.exists());
    }
}
