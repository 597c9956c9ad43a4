/*
 * Forwards each SDC operation as an HTTP request to the configured URL instead of to a local card
 * service. Every public method first calls the inherited setupHttpClient, and only from inside its
 * callback issues the GET or POST, so the client is ready before each request. The setup
 * callback's own data is ignored. The server's reply string goes unchanged to the caller's
 * callback. Invoices are the one request whose body is altered: the requestId field is taken out
 * of the JSON and handed to post separately.
 */
package me.alvetia.plugin.sdc;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DevSdc extends Sdc {

    public DevSdc(Context context, Activity activity, String url) {
        // The URL and the "DEVSDC" label go to Sdc, and the other two arguments are passed as
        // null.
        super(context, activity, url, null, null, "DEVSDC");
    }

    @Override
    public void verifyPin(String pin, SdcResultCallback callback) {
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String data) {
                // The pin is sent as the raw request body. The null third argument means no
                // request id goes with it, unlike the invoice post.
                post("/pin", pin, null, new SdcResultCallback() {
                    @Override
                    public void onResult(String data) {
                        callback.onResult(data);
                    }
                });
            }
        });
    }

    @Override
    public void createInvoice(String invoice, SdcResultCallback callback) {
        // Both start as null so the catch can tell text that is not JSON (invoiceJson still null)
        // from JSON that lacks requestId (invoiceJson set, requestId still null).
        JSONObject invoiceJson = null;
        String requestId = null;
        try {
            invoiceJson = new JSONObject(invoice);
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
        // Copied into final locals because the anonymous callbacks may only capture effectively
        // final variables, and the originals are assigned inside the try. When requestId was
        // missing, the request still goes out with the JSON unchanged and a null request id.
        JSONObject finalInvoiceJson = invoiceJson;
        String finalRequestId = requestId;
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String data) {
                post("/invoices", finalInvoiceJson.toString(), finalRequestId, new SdcResultCallback() {
                    @Override
                    public void onResult(String data) {
                        callback.onResult(data);
                    }
                });
            }
        });
    }

    @Override
    public void getInvoice(String requestId, SdcResultCallback callback) {
        // The id is appended to the path as given, so requestId "x1" yields GET /invoices/x1, with
        // no encoding or checking here.
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String data) {
                get("/invoices/" + requestId, new SdcResultCallback() {
                    @Override
                    public void onResult(String data) {
                        callback.onResult(data);
                    }
                });
            }
        });
    }

    @Override
    public void getEnvironmentParameters(SdcResultCallback callback) {
        // Like the other getters, this issues nothing until setupHttpClient calls back, so a setup
        // that never calls back means the caller's callback never fires.
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String data) {
                get("/environment-parameters", new SdcResultCallback() {
                    @Override
                    public void onResult(String data) {
                        callback.onResult(data);
                    }
                });
            }
        });
    }

    @Override
    public void getStatus(SdcResultCallback callback) {
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String data) {
                get("/status", new SdcResultCallback() {
                    @Override
                    public void onResult(String data) {
                        callback.onResult(data);
                    }
                });
            }
        });
    }

    @Override
    public void getAttention(SdcResultCallback callback) {
        setupHttpClient(new SdcResultCallback() {
            @Override
            public void onResult(String data) {
                get("/attention", new SdcResultCallback() {
                    @Override
                    public void onResult(String data) {
                        callback.onResult(data);
                    }
                });
            }
        });
    }
}
