/*
 * Holds one tax line (label, category name and type, rate, amount), read by InvoiceResponse's
 * journal for its tax table and tax total.
 */
package me.alvetia.plugin.sdc.Fiscalization;

public class TaxItem {
    public String label;
    public String categoryName;
    public int categoryType;
    public Double rate;
    public Double amount;

    public TaxItem(String label, String categoryName, int categoryType, Double rate, Double amount) {
        this.label = label;
        this.categoryName = categoryName;
        this.categoryType = categoryType;
        this.rate = rate;
        this.amount = amount;
    }

    /**
     * Leaves categoryType at 0 and amount null, so amount must be assigned before setJournal sums
     * it.
     */
    public TaxItem(String label, String categoryName, Double rate) {
        this.label = label;
        this.categoryName = categoryName;
        this.rate = rate;
    }
}
