/*
 * Robolectric tests of the Esdc class against the simulated card set up by EsdcHost: card
 * presence, PIN verification and locking, and what status, environment parameters and UI data
 * report before and after the PIN. Each call goes through EsdcHost.call, which waits for the
 * callback's JSON. Answers carry either data or an error with a code, and the status's gsc array
 * is compared as JSON text. Card presence and the certificate subject come from the zcs.card
 * system properties, so changing them mid-test takes effect on the next call. None of these tests
 * starts TaxCore.
 */
package me.alvetia.plugin.sdc;

import static me.alvetia.plugin.sdc.EsdcHost.PIN;
import static me.alvetia.plugin.sdc.EsdcHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EsdcTest {
    @Rule
    public final EsdcHost host = new EsdcHost();


    /**
     * Returns the data.gsc array as JSON text, for example ["1300"].
     */
    private static String gsc(JSONObject status) throws Exception {
        return status.getJSONObject("data").getJSONArray("gsc").toString();
    }

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("code");
    }

    @Test
    public void statusWithNoCardInTheReaderReports1300() throws Exception {
        host.removeCard();
        Esdc esdc = host.esdc(false);

        // Without the card, status still answers rather than failing, with gsc ["1300"].
        assertEquals("[\"1300\"]", gsc(call(esdc::getStatus)));
    }

    @Test
    public void rightPinAnswers0100AndUnlocksStatus() throws Exception {
        Esdc esdc = host.esdc(false);
        // Before the PIN, status reports 1500. After verifyPin answers 0100, status reports 0100
        // along with the card's uid and version.
        assertEquals("[\"1500\"]", gsc(call(esdc::getStatus)));

        assertEquals("0100", call(callback -> esdc.verifyPin(PIN, callback)).getString("data"));

        JSONObject status = call(esdc::getStatus).getJSONObject("data");
        assertEquals("[\"0100\"]", status.getJSONArray("gsc").toString());
        assertEquals("TEST0001", status.getString("uid"));
        assertEquals("3.1.0", status.getString("secureElementVersion"));
        assertFalse(status.getBoolean("isPinRequired"));
    }

    @Test
    public void withoutStoragePermissionTheEsdcStillAnswers() throws Exception {
        // The permission is denied before the Esdc is built, so its construction also runs without
        // it.
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Esdc esdc = host.esdc(false);

        assertEquals("[\"1500\"]", gsc(call(esdc::getStatus)));
        assertEquals("0100", call(callback -> esdc.verifyPin(PIN, callback)).getString("data"));
        assertEquals("TEST0001", call(esdc::getStatus).getJSONObject("data").getString("uid"));
    }

    @Test
    public void wrongPinsAnswer2100UntilTheCardLocksWith2110() throws Exception {
        Esdc esdc = host.esdc(false);
        // Four wrong PINs each answer 2100 and the fifth answers 2110. After that even the right
        // PIN gets 2110, so the lock outlasts a correct entry.
        for (int i = 0; i < 4; i++) {
            assertEquals("2100", code(call(callback -> esdc.verifyPin("9999", callback))));
        }
        assertEquals("2110", code(call(callback -> esdc.verifyPin("9999", callback))));
        assertEquals("2110", code(call(callback -> esdc.verifyPin(PIN, callback))));
    }

    @Test
    public void removedCardReports1300AndAsksForThePinAgain() throws Exception {
        Esdc esdc = host.esdc(false);
        call(callback -> esdc.verifyPin(PIN, callback));

        host.removeCard();
        // After removal, both status and environment parameters report 1300.
        assertEquals("[\"1300\"]", gsc(call(esdc::getStatus)));
        assertEquals("1300", code(call(esdc::getEnvironmentParameters)));

        // Putting the card back gives 1500, not 0100, because the earlier verification does not
        // survive the removal.
        System.setProperty("zcs.card.present", "true");
        assertEquals("[\"1500\"]", gsc(call(esdc::getStatus)));
    }

    @Test
    public void environmentParametersNeedThePinAndAreEmptyBeforeTaxCoreConfigures() throws Exception {
        Esdc esdc = host.esdc(false);
        // Environment parameters answer with error 1500 until the PIN is given.
        assertEquals("1500", code(call(esdc::getEnvironmentParameters)));

        call(callback -> esdc.verifyPin(PIN, callback));
        JSONObject parameters = call(esdc::getEnvironmentParameters).getJSONObject("data");
        // No TaxCore answers here, since EsdcHost points the card at a port whose socket it
        // already closed, so the parameters come back as empty strings.
        assertEquals("", parameters.getString("organizationName"));
        assertEquals("", parameters.getString("endpoints"));
    }

    @Test
    public void uiDataReportsTheCardAndItsTaxpayer() throws Exception {
        Esdc esdc = host.esdc(false);
        // UI data answers even while locked, reporting the card as present but not unlocked.
        JSONObject locked = call(esdc::getUiData).getJSONObject("data");
        assertTrue(locked.getBoolean("hasCard"));
        assertFalse(locked.getBoolean("isCardUnlocked"));

        call(callback -> esdc.verifyPin(PIN, callback));
        JSONObject unlocked = call(esdc::getUiData).getJSONObject("data");
        assertTrue(unlocked.getBoolean("isCardUnlocked"));
        // No invoice has been signed yet, so nothing is pending.
        assertEquals(0.0, unlocked.getDouble("pendingSum"), 0);
        // taxpayer is a JSON string nested inside data, so it is parsed a second time.
        JSONObject taxpayer = new JSONObject(unlocked.getString("taxpayer"));
        assertEquals("100000001", taxpayer.getString("tin"));
        assertEquals("Test Company", taxpayer.getString("business_name"));
        assertEquals("TEST0001", taxpayer.getString("serial_number"));

        host.removeCard();
        // hasCard follows the presence property on the next call.
        assertFalse(call(esdc::getUiData).getJSONObject("data").getBoolean("hasCard"));
    }

    @Test
    public void taxpayerNamesMayHoldACommaOrAnEqualsSign() throws Exception {
        // The subject uses backslash escapes: the O value holds a comma and the OU value an equals
        // sign. Both must reach the taxpayer fields unescaped instead of splitting the value.
        System.setProperty("zcs.card.subject", "CN=Shop,O=Test\\, Company,OU=Shop\\=1,STREET=Main Street 1,ST=Podgorica");
        Esdc esdc = host.esdc(false);
        call(callback -> esdc.verifyPin(PIN, callback));

        JSONObject taxpayer = new JSONObject(call(esdc::getUiData).getJSONObject("data").getString("taxpayer"));
        assertEquals("Test, Company", taxpayer.getString("business_name"));
        assertEquals("Shop=1", taxpayer.getString("shop_name"));
        assertEquals("TEST0001", taxpayer.getString("serial_number"));
    }
}
