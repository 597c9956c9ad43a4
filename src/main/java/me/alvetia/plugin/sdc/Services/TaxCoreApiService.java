/*
 * Client for the Tax Core HTTP API, reached over TLS with a client key held on a PKCS#11 token
 * that is unlocked by the verified PIN. One cached instance, built only after the PIN is verified,
 * fetches an authentication token with a blocking call and stores it in the database. Every other
 * request is queued on Volley without blocking and carries that token in a header. Commands
 * returned by the commands, status and audit endpoints go through processCommand, which applies
 * them locally with applyCommand, marks them executed and then reports them back. Request failures
 * end in parseVolleyError, which may mark the device offline and, for authorization failures,
 * fetch a new token.
 */
package me.alvetia.plugin.sdc.Services;

import android.app.Application;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.elvishew.xlog.XLog;

import iaik.pkcs.pkcs11.provider.IAIKPkcs11;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.Audit;
import me.alvetia.plugin.sdc.Entities.AuditPackage;
import me.alvetia.plugin.sdc.Entities.AuthenticationToken;
import me.alvetia.plugin.sdc.Entities.Settings;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommand;
import me.alvetia.plugin.sdc.Entities.TaxRate;
import me.alvetia.plugin.sdc.Helpers.ByteUtils;
import me.alvetia.plugin.sdc.Helpers.Time;
import me.alvetia.plugin.sdc.NetworkStateMonitor;
import me.alvetia.plugin.sdc.PinContainer;
import me.alvetia.plugin.sdc.SecureElement.SecureElementCommandResult;
import me.alvetia.plugin.sdc.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the cached instance, the two request queues and the current token; the static applyCommand
 * works without an instance.
 */
public class TaxCoreApiService {
    /**
     * Read from the secure element and joined directly to relative paths such as "token" or
     * "commands/", so any separator must already be part of this value.
     */
    public String baseUrl;
    public String domain;
    /**
     * queue carries the non-blocking API calls, and pkcs11Queue carries only the blocking token
     * request in authenticate; both come from the VolleySingleton that is built with the PKCS#11
     * HurlStack.
     */
    private RequestQueue queue;
    private RequestQueue pkcs11Queue;
    private Application applicationContext;
    private final AppDatabase db;
    private HurlStack hurlStack;
    public static final int checkOnlineStatusInterval = 120;
    /**
     * Sent as the TaxCoreAuthenticationToken header. It is set by setToken or authenticate and
     * read in each getHeaders override when Volley sends the request, not when the request is
     * queued.
     */
    private AuthenticationToken token;
    /**
     * Replaced on each setSslProvider call, so it always refers to the provider created most
     * recently.
     */
    public static IAIKPkcs11 iaikPkcs11Provider;
    private static TaxCoreApiService instance;
    private static final String TAG = "Esdc";

    /**
     * Each setup step depends on the one before: without the URL there is nothing to connect to,
     * and without the SSL stack no queue can be built. A failure is logged and the constructor
     * returns early, leaving the later fields null, and getInstance still caches that object until
     * reset is called.
     */
    private TaxCoreApiService(Context context) {
        applicationContext = (Application) context.getApplicationContext();
        db = DbService.getDbInstance(context);
        SecureElementApiService seService = SecureElementApiService.getInstance(context);

        try {
            XLog.d("Obtaining taxcore base domain and url");
            baseUrl = seService.getTaxCoreApiBaseUrl();
            domain = seService.getTaxCoreDomain();
        } catch (Exception e) {
            XLog.e("Problems with extracting Tax Core API url while initializing TaxCoreApiService", e);
            return;
        }
        try {
            XLog.d("Setting ssl provider");
            hurlStack = setSslProvider();
        } catch (Exception e) {
            XLog.e("TaxCorApi Service couldn't be initialized due to error in setting SSL Provider", e);

            return;
        }
        XLog.d("Setting up voley for TaxCoreApiService");

        VolleySingleton volley = VolleySingleton.getInstance(
                context,
                hurlStack
        );

        queue = volley.getRequestQueue();
        pkcs11Queue = volley.getPkcs11RequestQueue();

        // The token check runs only when a connection is reported; otherwise token stays null
        // until setToken or authenticate is called later.
        if (NetworkStateMonitor.checkForInternetConnection(context))
        {
            setToken();
        }
    }

