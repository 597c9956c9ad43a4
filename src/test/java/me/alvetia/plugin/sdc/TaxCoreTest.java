/*
 * Tests how Esdc and TaxCoreApiService work with a TaxCore server run by EsdcHost. A first good
 * PIN fetches a token, stores three initialization commands, runs and acknowledges them. Commands
 * passed straight to processCommand then replace the verification URL or a tax rate. A refused
 * request renews the token, and unknown or broken commands are neither run nor acknowledged.
 * Initialization finishes on other threads after verifyPin answers, so tests poll the database
 * with await instead of asserting at once.
 */
package me.alvetia.plugin.sdc;

import static me.alvetia.plugin.sdc.EsdcHost.PIN;
import static me.alvetia.plugin.sdc.EsdcHost.await;
import static me.alvetia.plugin.sdc.EsdcHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.alvetia.plugin.sdc.Entities.AuthenticationToken;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommand;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import taxcore.TaxCoreStandIn;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TaxCoreTest {
    @Rule
    public final EsdcHost host = new EsdcHost();
    /**
     * Set only by tests that start TaxCore themselves; the others reach it through host.taxCore().
     */
    private TaxCoreStandIn taxCore;

    /**
     * True only for exactly three stored commands, each with processed_at set; storing any further
     * command makes it false for good, so tests await it before adding their own.
     */
    private boolean allCommandsAcknowledged(AppDatabase db) {
        return db.taxCoreCommandDao().getAll().size() == 3
                && db.taxCoreCommandDao().getAll().stream().allMatch(command -> command.processed_at != null);
    }

    @Test
    public void firstGoodPinInitializesTheEsdcFromTaxCore() throws Exception {
        taxCore = host.startTaxCore();
        Esdc esdc = host.esdc(false);
        AppDatabase db = host.db();

        assertEquals("0100", call(callback -> esdc.verifyPin(PIN, callback)).getString("data"));
        await(() -> db.settingsDao().isEsdcInitialized() && allCommandsAcknowledged(db));

        assertNotNull(db.authenticationTokenDao().last());
        assertEquals(5, db.taxRateDao().getAll().size());
        // This URL comes from an initialization command, not from the PIN step.
        assertEquals("https://verification.taxcore.test/v/?vl=", db.settingsDao().getByKey("verification_url").value);
        assertEquals(3, taxCore.acknowledgedCommands.size());
        assertTrue(esdc.isInitialized());

        JSONObject status = call(esdc::getStatus).getJSONObject("data");
        // The status reports the server URL with a slash added at the end.
        assertEquals(taxCore.url() + "/", status.getString("taxCoreApi"));
        assertEquals(1, status.getJSONObject("currentTaxRates").getInt("groupId"));
        JSONObject parameters = call(esdc::getEnvironmentParameters).getJSONObject("data");
        assertEquals("Tax Administration (stand-in)", parameters.getString("organizationName"));
    }

    @Test
    public void pinStillVerifiesWhenTaxCoreDoesNotAnswer() throws Exception {
        // No TaxCore is started here, so the PIN is checked by the card alone, and no token or
        // command is stored.
        Esdc esdc = host.esdc(false);

        assertEquals("0100", call(callback -> esdc.verifyPin(PIN, callback)).getString("data"));

        assertNull(host.db().authenticationTokenDao().last());
        assertFalse(esdc.isInitialized());
        assertTrue(host.db().taxCoreCommandDao().getAll().isEmpty());
    }

    @Test
    public void aLaterVerificationUrlCommandReplacesTheOneFromInitialization() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        // Waiting for the initialization commands first keeps a late initialization URL from
        // landing after the command below.
        await(() -> allCommandsAcknowledged(host.db()));

        // Type 2 sets the verification URL, so invoices made afterwards begin with this prefix.
        TaxCoreApiService.getInstance(host.app).processCommand(
                new TaxCoreCommand("url-2", 2, "https://verify.local.test/v/?vl=", "TEST0001"));

        JSONObject invoice = call(callback -> esdc.createInvoice(String.format(InvoiceTest.SALE, "r1"), callback));
        assertTrue(invoice.getJSONObject("data").getString("verificationUrl").startsWith("https://verify.local.test/v/?vl="));
    }

    @Test
    public void aLaterTaxRatesCommandReplacesTheRateOfTheSameGroupAndLabel() throws Exception {
        host.initializedEsdc(false);
        await(() -> allCommandsAcknowledged(host.db()));

        // Type 0 carries tax rates; group 1, label A already exists, so the rate becomes 20 and
        // the row count stays 5, showing that the row is replaced, not added.
        TaxCoreApiService.getInstance(host.app).processCommand(new TaxCoreCommand("rates-1b", 0,
                "[{\"groupId\":1,\"validFrom\":\"2024-01-01T00:00:00\",\"taxCategories\":[{\"name\":\"VAT\","
                        + "\"categoryType\":0,\"orderId\":1,\"taxRates\":[{\"rate\":20,\"label\":\"A\"}]}]}]", "TEST0001"));

        assertEquals(20.0, host.db().taxRateDao().getTaxRateByLabelGroupId(1, "A").tax_rate, 0);
        assertEquals(5, host.db().taxRateDao().getAll().size());
    }

    @Test
    public void aRefusedRequestGetsANewTokenOffTheMainThreadAndARefusedTokenRequestEndsThere() throws Exception {
        host.initializedEsdc(false);
        TaxCoreApiService service = TaxCoreApiService.getInstance(host.app);
        // The expiry is 600000 ms, ten minutes ahead, so the date alone never renews this token;
        // only TaxCore refusing it can replace it.
        host.db().authenticationTokenDao().upsert(new AuthenticationToken("stale",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 600000))));
        service.setToken();

        // The renewal happens off the main thread, so the test polls until the stored token
        // changes.
        service.notifyOnlineStatus();
        await(() -> !"stale".equals(host.db().authenticationTokenDao().last().token));

        // With token requests refused, authenticate must return without looping; the stored token
        // stays the one renewed above, not the stale one.
        host.taxCore().refuseTokens = true;
        service.authenticate();
        assertNotEquals("stale", host.db().authenticationTokenDao().last().token);
    }

    @Test
    public void unknownCommandTypesAndBrokenTaxRatesAreNeitherExecutedNorAcknowledged() throws Exception {
        taxCore = host.startTaxCore();
        Esdc esdc = host.esdc(false);
        call(callback -> esdc.verifyPin(PIN, callback));
        await(() -> allCommandsAcknowledged(host.db()));
        TaxCoreApiService service = TaxCoreApiService.getInstance(host.app);

        // Type 9 is not a known command type, so processCommand throws for it.
        TaxCoreCommand unknown = new TaxCoreCommand("unknown", 9, "", "TEST0001");
        host.db().taxCoreCommandDao().upsert(unknown);
        assertThrows(Exception.class, () -> service.processCommand(unknown));

        // Group 2 has no tax categories; processCommand returns without throwing, yet stores
        // nothing.
        TaxCoreCommand brokenRates = new TaxCoreCommand("broken-rates", 0, "[{\"groupId\": 2}]", "TEST0001");
        host.db().taxCoreCommandDao().upsert(brokenRates);
        service.processCommand(brokenRates);

        // await cannot prove that something never happens, so a fixed wait gives any late
        // execution or acknowledgement time to show up before the checks.
        Thread.sleep(500);
        assertNull(host.db().taxCoreCommandDao().find("unknown").executed_at);
        assertNull(host.db().taxCoreCommandDao().find("broken-rates").executed_at);
        assertFalse(taxCore.acknowledgedCommands.contains("unknown"));
        assertFalse(taxCore.acknowledgedCommands.contains("broken-rates"));
        // Still the five rates from initialization, so the broken command left them untouched.
        assertEquals(5, host.db().taxRateDao().getAll().size());
    }
}
