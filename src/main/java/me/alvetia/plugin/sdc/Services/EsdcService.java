/*
 * Runs the fiscal device operations a POS calls, using a secure element card, a Room database and
 * stored tax-core settings. A single shared instance is built from the application context and
 * reused. It reads card data through SecureElementApiService, PIN state through PinContainer, and
 * settings, tax rates and audit packages through AppDatabase. Invoice creation runs in this order:
 * duplicate-id check, validation, tax calculation, card signing, response assembly, local
 * audit-package storage and an optional upload. Several methods let card and PIN failures escape
 * as exceptions, which EsdcServiceCardErrorHandlerProxy turns into status codes; getStatus and
 * getUiData catch their own failures instead.
 */
package me.alvetia.plugin.sdc.Services;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.elvishew.xlog.XLog;
import com.google.zxing.WriterException;

import iaik.pkcs.pkcs11.provider.IAIKPkcs11;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.Audit;
import me.alvetia.plugin.sdc.Entities.AuditPackage;
import me.alvetia.plugin.sdc.Entities.Settings;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommand;
import me.alvetia.plugin.sdc.Esdc;
import me.alvetia.plugin.sdc.Exceptions.CardLockedException;
import me.alvetia.plugin.sdc.Exceptions.PinNotVerifiedException;
import me.alvetia.plugin.sdc.Exceptions.SecureElementInvoiceSignException;
import me.alvetia.plugin.sdc.Exceptions.SmartCardNotFoundException;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceRequest;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceResponse;
import me.alvetia.plugin.sdc.Fiscalization.TaxItem;
import me.alvetia.plugin.sdc.Helpers.Time;
import me.alvetia.plugin.sdc.Helpers.Utils;
import me.alvetia.plugin.sdc.NetworkStateMonitor;
import me.alvetia.plugin.sdc.PinContainer;
import me.alvetia.plugin.sdc.PosApiResponse;
import me.alvetia.plugin.sdc.PosApiStatusCode;
import me.alvetia.plugin.sdc.SecureElement.SecureElementCommandResult;
import me.alvetia.plugin.sdc.Validators.InvoiceRequestValidator;
import me.alvetia.plugin.sdc.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EsdcService implements SecureElementResultToPosMediator {
    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static EsdcService instance;
    private AppDatabase db;
    private Application applicationContext;
    private SecureElementApiService secureElementApiService;
    /**
     * Optional single callback told about a successful PIN check; it stays null until
     * setPinVerifiedListener is called.
     */
    private PinVerifiedListener pinVerifiedListener;

    private EsdcService (Context applicationContext) {
        // The caller's context is replaced by its application context, and the cast requires that
        // to be an Application instance.
        this.applicationContext = (Application) applicationContext.getApplicationContext();
        db = DbService.getDbInstance(applicationContext);
        secureElementApiService = SecureElementApiService.getInstance(applicationContext);
        pinVerifiedListener = null;
    }

    /**
     * Only the context passed on the first call is used; later arguments are ignored once the
     * instance exists.
     */
    public static EsdcService getInstance(Context applicationContext) {
        if (EsdcService.instance == null) {
            EsdcService.instance = new EsdcService(applicationContext);
        }
        return EsdcService.instance;
    }

    /**
     * Replaces any earlier listener and returns this so calls can be chained, e.g.
     * getInstance(ctx).setPinVerifiedListener(l).attachCardExceptionHandler().
     */
    public EsdcService setPinVerifiedListener(PinVerifiedListener listener) {
        pinVerifiedListener = listener;

        return this;
    }

    /**
     * Each call makes a new proxy around this same instance, so callers get status-code responses
     * instead of card and PIN exceptions.
     */
    public EsdcServiceCardErrorHandlerProxy attachCardExceptionHandler() {
        return new EsdcServiceCardErrorHandlerProxy(this);
    }

    @Override
    public PosApiResponse getEnvironmentParameters() throws Exception {
        JSONObject params;

        // The card check runs before the PIN check, so whatever it throws is reported ahead of
        // PinNotVerifiedException.
        secureElementApiService.checkForCard();

        if (!PinContainer.getPinContainer().isPinVerified()) {
            throw new PinNotVerifiedException();
        }

        params = new JSONObject();
        // Exactly these ten keys are copied from the stored tax-core configuration into the
        // response.
        String[] responseParams = new String[] {
                "organizationName",
                "serverTimeZone",
                "street",
                "city",
                "country",
                "endpoints",
                "environmentName",
                "logo",
                "ntpServer",
                "supportedLanguages"
        };

        try {
            Settings tcs = getTaxCoreConfiguration();
            // With no stored configuration every key gets an empty string. If a configuration
            // exists but lacks one of the keys, getString throws JSONException, and the whole
            // reply becomes an undefined warning.
            JSONObject tc = tcs != null ? new JSONObject(tcs.value) : null;
            for (String param : responseParams) {
                params.put(param, tc != null ? tc.getString(param) : "");
            }
            return PosApiResponse.allOk().setData(params);
        } catch (JSONException e) {
            String msg = "Error while obtaining env parameters: " + e.getMessage();
            XLog.e(msg);
            return PosApiResponse.undefinedWarning();
        }
    }

    /**
     * Builds the status report and never throws. A missing card or an unverified PIN becomes a
     * code in gsc, and any other failure, from the card, the database or JSON parsing, yields an
     * undefined warning.
     */
    @Override
    public PosApiResponse getStatus() {
        JSONObject statusData = new JSONObject();
        Date currentTime = Calendar.getInstance().getTime();
        String isoDateTime = Time.toDateString(currentTime);
        JSONArray gsc = new JSONArray();

        try {
            // These stay null when the card block below stops early, and org.json's put then
            // removes those keys from statusData instead of sending them.
            Boolean auditRequired = null;
            String uid = null;
            String secureElementVersion = null;
            String taxCoreApiUrl = null;
            JSONArray allTaxRatesJson = null;
            JSONObject currentTaxRates = null;

            // Stays true when the card block stops before the PIN check, so a missing card also
            // reports isPinRequired as true.
            boolean isPinRequired = true;
            JSONArray supportedLanguages = null;
            // first check if PIN is provided and if it is, check if SC is locked
            // if any of them fails, handle and set errors
            try {
                // If any step in this block throws one of the two exceptions caught below, the
                // remaining steps are skipped and only that one status code is added.
                uid = secureElementApiService.getUid();

                // Compares the card's UID with the last stored one. For the first card seen, the
                // UID is saved. A different card wipes stored settings, commands, tax rates and
                // tokens, clears the PIN, and resets the API singletons and the PKCS#11 provider,
                // so nothing from the previous card is reused.
                String lastUid = db.settingsDao().getLastUid();
                if (lastUid == null) {
                    db.settingsDao().insert(new Settings("UID", uid));
                } else if (!lastUid.equals(uid)) {
                    db.settingsDao().deleteAll();
                    db.taxCoreCommandDao().deleteAll();
                    db.taxRateDao().deleteAll();
                    db.authenticationTokenDao().deleteAll();
                    PinContainer.getPinContainer().resetPin();
                    TaxCoreApiService.reset();
                    SecureElementApiService.reset();
                    VolleySingleton.reset();
                    IAIKPkcs11.discardProviderInstance(TaxCoreApiService.iaikPkcs11Provider);
                }

                // The PIN counts as required until PinContainer reports it verified.
                isPinRequired = !PinContainer.getPinContainer().isPinVerified();

                Settings cs = db.settingsDao().getByKey(Settings.SETTING_CARD_LOCKED);
                // The card counts as locked only when the setting exists and equals the string
                // true; a missing setting means unlocked.
                boolean isCardLocked = cs != null && cs.value.equals("true");

                // The command stored with type 0 carries tax rates as a JSON array. Its first
                // element is reported as the current rates and the whole array as all rates; an
                // empty array makes getJSONObject(0) throw, which ends in an undefined warning.
                TaxCoreCommand taxRateCommand = db.taxCoreCommandDao().findByType(0);
                if (taxRateCommand != null) {
                    String allTaxRatesJsonString = taxRateCommand.payload;
                    allTaxRatesJson = new JSONArray(allTaxRatesJsonString);
                    currentTaxRates = allTaxRatesJson.getJSONObject(0);
                }

                Settings tcs = getTaxCoreConfiguration();
                if (tcs != null) {
                    JSONObject tc = new JSONObject(tcs.value);
                    // getJSONArray throws if the configuration lacks supportedLanguages, which
                    // also turns the reply into an undefined warning.
                    supportedLanguages = tc.getJSONArray("supportedLanguages");
                }

                if (!isPinRequired) {
                    // The tax-core URL is only reported once the PIN is verified, with a slash
                    // appended to the domain.
                    taxCoreApiUrl = TaxCoreApiService.getInstance(applicationContext).getDomain() + "/";
                }

                secureElementVersion = secureElementApiService.getSecureElementVersion();
                auditRequired = isAuditRequired();
                // Codes accumulate. With 80 of 100 used, only audit-required is added; with 95 of
                // 100, both audit-required and storage-almost-full are added. A locked card
                // suppresses PIN-required, and a verified PIN adds PIN-OK instead.
                if (auditRequired) gsc.put(PosApiStatusCode.RESPONSE_AUDIT_REQUIRED);
                if (isStorageCriticallyFull()) gsc.put(PosApiStatusCode.RESPONSE_STORAGE_ALMOST_FULL);
                if (isCardLocked) gsc.put(PosApiStatusCode.RESPONSE_SMART_CARD_LOCKED);
                if (isPinRequired && !isCardLocked) gsc.put(PosApiStatusCode.RESPONSE_PIN_CODE_REQUIRED);
                if (!isPinRequired) gsc.put(PosApiStatusCode.RESPONSE_PIN_OK);
            } catch (SmartCardNotFoundException e) {
                gsc.put(PosApiStatusCode.RESPONSE_SMART_CARD_NOT_PRESENT);
            } catch (PinNotVerifiedException e) {
                gsc.put(PosApiStatusCode.RESPONSE_PIN_CODE_REQUIRED);
            }

            // The last invoice number is the name of the most recent audit package, or n/a before
            // any exists.
            String lastInvoiceNum = "n/a";
            AuditPackage auditPackage = db.auditPackageDao().last();
            if (auditPackage != null) {
                lastInvoiceNum = auditPackage.name;
            }
            // mssc is always sent as an empty array.
            JSONArray mssc = new JSONArray();

            statusData.put("isPinRequired", isPinRequired);
            statusData.put("auditRequired", auditRequired);
            statusData.put("sdcDatetime", isoDateTime);
            statusData.put("lastInvoiceNumber", lastInvoiceNum);
            statusData.put("protocolVersion", Esdc.PROTOCOL_VERSION);
            statusData.put("secureElementVersion", secureElementVersion);
            statusData.put("hardwareVersion", Build.HOST + "/" + Build.HARDWARE);
            statusData.put("softwareVersion", me.alvetia.plugin.sdc.Helpers.System.getSoftwareVersion());
            statusData.put("mssc", mssc);
            statusData.put("gsc", gsc);
            statusData.put("deviceSerialNumber", getDeviceSerialNumber());
            statusData.put("make", "Sample Vendor");
            statusData.put("model", "Allegra ESDC");
            statusData.put("supportedLanguages", supportedLanguages);
            statusData.put("uid", uid);
            statusData.put("taxCoreApi", taxCoreApiUrl);
            statusData.put("currentTaxRates", currentTaxRates);
            statusData.put("allTaxRates", allTaxRatesJson);
        } catch (Exception e) {
            String msg = "Error while obtaining ESDC status: " + e.getMessage();
            XLog.e(msg);
            return PosApiResponse.undefinedWarning();
        }

        return PosApiResponse.allOk().setData(statusData);
    }

    @Override
    public PosApiResponse attention() {
        return PosApiResponse.allOk();
    }


    @Override
    public PosApiResponse verifyPin(String pin) throws Exception {
        // On success the listener receives the plain PIN before PIN-OK is returned. A rejected PIN
        // is only logged and gives PIN-not-OK, while exceptions from the card call propagate to
        // the caller.
        SecureElementCommandResult commandResult = secureElementApiService.verifyPinCommand(pin);
        if (commandResult.isSuccess()) {
            if (pinVerifiedListener != null) {
                pinVerifiedListener.onPinVerified(pin);
            }
            return new PosApiResponse(PosApiStatusCode.RESPONSE_PIN_OK);
        } else {
            XLog.i("Pin verification failed as invalid pin has been provided");
        }

        return new PosApiResponse(PosApiStatusCode.RESPONSE_PIN_NOT_OK);
    }

    @Override
    public PosApiResponse getInvoice(String requestId) throws Exception {
        secureElementApiService.getSecureElementVersion(); // checking if card is available and unlocked
        if (!PinContainer.getPinContainer().isPinVerified()) {
            throw new PinNotVerifiedException();
        }

        // An unknown id, a stored package without a response, and unparseable stored JSON each
        // give an undefined warning rather than an exception.
        AuditPackage auditPackage = db.auditPackageDao().findByRequestId(requestId);
        if (auditPackage != null && auditPackage.response != null) {
            String response = auditPackage.response;
            try {
                JSONObject invoiceResponse = new JSONObject(response);
                return PosApiResponse.allOk().setData(invoiceResponse);
            } catch (JSONException e) {
                XLog.e("Error while obtaining invoice " + requestId + ". " + e.getMessage());
                return PosApiResponse.undefinedWarning();
            }
        } else {
            XLog.i("Couldn't find invoice with requested id: " + requestId);
            return PosApiResponse.undefinedWarning();
        }
    }

    @Override
    public PosApiResponse createInvoice(String invoiceRequestJsonString, String invoiceRequestId) throws Exception {
        // Request ids must be unique. An id already present among audit packages is rejected
        // before the body is parsed, so resending the same id gets this error instead of a second
        // signature.
        AuditPackage auditPackageRequest = db.auditPackageDao().findByRequestId(invoiceRequestId);
        if (auditPackageRequest != null) {
            return new PosApiResponse(PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE).setData("Identifikator zahtjeva nije jedinstven");
        }
        // Malformed JSON throws JSONException here, which EsdcServiceCardErrorHandlerProxy maps to
        // an undefined warning.
        JSONObject invoiceRequestJson = new JSONObject(invoiceRequestJsonString);
        InvoiceRequestValidator requestValidator = new InvoiceRequestValidator(invoiceRequestJson, applicationContext);

        ArrayList<PosApiStatusCode> validationErrors = requestValidator.validate();

        // Each validation error becomes one modelState entry holding its property and status list,
        // and all statuses are also flattened into the response codes. For example, errors with
        // statuses [A] and [B, C] give two entries and the codes A, B, C.
        if (validationErrors.size() > 0) {
            JSONObject modelStateJson = new JSONObject();
            modelStateJson.put("message", "Bad Request");
            JSONArray errors = new JSONArray();
            ArrayList<String> errorStatuses = new ArrayList<>();

            for (PosApiStatusCode error : validationErrors) {
                JSONObject errorJson = new JSONObject();
                errorJson.put("property", error.getProperty());
                errorJson.put("errors", new JSONArray(error.getStatuses()));
                errors.put(errorJson);
                errorStatuses.addAll(error.getStatuses());
            }

            modelStateJson.put("modelState", errors);

            return new PosApiResponse(errorStatuses).setData(modelStateJson);
        }

        InvoiceRequest invoiceRequest = new InvoiceRequest(invoiceRequestJson, applicationContext);

        // Reached only with a valid request; fiscalizeInvoice signs it on the card and stores the
        // audit package before the response is turned back into JSON.
        InvoiceResponse invoiceResponse = fiscalizeInvoice(invoiceRequest, invoiceRequestId);

        String invoiceResponseGson = invoiceResponse.toJson();
        JSONObject jsonObject = new JSONObject(invoiceResponseGson);
        return PosApiResponse.allOk().setData(jsonObject);
    }

    /**
     * Returns the response of the latest audit package. With none stored, the reply is all OK with
     * no data, unlike getInvoice, which warns.
     */
    public PosApiResponse getLastSignedInvoice() {
        AuditPackage auditPackage = db.auditPackageDao().last();
        if (auditPackage != null && auditPackage.response != null) {
            String response = auditPackage.response;
            try {
                JSONObject invoiceResponse = new JSONObject(response);
                return PosApiResponse.allOk().setData(invoiceResponse);
            } catch (JSONException e) {
                XLog.e("Error while obtaining last invoice " + e.getMessage());
                return PosApiResponse.undefinedWarning();
            }
        } else {
            XLog.i("Couldn't find last invoice as there is none processed");
            return PosApiResponse.allOk();
        }
    }

    /**
     * Collects dashboard values and never throws. Any value not reached before a failure keeps its
     * default from above, and errors while building the JSON are logged as well.
     */
    public PosApiResponse getUiData() {
        String ipAddress = Utils.getIPAddress(true) + ":8080";
        // hasCard starts true and only a SmartCardNotFoundException sets it false.
        Boolean hasCard = true;
        Boolean isCardUnlocked = false;
        Boolean hasInternetConnection = false;
        Boolean isAuditRequired = false;
        Integer numOfPendingInvoices = 0;
        Double pendingSum = 0.0;
        String taxpayer = "N/A";
        Boolean isAuditActive = false;

        hasInternetConnection = NetworkStateMonitor.checkForInternetConnection(applicationContext);

        try {
            JSONObject taxPayerInfo = secureElementApiService.getCachedTaxpayerInfo();
            // taxpayer holds the whole cached taxpayer JSON as one string.
            taxpayer = taxPayerInfo.toString();
            if (PinContainer.getPinContainer().isPinVerified()) {
                isCardUnlocked = true;
            }
            String uid = taxPayerInfo.getString("serial_number");
            // Pending invoices are the unprocessed audit packages for the card's serial number.
            List<AuditPackage> pendingPackages = db.auditPackageDao().getUnprocessedForUid(uid);
            numOfPendingInvoices = pendingPackages.size();
            HashMap<String, Long> seAmountStatus = secureElementApiService.getAmountStatusAsInt();
            // Card amounts are integers scaled by 10000, e.g. 1234500 becomes 123.45. The 0.75
            // threshold matches isAuditRequired.
            pendingSum = ((double) seAmountStatus.get("total_amount")) / 10000;
            isAuditRequired = ((double) seAmountStatus.get("total_amount")) / ((double) seAmountStatus.get("max_amount")) > 0.75;
            Audit audit = db.auditDao().getLastAuditForUid(uid);
            // An audit counts as active while the latest one for this card has no closed_at time.
            if (audit != null && audit.closed_at == null) {
                isAuditActive = true;
            }
        } catch (SmartCardNotFoundException e) {
           hasCard = false;
        } catch (CardLockedException e) {
            // Forces false, because the PIN check above may already have set it true before the
            // card reported being locked.
            isCardUnlocked = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject uiDataJson = new JSONObject();

        try {

            uiDataJson.put("ipAddress", ipAddress);
            uiDataJson.put("hasCard", hasCard);
            uiDataJson.put("isCardUnlocked", isCardUnlocked);
            uiDataJson.put("hasInternetConnection", hasInternetConnection);
            uiDataJson.put("isAuditRequired", isAuditRequired);
            uiDataJson.put("numOfPendingInvoices", numOfPendingInvoices);
            uiDataJson.put("pendingSum", pendingSum);
            uiDataJson.put("taxpayer", taxpayer);
            uiDataJson.put("isAuditActive", isAuditActive);
            uiDataJson.put("softwareVersion", me.alvetia.plugin.sdc.Helpers.System.getSoftwareVersion());
            uiDataJson.put("deviceSerialNumber", getDeviceSerialNumber());
        } catch (JSONException e) {
            XLog.e("Error while trying to retrieve ui data", e);
        }

        return PosApiResponse.allOk().setData(uiDataJson);
    }

    /**
     * Settings row with the tax-core configuration JSON under the key tax_core_configuration; null
     * when none is stored.
     */
    private Settings getTaxCoreConfiguration() throws JSONException {
        return db.settingsDao().getByKey("tax_core_configuration");
    }

    /**
     * An audit is required above 75% storage use, e.g. 76 of 100; exactly 75 of 100 is not enough.
     */
    public boolean isAuditRequired () throws Exception {
        return getOccupiedStoragePercentage() > 0.75;
    }

    /**
     * Storage is critical above 90%, e.g. 91 of 100; 90 of 100 is not.
     */
    public boolean isStorageCriticallyFull () throws Exception {
        return getOccupiedStoragePercentage() > 0.9;
    }

    /**
     * Divides the card's total amount by its maximum amount as floats. A zero maximum gives
     * Infinity, or NaN when the total is also zero, instead of an exception, and NaN fails every
     * threshold check.
     */
    private float getOccupiedStoragePercentage() throws Exception {
        HashMap<String, Long> amountStatus = secureElementApiService.getAmountStatusAsInt();
        return ((float) amountStatus.get("total_amount")) / ((float) amountStatus.get("max_amount"));
    }

    /**
     * Runs the signing pipeline for an already validated request and returns the response it
     * built. A failure before the insert below leaves no audit package stored.
     */
    private InvoiceResponse fiscalizeInvoice(InvoiceRequest invoiceRequest, String invoiceRequestId) throws CertificateException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException, JSONException, InvalidKeySpecException, SecureElementInvoiceSignException, IOException, WriterException, ParseException, Exception {

        XLog.d("Fiscalizing invoice " + invoiceRequestId, invoiceRequest);

        InvoiceResponse invoiceResponse = new InvoiceResponse(applicationContext);
        invoiceResponse.setInvoiceCounterExtension(invoiceRequest.getLocalizedInvoiceCounterExtension());

        JSONObject taxPayerData = secureElementApiService.getCachedTaxpayerInfo();
        invoiceResponse.setDigitalCertificateParams(taxPayerData);

        ArrayList<TaxItem> taxItems = invoiceRequest.calculateTaxes();
        XLog.d("Tax items for invoice " + invoiceRequestId, taxItems);

        invoiceResponse.setTaxes(taxItems);
        invoiceResponse.setTaxGroupRevision(invoiceRequest.getTaxGroupId());
        invoiceResponse.setTotalAmount(invoiceRequest.getTotalAmount());

        // The taxpayer's tin comes from the cached card info and goes to the card together with
        // the tax items and the SDC time that the response carries.
        String tin = taxPayerData.getString("tin");

        SecureElementCommandResult signInvoiceResult = secureElementApiService.signInvoice(invoiceRequest, taxItems, tin, invoiceResponse.getSdcDateTime());
        // A refused signature throws before any response field is filled from the card result.
        if (!signInvoiceResult.isSuccess()) {
            throw new SecureElementInvoiceSignException();
        }

        XLog.d("Invoice " + invoiceRequestId + " successfully signed by secure element.");

        // The journal, verification URL and QR code are set only after the signed values are
        // copied in; the journal and QR code are skipped when the request asks for that.
        invoiceResponse.setParametersFromSignInvoiceResponse(signInvoiceResult);
        if (invoiceRequest.shouldGenerateJournal()) {
            invoiceResponse.setJournal(invoiceRequest, invoiceResponse);
        }
        invoiceResponse.setVerificationUrl(invoiceRequest.invoiceType, invoiceRequest.transactionType, invoiceRequest.buyerId);
        if (invoiceRequest.shouldGenerateQrCode()) {
            invoiceResponse.setVerificationQRCode();
        }

        XLog.i("Invoice response for invoice " + invoiceRequestId, invoiceResponse);

        // The package is saved before any upload attempt, so it stays stored when sending fails or
        // no connection was seen.
        AuditPackage auditPackage = AuditPackage.createFromInvoice(invoiceRequest, invoiceResponse.copy(), applicationContext, invoiceRequestId);
        db.auditPackageDao().insert(auditPackage);
        XLog.i("Audit package for invoice " + invoiceRequestId +" created", auditPackage);

        // Upload is tried only if the last network check saw a connection, and upload errors are
        // only logged, so the invoice still succeeds offline.
        if (NetworkStateMonitor.internetConnectionWasAvailableOnLastCheck()) {
            try {
                auditPackage.sendToTaxCore(applicationContext);
            } catch (Exception e) {
                XLog.d("Error while sending audit package " + auditPackage.name + " to tax core api", e);
            }
        }

        XLog.d("Fiscalization of invoice invoice_id successfully finished");

        return invoiceResponse;
    }

    /**
     * Confirms the card's pending packages before closing its last active audit, both keyed by the
     * cached UID.
     */
    public void closeAudit() throws Exception {
        String uid = secureElementApiService.getCachedUid();

        db.auditPackageDao().confirmPendingPackages(uid);
        db.auditDao().closeLastActiveAudit(uid);
    }

    private String getDeviceSerialNumber() {
        // A fixed prefix followed by the identifier from the System helper.
        return "OH-0001-" + me.alvetia.plugin.sdc.Helpers.System.getLpfrUniqueIdentifier();
    }

    /**
     * The card counts as locked once the total reaches the maximum, e.g. 100 of 100, one step
     * beyond isStorageCriticallyFull.
     */
    public boolean isSecureElementLocked() throws Exception {
        return getOccupiedStoragePercentage() >= 1.0f;
    }

    /**
     * Receives the PIN string after the card accepted it in verifyPin.
     */
    public interface PinVerifiedListener {
        void onPinVerified(String pin);
    }
}
