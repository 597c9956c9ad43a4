/*
 * Defines the POS API's four-digit status codes as String constants and classifies them. isError
 * treats five codes as non-errors and everything else, unknown values included, as an error, while
 * getMessage maps each known code to display text. generalStatusCodes lists all twenty-five codes
 * in declaration order. Instances pair a property name with a list of codes, the element type that
 * PosApiResponse returns from getErrors.
 */
package me.alvetia.plugin.sdc;

import java.util.ArrayList;
import java.util.Arrays;

public class PosApiStatusCode {
    private String property;
    private ArrayList<String> errors;

    /**
     * Codes are compared as strings, so leading zeros matter: "0000" matches but "0" does not.
     * Each is a compile-time literal, which lets getMessage use them as switch labels.
     */
    public static final String RESPONSE_ALL_OK = "0000";
    public static final String RESPONSE_PIN_OK = "0100";
    public static final String RESPONSE_INTERNET_AVAILABLE = "0210";
    public static final String RESPONSE_INTERNET_UNAVAILABLE = "0220";
    /**
     * 1100 is the highest code isError still treats as a non-error; every code from 1300 up, 1999
     * included, counts as an error.
     */
    public static final String RESPONSE_STORAGE_ALMOST_FULL = "1100";
    public static final String RESPONSE_SMART_CARD_NOT_PRESENT = "1300";
    public static final String RESPONSE_AUDIT_REQUIRED = "1400";
    public static final String RESPONSE_PIN_CODE_REQUIRED = "1500";
    /**
     * The HTTP handlers return this code when a request body cannot be parsed.
     */
    public static final String RESPONSE_UNDEFINED_WARNING = "1999";
    public static final String RESPONSE_PIN_NOT_OK = "2100";
    public static final String RESPONSE_SMART_CARD_LOCKED = "2110";
    public static final String RESPONSE_SE_LOCKED = "2210";
    public static final String RESPONSE_SE_COMMUNICATION_FAILED = "2220";
    public static final String RESPONSE_SE_PROTOCOL_MISMATCH = "2230";
    public static final String RESPONSE_PROVIDED_TAX_LABELS_NOT_DEFINED = "2310";
    public static final String RESPONSE_ESDC_NOT_CONFIGURED = "2400";
    public static final String RESPONSE_FIELD_REQUIRED = "2800";
    public static final String RESPONSE_FIELD_VALUE_TOO_LONG = "2801";
    public static final String RESPONSE_FIELD_VALUE_TOO_SHORT = "2802";
    public static final String RESPONSE_INVALID_FIELD_LENGTH = "2803";
    public static final String RESPONSE_FIELD_VALUE_OUT_OF_RANGE = "2804";
    public static final String RESPONSE_INVALID_FIELD_VALUE = "2805";
    public static final String RESPONSE_DATE_FORMAT_INVALID = "2806";
    public static final String RESPONSE_ITEM_LIST_TOO_SHORT = "2807";
    public static final String RESPONSE_ITEM_LIST_TOO_LONG = "2808";

    /**
     * The caller's list is stored, not copied, so addStatus also changes that list and getStatuses
     * returns the same object.
     */
    public PosApiStatusCode(String property, ArrayList<String> errors){
        this.property = property;
        this.errors = errors;
    }
    /**
     * Appends even if the code is already present.
     */
    public void addStatus(String status){
        this.errors.add(status);
    }

    /**
     * Builds a fresh mutable list on every call, so callers may change it without affecting later
     * calls; it holds all 25 codes in declaration order.
     */
    public static ArrayList<String> generalStatusCodes(){
        return new ArrayList<>(Arrays.asList(
                RESPONSE_ALL_OK,
                RESPONSE_PIN_OK,
                RESPONSE_INTERNET_AVAILABLE,
                RESPONSE_INTERNET_UNAVAILABLE,
                RESPONSE_STORAGE_ALMOST_FULL,
                RESPONSE_SMART_CARD_NOT_PRESENT,
                RESPONSE_AUDIT_REQUIRED,
                RESPONSE_PIN_CODE_REQUIRED,
                RESPONSE_UNDEFINED_WARNING,
                RESPONSE_PIN_NOT_OK,
                RESPONSE_SMART_CARD_LOCKED,
                RESPONSE_SE_LOCKED,
                RESPONSE_SE_COMMUNICATION_FAILED,
                RESPONSE_SE_PROTOCOL_MISMATCH,
                RESPONSE_PROVIDED_TAX_LABELS_NOT_DEFINED,
                RESPONSE_ESDC_NOT_CONFIGURED,
                RESPONSE_FIELD_REQUIRED,
                RESPONSE_FIELD_VALUE_TOO_LONG,
                RESPONSE_FIELD_VALUE_TOO_SHORT,
                RESPONSE_INVALID_FIELD_LENGTH,
                RESPONSE_FIELD_VALUE_OUT_OF_RANGE,
                RESPONSE_INVALID_FIELD_VALUE,
                RESPONSE_DATE_FORMAT_INVALID,
                RESPONSE_ITEM_LIST_TOO_SHORT,
                RESPONSE_ITEM_LIST_TOO_LONG
        ));
    }
    public ArrayList<String> getStatuses() {
        return this.errors;
    }

