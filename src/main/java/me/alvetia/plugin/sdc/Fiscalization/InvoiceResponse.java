/*
 * Assembles the result of fiscalizing one invoice. It takes taxpayer identity from a JSON object
 * and cuts counters, encrypted data and a signature from a secure element response. From these it
 * builds a Base64 verification URL with its PNG QR code and a printable text journal, and toJson
 * serializes the lot. The setters share instance fields and depend on order: certificate params
 * and the counter extension come before the sign response. The sign response and total amount come
 * before setVerificationUrl, which comes before setVerificationQRCode. Taxes, total and sign
 * response all come before setJournal.
 */
package me.alvetia.plugin.sdc.Fiscalization;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.WriterException;
import com.zcs.sdk.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Helpers.ByteUtils;
import me.alvetia.plugin.sdc.Helpers.Money;
import me.alvetia.plugin.sdc.Helpers.TextGen;
import me.alvetia.plugin.sdc.Helpers.Time;
import me.alvetia.plugin.sdc.SecureElement.SecureElementCommandResult;
import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Validators.InvoiceRequestValidator;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceResponse {
    private String requestedBy;
    private String signedBy;
    /**
     * Always holds a whole-second time, set by the constructor and copied as the same Date object
     * by copy.
     */
    public Date sdcDateTime;
    private String invoiceCounter;
    private String invoiceCounterExtension;
    private String invoiceNumber;
    private String verificationUrl;
    public String verificationQRCode;

    private String journal;
    private int totalCounter;
    private int transactionTypeCounter;
    private Double totalAmount;
    /**
     * Stored Base64 so it serializes as text; setVerificationUrl decodes it back to the raw bytes,
     * as it does signature.
     */
    private String encryptedInternalData;
    private String signature;

    private ArrayList<TaxItem> taxItems;
    private String businessName;
    private String locationName;
    private String address;
    private String tin;
    private String district;
    private int taxGroupRevision;

    private String mrc;
    /**
     * Never changed by the shown setters; copy carries it over.
     */
    private String messages = "Success";

    /**
     * Transient, so Gson leaves context and db out of toJson output.
     */
    private transient Context context;
    private transient AppDatabase db;
    public final static String JOURNAL_DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

    /**
     * Drops the milliseconds, e.g. 1700000000123 becomes 1700000000000, so formatted times and the
     * millisecond value written into the verification payload carry no sub-second part. context is
     * assigned before setMrc because setMrc reads it.
     */
    public InvoiceResponse(Context ctx) {
        context = ctx;
        Date d = Calendar.getInstance().getTime();
        d.setTime((d.getTime() / 1000) * 1000);
        sdcDateTime = d;
        setMrc();
        // DB
        this.db = DbService.getDbInstance(ctx);
    }

    /**
     * The same serial_number fills both requestedBy and signedBy, so invoice numbers take the form
     * serial-serial-counter. getString throws JSONException on a missing key, which can leave
     * earlier fields already assigned.
     */
    public void setDigitalCertificateParams(JSONObject taxPayerData) throws JSONException {
        requestedBy = taxPayerData.getString("serial_number");
        signedBy = taxPayerData.getString("serial_number");
        businessName = taxPayerData.getString("business_name");
        locationName = taxPayerData.getString("shop_name");
        address = taxPayerData.getString("address_line_1");
        tin = taxPayerData.getString("tin");
        district = taxPayerData.getString("municipality");
    }

    /**
     * Fixed offsets in the response: bytes 57-60 hold the transaction type counter and 61-64 the
     * total counter, both read big-endian by ByteBuffer. Encrypted data runs from 65 to
     * signatureOffset, followed by 256 signature bytes. For a response of 577 bytes or fewer,
     * that is data 65-320 (256 bytes) and signature 321-576; a longer one has data 65-576 (512
     * bytes) and signature 577-832.
     */
    public void setParametersFromSignInvoiceResponse(SecureElementCommandResult signInvoiceResult) {
        final int currentInvoiceCounterOffset = 57;
        final int totalInvoicesCounterOffset = 61;
        final int encryptedInternalDataOffset = 65;

        byte [] signInvoiceByteResponse = signInvoiceResult.getData();
        byte [] currentInvoiceCounterBytes = ArrayUtils.subarray(signInvoiceByteResponse, currentInvoiceCounterOffset, totalInvoicesCounterOffset);
        byte [] totalInvoicesCounterBytes = ArrayUtils.subarray(signInvoiceByteResponse, totalInvoicesCounterOffset, encryptedInternalDataOffset);

        // Longer responses carry a larger encrypted internal data block
        int signatureOffset = (signInvoiceByteResponse.length > 577)
                ? 577 // 256 * 2 + 65
                : 321; // 256 + 65

        byte [] encryptedInternalDataBytes = ArrayUtils.subarray(signInvoiceByteResponse, encryptedInternalDataOffset, signatureOffset);
        // ArrayUtils.subarray clamps an end index past the array length, so a shorter response
        // yields a shorter slice rather than an exception.
        byte [] signatureBytes = ArrayUtils.subarray(signInvoiceByteResponse, signatureOffset, signatureOffset + 256);

        this.signature = Base64.getEncoder().encodeToString(signatureBytes);
        this.encryptedInternalData = Base64.getEncoder().encodeToString(encryptedInternalDataBytes);

        // For example, bytes 00 00 01 02 give 258; the same counters are later written
        // little-endian in setVerificationUrl.
        this.totalCounter = ByteBuffer.wrap(totalInvoicesCounterBytes).getInt();
        this.transactionTypeCounter = ByteBuffer.wrap(currentInvoiceCounterBytes).getInt();

        // Needs requestedBy, signedBy and invoiceCounterExtension set first; with serial AB12,
        // total 42, type counter 7 and extension NS this gives AB12-AB12-42 and 7/42NS.
        this.invoiceNumber = this.requestedBy + "-" + this.signedBy + "-" + this.totalCounter;
        this.invoiceCounter = this.transactionTypeCounter + "/" + this.totalCounter + this.invoiceCounterExtension;
    }

    /**
     * Writes a binary payload, appends its MD5 digest, Base64-encodes the whole and puts the
     * verification_url setting in front. Order: one version byte, requestedBy and signedBy bytes,
     * both counters as little-endian ints, the scaled amount as a little-endian long, the
     * timestamp in milliseconds, one-byte invoice and transaction type indexes, buyer ID length
     * and bytes, then raw encrypted data and signature. totalAmount and the sign response must be
     * set first.
     */
    public void setVerificationUrl (String invoiceType, String transactionType, String buyerId) throws IOException, NoSuchAlgorithmException {
        String vUrl = null;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
        int transactionVersion = 3; // Always static.
        byte[] transactionVersionBytes = ByteUtils.intToByteArrayAndTrim(transactionVersion, 1);
        outputStream.write(transactionVersionBytes);

        byte[] requestedByBytes = ByteUtils.stringToByteArray(this.requestedBy);
        outputStream.write(requestedByBytes);

        byte[] signedByBytes = ByteUtils.stringToByteArray(this.signedBy);
        outputStream.write(signedByBytes);

        byte[] totalCounterBytes = ByteUtils.intToByteArrayLE(this.totalCounter);
        outputStream.write(totalCounterBytes);

        byte[] transactionTypeCounterBytes = ByteUtils.intToByteArrayLE(this.transactionTypeCounter);
        outputStream.write(transactionTypeCounterBytes);

        // Amount is scaled to four decimals and rounded. For example, 123.45 gives 1234500.
        Double d = (this.totalAmount * 10000);

        byte[] totalAmountBytes = ByteUtils.longToByteArrayLE(Math.round(d));
        outputStream.write(totalAmountBytes);

        byte[] sdcDateTimeBytes = ByteUtils.longToByteArray(this.sdcDateTime.getTime());
        outputStream.write(sdcDateTimeBytes);

        // Types are encoded as their position in InvoiceRequest's arrays, so reordering those
        // arrays changes every payload produced.
        byte[] invoiceTypeIndexBytes = ByteUtils.intToByteArrayAndTrim( ArrayUtils.indexOf(InvoiceRequest.invoiceTypes, invoiceType), 1);
        outputStream.write(invoiceTypeIndexBytes);

        byte[] transactionTypeIndexBytes = ByteUtils.intToByteArrayAndTrim(ArrayUtils.indexOf(InvoiceRequest.invoiceTransactionTypes, transactionType), 1);
        outputStream.write(transactionTypeIndexBytes);

        if (buyerId != null) { // Optional
            byte[] buyerIDBytes = ByteUtils.stringToByteArray(buyerId);
            // The length byte counts encoded bytes, not characters.
            byte[] buyerIDLengthBytes = ByteUtils.intToByteArrayAndTrim(buyerIDBytes.length, 1);

            outputStream.write(buyerIDLengthBytes);
            outputStream.write(buyerIDBytes); // buyerID Value

        } else {
            int buyerIDLength = 0;
            // write(int) emits only the low byte, so an absent buyer ID adds a single zero length
            // byte and nothing else.
            outputStream.write(buyerIDLength);
        }

        outputStream.write( Base64.getDecoder().decode(this.encryptedInternalData.getBytes()));
        outputStream.write( Base64.getDecoder().decode(this.signature.getBytes()));

        // The digest covers everything written so far and is then appended itself, forming the
        // last 16 bytes of the payload.
        byte[] md5hash = MessageDigest.getInstance("MD5").digest(outputStream.toByteArray());

        outputStream.write(md5hash);

        String base64Bytes = new String(Base64.getEncoder().encode(outputStream.toByteArray()));
        String urlFromDB = this.db.settingsDao().getByKey("verification_url").value;

        // The Base64 text is concatenated directly after the stored prefix.
        vUrl = urlFromDB + base64Bytes;
        XLog.d("Verification URL is: " + vUrl);
        this.verificationUrl = vUrl;
    }

    /**
     * Renders verificationUrl as a 400 by 400 QR bitmap, compresses it to PNG (Android ignores the
     * quality argument for PNG) and stores it as Base64. setVerificationUrl must run first. The
     * bitmap is recycled only after its bytes are copied out.
     */
    public void setVerificationQRCode() throws WriterException {
        final Bitmap qrCodeBMP = Printer.createQRCode(this.verificationUrl, 400, 400);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        qrCodeBMP.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] qrCodeByteArray = baos.toByteArray();
        qrCodeBMP.recycle();
        this.verificationQRCode = Base64.getEncoder().encodeToString(qrCodeByteArray);
    }

    /**
     * Reads the passed request and response rather than this, then stores the result in
     * this.journal. Each entry starts with bracketed tags and goes through TextGen.line before
     * concatenation. invRes must already hold tax items, total amount, counters and invoice
     * number, and the item, payment and tax lists must be non-null since they are iterated.
     */
    public void setJournal(InvoiceRequest invReq, InvoiceResponse invRes) throws ParseException {
        ArrayList<String> itemLines = new ArrayList<>();
        // Any invoice type other than Normal gets the non-fiscal banner at the top, before the tax
        // table and at the bottom.
        if (invReq.invoiceType.equals("Normal")) {
            itemLines.add("[C][D=] ФИСКАЛНИ РАЧУН ");
        } else {
            itemLines.add("[C][D=] ОВО НИЈЕ ФИСКАЛНИ РАЧУН ");
        }
        itemLines.add("[C]" + invRes.tin); // TIN
        itemLines.add("[C]" + invRes.businessName); // Company name
        itemLines.add("[C]" + invRes.locationName); // Location name
        itemLines.add("[C]" + invRes.address); // Location address
        itemLines.add("[C]" + invRes.district); // Location municipality
        itemLines.add("[L][D-]");
        // Each optional line appears only when its request field is non-null.
        if (invReq.cashier != null) {
            itemLines.add("[L]Касир:[S]" + invReq.cashier); // Cashier
        }

        if (invReq.buyerId != null) {
            itemLines.add("[L]ИД купца:[S]" + invReq.buyerId); // Buyer ID
        }

        if (invReq.buyerCostCenterId != null) {
            itemLines.add("[L]Опционо поље:[S]" + invReq.buyerCostCenterId); // Cost Center
        }

        itemLines.add("[L]ЕСИР број:[S]" + invRes.invoiceNumber); // ESIR Invoice number
        itemLines.add("[L]ЕСИР време:[S]" + invRes.getSdcDateTimeAsString(JOURNAL_DATE_TIME_FORMAT)); // ESIR Invoice time
        if (invReq.referentDocumentNumber != null) {
            itemLines.add("[L]Реф. број:[S]" + invReq.referentDocumentNumber); // Ref. Doc
        }
        // The referent time is parsed with the validator's format and re-rendered in the journal
        // format.
        if (invReq.referentDocumentDT != null) {
            DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date refDoc = Time.createFromString(invReq.referentDocumentDT, InvoiceRequestValidator.DATE_TIME_FORMAT);
            String refDocDT = f.format(refDoc);
            itemLines.add("[L]Реф. време:[S]" + refDocDT); // Ref. Doc
        }
        itemLines.add("[C][D-] " + invReq.getLocalizedInvoiceType() + " " + invReq.getLocalizedTransactionType()); // Invoice and transaction type

        itemLines.add("[L]Артикли");
        itemLines.add("[L][D=]");
        itemLines.add("[L]Назив[C]Цена[C]Кол.[R]Укупно");
        for (InvoiceItem invItem : invReq.items) {
            // Labels A and B give ( A, B ) after the item name.
            String labels = "( " + String.join(", ", invItem.labels) + " )";
            itemLines.add("[L]" + invItem.name + " " + labels); // Item name
            itemLines.add("[L][C]" + Money.round(invItem.unitPrice, 2) + "[C]" + invItem.quantity + "[R]" + Money.round(invItem.totalAmount, 2)); // Price X qty + Total price
        }
        itemLines.add("[L][D-]");
        // Only Sale uses the total label; every other transaction type prints the refund label
        // with the same totalAmount.
        if (invReq.transactionType.equals("Sale")) {
            itemLines.add("[L]Укупан износ:[S]" + Money.round(invRes.totalAmount, 2));
        } else {
            itemLines.add("[L]Укупна рефундација:[S]" + Money.round(invRes.totalAmount, 2));
        }
        for(InvoicePayment payment: invReq.payment) {
            itemLines.add("[L]" + payment.getLocalizedPaymentType() + ":[S]" + Money.round(payment.amount, 2));
        }
        itemLines.add("[L][D=]");
        if (!invReq.invoiceType.equals("Normal")) {
            itemLines.add("[C]ОВО НИЈЕ ФИСКАЛНИ РАЧУН");
            itemLines.add("[L][D=]");
        }
        itemLines.add("[L]Ознака[C]Име[C]Стопа[R]Порез");
        for (TaxItem taxItem: invRes.taxItems) {
            itemLines.add("[L]" + taxItem.label + "[C]" + taxItem.categoryName + "[C]" + Money.round(taxItem.rate, 2) + "[R]" + Money.round(taxItem.amount, 2));
        }
        itemLines.add("[L][D-]");
        // The tax total is summed from the tax items, not taken from totalAmount; amounts 20.0 and
        // 1.5 sum to 21.5 before Money.round.
        Double totalTax = 0.0;
        for (TaxItem taxItem: invRes.taxItems) {
            totalTax = totalTax + taxItem.amount;
        }
        itemLines.add("[L]Укупан износ пореза:[S]" + Money.round(totalTax, 2));
        itemLines.add("[L][D=]");

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String strDate = dateFormat.format(invRes.sdcDateTime);
        itemLines.add("[L]ПФР време:[S]" + strDate);
        itemLines.add("[L]ПФР број рачуна:[S]" + invRes.invoiceNumber);
        // Builds the counter with the request's localized extension, not the stored invoiceCounter
        // field.
        itemLines.add("[L]Бројач рачуна:[S]" + invRes.getLocalizedInvoiceCounter(invReq));
        itemLines.add("[L][D=]");
        if (invReq.invoiceType.equals("Normal")) {
            itemLines.add("[C][D=]КРАЈ ФИСКАЛНОГ РАЧУНА");
        } else {
            itemLines.add("[C][D=]ОВО НИЈЕ ФИСКАЛНИ РАЧУН");
        }

        // Convert Items Journal to single string
        String itemsJournal = "";
        for (String line: itemLines) {
            itemsJournal += TextGen.line(line);
        }
        XLog.d("Journal for invoice invoice_id is: " + itemsJournal);

        this.journal = itemsJournal;
    }

    /**
     * Resets taxGroupRevision to 0, so setTaxGroupRevision must come after this to keep its value.
     * The list reference is stored as given.
     */
    public void setTaxes(ArrayList<TaxItem> taxItems) {
        this.taxItems = taxItems;
        this.taxGroupRevision = 0;
    }

    public void setTotalAmount (Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTaxGroupRevision (int taxGroupId) {
        this.taxGroupRevision = taxGroupId;
    }

    public void setInvoiceCounterExtension (String extension) {
        this.invoiceCounterExtension = extension;
    }

    /**
     * Runs from the constructor after context is set; the device identifier follows a fixed
     * prefix.
     */
    public void setMrc() {
        this.mrc = "OH-0001-" + me.alvetia.plugin.sdc.Helpers.System.getDeviceUniqueIdentifier(this.context);
    }

    public Date getSdcDateTime() {
        return this.sdcDateTime;
    }

    /**
     * Creates a new SimpleDateFormat on each call, using the default locale and time zone.
     */
    public String getSdcDateTimeAsString (String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(this.sdcDateTime);
    }

    public String getSdcDateTimeAsJournalString () {
        return getSdcDateTimeAsString("dd-MM-yyyy HH:mm:ss");
    }

    public String getSdcDateTimeAsEsdcString () {
        return getSdcDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");
    }

    public String getUid() {
        return this.signedBy;
    }

    public int getTotalCounter() {
        return this.totalCounter;
    }

    private String getLocalizedInvoiceCounter(InvoiceRequest invoiceRequest) {
        return this.transactionTypeCounter + "/" + this.totalCounter + invoiceRequest.getLocalizedInvoiceCounterExtension();
    }

    /**
     * Gson includes private fields but skips the transient ones, and formats dates with the same
     * pattern as getSdcDateTimeAsEsdcString.
     */
    public String toJson() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        return gson.toJson(this);
    }

    /**
     * The constructor fetches a db handle and recomputes mrc and the timestamp, then every field
     * below overwrites them. The copy shares this object's taxItems list and Date rather than
     * duplicating them.
     */
    public InvoiceResponse copy() {
        InvoiceResponse invoiceResponse = new InvoiceResponse(this.context);

        invoiceResponse.requestedBy = this.requestedBy;
        invoiceResponse.signedBy = this.signedBy;
        invoiceResponse.sdcDateTime = this.sdcDateTime;
        invoiceResponse.invoiceCounter = this.invoiceCounter;
        invoiceResponse.invoiceCounterExtension = this.invoiceCounterExtension;
        invoiceResponse.invoiceNumber = this.invoiceNumber;
        invoiceResponse.verificationUrl = this.verificationUrl;
        invoiceResponse.verificationQRCode = this.verificationQRCode;
        invoiceResponse.journal = this.journal;
        invoiceResponse.totalCounter = this.totalCounter;
        invoiceResponse.transactionTypeCounter = this.transactionTypeCounter;
        invoiceResponse.totalAmount = this.totalAmount;
        invoiceResponse.encryptedInternalData = this.encryptedInternalData;
        invoiceResponse.signature = this.signature;
        invoiceResponse.taxItems = this.taxItems;
        invoiceResponse.businessName = this.businessName;
        invoiceResponse.locationName = this.locationName;
        invoiceResponse.address = this.address;
        invoiceResponse.tin = this.tin;
        invoiceResponse.district = this.district;
        invoiceResponse.taxGroupRevision = this.taxGroupRevision;
        invoiceResponse.mrc = this.mrc;
        invoiceResponse.messages = this.messages;

        return invoiceResponse;
    }
}
