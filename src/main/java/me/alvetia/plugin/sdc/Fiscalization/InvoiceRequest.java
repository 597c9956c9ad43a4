/*
 * Builds a fiscal invoice request from JSON or from ready-made lists, turns numeric or loosely
 * cased type codes into the canonical type names, and computes per-label tax totals from tax rates
 * stored in the database. The JSON constructor fills fields in a fixed order: issue time, types,
 * buyer and cashier fields, the referent document, payments, items, then options. The tax
 * calculation depends on that order: getTaxGroupId reads the types and the referent date set
 * earlier, and calculateTaxes asks the database for rates of that group per item label. The
 * remaining methods derive counter extensions, localized labels, option flags and a Gson JSON form
 * from the same public fields.
 */
package me.alvetia.plugin.sdc.Fiscalization;

import android.content.Context;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.TaxRate;
import me.alvetia.plugin.sdc.Helpers.Money;
import me.alvetia.plugin.sdc.Helpers.Time;
import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Validators.InvoiceRequestValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceRequest {
    public static final String INVOICE_TYPE_NORMAL = "Normal";
    public static final String INVOICE_TYPE_PROFORMA = "Proforma";
    public static final String INVOICE_TYPE_COPY = "Copy";
    public static final String INVOICE_TYPE_TRAINING = "Training";
    public static final String INVOICE_TYPE_ADVANCE = "Advance";

    public static final String INVOICE_TYPE_NORMAL_INT = "0";
    public static final String INVOICE_TYPE_PROFORMA_INT = "1";
    public static final String INVOICE_TYPE_COPY_INT = "2";
    public static final String INVOICE_TYPE_TRAINING_INT = "3";
    public static final String INVOICE_TYPE_ADVANCE_INT = "4";

    /**
     * Same order as invoiceTypesIntegers, so the name and the numeric code at one index describe
     * the same type.
     */
    public static final String[] invoiceTypes = new String[] {
            INVOICE_TYPE_NORMAL,
            INVOICE_TYPE_PROFORMA,
            INVOICE_TYPE_COPY,
            INVOICE_TYPE_TRAINING,
            INVOICE_TYPE_ADVANCE,
    };

    public static final String[] invoiceTypesIntegers = new String[] {
            INVOICE_TYPE_NORMAL_INT,
            INVOICE_TYPE_PROFORMA_INT,
            INVOICE_TYPE_COPY_INT,
            INVOICE_TYPE_TRAINING_INT,
            INVOICE_TYPE_ADVANCE_INT,
    };

    /**
     * Maps each numeric code to its name, for example "2" to "Copy"; setInvoiceTypes uses it when
     * the request gives a code instead of a name.
     */
    public static Map<String, String> invoiceTypeMapping = new HashMap<>();

    static {
        invoiceTypeMapping.put(INVOICE_TYPE_NORMAL_INT, INVOICE_TYPE_NORMAL);
        invoiceTypeMapping.put(INVOICE_TYPE_PROFORMA_INT, INVOICE_TYPE_PROFORMA);
        invoiceTypeMapping.put(INVOICE_TYPE_COPY_INT, INVOICE_TYPE_COPY);
        invoiceTypeMapping.put(INVOICE_TYPE_TRAINING_INT, INVOICE_TYPE_TRAINING);
        invoiceTypeMapping.put(INVOICE_TYPE_ADVANCE_INT, INVOICE_TYPE_ADVANCE);
    }

    public static final String INVOICE_TRANSACTION_TYPE_SALE = "Sale";
    public static final String INVOICE_TRANSACTION_TYPE_REFUND = "Refund";

    public static final String INVOICE_TRANSACTION_TYPE_SALE_INT = "0";
    public static final String INVOICE_TRANSACTION_TYPE_REFUND_INT = "1";

    public static Map<String, String> transactionTypeMapping = new HashMap<>();

    static{
        transactionTypeMapping.put(INVOICE_TRANSACTION_TYPE_SALE_INT, INVOICE_TRANSACTION_TYPE_SALE);
        transactionTypeMapping.put(INVOICE_TRANSACTION_TYPE_REFUND_INT, INVOICE_TRANSACTION_TYPE_REFUND);
    }

    /**
     * Same order as invoiceTransactionTypesIntegers, so index 0 is Sale/"0" and index 1 is
     * Refund/"1".
     */
    public static final String[] invoiceTransactionTypes = new String[] {
            InvoiceRequest.INVOICE_TRANSACTION_TYPE_SALE,
            InvoiceRequest.INVOICE_TRANSACTION_TYPE_REFUND,
    };

    public static final String[] invoiceTransactionTypesIntegers = new String[] {
            INVOICE_TRANSACTION_TYPE_SALE_INT,
            INVOICE_TRANSACTION_TYPE_REFUND_INT,
    };

    /**
     * Keys read from the request's "options" object and also used as keys of the options map.
     */
    public static final String OPTION_OMIT_QR_CODE = "omitQRCodeGen";
    public static final String OPTION_OMIT_JOURNAL = "omitTextualRepresentation";
    public String dateAndTimeOfIssue;
    /**
     * After JSON construction this holds a name such as "Normal", never the numeric code, because
     * setInvoiceTypes maps codes to names.
     */
    public String invoiceType;

    public String transactionType;
    public ArrayList<InvoicePayment> payment;

    public String cashier;
    public String buyerId;
    public String buyerCostCenterId;
    public String invoiceNumber;
    public String referentDocumentNumber;
    public String referentDocumentDT;
    public String requestId;

    public ArrayList<InvoiceItem> items;

    /**
     * Stays null unless the request carried at least one recognised option; shouldGenerateQrCode
     * and shouldGenerateJournal treat null as "generate everything".
     */
    public HashMap<String, String> options;

    // Gson skips transient fields
    private transient AppDatabase db;
    private transient Context context;

    /**
     * Sets only the types, payments and items; dateAndTimeOfIssue, the referent document fields
     * and options stay null.
     */
    public InvoiceRequest(String invoiceType, String transactionType, ArrayList<InvoicePayment> payments, ArrayList<InvoiceItem> items, Context context) {
        this.invoiceType = invoiceType;
        this.transactionType = transactionType;
        this.payment = payments;
        this.items = items;

        this.context = context;
        this.db = DbService.getDbInstance(context);
    }

    /**
     * Throws JSONException when "invoiceType", "transactionType", "payment" or "items" is missing,
     * since those are read with getString or getJSONArray rather than guarded by has.
     */
    public InvoiceRequest(JSONObject invoiceData, Context context) throws JSONException, ParseException {
        this.context = context;
        this.db = DbService.getDbInstance(context);

        setDateAndTimeOfIssue(invoiceData);
        setInvoiceTypes(invoiceData);

        cashier = (invoiceData.has("cashier")) ? invoiceData.getString("cashier") : null;
        buyerId = (invoiceData.has("buyerId")) ? invoiceData.getString("buyerId") : null;
        buyerCostCenterId = (invoiceData.has("buyerCostCenterId")) ? invoiceData.getString("buyerCostCenterId") : null;
        invoiceNumber = (invoiceData.has("invoiceNumber")) ? invoiceData.getString("invoiceNumber") : null;

        // The text "null" counts as no referent document. Once a number is given,
        // "referentDocumentDT" becomes mandatory, since getString throws if it is absent.
        if (invoiceData.has("referentDocumentNumber") && !invoiceData.getString("referentDocumentNumber").equals("null")) {
            String referentDocumentDT = invoiceData.getString("referentDocumentDT");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat spaceFormatter = new SimpleDateFormat(InvoiceRequestValidator.DATE_TIME_FORMAT);
            try {
                // Converts an ISO-style value such as "2020-01-02T10:11:12" into
                // InvoiceRequestValidator.DATE_TIME_FORMAT, which getTaxGroupId later uses to
                // parse the same field.
                Date date = formatter.parse(referentDocumentDT);
                referentDocumentDT = spaceFormatter.format(date);
            } catch (Exception e) {
                // Keep the value as received if it cannot be parsed
            }

            this.referentDocumentNumber = invoiceData.getString("referentDocumentNumber");
            this.referentDocumentDT =  referentDocumentDT;
        }

        ArrayList<InvoicePayment> payments = new ArrayList<>();
        JSONArray paymentsJson = invoiceData.getJSONArray("payment");
        for (int i=0; i<paymentsJson.length(); i++) {
            JSONObject paymentJson = paymentsJson.getJSONObject(i);
            payments.add(new InvoicePayment(paymentJson));
        }
        this.payment = payments;

        ArrayList<InvoiceItem> items = new ArrayList<>();
        JSONArray itemsJson = invoiceData.getJSONArray("items");
        for (int i=0; i<itemsJson.length(); i++) {
            JSONObject itemJson = itemsJson.getJSONObject(i);
            items.add(new InvoiceItem(itemJson));
        }
        this.items = items;

        // Runs last so a malformed options object fails only after all required data has been
        // read.
        setOptions(invoiceData);
    }

    /**
     * Without a supplied value the current time is used; both paths go through
     * Time.removeMiliSeconds so the stored string has the same shape.
     */
    private void setDateAndTimeOfIssue(JSONObject invoiceData) throws ParseException, JSONException {
        String dateAndTimeOfIssue = null;
        if (!invoiceData.has("dateAndTimeOfIssue")) {
            Date currentTime = Time.getCurrentDateTime();
            dateAndTimeOfIssue = Time.toString(currentTime);
        } else {
            dateAndTimeOfIssue = invoiceData.getString("dateAndTimeOfIssue");
        }
        this.dateAndTimeOfIssue = Time.removeMiliSeconds(dateAndTimeOfIssue);
    }

    /**
     * Accepts either a name in any case or a numeric code. "REFUND" becomes "Refund" through the
     * capitalisation branch, and "1" becomes "Refund" through the mapping loop. A one-character
     * value that is not a listed code leaves the field unchanged, which is null in the JSON
     * constructor.
     */
    private void setInvoiceTypes(JSONObject invoiceData) throws  JSONException {
        String invoiceTypeData = invoiceData.getString("invoiceType");
        // Codes are single characters, so only longer values are normalised as names; the loop
        // below then finds no code match for them.
        if (invoiceTypeData.length() > 1) {
            invoiceType = invoiceTypeData.substring(0, 1).toUpperCase() + invoiceTypeData.substring(1).toLowerCase();
        }
        for (String s: invoiceTypesIntegers) {
            if (s.equals(invoiceTypeData)) {
                invoiceType = invoiceTypeMapping.get(invoiceTypeData);
                break;
            }
        }

        String transactionTypeData = invoiceData.getString("transactionType");
        if (transactionTypeData.length() > 1) {
            transactionType = transactionTypeData.substring(0, 1).toUpperCase() + transactionTypeData.substring(1).toLowerCase();
        }
        for (String s: invoiceTransactionTypesIntegers) {
            if (s.equals(transactionTypeData)) {
                transactionType = transactionTypeMapping.get(transactionTypeData);
                break;
            }
        }
    }

    /**
     * Values are kept as strings whatever their JSON type: 1 becomes "1" and true becomes "true".
     * Keys other than the two option names are ignored.
     */
    private void setOptions(JSONObject invoiceData) throws JSONException {
        if (!invoiceData.has("options")) {
            return;
        }
        JSONObject optionsJson = invoiceData.getJSONObject("options");
        HashMap<String, String> options = new HashMap<>();

        if (optionsJson.has(OPTION_OMIT_QR_CODE)) {
            Object omitQrCodeOptionData = optionsJson.get(OPTION_OMIT_QR_CODE);
            String omitQrCode = (omitQrCodeOptionData instanceof Integer) ? String.valueOf(omitQrCodeOptionData) : omitQrCodeOptionData.toString();
            options.put(OPTION_OMIT_QR_CODE, omitQrCode);
        }

        if (optionsJson.has(OPTION_OMIT_JOURNAL)) {
            Object omitJournalData = optionsJson.get(OPTION_OMIT_JOURNAL);
            String omitJournal = (omitJournalData instanceof Integer) ? String.valueOf(omitJournalData) : omitJournalData.toString();
            options.put(OPTION_OMIT_JOURNAL, omitJournal);
        }

        if (options.size() > 0) {
            this.options = options;
        }
    }

    public ArrayList<InvoiceItem> getItems() {
        return this.items;
    }

    /**
     * Returns one TaxItem per tax label, summed over all items. Each item's rates come from the
     * database by tax group and the item's labels. The map iteration order decides the order of
     * the result.
     */
    public ArrayList<TaxItem> calculateTaxes() throws ParseException {
        int taxGroupId = this.getTaxGroupId();
        List<TaxRate> taxRatesToBeApplied = db.taxRateDao().getTaxRatesByGroupId(taxGroupId);
        ArrayList<TaxRate> itemAmountPerQuantityTaxLabels = new ArrayList<>();
        ArrayList<TaxRate> itemTaxOnTotalTaxLabels = new ArrayList<>();
        ArrayList<TaxRate> itemTaxOnNetTaxLabels = new ArrayList<>();

        // Category types: 0 = tax on net, 1 = tax on total, 2 = per quantity
        for (TaxRate taxRate: taxRatesToBeApplied) {
            if (taxRate.tax_category_type == TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_NET) {
                itemTaxOnNetTaxLabels.add(taxRate);
            } else if (taxRate.tax_category_type == TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_TOTAL) {
                itemTaxOnTotalTaxLabels.add(taxRate);
            } else {
                itemAmountPerQuantityTaxLabels.add(taxRate);
            }
        }

        HashMap<String, ArrayList<TaxItem>> allTaxItems = new HashMap<>();

        for (InvoiceItem item: this.getItems()) {
            // Local copy that the per-quantity taxes reduce; the item's own totalAmount is not
            // changed.
            Double totalAmount = item.totalAmount;
            List<TaxRate> itemTaxRates = db.taxRateDao().getTaxRatesByLabelGroupId(taxGroupId, item.labels);

            // Two separate foreach loops to calculate Per Quantity Tax Rates first followed by everything else
            for (TaxRate itemTaxRate: itemTaxRates) {
                if (itemTaxRate.tax_category_type == TaxRate.TAX_RATE_CATEGORY_TYPE_AMOUNT_PER_QUANTITY) {
                    TaxItem taxItem = calculateItemTaxRate(item, itemTaxRate, itemTaxRates, totalAmount);
                    totalAmount -= taxItem.amount;

                    // Groups tax items by label so that the same label across several items is
                    // summed below.
                    ArrayList<TaxItem> labelTaxItems = (allTaxItems.containsKey(itemTaxRate.tax_rate_label)) ? allTaxItems.get(itemTaxRate.tax_rate_label) : new ArrayList<>();
                    labelTaxItems.add(taxItem);
                    allTaxItems.put(itemTaxRate.tax_rate_label, labelTaxItems);
                }
            }

            for (TaxRate itemTaxRate: itemTaxRates) {
                if (itemTaxRate.tax_category_type != TaxRate.TAX_RATE_CATEGORY_TYPE_AMOUNT_PER_QUANTITY) {
                    TaxItem taxItem = calculateItemTaxRate(item, itemTaxRate, itemTaxRates, totalAmount);
                    ArrayList<TaxItem> labelTaxItems = (allTaxItems.containsKey(itemTaxRate.tax_rate_label)) ? allTaxItems.get(itemTaxRate.tax_rate_label) : new ArrayList<>();
                    labelTaxItems.add(taxItem);
                    allTaxItems.put(itemTaxRate.tax_rate_label, labelTaxItems);
                }
            }
        }

        // sum up the taxAmounts for same tax labels and return ArrayList<TaxItem>
        ArrayList<TaxItem> taxItemsByLabel = new ArrayList<>();
        for (String key: allTaxItems.keySet()) {
            Double sumOfTaxAmounts = 0.0;
            for (TaxItem taxItem: allTaxItems.get(key)) {
                sumOfTaxAmounts += taxItem.amount;
            }
            // The first item of each label is reused as the result and its amount is overwritten
            // with the label total, so the other items of that label are dropped.
            TaxItem firstTaxItem = allTaxItems.get(key).get(0);
            firstTaxItem.amount = sumOfTaxAmounts;
            taxItemsByLabel.add(firstTaxItem);
        }

        return taxItemsByLabel;
    }

    /**
     * totalAmount is a gross amount that already includes every percentage tax of the item. The
     * formulas extract each rate's share from it, using all of the item's rates, not only the one
     * being computed.
     */
    private TaxItem calculateItemTaxRate(InvoiceItem item, TaxRate taxRate, List<TaxRate> itemTaxRates, Double totalAmount) {
        TaxItem taxItem = new TaxItem(taxRate.tax_rate_label, taxRate.tax_category_name, taxRate.tax_rate);
        if (taxRate.tax_category_type == TaxRate.TAX_RATE_CATEGORY_TYPE_AMOUNT_PER_QUANTITY) {
            taxItem.categoryType = TaxRate.TAX_RATE_CATEGORY_TYPE_AMOUNT_PER_QUANTITY;
            // Independent of price: quantity 3 at a rate of 0.5 gives 1.5, rounded through
            // Money.round with 4.
            taxItem.amount = Money.round(item.quantity * taxRate.tax_rate, 4);
            return taxItem;
        }

        ArrayList<TaxRate> taxRatesOnNet = new ArrayList<>();
        Double sumTaxRatesOnNet = 0.0;

        ArrayList<TaxRate> taxRatesOnTotal = new ArrayList<>();
        Double sumTaxRatesOnTotal = 0.0;

        for (TaxRate taxR: itemTaxRates) {
            if (taxR.tax_category_type == TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_NET) {
                taxRatesOnNet.add(taxR);
                sumTaxRatesOnNet = sumTaxRatesOnNet + taxR.tax_rate;
            } else if (taxR.tax_category_type == TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_TOTAL) {
                taxRatesOnTotal.add(taxR);
                sumTaxRatesOnTotal += taxR.tax_rate;
            }
        }

        if (taxRatesOnTotal.size() == 0) {
            taxItem.categoryType = TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_NET;
            // With only tax-on-net rates the gross is net times (100 + sum of net rates)/100, so
            // each share is gross times rate/(100 + sum). Example: gross 130 with rates 10 and 20
            // gives 130*10/130 = 10 and 130*20/130 = 20.
            Double amount = totalAmount * taxRate.tax_rate / (100 + sumTaxRatesOnNet);
            taxItem.amount = Money.round(amount, 4);
            return taxItem;
        }

        if (taxRate.tax_category_type == TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_TOTAL) {
            taxItem.categoryType = TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_TOTAL;
            // Strips all on-total rates at once and takes this rate's part. Example: gross 105
            // with a single 5 on-total rate gives 105/1.05*0.05 = 5.
            Double amount = totalAmount / (1 + sumTaxRatesOnTotal / 100) * (taxRate.tax_rate / 100);
            taxItem.amount = Money.round(amount, 4);
            return taxItem;
        }

        taxItem.categoryType = TaxRate.TAX_RATE_CATEGORY_TYPE_TAX_ON_NET;
        // First removes the on-total rates, then splits the rest as in the net-only case. Example:
        // gross 126, on-total 5 and net 20 give 126/1.05 = 120, then 120*20/120 = 20.
        Double amount = totalAmount / (1 + sumTaxRatesOnTotal / 100) * (taxRate.tax_rate) / (100 + sumTaxRatesOnNet);
        taxItem.amount = Money.round(amount, 4);
        return taxItem;
    }

    /**
     * Refunds and copies with a referent document use the rates valid at that document's time;
     * every other request uses the rates valid now. The referent date must parse with
     * InvoiceRequestValidator.DATE_TIME_FORMAT.
     */
    public int getTaxGroupId() throws ParseException {
        long taxRateValidityDate = new Date().getTime();
        if ((this.transactionType.equals(INVOICE_TRANSACTION_TYPE_REFUND) || this.invoiceType.equals(INVOICE_TYPE_COPY))
                && this.referentDocumentDT != null && this.referentDocumentNumber != null) {
            Date referenceDateTime = Time.createFromString(referentDocumentDT, InvoiceRequestValidator.DATE_TIME_FORMAT);
            taxRateValidityDate = referenceDateTime.getTime();
        }
        return db.taxRateDao().getTaxGroupId(taxRateValidityDate);
    }

    /**
     * Sums the items' gross totals; an empty item list yields 0.0.
     */
    public Double getTotalAmount() {
        Double totalAmount = 0.0;
        for (InvoiceItem item: this.items) {
            totalAmount += item.totalAmount;
        }

        return Money.round(totalAmount, 4);
    }

    /**
     * Takes the first letter of each type name, for example Normal and Sale give "NS", and Copy
     * and Refund give "CR".
     */
    public String getInvoiceCounterExtension() {
        char[] extArray = {
                invoiceType.charAt(0),
                transactionType.charAt(0)
        };
        return String.valueOf(extArray);
    }

    /**
     * Same two-letter scheme built from the Cyrillic labels; it relies on both localized getters
     * returning a non-null label.
     */
    public String getLocalizedInvoiceCounterExtension() {
        char[] extArray = {
                this.getLocalizedInvoiceType().charAt(0),
                this.getLocalizedTransactionType().charAt(0)
        };
        return String.valueOf(extArray);
    }

    /**
     * Returns a fixed Cyrillic label for each of the five invoice types, and null for any other
     * value.
     */
    public String getLocalizedInvoiceType() {
        if (this.invoiceType.equals(InvoiceRequest.INVOICE_TYPE_NORMAL)) {
            return "ПРОМЕТ";
        } else if (this.invoiceType.equals(InvoiceRequest.INVOICE_TYPE_COPY)) {
            return "КОПИЈА";
        } else if (this.invoiceType.equals(InvoiceRequest.INVOICE_TYPE_ADVANCE)) {
            return "АВАНС";
        } else if (this.invoiceType.equals(InvoiceRequest.INVOICE_TYPE_TRAINING)) {
            return "ОБУКА";
        } else if (this.invoiceType.equals(InvoiceRequest.INVOICE_TYPE_PROFORMA)) {
            return "ПРЕДРАЧУН";
        }
        return null;
    }

    /**
     * Returns a fixed Cyrillic label for Sale and for Refund, and null for any other value.
     */
    public String getLocalizedTransactionType() {
        if (this.transactionType.equals(InvoiceRequest.INVOICE_TRANSACTION_TYPE_SALE)) {
            return "ПРОДАЈА";
        } else if (this.transactionType.equals(InvoiceRequest.INVOICE_TRANSACTION_TYPE_REFUND)) {
            return "РЕФУНДАЦИЈА";
        }
        return null;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Generation is the default. It happens only when the option is absent or exactly "0", so "1"
     * or "true" both suppress the QR code.
     */
    public boolean shouldGenerateQrCode() {
        if (this.options == null) {
            return true;
        }
        if (this.options.get(OPTION_OMIT_QR_CODE) == null) {
            return true;
        }
        return this.options.get(OPTION_OMIT_QR_CODE).equals("0");
    }

    /**
     * Same rule as the QR option: only a missing value or "0" keeps the textual representation.
     */
    public boolean shouldGenerateJournal() {
        if (this.options == null) {
            return true;
        }
        if (this.options.get(OPTION_OMIT_JOURNAL) == null) {
            return true;
        }
        return this.options.get(OPTION_OMIT_JOURNAL).equals("0");
    }

    /**
     * Serialises the public fields under their own names; Gson leaves out null fields by default,
     * so an unset options map or referent document does not appear.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
