/*
 * Holds one invoice line, built either directly or from a JSON object. The direct constructor
 * leaves gtin null and stores labels as given. The JSON constructor treats gtin as optional,
 * throws JSONException when name, quantity, unitPrice, totalAmount or labels is missing, and
 * upper-cases every label.
 */
package me.alvetia.plugin.sdc.Fiscalization;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceItem {
    public String gtin; // barcode
    public String name;
    public Double quantity;
    public Double unitPrice;
    public ArrayList<String> labels;
    public Double totalAmount;

    public InvoiceItem(String name, Double quantity, Double unitPrice, ArrayList<String> labels, Double totalAmount) {
        this.name = name;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.labels = labels;
        this.totalAmount = totalAmount;
    }

    public InvoiceItem(JSONObject invoiceItemObject) throws JSONException {
        this.gtin = (invoiceItemObject.has("gtin")) ? invoiceItemObject.getString("gtin") : null;
        this.name = invoiceItemObject.getString("name");
        this.quantity = invoiceItemObject.getDouble("quantity");
        this.unitPrice = invoiceItemObject.getDouble("unitPrice");
        this.totalAmount = invoiceItemObject.getDouble("totalAmount");
        ArrayList<String> labels = new ArrayList<>();
        JSONArray labelsJson = invoiceItemObject.getJSONArray("labels");
        for (int i = 0; i < labelsJson.length(); i++) {
            String label = labelsJson.getString(i);
            // Locale.ROOT keeps casing independent of the device locale, so "a" becomes "A" on
            // every device.
            labels.add(label.toUpperCase(Locale.ROOT));
        }
        this.labels = labels;
    }
}