    /**
     * Returns null whenever the PIN is not verified, because setSslProvider needs the PIN to open
     * the PKCS#11 key store. Creation is guarded by a lock on the context object passed in, so
     * callers that share that object cannot build two instances.
     */
    public static TaxCoreApiService getInstance(Context context)
    {
        if (PinContainer.getPinContainer().isPinVerified())
        {
            synchronized (context) {
                if (TaxCoreApiService.instance == null) {
                    TaxCoreApiService.instance = new TaxCoreApiService(context);
                }
                return TaxCoreApiService.instance;
            }
        }

        return null;
    }

    /**
     * Drops the cached instance. The next getInstance with a verified PIN runs the whole
     * constructor again, including a new PKCS#11 provider and a new token check.
     */
    public static void reset() {
        TaxCoreApiService.instance = null;
    }

    /**
     * Builds the HTTP stack for TLS client authentication. The native module named in the
     * properties is loaded through the IAIK provider, its key store is opened with the PIN, and
     * the key managers built from it supply the client certificate. Any failure, such as a wrong
     * PIN or a missing module, propagates to the constructor.
     */
    public HurlStack setSslProvider() throws Exception {
        // set properties for PKCS#11 provider (configuration)
        Properties properties = new Properties();

        // initialize IAIK pkcs11 provider with created properties above
        properties.put("PKCS11_NATIVE_MODULE", "libopensc-pkcs11.so");
        IAIKPkcs11 pkcs11Provider = new IAIKPkcs11(properties);
        iaikPkcs11Provider = pkcs11Provider;

        Security.addProvider(pkcs11Provider);
        XLog.d("PKCS#11 Provider successfully added");

        // getInstance has already checked that PinContainer holds a verified PIN, so this read is
        // made only after verification.
        final char[] pin = PinContainer.getPinContainer().getPin().toCharArray();
        KeyStore.PasswordProtection pwd = new KeyStore.PasswordProtection(pin);

        KeyStore ks = KeyStore.getInstance("PKCS11", pkcs11Provider);
        // A null stream means the provider reads the entries from the token itself; the PIN serves
        // as the login password.
        ks.load(null, pwd.getPassword());
        XLog.d("PKCS#11 Keystore loaded");

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same PIN is passed as the key password so that the key managers can reach the
        // private key.
        keyManagerFactory.init(ks, pwd.getPassword());
        // client authentication request is expected
        SSLContext context = SSLContext.getInstance("TLS");

        // Null trust managers make the platform use its default trust for the server certificate,
        // and the null random source selects the default one.
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        SSLSocketFactory ssf = context.getSocketFactory();
        XLog.d("PKCS#11 SSL Context obtained");

        // A null UrlRewriter leaves request URLs unchanged; only the socket factory is customised.
        return new HurlStack(null, ssf);
    }

    /**
     * Keeps the newest stored token unless it is missing, has no expiry or has already expired; in
     * those cases authenticate fetches a new one and blocks. For example, an expiry one minute in
     * the past makes expiresAt.before(now) true and triggers authenticate.
     */
    public void setToken() {
        AuthenticationToken lastToken = db.authenticationTokenDao().last();
        if (lastToken == null || lastToken.expires_at == null) {
            XLog.i("Obtaining authentication token as it doesn't exist");
            authenticate();
            return;
        }

        try {
            Date expiresAt = Time.createFromString(lastToken.expires_at, "yyyy-MM-dd HH:mm:ss");
            Date currentDate = new Date();

            if (expiresAt.before(currentDate)) {
                //tokens has expired, it must be renewed!
                XLog.i("Obtaining authentication token as current one has expired");
                authenticate();
                return;
            }
        } catch (Exception e) {
            // If the expiry cannot be parsed, the error is only logged and the stored token is
            // still used below.
            XLog.e("Error while parsing token expiration time", lastToken);
        }

        token = lastToken;
    }

