/*
 * VSDC flavour of Sdc. Every operation except verifyPin first calls setupHttpClient, then issues
 * one GET or POST to a fixed path under url from its callback, and passes the formatted result to
 * the caller unchanged. Because the type is VSDC, a non-null certAlias makes setupHttpClient
 * present that KeyChain certificate as the TLS client certificate.
 */
package me.alvetia.plugin.sdc;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Vsdc extends Sdc {

    public Vsdc(Context ctx, Activity activity, String url, String pac, String certAlias) {
        super(ctx, activity, url, pac, certAlias, "VSDC");
    }

    /**
     * No VSDC request is made for a PIN check; the caller always gets the not_supported error.
     */
    public void verifyPin(String pin, final SdcResultCallback callback) {
        callback.onResult(formatError("not_supported", "not_supported"));
    }

    /**
     * Moves the requestId field out of the invoice JSON and into the RequestId header, then posts
     * to /invoices. For example, {"requestId":"r1","items":[]} posts {"items":[]} with RequestId
     * r1. Without a requestId field, getString throws after parsing has succeeded, so the invoice
     * is posted unchanged and without a RequestId header.
     */
    public void createInvoice(String requestBody, final SdcResultCallback callback) {
        String requestId = null;
        JSONObject invoiceJson = null;
        try {
            invoiceJson = new JSONObject(requestBody);
            requestId = invoiceJson.getString("requestId");
            invoiceJson.remove("requestId");
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not JSON gets the undefined warning, as from Esdc.createInvoice.
            if (invoiceJson == null) {
                PosApiResponse warning = PosApiResponse.undefinedWarning();
                callback.onResult(formatError(warning.getStatusMessage(), warning.getStatus()));
                return;
            }
        }
        final JSONObject finalInvoiceJson = invoiceJson;
        final String finalRequestId = requestId;
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String response) {
                post("/invoices", finalInvoiceJson.toString(), finalRequestId, new SdcResultCallback() {
                    @Override
                    public void onResult(String response) {
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * requestId is appended to the path as given, with no URL encoding; e.g. abc requests
     * /invoices/abc.
     */
    public void getInvoice(String requestId, final SdcResultCallback callback) {
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String response) {
                get("/invoices/" + requestId, new SdcResultCallback() {
                    @Override
                    public void onResult(String response) {
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    public void getEnvironmentParameters(final SdcResultCallback callback) {
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String response) {
                get("/environment-parameters", new SdcResultCallback() {
                    @Override
                    public void onResult(String response) {
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    public void getStatus(final SdcResultCallback callback) {
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String response) {
                get("/status",  new SdcResultCallback() {
                    @Override
                    public void onResult(String response) {
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    public void getAttention(final SdcResultCallback callback) {
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String response) {
                get("/attention", new SdcResultCallback() {
                    @Override
                    public void onResult(String response) {
                        callback.onResult(response);
                    }
                });
            }
        });
    }
}
