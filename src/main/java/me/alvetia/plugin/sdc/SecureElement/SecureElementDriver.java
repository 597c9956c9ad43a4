/*
 * Declares the operations a secure element backend offers: applet selection, a card presence
 * check, PIN verification, certificate and public key export, version queries, invoice signing,
 * amount status, internal data export, and the start and end of an audit. Every operation may
 * throw, and all but checkForCard return the card's reply as a SecureElementCommandResult.
 */
package me.alvetia.plugin.sdc.SecureElement;

import java.util.ArrayList;
import java.util.Date;

import me.alvetia.plugin.sdc.Fiscalization.InvoiceRequest;
import me.alvetia.plugin.sdc.Fiscalization.TaxItem;

public interface SecureElementDriver {

    SecureElementCommandResult selectApplet() throws Exception;

    void checkForCard() throws Exception;

    SecureElementCommandResult verifyPin(String pin) throws Exception;

    SecureElementCommandResult exportCertificate() throws Exception;

    SecureElementCommandResult exportTaxCorePublicKey() throws Exception;

    SecureElementCommandResult getApiVersion() throws Exception;

    SecureElementCommandResult getAuditVersion() throws Exception;

    SecureElementCommandResult signInvoice(InvoiceRequest invoiceRequest, ArrayList<TaxItem> taxItems, String tin, Date signingTime) throws Exception;

    SecureElementCommandResult getAmountStatus() throws Exception;

    SecureElementCommandResult exportInternalData() throws Exception;

    SecureElementCommandResult getTaxCorePublicKey() throws Exception;

    SecureElementCommandResult startAudit() throws Exception;

    SecureElementCommandResult endAudit(byte[] bytes) throws Exception;
}