    /**
     * Blocks the caller until the reply arrives or 10 seconds pass. The lock on the application
     * context serializes concurrent authentications. On success the token is saved both in the
     * database and in the field, and the initialization commands are then requested if the
     * esdc_initialized setting is absent.
     */
    public void authenticate() {
        synchronized (applicationContext) {
            String url = this.baseUrl + "token";
            XLog.d("Authenticating at " + url);

            RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    com.android.volley.Request.Method.GET,
                    url,
                    null,
                    futureRequest,
                    futureRequest
            ) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The no-cache header, together with the cleared queue cache and
                    // setShouldCache(false) below, makes every call reach Tax Core rather than
                    // reuse a stored token reply.
                    params.put("Cache-Control", "no-cache");

                    return params;
                }
            };

            pkcs11Queue.getCache().clear();
            pkcs11Queue.add(jsonObjectRequest.setShouldCache(false));

            try {
                JSONObject response = futureRequest.get(10, TimeUnit.SECONDS);
                XLog.d("Authentication token obtained from Tax Core");
                try {
                    // Both fields are required. If either is missing, JSONException is logged and
                    // the previous token stays in place.
                    AuthenticationToken newToken = new AuthenticationToken(
                            response.get("token").toString(),
                            response.get("expiresAt").toString()
                    );
                    db.authenticationTokenDao().upsert(newToken);
                    token = newToken;
                    XLog.d("Auth token successfully stored", newToken);
                    // getInitializationCommands writes this setting only after a run with no
                    // errors, so after a failed run the commands are requested again on the next
                    // successful authentication.
                    Settings esdcInitializedSetting = db.settingsDao().getByKey("esdc_initialized");
                    if (esdcInitializedSetting == null) {
                        getInitializationCommands();
                    }

                } catch (JSONException e) {
                    XLog.e("Error while processing obtained authentication token", e);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // get() wraps a Volley failure in an ExecutionException, so the cause is the
                // VolleyError. A timeout or an interruption has no cause, so null is passed on:
                // only the generic message is logged and the offline state is not set. A refused
                // token request does not authenticate again.
                parseVolleyError(e.getCause(), false);
            }
        }
    }

    /**
     * Fetches the pending commands and applies them in array order. Each command is stored before
     * it is processed, so a command that fails to apply is still recorded. Any parse or processing
     * failure withholds the esdc_initialized setting, while an empty array counts as success and
     * writes it.
     */
    public void getInitializationCommands() {
        String url = this.baseUrl + "commands";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                com.android.volley.Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        XLog.d("Initialization commands obtained from Tax Core", response);
                        boolean initializationFailure = false;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject commandJson = response.getJSONObject(i);
                                TaxCoreCommand command = new TaxCoreCommand(
                                        commandJson.getString("commandId"),
                                        commandJson.getInt("type"),
                                        commandJson.getString("payload"),
                                        commandJson.getString("uid")
                                );
                                db.taxCoreCommandDao().upsert(command);
                                try {
                                    processCommand(command);
                                } catch (Exception e) {
                                    initializationFailure = true;
                                    XLog.e("Error while processing command", command);
                                }
                            } catch (JSONException e) {
                                initializationFailure = true;
                                XLog.e("Error while parsing command " + i, response);
                            }
                        }

                        // Example: with three commands where the second fails to apply, the first
                        // and third are still processed, but initializationFailure stays true and
                        // no setting is written.
                        if (!initializationFailure) {
                            db.settingsDao().insert(new Settings("esdc_initialized", "true"));
                            XLog.i("ESDC Initialization successfully finished");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        parseVolleyError(error, true);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Reached from authenticate only after token has been assigned, so the header
                // carries the token that was just fetched.
                params.put("TaxCoreAuthenticationToken", token.token);

                return params;
            }
        };
        this.queue.add(jsonArrayRequest);
    }

    /**
     * Acknowledges one executed command with a PUT to commands/{id}, whose body is the JSON
     * literal true. The command is marked as processed locally only after a success reply, with
     * the time stored as Date.toString text. On failure it stays executed but not processed.
     */
    public void notifyCommandProcessed(TaxCoreCommand command) {
        XLog.i("Notifying tax core that command is processed", command.command_id);
        TaxCoreApiService self = this;
        String url = this.baseUrl + "commands/" + command.command_id;
        StringRequest stringRequest = new StringRequest(
                com.android.volley.Request.Method.PUT,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        self.db.taxCoreCommandDao().markAsProcessed(new Date().toString(), command.command_id);
                        XLog.i("Command successfully processed by Tax Core", command.command_id);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        parseVolleyError(error, true);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TaxCoreAuthenticationToken", self.token.token);
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String body = "true";
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    XLog.e("Problems with sending true as body param in notify command processed request", uee);
                    return null;
                }
            }
        };
        this.queue.add(stringRequest);
    }

    /**
     * Reports the device as online, with the same literal true body. The reply is a JSON array of
     * commands to run. Each command is stored, then processed, and a failure in one is logged
     * before the loop moves to the next, so one bad entry does not block the rest.
     */
    public void notifyOnlineStatus() {
        String url = this.baseUrl + "status";
        TaxCoreApiService self = this;
        StringRequest stringRequest = new StringRequest(
                com.android.volley.Request.Method.PUT,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XLog.d("Notify online status response", response);
                        try {
                            // A reply that is not a JSON array, including an empty body, fails
                            // here, and then no command is handled.
                            JSONArray commandsToExecute = new JSONArray(response);
                            for (int i = 0; i < commandsToExecute.length(); i++) {
                                try {
                                    JSONObject commandJson = commandsToExecute.getJSONObject(i);
                                    TaxCoreCommand command = new TaxCoreCommand(
                                            commandJson.getString("commandId"),
                                            commandJson.getInt("type"),
                                            commandJson.getString("payload"),
                                            commandJson.getString("uid")
                                    );
                                    db.taxCoreCommandDao().upsert(command);
                                    XLog.i("Command successfully stored", command);

                                    try {
                                        processCommand(command);
                                    } catch (Exception e) {
                                        XLog.e("Error while processing command " + command.command_id + " returned in notify online status");
                                    }
                                } catch (JSONException e) {
                                    XLog.e("Error while parsing command:" + i + " returned in notify online status", commandsToExecute);
                                }
                            }
                        } catch (JSONException e) {
                            XLog.e("Error while parsing response return by notify online", response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        parseVolleyError(error, true);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TaxCoreAuthenticationToken", self.token.token);
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String body = "true";
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    XLog.e("Problems with sending true as body param in notify online status request", uee);
                    return null;
                }
            }
        };
        this.queue.add(stringRequest);
    }

    /**
     * Posts the audit request payload together with the audit's sum and limit to audit-proof. On
     * success the audit row is looked up again by its arp, and that row's uid receives the
     * submission time in epoch milliseconds.
     */
    public void submitAuditRequestPayload(Audit audit) throws JSONException {
        XLog.d("Submitting audit request payload to TaxCore", audit);

        String url = this.baseUrl + "audit-proof";

        TaxCoreApiService self = this;
        StringRequest stringRequest = new StringRequest(
                com.android.volley.Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XLog.i("ARP successfully sent for audit: " + audit.uid, response);
                        Audit auditBeingProcessed =
                                self.db.auditDao().getAuditByArp(audit.arp);
                        self.db.auditDao().setArpSubmittedAt(auditBeingProcessed.uid, new Date().getTime());
                        XLog.d("Audit successfully updated: " + audit.uid);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        parseVolleyError(error, true);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TaxCoreAuthenticationToken", self.token.token);
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject postData = new JSONObject();
                    postData.put("auditRequestPayload", audit.arp);
                    postData.put("sum", audit.sum);
                    postData.put("limit", audit.limit);

                    String body = postData.toString();

                    // getBytes without a charset uses the platform default, which is UTF-8 on
                    // Android.
                    return body.getBytes();
                } catch (JSONException jsonException) {
                    XLog.e("Problems with sending body params in audit arp request", jsonException);
                    return null;
                }
            }
        };

        this.queue.add(stringRequest);
    }

    /**
     * Sends the package as JSON to audit and records the verdict. The reply's status is stored
     * both as the raw number and as a label: only STATUS_INVOICE_VERIFIED gives
     * successfully_processed, and any other value gives processed_with_error. Commands in the
     * reply are then built from their JSON and passed to processCommand without being stored
     * first.
     */
    public void submitAuditPackage(AuditPackage auditPackage) throws JSONException {
        XLog.d("Submitting audit package to TaxCore", auditPackage);

        String url = this.baseUrl + "audit";
        TaxCoreApiService self = this;

        JSONObject postData = auditPackage.toJson();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                url,
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.d("Response from submitting audit package" + auditPackage.name, response);
                        Integer processingResult = null;

                        try {
                            processingResult = response.getInt("status");
                        } catch (JSONException jsonException) {
                            XLog.e("Error while parsing status from submit package response", jsonException);
                            // Without a status nothing is recorded, and any commands in the reply
                            // are ignored.
                            return;
                        }

                        String auditPackageStatus = "processed_with_error";
                        if (processingResult.intValue() == AuditPackage.STATUS_INVOICE_VERIFIED) {
                            auditPackageStatus = "successfully_processed";
                            XLog.i("Audit package successfully processed with status " + auditPackageStatus, auditPackage.name);
                        }

                        db.auditPackageDao().setStatus(auditPackage.name, auditPackageStatus, processingResult);
                        JSONArray commandsJson = null;

                        try {
                            commandsJson = response.getJSONArray("commands");
                        } catch (JSONException e) {
                            XLog.e("Error while parsing commands from submit package response for package" + auditPackage.name, e);
                            // The status has already been saved at this point, so a missing
                            // commands array only skips command handling.
                            return;
                        }
                        for (int i = 0; i < commandsJson.length(); i++) {
                            try {
                                JSONObject commandJson = commandsJson.getJSONObject(i);
                                TaxCoreCommand command = new TaxCoreCommand(
                                        commandJson
                                );
                                // Each command has its own try, so a bad entry is logged and the
                                // loop goes on with the next one.
                                self.processCommand(command);
                            } catch (JSONException e) {
                                XLog.e("Error while parsing json for command " + i + " returned for audit package " + auditPackage.name, e);
                            } catch (Exception e) {
                                XLog.e("Error while processing command " + i + "returned for audit package " + auditPackage.name, e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        parseVolleyError(error, true);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TaxCoreAuthenticationToken", self.token.token);

                return params;
            }
        };

        this.queue.add(jsonObjectRequest);
    }

    /**
     * Applies the command first, then marks it executed and sends the acknowledgement, so Tax Core
     * is told only about commands that took effect locally. When applyCommand returns false, the
     * command stays unexecuted and nothing is sent. Exceptions from applyCommand, such as an
     * unsupported type, reach the caller.
     */
    public void processCommand(TaxCoreCommand command) throws Exception {
        XLog.d("Processing command: " + command.command_id + " of type: " + command.type);
        if (applyCommand(applicationContext, command)) {
            db.taxCoreCommandDao().markAsExecuted(new Date().toString(), command.command_id);
            XLog.d("Command successfully processed " + command.command_id + ". Notifying Tax Core");
            this.notifyCommandProcessed(command);
        }
    }

    /**
     * Applies a command locally by its type and tells whether it was applied; processCommand and
     * the local audit (TaxCoreCommand.processAndNotifyLocally) both go through it.
     */
    public static boolean applyCommand(Context applicationContext, TaxCoreCommand command) throws Exception {
        // Needs only a context, so callers without a TaxCoreApiService instance can use it.
        AppDatabase db = DbService.getDbInstance(applicationContext);
        boolean commandSuccessfullyProcessed = true;
        // Type 0 carries tax rates: an array of groups, each holding categories, each holding
        // rates. Every rate becomes one TaxRate upsert. Example: one group with two categories of
        // two rates each gives four upserts, all with the same group id and validFrom time.
        if (command.type == 0) {
            try {
                JSONArray taxArray = new JSONArray(command.payload);
                for (int i = 0; i < taxArray.length(); i++) {
                    JSONObject taxGroupRates = taxArray.getJSONObject(i);
                    int taxGroupId = taxGroupRates.getInt("groupId");
                    String validFrom = taxGroupRates.getString("validFrom");
                    // validFrom has no zone, so SimpleDateFormat reads it in the device's default
                    // time zone before getTime converts it to epoch milliseconds.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date validFromDate = dateFormat.parse(validFrom);
                    long validFromUtc = validFromDate.getTime();
                    JSONArray taxCategories = taxGroupRates.getJSONArray("taxCategories");

                    for (int j = 0; j < taxCategories.length(); j++) {
                        JSONObject taxCategory = taxCategories.getJSONObject(j);
                        String taxCategoryName = taxCategory.getString("name");
                        int taxCategoryType = taxCategory.getInt("categoryType");
                        int taxCategoryOrderId = taxCategory.getInt("orderId");
                        JSONArray taxRates = taxCategory.getJSONArray("taxRates");

                        for (int k = 0; k < taxRates.length(); k++) {
                            JSONObject taxRate = taxRates.getJSONObject(k);
                            Double rate = taxRate.getDouble("rate");
                            String taxRateLabel = taxRate.getString("label");
                            TaxRate taxRateObj = new TaxRate(
                                taxGroupId,
                                taxCategoryType,
                                taxCategoryName,
                                taxRateLabel,
                                rate,
                                validFromUtc,
                                taxCategoryOrderId
                            );

                            db.taxRateDao().upsert(taxRateObj);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure, such as a missing field or a date that cannot be parsed, fails the
                // command, but rates upserted before the failure are kept.
                commandSuccessfullyProcessed = false;
                XLog.e("Error while processing tax rates json for command " + command.command_id, e);
            }

        } else if (command.type == 1) {
            // Types 1, 2 and 7 upsert the payload text unchanged as a setting under a fixed key.
            db.settingsDao().upsert(new Settings("ntp_url", command.payload));
        } else if (command.type == 2) {
            db.settingsDao().upsert(new Settings("verification_url", command.payload));
        } else if (command.type == 5) {
            // Type 5 ends a proof of audit. The payload is Base64 text, and its decoded bytes go
            // to the secure element. Invalid Base64 throws IllegalArgumentException, which reaches
            // the caller because this branch has no catch.
            XLog.i("Ending proof of audit", command.command_id);
            String payloadBase64 = command.payload;
            byte[] commandData = Base64.getDecoder().decode(payloadBase64);
            XLog.d("Ending proof of audit data", ByteUtils.byteArrayToHexString(commandData));
            SecureElementCommandResult result = SecureElementApiService
                    .getInstance(applicationContext)
                    .endAudit(commandData);
            // If the element reports failure, false is returned, so processCommand neither marks
            // the command executed nor acknowledges it, and the local audit stays open.
            if ( !result.isSuccess() ) {
                XLog.e("Proof of audit could not be ended!!!", command.command_id);

                return false;
            }

            EsdcService.getInstance(applicationContext).closeAudit();

            XLog.i("Audit successfully finished", command.command_id);
        } else if (command.type == 7) {
            db.settingsDao().upsert(new Settings("tax_core_configuration", command.payload));
        } else if (command.type == 8) {
            // nothing to apply locally; processCommand only acknowledges it
        } else {
            // Any other type throws, so processCommand neither marks nor acknowledges it, and each
            // caller here logs it as a processing error.
            throw new Exception("Unsupported command");
        }

        // Only the type 0 branch sets this to false; type 5 returns false directly, and types 1,
        // 2, 7 and 8 return true.
        return commandSuccessfullyProcessed;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getDomain() {
        return this.domain;
    }

    /**
     * Maps a Volley failure to a log message. Network, no-connection and authorization failures
     * set the connection state to offline. An authorization failure also re-authenticates when
     * reauthenticate is set, on a thread of its own, since the caller may be the main thread that
     * Volley delivers the token on. Null and any other type get the generic message.
     */
    private void parseVolleyError(Throwable volleyError, boolean reauthenticate) {
        String message = null;
        boolean goOffline = false;

        // Only NetworkError, AuthFailureError and NoConnectionError set goOffline; server, parse
        // and timeout errors are logged without changing the connection state.
        if (volleyError instanceof NetworkError) {
            message = "No network connection";
            goOffline = true;
        } else if (volleyError instanceof ServerError) {
            message = "Server error.";
        } else if (volleyError instanceof AuthFailureError) {
            message = "Cannot connect to server. Authorization error.";
            goOffline = true;
            // The new thread's authenticate must take the application-context lock, so it waits
            // for any authentication already in progress and then fetches another token.
            if (reauthenticate) new Thread(this::authenticate).start();
        } else if (volleyError instanceof ParseError) {
            message = "Server response cannot be parsed";
        } else if (volleyError instanceof NoConnectionError) {
            message = "No Internet connection";
            goOffline = true;
        } else if (volleyError instanceof TimeoutError) {
            message = "Server doesn't respond";
        } else {
            message = "Error while sending request to Tax Core API";
        }

        if (goOffline) {
            // Apart from logging and the optional new authentication, clearing this flag is the
            // only effect of this method.
            NetworkStateMonitor.setInternetConnectionAvailableState(false);
            XLog.i("ESDC going offline as request to Tax Core failed");
        }

        XLog.e("Error while executing Tax Core API request: " + message, volleyError);
    }

    /**
     * True once any token has been set, whether from the database or from Tax Core; its expiry is
     * not checked.
     */
    public boolean hasToken() {
        return this.token != null;
    }
}
