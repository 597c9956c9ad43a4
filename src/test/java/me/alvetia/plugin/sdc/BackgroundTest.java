/*
 * Robolectric tests of the background jobs that keep an initialized ESDC in step with TaxCore: the
 * online-status alarm that fetches and acknowledges commands, remote audits once the card refuses
 * to sign, the authentication token renewer and the audit-package worker. Each test builds its
 * ESDC through the EsdcHost rule and sets TaxCore's state or the device's connectivity as it
 * needs. It then triggers alarms with fireDueAlarms or WorkManager work with runDueWork, both of
 * which return the names of what ran. Finally it polls the database or the TaxCoreStandIn until
 * the expected effect shows.
 */
package me.alvetia.plugin.sdc;

import static example.EsdcHostExample.fireDueAlarms;
import static example.EsdcHostExample.runDueWork;
import static me.alvetia.plugin.sdc.EsdcHost.PIN;
import static me.alvetia.plugin.sdc.EsdcHost.await;
import static me.alvetia.plugin.sdc.EsdcHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Base64;

import me.alvetia.plugin.sdc.Background.NotifyOnlineStatusService;
import me.alvetia.plugin.sdc.Entities.Audit;
import me.alvetia.plugin.sdc.Entities.AuthenticationToken;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommand;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import taxcore.TaxCoreStandIn;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class BackgroundTest {
    @Rule
    public final EsdcHost host = new EsdcHost();

    /**
     * Signs the shared SALE template under the given request id and waits for the JSON the
     * callback gets.
     */
    private static JSONObject invoice(Esdc esdc, String requestId) throws Exception {
        return call(callback -> esdc.createInvoice(String.format(InvoiceTest.SALE, requestId), callback));
    }

    @Test
    public void onlineStatusAlarmAppliesAndAcknowledgesACommandFromTaxCore() throws Exception {
        host.initializedEsdc(false);
        TaxCoreStandIn taxCore = host.taxCore();
        // Queues a type 1 command carrying the NTP host; the returned id is how its acknowledgment
        // is matched later.
        String commandId = taxCore.queueCommand(1, "ntp.taxcore.test");

        // fireDueAlarms returns what it fired, so this also checks that the online-status alarm
        // was scheduled at all.
        assertTrue(fireDueAlarms(host.app).contains(".sdc.Background.NotifyOnlineStatusService"));

        await(() -> taxCore.acknowledgedCommands.contains(commandId));
        // Applying the command writes its host to the ntp_url setting and stamps the stored
        // command with executed_at.
        assertEquals("ntp.taxcore.test", host.db().settingsDao().getByKey("ntp_url").value);
        assertNotNull(host.db().taxCoreCommandDao().find(commandId).executed_at);
    }

    @Test
    public void fullCardIsAuditedRemotelyAndSignsAgainAfterTaxCoresEndOfAudit() throws Exception {
        // With the card limit property at 100, the first 121 sale is signed but the second is
        // refused with 2210, and the remote audit must clear that state.
        System.setProperty("zcs.card.limit", "100");
        Esdc esdc = host.initializedEsdc(false);
        invoice(esdc, "r1");
        assertEquals("2210", invoice(esdc, "r2").getJSONObject("error").getString("code"));
        // r1 has to reach TaxCore before the audit, so the test waits for its package first.
        await(() -> host.db().auditPackageDao().findByRequestId("r1").status.equals("successfully_processed"));

        // Up to ten alarm rounds one second apart, stopping early once the last audit has a
        // closed_at.
        for (int i = 0; i < 10 && !auditClosed(); i++) {
            fireDueAlarms(host.app);
            Thread.sleep(1000);
        }

        Audit audit = host.db().auditDao().getLastAudit();
        assertEquals(Audit.TYPE_REMOTE, audit.type);
        assertNotNull(audit.arp_submitted_at);
        assertNotNull(audit.closed_at);
        assertNotEquals(0, host.db().auditPackageDao().findByRequestId("r1").processed_at);
        // Once the audit is closed the card signs again, so r3 answers with data rather than an
        // error.
        assertTrue(invoice(esdc, "r3").has("data"));
    }

    private boolean auditClosed() {
        Audit audit = host.db().auditDao().getLastAudit();
        return audit != null && audit.closed_at != null;
    }

    @Test
    public void auditsAreFiveMinutesApartAndOnlyTheirOwnProofEndsThem() throws Exception {
        System.setProperty("zcs.card.limit", "100");
        Esdc esdc = host.initializedEsdc(false);
        invoice(esdc, "r1");
        // A remote audit is created and stored directly, without any alarm.
        Audit audit = Audit.initializeRemoteAudit(host.app);
        host.db().auditDao().insert(audit);

        // A second initialization right after it returns null, so no new audit opens while one was
        // just made.
        assertNull(Audit.initializeRemoteAudit(host.app));

        byte[] otherProof = new byte[256];
        // A type 5 command with a proof other than this audit's must leave the audit open, and the
        // card keeps refusing with 2210.
        TaxCoreApiService.getInstance(host.app).processCommand(
                new TaxCoreCommand("other-proof", 5, Base64.getEncoder().encodeToString(otherProof), "TEST0001"));
        assertNull(host.db().auditDao().getLastAudit().closed_at);
        assertEquals("2210", invoice(esdc, "r2").getJSONObject("error").getString("code"));
    }

    @Test
    public void tokenRenewerRenewsAnExpiredTokenAndFinishesInitialization() throws Exception {
        // The ESDC is not initialized here: TaxCore starts only after the PIN and an expired token
        // is stored, so only the renewer can finish initialization.
        Esdc esdc = host.esdc(false);
        call(callback -> esdc.verifyPin(PIN, callback));
        host.startTaxCore();
        host.db().authenticationTokenDao().insert(new AuthenticationToken("expired", "2020-01-01 00:00:00"));

        assertTrue(fireDueAlarms(host.app).contains(".sdc.Background.TaxCoreAuthenticationTokenRenewer"));

        await(() -> host.db().settingsDao().isEsdcInitialized());
        // The stored token itself is replaced, not just the initialized setting.
        assertNotEquals("expired", host.db().authenticationTokenDao().last().token);
    }

    @Test
    public void workerSendsWaitingPackagesAndSubmitsAnAuditRequest() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        TaxCoreStandIn taxCore = host.taxCore();
        // With TaxCore stopped the invoice is still signed, but its package stays
        // awaiting_processing until the worker runs.
        taxCore.stop();
        invoice(esdc, "w1");
        assertEquals("awaiting_processing", host.db().auditPackageDao().findByRequestId("w1").status);
        taxCore.start();

        // runDueWork returns the class names of the workers it ran.
        assertTrue(runDueWork(host.app).contains("me.alvetia.plugin.sdc.Workers.RunAuditPackages"));

        await(() -> host.db().auditPackageDao().findByRequestId("w1").status.equals("successfully_processed"));
        // After sending the package the worker also submits an audit request, which shows as
        // arp_submitted_at on the last audit.
        await(() -> host.db().auditDao().getLastAudit() != null && host.db().auditDao().getLastAudit().arp_submitted_at != null);
    }

    @Test
    public void workerFinishesWhenTheLastAuditClosedLessThanFiveMinutesAgo() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        invoice(esdc, "w1");
        // The audit's closed_at equals its created_at, so the last audit counts as just closed.
        // The test then only requires the worker's success log.
        Audit closed = new Audit("closed", 0L, 0L, Audit.TYPE_REMOTE, "TEST0001");
        closed.closed_at = closed.created_at;
        host.db().auditDao().insert(closed);

        runDueWork(host.app);

        await(() -> ShadowLog.getLogsForTag("Esdc").stream()
                .anyMatch(log -> log.msg.contains("Audit Package worker successfully finished")));
    }

    @Test
    public void withoutConnectionOrTokenNothingReachesTaxCore() throws Exception {
        host.initializedEsdc(false);
        TaxCoreStandIn taxCore = host.taxCore();
        String commandId = taxCore.queueCommand(1, "ntp.taxcore.test");

        // Two phases. First there is no active network while the alarms fire. Then the network is
        // back but every token is deleted, and the online-status receiver gets a broadcast
        // directly.
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fireDueAlarms(host.app);
        Thread.sleep(1000);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.db().authenticationTokenDao().deleteAll();
        host.app.sendBroadcast(new Intent(host.app, NotifyOnlineStatusService.class));
        Thread.sleep(1000);

        // Neither phase may apply or acknowledge the queued command.
        assertNull(host.db().settingsDao().getByKey("ntp_url"));
        assertFalse(taxCore.acknowledgedCommands.contains(commandId));
    }
}
