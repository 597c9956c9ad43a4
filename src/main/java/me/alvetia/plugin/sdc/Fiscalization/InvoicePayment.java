/*
 * Stores one payment's amount and type, where the type may be a name such as "Cash" or a numeric
 * code string such as "1". The two arrays list the same types in the same order, and
 * getLocalizedPaymentType maps either form to one Cyrillic display label.
 */
package me.alvetia.plugin.sdc.Fiscalization;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoicePayment {

    /**
     * Names and codes come in pairs; the Cyrillic comments give the display label each pair maps
     * to.
     */
    public static final String PAYMENT_TYPE_CASH = "Cash"; //готовина
    public static final String PAYMENT_TYPE_CARD = "Card"; //платна картица
    public static final String PAYMENT_TYPE_CHECK = "Check"; //чек
    public static final String PAYMENT_TYPE_WIRE_TRANSFER = "WireTransfer"; //пренос на рачун
    public static final String PAYMENT_TYPE_VOUCHER = "Voucher"; //ваучер
    public static final String PAYMENT_TYPE_MOBILE_MONEY = "MobileMoney"; //инстант плаћање
    public static final String PAYMENT_TYPE_OTHER = "Other"; //друго безготовинско плаћање

    public static final String PAYMENT_TYPE_CASH_INT = "1"; //готовина
    public static final String PAYMENT_TYPE_CARD_INT = "2"; //платна картица
    public static final String PAYMENT_TYPE_CHECK_INT = "3"; //чек
    public static final String PAYMENT_TYPE_WIRE_TRANSFER_INT = "6"; //пренос на рачун
    public static final String PAYMENT_TYPE_VOUCHER_INT = "4"; //ваучер
    public static final String PAYMENT_TYPE_MOBILE_MONEY_INT = "5"; //инстант плаћање
    public static final String PAYMENT_TYPE_OTHER_INT = "0"; //друго безготовинско плаћање

    /**
     * Ordered by code, so the index equals the numeric code: paymentTypes[4] is "Voucher" and
     * paymentTypes[6] is "WireTransfer", matching their codes "4" and "6".
     */
    public static final String[] paymentTypes = new String[]{
            PAYMENT_TYPE_OTHER,
            PAYMENT_TYPE_CASH,
            PAYMENT_TYPE_CARD,
            PAYMENT_TYPE_CHECK,
            PAYMENT_TYPE_VOUCHER,
            PAYMENT_TYPE_MOBILE_MONEY,
            PAYMENT_TYPE_WIRE_TRANSFER
    };

    /**
     * Parallel to paymentTypes: the entry at each index is the code for the name at that index,
     * and also equals the index as text.
     */
    public static final String[] paymentTypesIntegers = new String[]{
            PAYMENT_TYPE_OTHER_INT,
            PAYMENT_TYPE_CASH_INT,
            PAYMENT_TYPE_CARD_INT,
            PAYMENT_TYPE_CHECK_INT,
            PAYMENT_TYPE_VOUCHER_INT,
            PAYMENT_TYPE_MOBILE_MONEY_INT,
            PAYMENT_TYPE_WIRE_TRANSFER_INT
    };

    public Double amount;
    /**
     * Either a name constant or a numeric code constant; getLocalizedPaymentType accepts both.
     */
    public String paymentType;

    public InvoicePayment(Double amount, String paymentType) {
        this.amount = amount;
        this.paymentType = paymentType;
    }

    /**
     * Both keys are required; a missing one throws JSONException.
     */
    public InvoicePayment(JSONObject paymentObject) throws JSONException {
        this.amount = paymentObject.getDouble("amount");
        this.paymentType = paymentObject.getString("paymentType");
    }

    public String getLocalizedPaymentType() {

        String localizedPaymentTypeName = null;
        // A null paymentType makes this String switch throw NullPointerException, and matching is
        // case-sensitive.
        switch (this.paymentType) {
            case PAYMENT_TYPE_OTHER_INT:
            case PAYMENT_TYPE_OTHER:
                localizedPaymentTypeName = "Друго безготовинско плаћање";
                break;
            case PAYMENT_TYPE_MOBILE_MONEY_INT:
            case PAYMENT_TYPE_MOBILE_MONEY:
                localizedPaymentTypeName = "Инстант плаћање";
                break;
            case PAYMENT_TYPE_VOUCHER_INT:
            case PAYMENT_TYPE_VOUCHER:
                localizedPaymentTypeName = "Ваучер";
                break;
            case PAYMENT_TYPE_WIRE_TRANSFER_INT:
            case PAYMENT_TYPE_WIRE_TRANSFER:
                localizedPaymentTypeName = "Пренос на рачун";
                break;
            case PAYMENT_TYPE_CHECK_INT:
            case PAYMENT_TYPE_CHECK:
                localizedPaymentTypeName = "Чек";
                break;
            case PAYMENT_TYPE_CARD_INT:
            case PAYMENT_TYPE_CARD:
                localizedPaymentTypeName = "Платна картица";
                break;
            case PAYMENT_TYPE_CASH_INT:
            case PAYMENT_TYPE_CASH:
                localizedPaymentTypeName = "Готовина";
                break;
        }
        // Null when nothing matches, for example "7" or "cash" in lower case.
        return localizedPaymentTypeName;
    }
}
