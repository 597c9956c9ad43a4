/*
 * Contract for turning secure element work into POS API responses; every operation returns a
 * PosApiResponse and may throw, covering status queries, PIN entry and invoice handling.
 */
package me.alvetia.plugin.sdc.Services;

import me.alvetia.plugin.sdc.PosApiResponse;

public interface SecureElementResultToPosMediator {
    PosApiResponse getEnvironmentParameters() throws Exception;

    PosApiResponse getStatus() throws Exception;

    PosApiResponse attention() throws Exception;

    PosApiResponse verifyPin(String pin) throws Exception;

    PosApiResponse getInvoice(String requestId) throws Exception;

    PosApiResponse createInvoice(String invoiceRequestJson, String invoiceRequestId) throws Exception;
}
