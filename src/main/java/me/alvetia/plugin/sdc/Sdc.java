/*
 * Base class for HTTP clients of an SDC, whose flavour is given by sdcType. Subclasses implement
 * the six abstract operations by calling setupHttpClient and then calling get or post from its
 * callback. setupHttpClient builds and caches a single OkHttpClient in httpClient, so get and post
 * depend on it having run first. For types other than DEVSDC and ESDC that have a certificate
 * alias, that client presents the KeyChain key and chain as a TLS client certificate. Every result
 * reaches the caller as one JSON string through SdcResultCallback, shaped by formatResponse as
 * {"data": ...} or by formatError as {"error": {"code", "message"}}.
 */
package me.alvetia.plugin.sdc;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class Sdc {

    protected Context context;
    protected Activity activity;
    /**
     * Base address of the service; get and post join their path to it by plain string
     * concatenation, e.g. a url ending in /api plus "/status" requests .../api/status.
     */
    protected String url = null;
    /**
     * When non-null, this value is sent as the PAC header on every get and post.
     */
    protected String pac = null;
    /**
     * KeyChain alias of the client certificate; when it is null, setupHttpClient builds a client
     * that presents no certificate.
     */
    protected String certAlias = null;
    /**
     * Serves as the Log tag and decides in setupHttpClient whether a client certificate is used;
     * it must be non-null there, because equals is called on it.
     */
    protected String sdcType = null;
    /**
     * Built once by setupHttpClient and reused afterwards; get and post dereference it, so they
     * require setupHttpClient to have reported first.
     */
    protected OkHttpClient httpClient = null;

    public Sdc(Context ctx, Activity activity, String url, String pac, String certAlias, String sdcType) {
        this.context = ctx;
        this.activity = activity;
        this.url = url;
        this.pac = pac;
        this.certAlias = certAlias;
        this.sdcType = sdcType;
    }

    public abstract void verifyPin(String pin, final SdcResultCallback callback);

    public abstract void createInvoice(String invoice, final SdcResultCallback callback);

    public abstract void getInvoice(String requestId, final SdcResultCallback callback);

    public abstract void getEnvironmentParameters(final SdcResultCallback callback);

    public abstract void getStatus(final SdcResultCallback callback);

    public abstract void getAttention(final SdcResultCallback callback);

    /**
     * Shows the system KeyChain picker from a new thread, limited to RSA keys, and reports the
     * chosen alias as {"data": alias}. A cancelled picker yields a null alias and the
     * certificate_not_selected error. The alias is only returned to the caller and is not stored
     * in certAlias.
     */
    public void chooseCertificate(final SdcResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                KeyChain.choosePrivateKeyAlias(activity, new KeyChainAliasCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    public void alias(final String chosenAlias) {
                        try {
                            if (chosenAlias == null) {
                                callback.onResult(formatError("Certificate not selected", "certificate_not_selected"));
                            } else {
                                callback.onResult(formatResponse(chosenAlias));
                            }
                        } catch (Exception e) {
                            callback.onResult(formatError("Certificate not selected", "certificate_not_selected"));
                            e.printStackTrace();
                        }
                    }
                }, new String[]{"RSA", null}, null, null, -1, null);
            }
        }).start();
    }

    /**
     * Makes sure httpClient exists and then reports {"data":"success"}; an existing client is
     * reused at once. The certificate branch loads the key on a new thread, because
     * KeyChain.getPrivateKey must not run on the main thread, and the callback fires from that
     * thread. Otherwise a default client is built and the callback runs synchronously on the
     * caller's thread. A failure while loading reports code exception and leaves httpClient null.
     */
    protected void setupHttpClient(final SdcResultCallback callback) {

        if (httpClient != null) {
            callback.onResult(formatResponse("success"));
            return;
        }

        // For example, type VSDC with an alias set takes this branch, while DEVSDC, ESDC or any
        // type with a null alias falls through to the default client below.
        if (!sdcType.equals("DEVSDC") && !sdcType.equals("ESDC") && certAlias != null) {

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Obtaining the private key from the alias chosen by client in chooseCertificate action
                        PrivateKey privateKey = KeyChain.getPrivateKey(activity, certAlias);
                        // Obtaining certificate chain
                        X509Certificate[] certificateChain = KeyChain.getCertificateChain(activity, certAlias);
                        // Creating KeyStore object which has the private key and its certificate chain
                        KeyStore keyStore = KeyStore.getInstance("PKCS12");
                        // An empty in-memory store must be loaded before setKeyEntry can add to
                        // it. The entry holds the KeyChain key and chain under the same alias,
                        // with no password.
                        keyStore.load(null, null);
                        keyStore.setKeyEntry(certAlias, privateKey, null, certificateChain);
                        // KeyManagerFactory instance
                        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        // The key managers built from this store present that entry as the client
                        // certificate during the TLS handshake.
                        kmf.init(keyStore, null);
                        KeyManager[] keyManagers = kmf.getKeyManagers();
                        // Creating SSL context
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // Passing null trust managers lets the SSLContext fall back to the
                        // platform's default trust.
                        sslContext.init(keyManagers, null, null);
                        // Creating TrustManagerFactory instance
                        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // OkHttp needs an X509TrustManager alongside the socket factory; the first
                        // one from this factory, initialised from the same keystore, is passed
                        // below.
                        trustManagerFactory.init(keyStore);
                        // Creating http/1.1 protocol
                        List<Protocol> protocols = new ArrayList<Protocol>();
                        // Limiting the protocol list to HTTP/1.1 keeps OkHttp from negotiating
                        // HTTP/2.
                        protocols.add(Protocol.HTTP_1_1);

                        // The client is assigned before the callback fires, so requests made from
                        // inside the callback find it.
                        httpClient = new OkHttpClient.Builder()
                                .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0])
                                .protocols(protocols)
                                .build();
                        callback.onResult(formatResponse("success"));
                    } catch (Exception e) {
                        callback.onResult(formatError("exception", "exception"));
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            httpClient = new OkHttpClient.Builder().build();
            callback.onResult(formatResponse("success"));
        }
    }

    /**
     * Sends an asynchronous GET to url + getURL with JSON headers, plus the PAC header when one is
     * set, and the callback runs on an OkHttp worker thread. A network failure gives code
     * exception with a fixed message. A non-2xx status gives code request_failed, with the raw
     * body as the message. A 2xx body goes through formatResponse.
     */
    protected void get(final String getURL, final SdcResultCallback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url + getURL)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        if (pac != null) builder.addHeader("PAC", pac);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                Log.i(sdcType, "SDC request exception");
                callback.onResult(formatError("SDC request failed", "exception"));
            }

            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the body once string() has read it in full.
                try (ResponseBody responseBody = response.body()) {
                    String responseBodyString = responseBody.string();
                    String responseMessage;
                    if (!response.isSuccessful()) {
                        Log.i(sdcType, "SDC request failed");
                        responseMessage = formatError(responseBodyString, "request_failed");
                    } else {
                        Log.i(sdcType, "SDC response: " +  responseBodyString);
                        responseMessage = formatResponse(responseBodyString);
                    }
                    callback.onResult(responseMessage);
                }
            }
        });
    }

    /**
     * Follows the same flow as get, but sends payload as a JSON POST body and adds a RequestId
     * header when requestId is non-null; e.g. post("/invoices", body, null, cb) sends no RequestId
     * header.
     */
    protected void post(final String postURL, final String payload, final String requestId, final SdcResultCallback callback) {
        RequestBody body = RequestBody.create(JSON, payload);
        Request.Builder builder = new Request.Builder()
                .url(url + postURL)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        if (pac != null) builder.addHeader("PAC", pac);
        if (requestId != null) builder.addHeader("RequestId", requestId);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                Log.i(sdcType, "SDC request exception");
                callback.onResult(formatError("SDC request failed", "exception"));
            }

            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    String responseBodyString = responseBody.string();
                    String responseMessage;
                    if (!response.isSuccessful()) {
                        Log.i(sdcType, "SDC request failed");
                        responseMessage = formatError(responseBodyString, "request_failed");
                    } else {
                        Log.i(sdcType, "SDC response: " + responseBodyString);
                        responseMessage = formatResponse(responseBodyString);
                    }
                    callback.onResult(responseMessage);
                }
            }
        });
    }

    /**
     * Wraps a response under the key data: text that parses as a JSON object or array is embedded
     * as structured JSON, and anything else as a string. For example, "success" becomes
     * {"data":"success"} and {"a":1} becomes {"data":{"a":1}}. The text 123 stays a string,
     * because isValidJson accepts only objects and arrays.
     */
    protected String formatResponse(String response) {
        JSONObject final_response = new JSONObject();
        try {
            // Valid JSON may be an object or an array
            Object jsonResponse = isValidJson(response) ? new JSONTokener(response).nextValue() : response;
            final_response.put("data", jsonResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return final_response.toString();
    }

    /**
     * Builds {"error":{"code":error_code,"message":error_message}}, the shape used by the failure
     * paths of get, post, setupHttpClient and chooseCertificate. A null message leaves the message
     * key out, because JSONObject.put removes a key that is given null.
     */
    protected String formatError(String error_message, String error_code) {
        JSONObject error = new JSONObject();
        JSONObject final_response = new JSONObject();
        try {
            error.put("code", error_code);
            error.put("message", error_message);
            final_response.put("error", error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return final_response.toString();
    }

    /**
     * Produces the same shape with an added error.data entry when data is non-null; data is stored
     * as a plain string even if it contains JSON text.
     */
    protected String formatError(String error_message, String error_code, String data) {
        JSONObject error = new JSONObject();
        JSONObject final_response = new JSONObject();
        try {
            error.put("code", error_code);
            error.put("message", error_message);
            if (data != null) error.put("data", data);
            final_response.put("error", error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return final_response.toString();
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array; scalars such as
     * true or 42 and plain words return false.
     */
    protected boolean isValidJson(String JSON_STRING) {
        try {
            new JSONObject(JSON_STRING);
        } catch (JSONException ex) {
            try {
                new JSONArray(JSON_STRING);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Media type that post attaches to every request body.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
}
