/*
 * Checks that the secure element driver refuses to sign after a card reset until the PIN is
 * verified again, and how a raw card response is split into data and status words.
 */
package me.alvetia.plugin.sdc.SecureElement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import me.alvetia.plugin.sdc.EsdcHost;
import me.alvetia.plugin.sdc.Exceptions.PinNotVerifiedException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SecureElementSzcsDriverTest {
    @Rule
    public final EsdcHost host = new EsdcHost();


    @Test
    public void signingNeedsAPinVerifiedSinceTheLastReset() throws Exception {
        SecureElementSzcsDriver driver = SecureElementSzcsDriver.getInstance(host.app);
        // The 5 + 57 + 1 layout has the byte at index 4 set to 57, the length of the middle part.
        byte[] sign = new byte[5 + 57 + 1];
        sign[0] = (byte) 0x88;
        sign[1] = 0x13;
        sign[2] = 4;
        sign[4] = 57;

        assertTrue(driver.verifyPin(EsdcHost.PIN).isSuccess());
        // The reset comes after a successful verification, so any PIN state the reset leaves
        // behind would wrongly let the signing through.
        driver.resetCardAndSelectApplet();

        assertThrows(PinNotVerifiedException.class, () -> driver.sendCommand(sign, 850));
    }

    @Test
    public void wholeResponseGivesItsStatusWordsAndTheDataBeforeThem() {
        // The trailing 0x90 0x00 is the ISO 7816 success status, so isSuccess holds and getData
        // keeps only the two bytes before it.
        SecureElementCommandResult result = new SecureElementCommandResult(new byte[]{0x0A, 0x0B, (byte) 0x90, 0x00});

        assertTrue(result.isSuccess());
        assertArrayEquals(new byte[]{0x0A, 0x0B}, result.getData());
    }
}
