/*
 * Checks an invoice request held as a JSON object, field by field, and keeps going after a field
 * fails, so one call can report problems in many fields. validate runs one private check per field
 * in a fixed order. Each check reads invoiceRequest and reports through addError, which groups
 * status codes under a property key such as "items[2].quantity" in the shared modelState list.
 * That list is the result. The referent document number and time checks depend on invoiceType and
 * transactionType. Item tax labels are matched against tax rates read from the app database for
 * the referent document time, or else the current time.
 */
package me.alvetia.plugin.sdc.Validators;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.TaxRate;
import me.alvetia.plugin.sdc.Fiscalization.InvoicePayment;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceRequest;
import me.alvetia.plugin.sdc.Helpers.Time;
import me.alvetia.plugin.sdc.PosApiStatusCode;
import me.alvetia.plugin.sdc.Services.DbService;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request. modelState starts empty and is only ever appended to, so a
 * second call to validate on the same instance adds to the entries the first call left behind.
 */
public class InvoiceRequestValidator {

    /**
     * The request read by every check. Nothing in this class modifies it.
     */
    public JSONObject invoiceRequest;
    /**
     * Result list with at most one entry per property key, which addError maintains. Entries
     * appear in the order in which the first error for each key was found, because new keys are
     * appended and existing ones are replaced in place.
     */
    public ArrayList<PosApiStatusCode> modelState = new ArrayList<>();

    private Context context;
    /**
     * Used only by getTaxRates, for the tax group and tax rate lookups.
     */
    private AppDatabase db;

    /**
     * Space-separated form, accepted for referentDocumentDT as a fallback to the 'T' form.
     * dateAndTimeOfIssue accepts only the 'T' form.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * JSON keys of the top-level fields. The same strings begin the error property keys, and
     * nested checks append "[i]" or ".name" style suffixes to them.
     */
    public static final String PROPERTY_INVOICE_TYPE = "invoiceType";
    public static final String PROPERTY_TRANSACTION_TYPE = "transactionType";
    public static final String PROPERTY_PAYMENT = "payment";
    public static final String PROPERTY_DATE_AND_TIME_OF_ISSUE = "dateAndTimeOfIssue";
    public static final String PROPERTY_CASHIER = "cashier";
    public static final String PROPERTY_BUYER_ID = "buyerId";
    public static final String PROPERTY_BUYER_COST_CENTER_ID = "buyerCostCenterId";
    public static final String PROPERTY_INVOICE_NUMBER = "invoiceNumber";
    public static final String PROPERTY_REFERENT_DOCUMENT_NUMBER = "referentDocumentNumber";
    public static final String PROPERTY_REFERENT_DOCUMENT_DT = "referentDocumentDT";
    public static final String PROPERTY_OPTIONS = "options";
    public static final String PROPERTY_ITEMS = "items";


    /**
     * Stores the request as given. Nothing is checked until validate is called.
     */
    public InvoiceRequestValidator(JSONObject invoiceRequestJson, Context context) {
        invoiceRequest = invoiceRequestJson;
        this.context = context;
        // Tax labels are looked up synchronously inside validate(), so the shared database, which
        // allows main-thread queries, is used.
        this.db = DbService.getDbInstance(context);
    }
    /**
     * Runs each field check once, in this order, and returns the shared modelState. An empty list
     * means no errors were found. The order affects only the order of entries in the result, since
     * no check reads another check's outcome.
     */
    public ArrayList<PosApiStatusCode> validate() {

        validateInvoiceType();
        validateTransactionType();
        validatePayment();
        validateDateAndTimeOfIssue();
        validateCashier();
        validateOptions();
        validateInvoiceNumber();
        validateBuyerId();
        validateBuyerCostCenterId();
        validateReferentDocumentNumber();
        validateReferentDocumentDt();
        validateItems();

        return modelState;
    }

