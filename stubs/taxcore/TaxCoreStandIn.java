/*
 * Stand-in for the tax authority's TaxCore API (a server that commands the fiscal devices; not
 * rebuilt). A small plain-HTTP server on this machine that serves what the ESDC calls under
 * /api/v3/sdc/: tokens, the initialization commands of initialization-commands.json, command
 * acknowledgements, online status with queued commands, audit packages and audit proofs. Its RSA
 * key pair stands for TaxCore's: the simulated card must hold its public key
 * (zcs.card.taxcore.key) so that audit packages can be opened and audit proofs verified.
 */
package taxcore;

import fi.iki.elonen.NanoHTTPD;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxCoreStandIn extends NanoHTTPD {
    public static final String PREFIX = "/api/v3/sdc/";
    public static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;

    private final String cardUid;
    private final KeyPair keyPair;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final List<JSONObject> queuedCommands = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> acknowledgedCommands = Collections.synchronizedSet(new HashSet<>());
    /** While set, the token endpoint refuses, as TaxCore does for a certificate it doesn't know. */
    public volatile boolean refuseTokens;

    /** Port 0 takes a free one; getListeningPort tells which once started. */
    public TaxCoreStandIn(int port, String cardUid) throws Exception {
        super("127.0.0.1", port);
        this.cardUid = cardUid;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    /** TaxCore's public key, X.509 in Base64, for the card's zcs.card.taxcore.key setting. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** Queues a command that the next online status report hands to the device; returns its id. */
    public String queueCommand(int type, String payload) {
        JSONObject command = new JSONObject();
        String commandId = UUID.randomUUID().toString();
        try {
            command.put("commandId", commandId);
            command.put("type", type);
            command.put("payload", payload);
            command.put("uid", cardUid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        queuedCommands.add(command);
        return commandId;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (!uri.startsWith(PREFIX)) return text(Response.Status.NOT_FOUND, "Not Found");
        String path = uri.substring(PREFIX.length());
        Method method = session.getMethod();
        try {
            // The body is read first, so a refused request leaves none of it on the connection.
            String body = body(session);
            if (method == Method.GET && path.equals("token")) {
                return refuseTokens ? text(Response.Status.UNAUTHORIZED, "Unauthorized") : token();
            }
            if (!tokens.contains(session.getHeaders().get("taxcoreauthenticationtoken"))) {
                return text(Response.Status.UNAUTHORIZED, "Unauthorized");
            }
            if (method == Method.GET && path.equals("commands")) return json(initializationCommands().toString());
            if (method == Method.PUT && path.startsWith("commands/")) {
                acknowledgedCommands.add(path.substring("commands/".length()));
                return json("true");
            }
            if (method == Method.PUT && path.equals("status")) {
                JSONArray commands;
                synchronized (queuedCommands) {
                    commands = new JSONArray(queuedCommands);
                    queuedCommands.clear();
                }
                return json(commands.toString());
            }
            if (method == Method.POST && path.equals("audit")) return auditPackage(new JSONObject(body));
            if (method == Method.POST && path.equals("audit-proof")) return auditProof(new JSONObject(body));
            return text(Response.Status.NOT_FOUND, "Not Found");
        } catch (Exception e) {
            return text(Response.Status.BAD_REQUEST, String.valueOf(e.getMessage()));
        }
    }

    private Response token() throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject answer = new JSONObject();
        answer.put("token", token);
        answer.put("expiresAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS)));
        return json(answer.toString());
    }

    /** The data file's commands, each payload as JSON text and the card's UID in uid. */
    private JSONArray initializationCommands() throws Exception {
        JSONArray commands;
        try (InputStream in = TaxCoreStandIn.class.getResourceAsStream("initialization-commands.json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            commands = new JSONArray(scanner.useDelimiter("\\A").next());
        }
        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.getJSONObject(i);
            command.put("payload", command.get("payload").toString());
            command.put("uid", cardUid);
        }
        return commands;
    }

    /** Status 4 (verified) when the package opens with TaxCore's key, else 0 (not verified). */
    private Response auditPackage(JSONObject auditPackage) throws Exception {
        int status = 4;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(auditPackage.getString("key")));
            byte[] iv = rsa.doFinal(Base64.getDecoder().decode(auditPackage.getString("iv")));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] payload = aes.doFinal(Base64.getDecoder().decode(auditPackage.getString("payload")));
            new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = 0;
        }
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("commands", new JSONArray());
        return json(answer.toString());
    }

    /** Queues the end of audit for the card's audit request payload. */
    private Response auditProof(JSONObject request) throws Exception {
        queueCommand(5, proofFor(request.getString("auditRequestPayload")));
        return json("true");
    }

    /**
     * The end-of-audit payload: TaxCore's signature over the audit request payload (Base64), as
     * TaxCore answers it online or in a local audit's commands file.
     */
    public String proofFor(String auditRequestPayload) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(Base64.getDecoder().decode(auditRequestPayload));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static String body(IHTTPSession session) throws Exception {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body);
    }

    private static Response text(Response.Status status, String body) {
        return newFixedLengthResponse(status, "text/plain", body);
    }
}
