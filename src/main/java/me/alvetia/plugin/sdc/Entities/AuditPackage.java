/*
 * Room entity for an encrypted audit package built from one invoice request and its response,
 * together with its processing state. createFromInvoice serializes the pair as AuditData JSON and
 * encrypts it with a fresh AES key and IV. It then encrypts that key and IV with RSA under the tax
 * core public key read from the secure element. The package keeps the plaintext request and
 * response JSON alongside, but toJson sends only the encrypted key, IV and payload. Progress is
 * tracked in two separate columns: the string status values and the integer processing_result
 * codes.
 */
package me.alvetia.plugin.sdc.Entities;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.elvishew.xlog.XLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import me.alvetia.plugin.sdc.Fiscalization.AuditData;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceRequest;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceResponse;
import me.alvetia.plugin.sdc.Helpers.Crypto;
import me.alvetia.plugin.sdc.SecureElement.SecureElementCommandResult;
import me.alvetia.plugin.sdc.Services.SecureElementApiService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * request_id is unique, so inserting a second package for the same invoice request fails under
 * Room's default abort strategy. name is indexed for the lookups and prefix matches done by name.
 */
@Entity(
        tableName = "audit_package",
        indices= {
                @Index("name"),
                @Index( value = "request_id",unique = true)
        }
)
public class AuditPackage {
    // These codes are stored in processing_result. A new package also holds 0 there, since the
    // field is a primitive int.
    public static int
            STATUS_INVOICE_NOT_VERIFIED = 0,
            STATUS_SIGNATURE_VALID = 1,
            STATUS_SIGNATURE_INVALID = 2,
            STATUS_INTERNAL_DATA_NOT_ENCRYPTED = 3,
            STATUS_INVOICE_VERIFIED = 4,
            STATUS_TAX_ISSUE = 5,
            STATUS_CERTIFICATE_REVOKED = 6;

    public static final String STATUS_AWAITING_PROCESSING = "awaiting_processing";
    public static final String STATUS_SUCCESSFULLY_PROCESSED = "successfully_processed";
    public static final String STATUS_PROCESSED_WITH_ERROR = "processed_with_error";

    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "key")
    public String key;

    @ColumnInfo(name = "iv")
    public String iv;

    @ColumnInfo(name = "payload")
    public String payload;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "request")
    public String request;

    @ColumnInfo(name = "response")
    public String response;

    // This is a primitive long, so an unset value is 0, not null, and AuditPackageDao treats 0 as
    // not yet processed.
    @ColumnInfo(name = "processed_at")
    @Nullable
    public long processed_at;

    @ColumnInfo(name = "created_at")
    public long created_at;

    @ColumnInfo(name = "status")
    public String status;

    @ColumnInfo(name = "processing_result")
    @Nullable
    public int processing_result;

    @ColumnInfo(name = "request_id")
    public String request_id;

    public AuditPackage(String key, String iv, String payload, String name, String request, String response, String request_id) {
        this.key = key;
        this.iv = iv;
        this.payload = payload;
        this.name = name;
        this.created_at = new Date().getTime();
        // New packages start as awaiting processing, with processed_at and processing_result both
        // at 0.
        this.status = this.STATUS_AWAITING_PROCESSING;
        this.request = request;
        this.response = response;
        this.request_id = request_id;
    }

    public static AuditPackage createFromInvoice(InvoiceRequest invoiceRequest, InvoiceResponse invoiceResponse, Context context, String invoiceRequestId) throws CertificateException, NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException, InvalidKeySpecException, Exception {

        AuditData auditData = new AuditData(invoiceRequest, invoiceResponse);
        XLog.d("Creating audit package for audit data", auditData);

        String auditDataJson = auditData.toJsonString();

        // The key and IV are generated per package, so each invoice's data is encrypted under its
        // own key.
        SecretKey key = Crypto.generateAesKey();
        XLog.d("Secret key generated");
        IvParameterSpec iv = Crypto.generateIv();
        XLog.d("IV generated");

        String auditPackagePayload = Crypto.encryptAes(auditDataJson, key, iv);
        XLog.d("Encrypted payload is: "+auditPackagePayload);


        SecureElementCommandResult result = SecureElementApiService.getInstance(context).getTaxCorePublicKey();
        byte[] publicKeyBytes = result.getData();

        // The last 3 bytes of the tax core public key are the exponent, the rest is the modulus
        byte publicKeyModulusBytes[] = ArrayUtils.subarray(publicKeyBytes,0, publicKeyBytes.length - 3);
        // With a 259-byte result, the modulus takes bytes 0 to 255 and the exponent takes bytes
        // 256 to 258, because subarray's end index is exclusive.
        byte publicKeyExponentBytes[] = ArrayUtils.subarray(publicKeyBytes, publicKeyBytes.length - 3, publicKeyBytes.length);


        PublicKey taxCorePublicKey = Crypto.generateRSAPublicKey(publicKeyModulusBytes, publicKeyExponentBytes);
        XLog.d("Tax core public key base 64: " + Base64.getEncoder().encodeToString(taxCorePublicKey.getEncoded()));
        // The AES key and IV are kept only in their RSA-encrypted form.
        String encryptedKey = Crypto.encryptRSA(key.getEncoded(), taxCorePublicKey );
        XLog.d("Encrypted key: "+encryptedKey);

        String encryptedIv = Crypto.encryptRSA(iv.getIV(), taxCorePublicKey);
        XLog.d("Encrypted IV: "+encryptedIv);

        String name = calculateFileName(invoiceResponse);

        String invoiceRequestString = invoiceRequest.toJson();
        String invoiceResponseString = invoiceResponse.toJson();

        return new AuditPackage(encryptedKey, encryptedIv, auditPackagePayload, name, invoiceRequestString, invoiceResponseString, invoiceRequestId);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", this.key);
        json.put("iv", this.iv);
        json.put("payload", this.payload);
        return json;
    }

    // Hands submission to the tax core service instance; no status is changed here.
    public void sendToTaxCore(Context context) throws JSONException {
        TaxCoreApiService taxCoreService = TaxCoreApiService.getInstance(context);
        taxCoreService.submitAuditPackage(this);
    }

    public static String calculateFileName(InvoiceResponse invoiceResponse) {
        String invoiceNumber = invoiceResponse.getUid();
        // The invoice uid appears twice, followed by the total counter. For example, uid ABCD1234
        // with counter 57 gives ABCD1234-ABCD1234-57.json. Names therefore start with the uid,
        // which AuditPackageDao's prefix queries rely on.
        String name = invoiceNumber + "-" + invoiceNumber + "-" + invoiceResponse.getTotalCounter();
        return name + ".json";
    }
}
