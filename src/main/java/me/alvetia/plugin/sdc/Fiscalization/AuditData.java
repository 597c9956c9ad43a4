/*
 * Pairs an invoice request with its response for auditing and serializes both to JSON with Gson,
 * then rewrites result.sdcDateTime with the value from getSdcDateTimeAsEsdcString.
 */
package me.alvetia.plugin.sdc.Fiscalization;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditData {

    public InvoiceRequest request;
    public InvoiceResponse result;

    public AuditData(InvoiceRequest invoiceRequest, InvoiceResponse invoiceResponse) {
        this.request = invoiceRequest;
        // Mutates the caller's response; Gson skips null fields by default, so the QR code is left
        // out of the JSON.
        invoiceResponse.verificationQRCode = null;
        this.result = invoiceResponse;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        String auditDataJson = gson.toJson(this);
        try {
            JSONObject auditDataObject = new JSONObject(auditDataJson);
            JSONObject responseJson = auditDataObject.getJSONObject("result");
            responseJson.put("sdcDateTime", result.getSdcDateTimeAsEsdcString());
            auditDataObject.put("result", responseJson);
            auditDataJson = auditDataObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return auditDataJson;
    }
}