    /**
     * Records a code under a property. The first error for a property creates a new
     * PosApiStatusCode with a one-element list, and later errors for it go into that same entry.
     * Example: two failures on "items[0].name" give one entry holding both codes, not two entries.
     */
    public void addError(String property, String code) {
        // Property names are compared with equals, so keys that differ only in letter case become
        // separate entries.
        Optional<PosApiStatusCode> propertyErrorStatus = modelState.stream().filter(o -> (o.getProperty().equals(property))).findFirst();
        if (!propertyErrorStatus.isPresent()) {
            ArrayList<String> propertyErrors = new ArrayList<String>();
            propertyErrors.add(code);
            modelState.add(new PosApiStatusCode(property, propertyErrors));
        } else {
            PosApiStatusCode propertyError = propertyErrorStatus.get();
            int propertyErrorPosition = modelState.indexOf(propertyError);

            propertyError.addStatus(code);
            modelState.set(propertyErrorPosition, propertyError);

        }
    }


    /**
     * invoiceType is required. It passes if it appears as given in
     * InvoiceRequest.invoiceTypesIntegers, or if it is one of the five names in any letter case,
     * so "Proforma" passes.
     */
    private void validateInvoiceType() {
        if (!invoiceRequest.has(PROPERTY_INVOICE_TYPE)) {
            addError(PROPERTY_INVOICE_TYPE, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
            return;
        }

        String invoiceType = null;
        try {
            invoiceType = invoiceRequest.getString(PROPERTY_INVOICE_TYPE);
        } catch (JSONException e) {
            addError(PROPERTY_INVOICE_TYPE, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            return;
        }

        String[] validStrings = {"normal", "proforma", "copy", "training", "advance"};

        if (!ArrayUtils.contains(InvoiceRequest.invoiceTypesIntegers, invoiceType) && !ArrayUtils.contains(validStrings, invoiceType.toLowerCase(Locale.ROOT))) {
            addError(PROPERTY_INVOICE_TYPE, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * Same scheme as validateInvoiceType: the field is required, then matched against
     * InvoiceRequest.invoiceTransactionTypesIntegers as given, or against sale and refund ignoring
     * case.
     */
    private void validateTransactionType() {
        if (!invoiceRequest.has(PROPERTY_TRANSACTION_TYPE)) {
            addError(PROPERTY_TRANSACTION_TYPE, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
            return;
        }

        String transactionType = null;
        try {
            transactionType = invoiceRequest.getString(PROPERTY_TRANSACTION_TYPE);
        } catch (JSONException e) {
            addError(PROPERTY_TRANSACTION_TYPE, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            return;
        }

        String[] validStrings = {"sale", "refund"};
        if (!ArrayUtils.contains(InvoiceRequest.invoiceTransactionTypesIntegers, transactionType) && !ArrayUtils.contains(validStrings, transactionType.toLowerCase(Locale.ROOT))) {
            addError(PROPERTY_TRANSACTION_TYPE, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            return;
        }
    }

    /**
     * payment must be a non-empty array. Each element is checked on its own and reports under
     * "payment[i].amount" and "payment[i].paymentType", so one request can yield errors for
     * several payments.
     */
    private void validatePayment() {
        JSONArray payments = new JSONArray();

        if (!invoiceRequest.has(PROPERTY_PAYMENT)) {
            addError(PROPERTY_PAYMENT, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
            return;
        }

        try {
            payments = invoiceRequest.getJSONArray(PROPERTY_PAYMENT);
        } catch (JSONException e) {
            addError(PROPERTY_PAYMENT, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            return;
        }

        // An empty array counts as an invalid value rather than a missing field, and no element
        // checks run.
        if (payments.length() == 0) {
            addError(PROPERTY_PAYMENT, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            return;
        }

        for (int i = 0; i < payments.length(); i++) {

            // The index is embedded in the key, so the second element's amount reports as
            // "payment[1].amount".
            String paymentAmountError = PROPERTY_PAYMENT + "[" + i + "].amount";
            String paymentTypeError = PROPERTY_PAYMENT + "[" + i + "].paymentType";
            JSONObject payment = null;
            try {
                payment = payments.getJSONObject(i);
            } catch (JSONException e) {
                // An element that is not a JSON object gets a required error for both of its
                // fields, and the loop moves on to the next index.
                addError(paymentAmountError, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                addError(paymentTypeError, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                continue;
            }

            if (!payment.has("amount")) {
                addError(paymentAmountError, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
            } else {
                try {
                    Double amount = payment.getDouble("amount");
                    // Zero passes. Among numeric values, only a negative amount is rejected.
                    if (amount < 0) {
                        addError(paymentAmountError, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                    }
                } catch (JSONException e) {
                    addError(paymentAmountError, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                }
            }
            if (!payment.has("paymentType")) {
                addError(paymentTypeError, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
            } else {
                try {
                    String paymentType = payment.getString("paymentType");
                    // Names are matched after lower-casing, so "MobileMoney" and "mobilemoney"
                    // both pass. The value also passes if it appears as given in
                    // InvoicePayment.paymentTypesIntegers.
                    String[] paymentTypes = {"other", "cash", "card", "check", "voucher", "mobilemoney", "wiretransfer"};

                    if (!ArrayUtils.contains(InvoicePayment.paymentTypesIntegers, paymentType) && !ArrayUtils.contains(paymentTypes, paymentType.toLowerCase(Locale.ROOT))) {
                        addError(paymentTypeError, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                    }
                } catch (JSONException e) {
                    addError(paymentAmountError, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                }
            }
        }
    }

    /**
     * Optional. When present, the value must parse with the 'T' pattern; unlike
     * referentDocumentDT, there is no space-separated fallback.
     */
    private void validateDateAndTimeOfIssue() {
        if (!invoiceRequest.has(PROPERTY_DATE_AND_TIME_OF_ISSUE)) return;
        try {
            String dateAndTime = invoiceRequest.getString(PROPERTY_DATE_AND_TIME_OF_ISSUE);
            // The formatter is lenient by default, and parse(String) reads from the start of the
            // text. As a result, characters after the seconds are not rejected, and out-of-range
            // fields roll over instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                formatter.parse(dateAndTime);
            } catch (ParseException e) {
                addError(PROPERTY_DATE_AND_TIME_OF_ISSUE, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            }
        } catch (JSONException e) {
            addError(PROPERTY_DATE_AND_TIME_OF_ISSUE, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * Optional. The value may have at most 50 characters, and an empty string passes.
     */
    private void validateCashier() {
        if (!invoiceRequest.has(PROPERTY_CASHIER)) return;
        try {
            String cashier = invoiceRequest.getString(PROPERTY_CASHIER);
            if (cashier.length() > 50) {
                addError(PROPERTY_CASHIER, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            }
        } catch (JSONException e) {
            addError(PROPERTY_CASHIER, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * buyerId is required only when buyerCostCenterId is present; otherwise it is optional. When
     * given, it must have 1 to 20 characters. Over 20 characters is reported as
     * RESPONSE_INVALID_FIELD_LENGTH in the first branch and as RESPONSE_FIELD_VALUE_TOO_LONG in
     * the second.
     */
    private void validateBuyerId() {
        if (invoiceRequest.has(PROPERTY_BUYER_COST_CENTER_ID)) {
            if (!invoiceRequest.has(PROPERTY_BUYER_ID)) {
                addError(PROPERTY_BUYER_ID, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                return;
            }

            try {
                String buyerId = invoiceRequest.getString(PROPERTY_BUYER_ID);
                if (buyerId.length() == 0) {
                    addError(PROPERTY_BUYER_ID, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                }
                if (buyerId.length() > 20) {
                    addError(PROPERTY_BUYER_ID, PosApiStatusCode.RESPONSE_INVALID_FIELD_LENGTH);
                }
            } catch (JSONException e) {
                addError(PROPERTY_BUYER_ID, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            }
        } else {
            if (!invoiceRequest.has(PROPERTY_BUYER_ID)) return;

            try {
                String buyerId = invoiceRequest.getString(PROPERTY_BUYER_ID);
                if (buyerId.length() == 0) {
                    addError(PROPERTY_BUYER_ID, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                }

                if (buyerId.length() > 20) {
                    addError(PROPERTY_BUYER_ID, PosApiStatusCode.RESPONSE_FIELD_VALUE_TOO_LONG);
                }
            } catch (JSONException e) {
                addError(PROPERTY_BUYER_ID, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            }
        }
    }

    /**
     * Optional. When given, the value must have 1 to 50 characters. Its presence also makes
     * buyerId required, which validateBuyerId checks.
     */
    private void validateBuyerCostCenterId() {
        if (!invoiceRequest.has(PROPERTY_BUYER_COST_CENTER_ID)) return;
        try {
            String buyerCostCenterId = invoiceRequest.getString(PROPERTY_BUYER_COST_CENTER_ID);
            if (buyerCostCenterId.length() == 0) {
                addError(PROPERTY_BUYER_COST_CENTER_ID, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            }

            if (buyerCostCenterId.length() > 50) {
                addError(PROPERTY_BUYER_COST_CENTER_ID, PosApiStatusCode.RESPONSE_FIELD_VALUE_TOO_LONG);
            }
        } catch (JSONException e) {
            addError(PROPERTY_BUYER_COST_CENTER_ID, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * Optional. When given, the value must have 1 to 60 characters.
     */
    private void validateInvoiceNumber() {
        if (!invoiceRequest.has(PROPERTY_INVOICE_NUMBER)) return;
        try {
            String invoiceNumber = invoiceRequest.getString(PROPERTY_INVOICE_NUMBER);
            if (invoiceNumber.length() == 0) {
                addError(PROPERTY_INVOICE_NUMBER, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            }
            if (invoiceNumber.length() > 60) {
                addError(PROPERTY_INVOICE_NUMBER, PosApiStatusCode.RESPONSE_INVALID_FIELD_LENGTH);
            }
        } catch (JSONException e) {
            addError(PROPERTY_INVOICE_NUMBER, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * referentDocumentNumber becomes required for a copy invoice or a refund transaction. The copy
     * test runs first and returns whether or not the number is valid, so a copy that is also a
     * refund is checked only once. If neither case applies, the field is optional, and its text
     * "null" is treated as absent.
     */
    private void validateReferentDocumentNumber() {
        if (invoiceRequest.has(PROPERTY_INVOICE_TYPE)) {
            try {
                String invoiceType = invoiceRequest.getString(PROPERTY_INVOICE_TYPE);
                // Matches INVOICE_TYPE_COPY_INT exactly, or "copy" in any letter case.
                if (invoiceType.equals(InvoiceRequest.INVOICE_TYPE_COPY_INT) || invoiceType.toLowerCase(Locale.ROOT).equals("Copy".toLowerCase(Locale.ROOT))) {
                    if (!invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_NUMBER)) {
                        addError(PROPERTY_REFERENT_DOCUMENT_NUMBER, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                        return;
                    }
                    validateReferentDocumentNumberData(invoiceRequest);
                    return;
                }
            } catch (JSONException e) {
            }
        }
        // A failed read of invoiceType above is ignored here, since validateInvoiceType already
        // reports it. The refund test works the same way with transactionType and
        // INVOICE_TRANSACTION_TYPE_REFUND_INT.
        if (invoiceRequest.has(PROPERTY_TRANSACTION_TYPE)) {
            try {
                String transactionType = invoiceRequest.getString(PROPERTY_TRANSACTION_TYPE);
                if (transactionType.equals(InvoiceRequest.INVOICE_TRANSACTION_TYPE_REFUND_INT) || transactionType.toLowerCase(Locale.ROOT).equals("Refund".toLowerCase(Locale.ROOT))) {
                    if (!invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_NUMBER)) {
                        addError(PROPERTY_REFERENT_DOCUMENT_NUMBER, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                        return;
                    }
                    validateReferentDocumentNumberData(invoiceRequest);
                    return;
                }
            } catch (JSONException e) {
            }
        }

        // Optional case: a missing field or the text "null" ends the check. A read failure falls
        // through, and validateReferentDocumentNumberData then reports it as an invalid value.
        try {
            if (invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_NUMBER) && invoiceRequest.getString(PROPERTY_REFERENT_DOCUMENT_NUMBER).equals("null")) {
                return;
            } else if (!invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_NUMBER)) {
                return;
            }
        } catch (JSONException ignored) {
        }

        validateReferentDocumentNumberData(invoiceRequest);
    }

    /**
     * Checks the number's shape. An empty string is reported as required and more than 50
     * characters as invalid. Otherwise the text must be two runs of exactly 8 letters or digits
     * plus a run of digits, joined by hyphens. Example: "AB12CD34-EF56GH78-7" passes, while
     * "AB12CD34-EF56GH7-7" fails because its second run has 7 characters.
     */
    private void validateReferentDocumentNumberData(JSONObject invoiceRequest) {
        try {
            String invoiceNumber = invoiceRequest.getString(PROPERTY_REFERENT_DOCUMENT_NUMBER);
            if (invoiceNumber.length() == 0) {
                addError(PROPERTY_REFERENT_DOCUMENT_NUMBER, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
            } else if (invoiceNumber.length() > 50) {
                addError(PROPERTY_REFERENT_DOCUMENT_NUMBER, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            } else {
                // The anchors make find() behave as a whole-text match, and only ASCII letters and
                // digits count.
                Pattern invoiceNumberPattern = Pattern.compile("^[A-Za-z0-9]{8}\\-[A-Za-z0-9]{8}\\-[0-9]+$");
                Matcher m = invoiceNumberPattern.matcher(invoiceNumber);
                if (!m.find()) {
                    addError(PROPERTY_REFERENT_DOCUMENT_NUMBER, PosApiStatusCode.RESPONSE_DATE_FORMAT_INVALID);
                }
            }
        } catch (JSONException e) {
            addError(PROPERTY_REFERENT_DOCUMENT_NUMBER, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * Same structure as validateReferentDocumentNumber: required for a copy invoice or a refund
     * transaction, otherwise optional, with the text "null" treated as absent.
     */
    private void validateReferentDocumentDt() {
        if (invoiceRequest.has(PROPERTY_INVOICE_TYPE)) {
            try {
                String invoiceType = invoiceRequest.getString(PROPERTY_INVOICE_TYPE);
                if (invoiceType.equals(InvoiceRequest.INVOICE_TYPE_COPY_INT) || invoiceType.toLowerCase(Locale.ROOT).equals("Copy".toLowerCase(Locale.ROOT))) {
                    if (!invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_DT)) {
                        addError(PROPERTY_REFERENT_DOCUMENT_DT, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                        return;
                    }
                    validateReferentDocumentDtData(invoiceRequest);
                    return;
                }
            } catch (JSONException e) {
            }
        }

        if (invoiceRequest.has(PROPERTY_TRANSACTION_TYPE)) {
            try {
                String transactionType = invoiceRequest.getString(PROPERTY_TRANSACTION_TYPE);
                if (transactionType.equals(InvoiceRequest.INVOICE_TRANSACTION_TYPE_REFUND_INT) || transactionType.toLowerCase(Locale.ROOT).equals("Refund".toLowerCase(Locale.ROOT))) {
                    if (!invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_DT)) {
                        addError(PROPERTY_REFERENT_DOCUMENT_DT, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                        return;
                    }
                    validateReferentDocumentDtData(invoiceRequest);
                    return;
                }
            } catch (JSONException e) {
            }
        }

        if (!invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_DT)) return;

        try {
            // Any exception from this read is ignored, and the data check below then reports the
            // unreadable value.
            if (invoiceRequest.getString(PROPERTY_REFERENT_DOCUMENT_DT).equals("null")) {
                return;
            }
        } catch (Exception ignored) {
        }

        validateReferentDocumentDtData(invoiceRequest);
    }

    /**
     * Tries the 'T' pattern first and the DATE_TIME_FORMAT space pattern second. An error is added
     * only when both parse attempts fail.
     */
    private void validateReferentDocumentDtData(JSONObject invoiceRequest) {
        try {
            String dateAndTime = invoiceRequest.getString(PROPERTY_REFERENT_DOCUMENT_DT);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat spaceFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);
            try {
                formatter.parse(dateAndTime);
            } catch (ParseException e) {
                try {
                    spaceFormatter.parse(dateAndTime);
                } catch (ParseException e2) {
                    addError(PROPERTY_REFERENT_DOCUMENT_DT, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                }
            }
        } catch (JSONException e) {
            addError(PROPERTY_REFERENT_DOCUMENT_DT, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * options is optional but must be an object with at most two keys. omitTextualRepresentation
     * and omitQRCodeGen, when present, must each be the integer 0 or 1 or the string "0" or "1".
     * Other keys are not checked by name but count toward the two-key limit.
     */
    private void validateOptions() {
        if (!invoiceRequest.has(PROPERTY_OPTIONS)) return;


        try {
            JSONObject options = invoiceRequest.getJSONObject(PROPERTY_OPTIONS);

            // Example: an object holding omitQRCodeGen set to 1 plus two other keys has three keys
            // and is rejected, even though the known key is valid.
            if (options.length() > 2) {
                addError(PROPERTY_OPTIONS, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            }

            String[] optionsKeys = {"omitTextualRepresentation", "omitQRCodeGen"};
            for (String key : optionsKeys) {
                // Error keys take the form "options.omitQRCodeGen".
                String errorKey = PROPERTY_OPTIONS + "." + key;

                if (options.has(key)) {
                    Object keyValue = options.get(key);
                    // The three branches cover Integer, String and every other type. A boolean
                    // true is neither Integer nor String, so it falls to the last branch and is
                    // rejected.
                    if (keyValue instanceof Integer && ((Integer) keyValue != 1) && ((Integer) keyValue != 0)) {
                        addError(errorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                    } else if (keyValue instanceof String && !keyValue.toString().equals("0") && !keyValue.toString().equals("1")) {
                        addError(errorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                    } else if (!(keyValue instanceof String) && !(keyValue instanceof Integer)) {
                        addError(errorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                    }
                }
            }
        } catch (JSONException e) {
            addError(PROPERTY_OPTIONS, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
        }
    }

    /**
     * items must be a non-empty array. Every field of every element is checked independently, and
     * each failure is reported under "items[i].field", with labels reported down to
     * "items[i].labels[j]".
     */
    private void validateItems() {
        JSONArray itemsJsonArray = null;
        if (!invoiceRequest.has(PROPERTY_ITEMS)) {
            addError(PROPERTY_ITEMS, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
            return;
        }

        try {
            itemsJsonArray = invoiceRequest.getJSONArray(PROPERTY_ITEMS);

            // An empty array is an invalid value, and no item checks run.
            if (itemsJsonArray.length() == 0) {
                addError(PROPERTY_ITEMS, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                return;
            }

            for (int i = 0; i < itemsJsonArray.length(); i++) {
                String errorKey = PROPERTY_ITEMS + "[" + i + "]";

                JSONObject item = null;
                try {
                    item = itemsJsonArray.getJSONObject(i);


                    // gtin is optional. When given, it must be 8 to 14 characters long; only the
                    // length is checked, not which characters are used.
                    if (item.has("gtin")) {
                        String gtinErrorKey = errorKey + ".gtin";
                        try {
                            String gtin = item.getString("gtin");

                            int length = gtin.length();
                            if (length < 8 || length > 14) {
                                addError(gtinErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_LENGTH);
                            }
                        } catch (JSONException e) {
                            addError(gtinErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                        }
                    }

                    // name is required and must have 1 to 2048 characters.
                    String itemNameErrorKey = errorKey + ".name";
                    if (!item.has("name")) {
                        addError(itemNameErrorKey, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                    } else {
                        try {
                            String name = item.getString("name");
                            if (name.length() == 0) {
                                addError(itemNameErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                            }

                            if (name.length() > 2048) {
                                addError(itemNameErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_LENGTH);
                            }
                        } catch (JSONException e) {
                            addError(itemNameErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                        }
                    }

                    // quantity is required. After any scientific-notation rewrite, it must be an
                    // unsigned number with at most three digits after the point, and it must not
                    // equal zero.
                    String itemQuantityErrorKey = errorKey + ".quantity";
                    if (!item.has("quantity")) {
                        addError(itemQuantityErrorKey, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                    } else {
                        try {
                            String quantity = item.getString("quantity");
                            // This exact text is rejected as out of range before any parsing or
                            // rewriting.
                            if (quantity.equals("9.99999999999999E10")) {
                                addError(itemQuantityErrorKey, PosApiStatusCode.RESPONSE_FIELD_VALUE_OUT_OF_RANGE);
                            } else {

                                // for scientific notation checker
                                Pattern scientificNotationPattern = Pattern.compile("-?\\d+(\\.\\d+)?(E\\d+)");
                                // The pattern needs an upper-case E and an unsigned exponent. A
                                // whole-text match is re-rendered with DecimalFormat("#"), which rounds to a
                                // whole number half-even. So "1.5E3" becomes "1500" and "1.2345E2"
                                // becomes "123", and the decimal check below only ever sees plain
                                // digits.
                                Matcher mSce = scientificNotationPattern.matcher(quantity);
                                if (mSce.matches()) {
                                    Double d = Double.parseDouble(quantity);
                                    NumberFormat formatter = new DecimalFormat("#");
                                    quantity = formatter.format(d);
                                }

                                // No sign is allowed, so a negative quantity fails here. "-2E1"
                                // first matches the notation pattern, becomes "-20", and then
                                // fails this pattern.
                                Pattern decimalNumberPattern = Pattern.compile("^\\d{1,14}\\.?\\d{0,3}$");
                                Matcher mDec = decimalNumberPattern.matcher(quantity);

                                if (!mDec.find()) {
                                    addError(itemQuantityErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                                } else {
                                    // Zero in any spelling, such as "0" or "0.000", is reported as
                                    // out of range rather than as an invalid value.
                                    if (Double.valueOf(quantity) == 0) {
                                        addError(itemQuantityErrorKey, PosApiStatusCode.RESPONSE_FIELD_VALUE_OUT_OF_RANGE);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            addError(itemQuantityErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                        }
                    }

                    // unitPrice is required and gets the same scientific-notation rewrite as
                    // quantity. It then allows at most two digits after the point and a value no
                    // greater than 10E13. Zero passes here, unlike for quantity.
                    String itemUnitPriceErrorKey = errorKey + ".unitPrice";
                    if (!item.has("unitPrice")) {
                        addError(itemUnitPriceErrorKey, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                    } else {
                        try {
                            String unitPrice = item.getString("unitPrice");

                            // for scientific notation checker
                            Pattern scientificNotationPattern = Pattern.compile("-?\\d+(\\.\\d+)?(E\\d+)");
                            Matcher mSce = scientificNotationPattern.matcher(unitPrice);
                            if (mSce.matches()) {
                                Double d = Double.parseDouble(unitPrice);
                                NumberFormat formatter = new DecimalFormat("#");
                                unitPrice = formatter.format(d);
                            }

                            // Two decimals are allowed here against three for quantity: "1.25"
                            // passes, while "1.255" fails because its third decimal is left over.
                            Pattern decimalNumberPattern = Pattern.compile("^\\d{1,14}\\.?\\d{0,2}$");
                            Matcher m = decimalNumberPattern.matcher(unitPrice);
                            if (!m.find()) {
                                addError(itemUnitPriceErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                            } else {
                                Double unitPriceDouble = Double.parseDouble(unitPrice);
                                // 10E13 equals 1.0E14, so a price of exactly that value passes,
                                // and only a larger one is rejected.
                                if (unitPriceDouble > 10E13) {
                                    addError(itemUnitPriceErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                                }
                            }
                        } catch (JSONException e) {
                            addError(itemUnitPriceErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                        }
                    }

                    // totalAmount is required and checked for form only, with the same two-decimal
                    // pattern as unitPrice. There is no range or zero check, and the value is not
                    // compared with quantity times unitPrice.
                    String totalAmountErrorKey = errorKey + ".totalAmount";
                    if (!item.has("totalAmount")) {
                        addError(totalAmountErrorKey, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                    } else {
                        try {
                            String totalAmount = item.getString("totalAmount");


                            // for scientific notation checker
                            Pattern scientificNotationPattern = Pattern.compile("-?\\d+(\\.\\d+)?(E\\d+)");
                            Matcher mSce = scientificNotationPattern.matcher(totalAmount);
                            if (mSce.matches()) {
                                Double d = Double.parseDouble(totalAmount);
                                NumberFormat formatter = new DecimalFormat("#");
                                totalAmount = formatter.format(d);
                            }

                            Pattern decimalNumberPattern = Pattern.compile("^\\d{1,14}\\.?\\d{0,2}$");
                            Matcher m = decimalNumberPattern.matcher(totalAmount);
                            if (!m.find()) {
                                addError(totalAmountErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                            }
                        } catch (JSONException e) {
                            addError(totalAmountErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                        }
                    }

                    // labels is required and must be a non-empty array. An empty array is reported
                    // as undefined tax labels under "items[i].labels". Each entry that does not
                    // match a known tax rate, or cannot be read as a string, is reported under its
                    // own index.
                    String labelsErrorKey = errorKey + ".labels";
                    if (!item.has("labels")) {
                        addError(labelsErrorKey, PosApiStatusCode.RESPONSE_FIELD_REQUIRED);
                    } else {
                        try {
                            JSONArray labelsJsonArray = item.getJSONArray("labels");

                            if (labelsJsonArray.length() == 0) {
                                addError(labelsErrorKey, PosApiStatusCode.RESPONSE_PROVIDED_TAX_LABELS_NOT_DEFINED);
                            } else {
                                for (int j = 0; j < labelsJsonArray.length(); j++) {
                                    String taxLabelError = labelsErrorKey + "[" + j + "]";
                                    try {
                                        String taxLabel = labelsJsonArray.getString(j);
                                        // Each label calls validateTaxLabelData, which queries the
                                        // database again, so an item with three labels runs the
                                        // two tax-rate queries three times.
                                        if (!validateTaxLabelData(taxLabel)) {
                                            addError(taxLabelError, PosApiStatusCode.RESPONSE_PROVIDED_TAX_LABELS_NOT_DEFINED);
                                        }
                                    } catch (JSONException e) {
                                        addError(taxLabelError, PosApiStatusCode.RESPONSE_PROVIDED_TAX_LABELS_NOT_DEFINED);
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            addError(labelsErrorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                        }
                    }


                } catch (JSONException e) {
                    // Reached when element i is not a JSON object, in which case none of its
                    // fields are checked.
                    addError(errorKey, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
                }

            }
        } catch (JSONException e) {
            // Reached when items exists but is not an array.
            addError(PROPERTY_ITEMS, PosApiStatusCode.RESPONSE_INVALID_FIELD_VALUE);
            return;
        }
    }

    /**
     * A label is known when it equals, ignoring case, the tax_rate_label of any rate returned by
     * getTaxRates, so "a" matches a stored "A". An empty rate list makes every label unknown.
     */
    private boolean validateTaxLabelData(String taxLabel) {
        List<TaxRate> taxRates = getTaxRates();
        for (TaxRate t : taxRates) {
            if (t.tax_rate_label.toLowerCase(Locale.ROOT).equals(taxLabel.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the tax rates for a reference instant: the current time by default, or the instant
     * read from referentDocumentDT when that field is present and convertible. The instant, in
     * epoch milliseconds, goes to getTaxGroupId, and the resulting id goes to
     * getTaxRatesByGroupId.
     */
    private List<TaxRate> getTaxRates() {
        long taxRateValidityDate = new Date().getTime();
        // Any exception while reading or converting the field leaves the current time in place.
        // This includes an exception from calling getTime on a null result.
        if (invoiceRequest.has(PROPERTY_REFERENT_DOCUMENT_DT)) {
            try {
                String referentDocumentDT = invoiceRequest.getString(PROPERTY_REFERENT_DOCUMENT_DT);
                Date referenceDateTime = Time.createFromString(referentDocumentDT);
                taxRateValidityDate = referenceDateTime.getTime();

            } catch (Exception e) {
            }
        }

        // Both queries run synchronously on the calling thread, once per label checked.
        int taxGroupId = db.taxRateDao().getTaxGroupId(taxRateValidityDate);
        return db.taxRateDao().getTaxRatesByGroupId(taxGroupId);
    }
}
