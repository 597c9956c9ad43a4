/*
 * Robolectric tests of invoice signing through an initialized Esdc and of the parts it relies on.
 * They cover the answer's numbers, taxes, signature, verification URL, journal and QR code,
 * storing and sending to TaxCore, request validation, repeated request ids, tax-group revisions,
 * and the DevSdc and Vsdc clients over the HTTP API. Most tests start from
 * EsdcHost.initializedEsdc, so TaxCoreStandIn is up and the PIN is verified, then vary the SALE
 * template by string replacement. Two tests call InvoiceResponse and TextGen directly, without an
 * ESDC. Errors come back as an error object whose code the helpers read, along with a modelState
 * list for validation failures.
 */
package me.alvetia.plugin.sdc;

import static me.alvetia.plugin.sdc.EsdcHost.PIN;
import static me.alvetia.plugin.sdc.EsdcHost.await;
import static me.alvetia.plugin.sdc.EsdcHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import me.alvetia.plugin.sdc.Entities.TaxCoreCommand;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceResponse;
import me.alvetia.plugin.sdc.Helpers.TextGen;
import me.alvetia.plugin.sdc.SecureElement.SecureElementCommandResult;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class InvoiceTest {
    /**
     * A single sale: one Beer at 121 with label A, paid 121 in cash, with %s taking the request
     * id. BackgroundTest reuses it, and tests here change it with replace, so editing this literal
     * can silently stop those replacements from matching, for example the closing }]} that they
     * extend.
     */
    static final String SALE = "{\"requestId\":\"%s\",\"invoiceType\":\"Normal\",\"transactionType\":\"Sale\","
            + "\"payment\":[{\"amount\":121,\"paymentType\":\"Cash\"}],\"cashier\":\"Jana\","
            + "\"items\":[{\"name\":\"Beer\",\"quantity\":1,\"labels\":[\"A\"],\"unitPrice\":121,\"totalAmount\":121}]}";

    @Rule
    public final EsdcHost host = new EsdcHost();

    private static JSONObject invoice(Esdc esdc, String json) throws Exception {
        return call(callback -> esdc.createInvoice(json, callback));
    }

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("code");
    }

    /**
     * Maps each taxItems entry's label to its amount; if a label appeared twice, only its last
     * amount would be kept.
     */
    private static Map<String, Double> taxes(JSONObject invoice) throws Exception {
        Map<String, Double> taxes = new HashMap<>();
        JSONArray items = invoice.getJSONArray("taxItems");
        for (int i = 0; i < items.length(); i++) {
            taxes.put(items.getJSONObject(i).getString("label"), items.getJSONObject(i).getDouble("amount"));
        }
        return taxes;
    }

    @Test
    public void createdInvoiceIsSignedStoredSentToTaxCoreAndFoundAgain() throws Exception {
        Esdc esdc = host.initializedEsdc(false);

        JSONObject invoice = invoice(esdc, String.format(SALE, "r1")).getJSONObject("data");

        assertEquals("TEST0001-TEST0001-1", invoice.getString("invoiceNumber"));
        assertEquals("1/1ПП", invoice.getString("invoiceCounter"));
        // 121 gross under label A carries 21 of tax, the signature decodes to 256 bytes, and the
        // QR code is a PNG 400 pixels wide.
        assertEquals(121, invoice.getDouble("totalAmount"), 0);
        assertEquals(21.0, taxes(invoice).get("A"), 0);
        assertEquals(256, Base64.getDecoder().decode(invoice.getString("signature")).length);
        assertTrue(invoice.getString("verificationUrl").startsWith("https://verification.taxcore.test/v/?vl="));
        assertTrue(invoice.getString("journal").contains("ФИСКАЛНИ РАЧУН"));
        byte[] png = Base64.getDecoder().decode(invoice.getString("verificationQRCode"));
        Bitmap qrCode = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(400, qrCode.getWidth());

        // pendingSum includes the new sale's 121, and the test then waits for TaxCore to process
        // r1 before looking it up.
        assertEquals(121.0, call(esdc::getUiData).getJSONObject("data").getDouble("pendingSum"), 0);
        await(() -> "successfully_processed".equals(host.db().auditPackageDao().findByRequestId("r1").status));

        // A known request id returns the same invoice number, and an unknown one answers 1999.
        JSONObject found = call(callback -> esdc.getInvoice("r1", callback)).getJSONObject("data");
        assertEquals("TEST0001-TEST0001-1", found.getString("invoiceNumber"));
        assertEquals("1999", code(call(callback -> esdc.getInvoice("unknown", callback))));
    }

    @Test
    public void cardAmountsAreRoundedToTheNearestTenThousandth() throws Exception {
        Esdc esdc = host.initializedEsdc(false);

        // replace changes all three occurrences of 121, the payment, unit price and total, so the
        // sale is 1.13 throughout, and pendingSum must come back as exactly 1.13 with no
        // tolerance.
        invoice(esdc, String.format(SALE, "r1").replace("121", "1.13"));

        assertEquals(1.13, call(esdc::getUiData).getJSONObject("data").getDouble("pendingSum"), 0);
    }

    @Test
    public void longSignResponseCarries512BytesOfInternalDataBeforeTheSignature() throws Exception {
        // A sign response of 835 bytes: 65 leading bytes, 512 bytes of internal data filled with
        // 1, a 256-byte signature filled with 2, then the status bytes 0x90 and 0x00, with the
        // last byte left at zero.
        byte[] response = new byte[65 + 512 + 256 + 2];
        Arrays.fill(response, 65, 577, (byte) 1);
        Arrays.fill(response, 577, 833, (byte) 2);
        response[833] = (byte) 0x90;
        InvoiceResponse invoiceResponse = new InvoiceResponse(host.app);

        invoiceResponse.setParametersFromSignInvoiceResponse(new SecureElementCommandResult(response, response.length));

        JSONObject json = new JSONObject(invoiceResponse.toJson());
        byte[] internalData = Base64.getDecoder().decode(json.getString("encryptedInternalData"));
        byte[] signature = Base64.getDecoder().decode(json.getString("signature"));
        assertEquals(512, internalData.length);
        // Checking the last internal byte and the first signature byte pins the split at offset
        // 577: one byte off either way, and one of them would read the other region's value.
        assertEquals(1, internalData[511]);
        assertEquals(256, signature.length);
        assertEquals(2, signature[0]);
    }

    @Test
    public void journalLineWhoseLastTagHasNoTextKeepsItsWidth() {
        // A trailing [R] with no text still pads the line: Total: is 6 characters and 26 spaces
        // follow, 32 in all, then the newline.
        assertEquals("Total:" + " ".repeat(26) + "\n", TextGen.line("[L]Total:[R]"));
    }

    @Test
    public void repeatedRequestIdAnswers2805AndIsNotSignedAgain() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        invoice(esdc, String.format(SALE, "r1"));

        // The repeat is refused with 2805, and no second audit package is stored.
        assertEquals("2805", code(invoice(esdc, String.format(SALE, "r1"))));
        assertEquals(1, host.db().auditPackageDao().getAll().size());
    }

    @Test
    public void invalidRequestAnswersEachFailingProperty() throws Exception {
        Esdc esdc = host.initializedEsdc(false);

        // The request has no items, so it answers 2800 with items as the first failing property
        // and stores nothing; error.data is JSON text parsed again.
        JSONObject error = invoice(esdc, "{\"requestId\":\"bad\",\"invoiceType\":\"Normal\",\"transactionType\":\"Sale\","
                + "\"payment\":[{\"amount\":10,\"paymentType\":\"Cash\"}]}").getJSONObject("error");

        assertEquals("2800", error.getString("code"));
        JSONArray modelState = new JSONObject(error.getString("data")).getJSONArray("modelState");
        assertEquals("items", modelState.getJSONObject(0).getString("property"));
        assertTrue(host.db().auditPackageDao().getAll().isEmpty());
    }

    @Test
    public void scientificNotationWithOtherCharactersIsAnInvalidValue() throws Exception {
        Esdc esdc = host.initializedEsdc(false);

        // Quantity 1E0x and unit price x1.21E2 look like scientific notation but carry extra
        // characters. Each is reported as its own property with 2805, quantity first.
        JSONObject error = invoice(esdc, String.format(SALE, "sci").replace("\"quantity\":1", "\"quantity\":\"1E0x\"")
                .replace("\"unitPrice\":121", "\"unitPrice\":\"x1.21E2\"")).getJSONObject("error");

        JSONArray modelState = new JSONObject(error.getString("data")).getJSONArray("modelState");
        assertEquals("items[0].quantity", modelState.getJSONObject(0).getString("property"));
        assertEquals("[\"2805\"]", modelState.getJSONObject(0).getJSONArray("errors").toString());
        assertEquals("items[0].unitPrice", modelState.getJSONObject(1).getString("property"));
        assertEquals("[\"2805\"]", modelState.getJSONObject(1).getJSONArray("errors").toString());
    }

    @Test
    public void posApiServesDevSdcAndVsdc() throws Exception {
        // This Esdc starts its HTTP server, and DevSdc and Vsdc reach it at the same URL that
        // EsdcHost gives the Esdc.
        Esdc esdc = host.initializedEsdc(true);
        String url = "http://127.0.0.1:8080/api/v3";
        DevSdc devSdc = new DevSdc(host.app, host.activity, url);
        Vsdc vsdc = new Vsdc(host.app, host.activity, url, null, null);

        assertEquals("0100", call(callback -> devSdc.verifyPin(PIN, callback)).getString("data"));
        // Vsdc answers not_supported to PIN verification, and malformed JSON gives 1999 through
        // either client.
        assertEquals("not_supported", code(call(callback -> vsdc.verifyPin(PIN, callback))));
        assertEquals("1999", code(call(callback -> devSdc.createInvoice("{not json", callback))));
        assertEquals("1999", code(call(callback -> vsdc.createInvoice("{not json", callback))));
        JSONObject byDevSdc = call(callback -> devSdc.createInvoice(String.format(SALE, "dev-1"), callback)).getJSONObject("data");
        JSONObject byVsdc = call(callback -> vsdc.createInvoice(String.format(SALE, "v-1"), callback)).getJSONObject("data");
        // Each client finds the invoice the other one created, so both go through the same ESDC.
        assertEquals(byDevSdc.getString("invoiceNumber"),
                call(callback -> vsdc.getInvoice("dev-1", callback)).getJSONObject("data").getString("invoiceNumber"));
        assertEquals(byVsdc.getString("invoiceNumber"),
                call(callback -> devSdc.getInvoice("v-1", callback)).getJSONObject("data").getString("invoiceNumber"));
        assertEquals("[\"0100\"]", call(devSdc::getStatus).getJSONObject("data").getJSONArray("gsc").toString());
        assertEquals("TEST0001", call(vsdc::getStatus).getJSONObject("data").getString("uid"));
        assertEquals("ME", call(devSdc::getEnvironmentParameters).getJSONObject("data").getString("country"));
        assertEquals("ME", call(vsdc::getEnvironmentParameters).getJSONObject("data").getString("country"));
        assertTrue(call(devSdc::getAttention).has("data"));
        assertTrue(call(vsdc::getAttention).has("data"));
        assertTrue(call(esdc::getAttention).has("data"));
    }

    @Test
    public void taxesOnNetOnTotalAndPerQuantityAreSummedPerLabel() throws Exception {
        Esdc esdc = host.initializedEsdc(false);

        // Three items all carry label A: one with A alone, one with A and C, and one of quantity 2
        // with D and A. The payment is their sum, 121 + 133.1 + 122 = 376.1, and the assertions
        // read the per-label sums from taxItems.
        JSONObject invoice = invoice(esdc, "{\"requestId\":\"mixed\",\"invoiceType\":\"Normal\",\"transactionType\":\"Sale\","
                + "\"payment\":[{\"amount\":376.1,\"paymentType\":\"Cash\"}],\"items\":["
                + "{\"name\":\"Net\",\"quantity\":1,\"labels\":[\"A\"],\"unitPrice\":121,\"totalAmount\":121},"
                + "{\"name\":\"Net and total\",\"quantity\":1,\"labels\":[\"A\",\"C\"],\"unitPrice\":133.1,\"totalAmount\":133.1},"
                + "{\"name\":\"Per unit\",\"quantity\":2,\"labels\":[\"D\",\"A\"],\"unitPrice\":61,\"totalAmount\":122}]}")
                .getJSONObject("data");

        Map<String, Double> taxes = taxes(invoice);
        assertEquals(63.0, taxes.get("A"), 1e-9);
        assertEquals(12.1, taxes.get("C"), 1e-9);
        assertEquals(1.0, taxes.get("D"), 1e-9);
    }

    @Test
    public void refundsAndCopiesTakeTheTaxGroupOfTheReferencedDocument() throws Exception {
        Esdc esdc = host.initializedEsdc(false);
        // A type 0 command holding tax group 2, with A at 10, is applied before any invoice is
        // signed.
        TaxCoreCommand newRates = new TaxCoreCommand("rates-2", 0, "[{\"groupId\":2,\"validFrom\":\"2026-01-01T00:00:00\","
                + "\"taxCategories\":[{\"name\":\"VAT\",\"categoryType\":0,\"orderId\":1,\"taxRates\":[{\"rate\":10,\"label\":\"A\"}]}]}]", "TEST0001");
        TaxCoreApiService.getInstance(host.app).processCommand(newRates);
        // Refund and copy refer to the card's first invoice number at an earlier time. Replacing
        // the final }]} appends these fields at the top level after items, because the payment
        // array's }] is followed by a comma and so does not match.
        String referenced = ",\"referentDocumentNumber\":\"TEST0001-TEST0001-1\",\"referentDocumentDT\":\"2025-03-01T10:00:00\"";

        JSONObject sale = invoice(esdc, String.format(SALE, "now")).getJSONObject("data");
        JSONObject refund = invoice(esdc, String.format(SALE, "refund").replace("\"Sale\"", "\"Refund\"")
                .replace("}]}", "}]" + referenced + "}")).getJSONObject("data");
        JSONObject copy = invoice(esdc, String.format(SALE, "copy").replace("\"Normal\"", "\"Copy\"")
                .replace("}]}", "}]" + referenced + "}")).getJSONObject("data");

        // The sale takes group 2, so 121 gross at 10 gives 121 × 10 / 110 = 11. The refund keeps
        // group 1 and its tax of 21, as in the first test, and the copy also reports revision 1.
        assertEquals(2, sale.getInt("taxGroupRevision"));
        assertEquals(11.0, taxes(sale).get("A"), 1e-9);
        assertEquals(1, refund.getInt("taxGroupRevision"));
        assertEquals(21.0, taxes(refund).get("A"), 1e-9);
        assertEquals(1, copy.getInt("taxGroupRevision"));
    }

    @Test
    public void journalMarksNonFiscalInvoicesAndOptionsOmitJournalAndQrCode() throws Exception {
        Esdc esdc = host.initializedEsdc(false);

        // Training replaces Normal, and its journal carries the non-fiscal heading and the
        // cashier's name.
        String training = invoice(esdc, String.format(SALE, "training").replace("\"Normal\"", "\"Training\""))
                .getJSONObject("data").getString("journal");
        // An options object with both omit flags at 1 drops the journal and the QR code but keeps
        // the verification URL.
        JSONObject bare = invoice(esdc, String.format(SALE, "bare")
                .replace("}]}", "}],\"options\":{\"omitQRCodeGen\":1,\"omitTextualRepresentation\":1}}")).getJSONObject("data");

        assertTrue(training.contains("ОВО НИЈЕ ФИСКАЛНИ РАЧУН"));
        assertTrue(training.contains("Jana"));
        assertFalse(bare.has("journal"));
        assertFalse(bare.has("verificationQRCode"));
        assertTrue(bare.has("verificationUrl"));
    }
}