    public String getProperty() {
        return this.property;
    }
    /**
     * Uses an allow list, not ranges: only 0000, 0100, 0210, 0220 and 1100 give false. Any other
     * string, such as "0300", and also null, gives true because contains finds no match.
     */
    public static boolean isError(String status){
        return !Arrays.asList(
                RESPONSE_ALL_OK,
                RESPONSE_PIN_OK,
                RESPONSE_INTERNET_AVAILABLE,
                RESPONSE_INTERNET_UNAVAILABLE,
                RESPONSE_STORAGE_ALMOST_FULL
        ).contains(status);
    }
    /**
     * Returns null for a code without a case, so callers must handle a missing message; a null
     * argument throws NullPointerException because switching on a null String does.
     */
    public static String getMessage(String statusCode){
        String message;

        // Matching uses String.equals, so " 0000" with a leading space falls through to default.
        switch (statusCode){
            case RESPONSE_ALL_OK:
                message = "Komanda izvrsena uspjesno";
                break;
            // 0100 has no text of its own; the code itself is returned as the message.
            case RESPONSE_PIN_OK:
                message = statusCode;
                break;
            case RESPONSE_INTERNET_AVAILABLE:
                message = "Internet konekcija je dostupna";
                break;
            case RESPONSE_INTERNET_UNAVAILABLE:
                message = "Internet konekcija je nedostupna";
                break;
            case RESPONSE_STORAGE_ALMOST_FULL:
                message = "Zauzetost prostora za skladistenje paketa za iscitavanje je 90% ili vise";
                break;
            case RESPONSE_SMART_CARD_NOT_PRESENT:
                message = "Kartica nije pronadjena";
                break;
            case RESPONSE_AUDIT_REQUIRED:
                message = "Potrebno je izvrsiti iscitavanje";
                break;
            case RESPONSE_PIN_CODE_REQUIRED:
                message = "Potrebno je unijeti PIN kod";
                break;
            case RESPONSE_UNDEFINED_WARNING:
                message = "Doslo je do neocekivane greske";
                break;
            case RESPONSE_PIN_NOT_OK:
                message = "Uneseni PIN kod nije ispravan";
                break;
            case RESPONSE_SMART_CARD_LOCKED:
                message = "Kartica je zakljucana";
                break;
            case RESPONSE_SE_LOCKED:
                message = "Bezbjedonosni element je zakljucan. Novi racuni ne mogu biti potpisani dok se ne obavi iscitavanje";
                break;
            case RESPONSE_SE_COMMUNICATION_FAILED:
                message = "Neuspjesna komunikacija sa bezbjedonosnim elementom";
                break;
            case RESPONSE_SE_PROTOCOL_MISMATCH:
                message = "Bezbjedonosni element ne podrzava zahtjevanu verziju protokola";
                break;
            case RESPONSE_PROVIDED_TAX_LABELS_NOT_DEFINED:
                message = "Poreske oznake ESIR-a nijesu definisane";
                break;
            case RESPONSE_ESDC_NOT_CONFIGURED:
                message = "PFR nije konfigurisan za potpisivanje racuna";
                break;
            case RESPONSE_FIELD_REQUIRED:
                message = "Nedostaje obavezno polje";
                break;
            case RESPONSE_FIELD_VALUE_TOO_LONG:
                message = "Vrijednost polja je veca od maksimalne ocekivane";
                break;
            case RESPONSE_FIELD_VALUE_TOO_SHORT:
                message = "Vrijednost polja je manja od minimalne ocekivane";
                break;
            case RESPONSE_INVALID_FIELD_LENGTH:
                message = "Vrijednsot polja je manja ili veca od ocekivane";
                break;
            case RESPONSE_FIELD_VALUE_OUT_OF_RANGE:
                message = "Vrijednost polja je van ocekivanog opsega";
                break;
            case RESPONSE_INVALID_FIELD_VALUE:
                message = "Polje ima nevazecu vrijednost";
                break;
            case RESPONSE_DATE_FORMAT_INVALID:
                message = "Format podataka nije ispravan";
                break;
            case RESPONSE_ITEM_LIST_TOO_SHORT:
                message = "Lista stavki je prekratka";
                break;
            case RESPONSE_ITEM_LIST_TOO_LONG:
                message = "Lista stavki je preduga";
                break;
            // Reached by any unlisted string, e.g. "0300".
            default:
                message = null;
        }
        return message;
    }
}
