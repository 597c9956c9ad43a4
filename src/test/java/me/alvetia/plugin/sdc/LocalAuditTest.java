/*
 * Exercises the local audit over a temporary folder that plays the USB drive. storeLocalAuditFiles
 * writes the journal and an .arp audit request into the drive's TEST0001 folder, and
 * executeCommandsFromStorage reads a .commands JSON array from that folder, applies each command
 * and writes a .results file. The drive is seen only after attachUsbDrive, so each test calls it
 * before the drive steps that must succeed. The last test checks the error codes for a missing
 * drive, commands file or card.
 */
package me.alvetia.plugin.sdc;

import static example.EsdcHostExample.attachUsbDrive;
import static me.alvetia.plugin.sdc.EsdcHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.alvetia.plugin.sdc.Entities.Audit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class LocalAuditTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own EsdcHost and its own
     * temporary drive.
     */
    @Rule
    public final EsdcHost host = new EsdcHost();
    private File drive;

    @Before
    public void setUp() throws Exception {
        // This folder is the drive root, and the Esdc files go in its TEST0001 subfolder.
        drive = Files.createTempDirectory("usb-drive").toFile();
    }

    /**
     * Throws a JSONException, failing the test, when the answer has no error object, for example
     * on success.
     */
    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("code");
    }

    /**
     * The folder name matches the uid put on each command; file("") gives the folder itself.
     */
    private File file(String name) {
        return new File(drive, "TEST0001/" + name);
    }

    private static JSONObject command(String id, int type, String payload) throws Exception {
        return new JSONObject().put("commandId", id).put("type", type).put("payload", payload).put("uid", "TEST0001");
    }

    @Test
    public void auditFilesGoToTheDriveAndItsCommandsEndTheAudit() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        // TaxCore is stopped before the sale, so the audit runs with TaxCore unreachable.
        host.taxCore().stop();
        call(callback -> esdc.createInvoice(String.format(InvoiceTest.SALE, "offline"), callback));
        attachUsbDrive(host.app, drive.getPath());

        assertTrue(call(esdc::storeLocalAuditFiles).has("data"));

        // The auditRequestPayload read from the .arp file is the key under which the stored Audit
        // row is found.
        assertTrue(file("TEST0001-TEST0001-1.json").isFile());
        JSONObject arp = new JSONObject(new String(Files.readAllBytes(file("TEST0001.arp").toPath()), StandardCharsets.UTF_8));
        Audit audit = host.db().auditDao().getAuditByArp(arp.getString("auditRequestPayload"));
        assertEquals(Audit.TYPE_LOCAL, audit.type);

        // Read before the commands run, so the check after them shows that the already executed
        // init-configuration is marked processed but not executed again.
        String executedAt = host.db().taxCoreCommandDao().find("init-configuration").executed_at;
        JSONArray commands = new JSONArray()
                .put(command("local-end", 5, host.taxCore().proofFor(arp.getString("auditRequestPayload"))))
                .put(command("local-ntp", 1, "ntp.local.test"))
                .put(command("init-configuration", 7, "{}"));
        Files.write(file("TEST0001.commands").toPath(), commands.toString().getBytes(StandardCharsets.UTF_8));
        // Waiting past a second means a second execution would store a different executed_at, even
        // if that time only has one-second resolution.
        Thread.sleep(1100);

        assertTrue(call(esdc::executeCommandsFromStorage).has("data"));

        assertNotNull(host.db().auditDao().getAuditByArp(arp.getString("auditRequestPayload")).closed_at);
        assertEquals("ntp.local.test", host.db().settingsDao().getByKey("ntp_url").value);
        assertNotNull(host.db().taxCoreCommandDao().find("local-end").processed_at);
        assertEquals(executedAt, host.db().taxCoreCommandDao().find("init-configuration").executed_at);
        assertNotNull(host.db().taxCoreCommandDao().find("init-configuration").processed_at);
        // The results file holds one entry per command, in the order of the commands file.
        JSONArray results = new JSONArray(new String(Files.readAllBytes(file("TEST0001.results").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, results.length());
        assertEquals("local-end", results.getJSONObject(0).getString("commandId"));
    }

    @Test
    public void commandsFileLongerThanOneChunkIsReadWhole() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        attachUsbDrive(host.app, drive.getPath());
        // At 10000 characters the payload spans more than one chunk of the drive's file system, so
        // a reader that stops after one chunk would store a cut URL.
        String url = "https://verify.local.test/v/?vl=" + "x".repeat(10000);
        // No audit export ran in this test, so the TEST0001 folder has to be made here.
        file("").mkdirs();
        Files.write(file("TEST0001.commands").toPath(), new JSONArray().put(command("long-url", 2, url)).toString()
                .getBytes(StandardCharsets.UTF_8));

        assertTrue(call(esdc::executeCommandsFromStorage).has("data"));

        assertEquals(url, host.db().settingsDao().getByKey("verification_url").value);
    }

    @Test
    public void withoutDriveCommandsFileOrCardTheLocalAuditFails() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        assertEquals("usb_communication_error", code(call(esdc::storeLocalAuditFiles)));

        attachUsbDrive(host.app, drive.getPath());
        // The drive is attached but holds no commands file.
        JSONObject noCommands = call(esdc::executeCommandsFromStorage);
        assertEquals("usb_communication_error", code(noCommands));
        // The message is checked because this failure shares its code with the missing-drive case.
        assertTrue(noCommands.getJSONObject("error").getString("message").contains("nijesu pronadjene"));

        // The drive stays attached, so this shows that a missing card gives its own error code.
        host.removeCard();
        assertEquals("card_communication_error", code(call(esdc::storeLocalAuditFiles)));
    }
}
