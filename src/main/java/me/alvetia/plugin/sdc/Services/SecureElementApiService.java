/*
 * Wraps the secure element card driver for the rest of the app. Most methods pass straight to the
 * shared driver, while a few decode the card's raw replies into amounts, a version string, a tax
 * core URL or taxpayer details. Values taken from the certificate are cached in the settings table
 * through DbService. The cached getters read that table first and go to the card only when the row
 * is absent or unreadable. One instance is kept per process until reset() clears it.
 */
package me.alvetia.plugin.sdc.Services;

import android.app.Application;
import android.content.Context;

import com.elvishew.xlog.XLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import me.alvetia.plugin.sdc.Entities.Settings;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceRequest;
import me.alvetia.plugin.sdc.Fiscalization.TaxItem;
import me.alvetia.plugin.sdc.Helpers.ByteUtils;
import me.alvetia.plugin.sdc.Helpers.Crypto;
import me.alvetia.plugin.sdc.SecureElement.SecureElementCommandResult;
import me.alvetia.plugin.sdc.SecureElement.SecureElementSzcsDriver;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureElementApiService {
    private static SecureElementApiService instance;
    /**
     * Shared card driver that every card operation here goes through; it is obtained once, when
     * the instance is built.
     */
    public SecureElementSzcsDriver driver;
    private Application applicationContext;
    public static final String TAG = "Esdc";

    private SecureElementApiService(Context appContext) {
        // Keeps the Application rather than the caller's context, so the database lookups below do
        // not hold an activity; the cast requires getApplicationContext to return an Application.
        applicationContext = (Application) appContext.getApplicationContext();
        driver = SecureElementSzcsDriver.getInstance(appContext);
    }

    /**
     * Lazily builds the single instance; the context given on the first call is the one kept, and
     * later contexts are ignored until reset().
     */
    public static SecureElementApiService getInstance(Context applicationContext) {
        if (instance == null)
            instance = new SecureElementApiService(applicationContext);
        return instance;
    }

    /**
     * Drops the cached instance so the next getInstance builds a new service and fetches the
     * driver again.
     */
    public static void reset() {
        instance = null;
    }

    public void checkForCard() throws Exception {
        driver.checkForCard();
    }

    public SecureElementCommandResult verifyPinCommand(String pin) throws Exception {
        return driver.verifyPin(pin);
    }

    public SecureElementCommandResult exportCertificate() throws Exception {
        return driver.exportCertificate();
    }

    public SecureElementCommandResult signInvoice(InvoiceRequest invoiceData, ArrayList<TaxItem> classifiedTaxItems, String tin, Date invoiceDateTime) throws Exception {
        return driver.signInvoice(invoiceData, classifiedTaxItems, tin, invoiceDateTime);
    }

    public SecureElementCommandResult getAmountStatus() throws Exception {
        return driver.getAmountStatus();
    }

    /**
     * Returns a map with exactly two keys, "total_amount" and "max_amount", both decoded from the
     * card's amount status reply.
     */
    public HashMap<String, Long > getAmountStatusAsInt() throws Exception {
        SecureElementCommandResult amountStatusResult = driver.getAmountStatus();
        byte[] byteArray = amountStatusResult.getData();
        XLog.d("Secure Element amount status bytes: " + ByteUtils.byteArrayToHexString(byteArray));
        // The reply holds two 7-byte fields: bytes 0 to 6 are the total and bytes 7 to 13 the
        // maximum; ArrayUtils.subarray clamps its bounds, so a shorter reply yields shorter arrays
        // instead of an exception.
        byte[] totalAmountBytes = ArrayUtils.subarray(byteArray, 0, 7);
        byte[] maxAmountBytes = ArrayUtils.subarray(byteArray, 7, 14);
        long totalAmount = ByteUtils.byteArrayToLong(totalAmountBytes);
        long maxAmount = ByteUtils.byteArrayToLong(maxAmountBytes);
        HashMap<String, Long> jsonData = new HashMap<>();
        jsonData.put("total_amount", totalAmount);
        jsonData.put("max_amount", maxAmount);
        XLog.d("Secure Element amount status: " + jsonData.toString());
        return jsonData;
    }

    public SecureElementCommandResult startAudit() throws Exception {
        return driver.startAudit();
    }

    public SecureElementCommandResult endAudit(byte[] auditSignatureKey) throws Exception {
        return driver.endAudit(auditSignatureKey);
    }

    public SecureElementCommandResult getTaxCorePublicKey() throws Exception {
        return driver.getTaxCorePublicKey();
    }

    public String getTaxCoreApiBaseUrl() throws Exception {
        String taxCoreDomain = getTaxCoreDomain();
        return taxCoreDomain + "/api/v3/sdc/";
    }

    /**
     * Reads the "tax_core_domain" setting first; only when that row or its value is null does it
     * export the certificate from the card, derive the URL from it and store it, so later calls
     * skip the card.
     */
    public String getTaxCoreDomain() throws Exception {
        Settings tax_core_domain = DbService.getDbInstance(applicationContext).settingsDao().getByKey("tax_core_domain");
        if (tax_core_domain != null && tax_core_domain.value != null)
            return tax_core_domain.value;
        SecureElementCommandResult certificateResult = exportCertificate();
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream certificateStream = new ByteArrayInputStream(certificateResult.getData());
        X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
        String taxCoreUrl = Crypto.getTaxCoreUrlFromCertificate(cert);
        DbService.getDbInstance(applicationContext).settingsDao().upsert(new Settings("tax_core_domain", taxCoreUrl));
        XLog.d("Tax Core API base url is: " + taxCoreUrl);
        return taxCoreUrl;
    }

    public String getSecureElementVersion() throws Exception {
        SecureElementCommandResult commandResult = driver.getApiVersion();
        byte[] data = commandResult.getData();
        // ByteBuffer reads big-endian by default, so the reply must hold at least 12 bytes, which
        // are read as three 4-byte ints joined with dots in the order they appear.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBuffer.getInt() + "." + byteBuffer.getInt() + "." + byteBuffer.getInt();
    }

    /**
     * Reads fresh from the card, which also rewrites the cached taxpayer info; getCachedUid below
     * prefers the cache.
     */
    public String getUid() throws Exception {
        JSONObject certificateInfo = getTaxPayerInfoFromCertificate();
        return certificateInfo.getString("serial_number");
    }

    public String getCachedUid() throws Exception {
        JSONObject certificateInfo = getCachedTaxpayerInfo();
        return certificateInfo.getString("serial_number");
    }

    /**
     * Exports the certificate, collects the TIN and chosen subject fields into JSON, and stores
     * the result under "taxpayerInfo" for getCachedTaxpayerInfo. Certificate or JSON errors are
     * logged and give null, while other failures propagate.
     */
    public JSONObject getTaxPayerInfoFromCertificate() throws Exception {
        XLog.d("Obtaining tax payer info from certificate");
        SecureElementCommandResult certificateResult = exportCertificate();
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream certificateStream = new ByteArrayInputStream(certificateResult.getData());
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
            byte[] certURIBin = cert.getExtensionValue(Crypto.AUTHORITY_INFORMATION_ACCESS_OID);

            XLog.d("Root certificate uri is " + new String(certURIBin));

            JSONObject certificateSubjectData = new JSONObject();
            // The raw extension string is trimmed, removing leading and trailing characters up to
            // U+0020 around the value.
            String tin = getTinFromCertificate(cert).trim();
            XLog.d("TIN successfully extracted from card: " + tin);
            certificateSubjectData.put("tin", tin);

            String subjectDN = cert.getSubjectDN().toString();
            // Each part is "KEY=value". Keys and values are trimmed, so a space after a comma does
            // not matter. A value holding a comma or "=" comes quoted or with the comma escaped, so
            // parts split only at unescaped commas outside quotes, and the value loses its quotes
            // and escapes.
            String[] subjectDnItems = subjectDN.split("(?<!\\\\),(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");

            for (String subjectEntity : subjectDnItems) {
                // The limit of 2 splits only at the first "=", so a value that itself contains "="
                // stays whole.
                String[] subjectItemData = subjectEntity.split(Pattern.quote("="), 2);
                String subjectItemPartKey = subjectItemData[0].trim();
                String subjectItemPartValue = subjectItemData[1].trim().replaceAll("^\"(.*)\"$", "$1").replaceAll("\\\\(.)", "$1");

                // Subject keys not listed here are skipped; if a key repeats, put replaces the
                // earlier value, so the last occurrence wins.
                switch (subjectItemPartKey) {
                    case "CN":
                        certificateSubjectData.put("certificate_common_name", subjectItemPartValue);
                        break;
                    case "SERIALNUMBER":
                        certificateSubjectData.put("serial_number", subjectItemPartValue);
                        break;
                    case "OU":
                        certificateSubjectData.put("shop_name", subjectItemPartValue);
                        break;
                    case "O":
                        certificateSubjectData.put("business_name", subjectItemPartValue);
                        break;
                    case "STREET":
                        certificateSubjectData.put("address_line_1", subjectItemPartValue);
                        break;
                    case "ST":
                        certificateSubjectData.put("municipality", subjectItemPartValue);
                        break;
                    case "L":
                        certificateSubjectData.put("city", subjectItemPartValue);
                        break;
                    case "C":
                        certificateSubjectData.put("country", subjectItemPartValue);
                        break;
                }
            }

            Settings taxpayerInfo = new Settings("taxpayerInfo", certificateSubjectData.toString());
            DbService.getDbInstance(applicationContext).settingsDao().upsert(taxpayerInfo);
            XLog.d("Certificate info successfully obtained", certificateSubjectData);
            return certificateSubjectData;
        } catch (CertificateException certExc) {
            XLog.e("Error while creating certificate from binary data", certExc);
            return null;
        } catch (JSONException e) {
            XLog.e("Error while parsing obtained certificate into JSON", e);
            return null;
        }
    }

    /**
     * Returns the cached JSON when the "taxpayerInfo" row holds parseable text; a missing row, a
     * null value or corrupt JSON falls through to reading the card, which also refreshes the
     * cache.
     */
    public JSONObject getCachedTaxpayerInfo() throws Exception {
        Settings taxpayerInfoSet = DbService.getDbInstance(applicationContext).settingsDao().getByKey("taxpayerInfo");
        if (taxpayerInfoSet != null && taxpayerInfoSet.value != null) {
            try {
                JSONObject taxPayerinfo = new JSONObject(taxpayerInfoSet.value);
                XLog.d("Returning cached taxpayer info: " + taxpayerInfoSet.value);
                return taxPayerinfo;
            } catch (JSONException e) {
                XLog.e("Error while creating tax payer data from cache", e);
            }
        }
        return getTaxPayerInfoFromCertificate();
    }

    /**
     * Returns null when the extended key usage cannot be parsed.
     */
    private String getTinFromCertificate(X509Certificate certificate) {
        try {
            List<String> extendedKeyUsageList = certificate.getExtendedKeyUsage();
            // Only the first extended key usage entry is used.
            String extendedKeyUsage = extendedKeyUsageList.get(0);
            String[] extendedKeyUsageParts = extendedKeyUsage.split(Pattern.quote("."));
            int size = extendedKeyUsageParts.length;
            // The fourth- and third-last parts of the extended key usage OID form the TIN OID
            String versionId1 = extendedKeyUsageParts[size - 4];
            String versionId2 = extendedKeyUsageParts[size - 3];
            // The two picked parts are set between a fixed prefix and ".6"; for a usage OID
            // "a.b.c.X.Y.d.e" (7 parts), size-4 is index 3 and size-3 is index 4, giving
            // "1.3.6.1.4.1.49952.X.Y.6".
            String tinOID = "1.3.6.1.4.1.49952." + versionId1 + "." + versionId2 + ".6";
            byte[] tinBin = certificate.getExtensionValue(tinOID);
            // getExtensionValue returns the DER-encoded extension bytes, which are turned into a
            // string with the platform default charset.
            return new String(tinBin);
        } catch (CertificateParsingException e) {
            XLog.e("Error while extracting TIN from certificate", e);
        }
        return null;
    }
}
