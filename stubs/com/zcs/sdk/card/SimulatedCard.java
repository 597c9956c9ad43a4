/*
 * Stand-in for the fiscal smart card in the POS terminal's SAM slot (a device; not rebuilt, only
 * simulated so that the project's driver can run). It answers the APDUs that the driver sends with
 * data then status words, signs with its own RSA key and self-signed certificate, and keeps its
 * counters and totals for as long as the process.
 *
 * Its settings are system properties that the host example and the tests set:
 * zcs.card.present (true: a card is in the slot), zcs.card.pin, zcs.card.uid, zcs.card.tin,
 * zcs.card.subject (the certificate's names), zcs.card.limit (amount after which an audit is
 * needed), zcs.card.taxcore.url (the TaxCore API the certificate names) and zcs.card.taxcore.key
 * (TaxCore's RSA public key, X.509 in Base64; without it the card makes one of its own).
 */
package com.zcs.sdk.card;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class SimulatedCard {
    public static final String OID_PREFIX = "1.3.6.1.4.1.49952.";
    private static final byte[] AID = {-96, 0, 0, 7, 72, 70, 74, 73, 45, 84, 97, 120, 67, 111, 114, 101};
    private static final int[] API_VERSION = {3, 1, 0};
    private static final int[] AUDIT_VERSION = {1, 0, 0};
    private static final int PIN_TRIES = 5;
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] PIN_REQUIRED = {0x63, 0x01};
    private static final byte[] LOCKED = {0x63, 0x10};
    private static final byte[] AUDIT_REQUIRED = {0x63, 0x07};
    private static final byte[] NOT_SELECTED = {0x69, (byte) 0x85};
    private static final byte[] WRONG_DATA = {0x6A, (byte) 0x80};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] UNKNOWN_INSTRUCTION = {0x6D, 0x00};

    private static SimulatedCard instance;

    private final String pin = setting("zcs.card.pin", "1234");
    private final String uid = setting("zcs.card.uid", "TEST0001");
    private final long limit = Long.parseLong(setting("zcs.card.limit", "1000000")) * 10000;
    private final KeyPair keyPair;
    private final byte[] certificate;
    private final RSAPublicKey taxCoreKey;

    private boolean selected = false;
    private boolean pinVerified = false;
    private int wrongPins = 0;
    private long total = 0;
    private int totalCounter = 0;
    private final Map<Integer, Integer> typeCounters = new HashMap<>();
    private byte[] lastAuditRequest;

    public static synchronized SimulatedCard getInstance() {
        if (instance == null) instance = new SimulatedCard();
        return instance;
    }

    public static boolean isPresent() {
        return Boolean.parseBoolean(System.getProperty("zcs.card.present"));
    }

    private static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private SimulatedCard() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
            String taxCoreKeySetting = System.getProperty("zcs.card.taxcore.key");
            PublicKey taxCorePublicKey = taxCoreKeySetting != null
                    ? KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(taxCoreKeySetting)))
                    : generator.generateKeyPair().getPublic();
            taxCoreKey = (RSAPublicKey) taxCorePublicKey;
            certificate = makeCertificate();
        } catch (Exception e) {
            throw new IllegalStateException("The simulated card could not be made", e);
        }
    }

    /** The card's self-signed certificate with the names, TIN and TaxCore address of its settings. */
    private byte[] makeCertificate() throws Exception {
        X500Name subject = new X500Name(setting("zcs.card.subject",
                "CN=Test Shop,O=Test Company,OU=Test Shop,STREET=Main Street 1,L=Podgorica,ST=Podgorica,C=ME")
                + ",SERIALNUMBER=" + uid);
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now.getTime()),
                now, new Date(now.getTime() + 3650L * 24 * 3600 * 1000), subject, keyPair.getPublic());
        builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(new KeyPurposeId[]{
                KeyPurposeId.getInstance(new ASN1ObjectIdentifier(OID_PREFIX + "7.2.9.1"))}));
        builder.addExtension(new ASN1ObjectIdentifier(OID_PREFIX + "7.2.6"), false,
                new DERUTF8String(setting("zcs.card.tin", "100000001")));
        builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(
                AccessDescription.id_ad_caIssuers,
                new GeneralName(GeneralName.uniformResourceIdentifier, setting("zcs.card.taxcore.url", "http://127.0.0.1:8090")))));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
    }

    /** A reset ends the applet's selection and the PIN's verification. */
    public synchronized void reset() {
        selected = false;
        pinVerified = false;
    }

    /** Answers one APDU: data, then the two status words. */
    public synchronized byte[] process(byte[] apdu) {
        try {
            return answer(apdu);
        } catch (Exception e) {
            return WRONG_DATA;
        }
    }

    private byte[] answer(byte[] apdu) throws Exception {
        if (wrongPins >= PIN_TRIES) return LOCKED;
        if (apdu.length < 4) return WRONG_DATA;
        if (apdu[0] == 0 && apdu[1] == (byte) 0xA4) {
            selected = apdu.length >= 5 + AID.length && Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + AID.length), AID);
            return selected ? OK : NOT_FOUND;
        }
        if (!selected) return NOT_SELECTED;
        if (apdu[0] != (byte) 0x88) return UNKNOWN_INSTRUCTION;
        switch (apdu[1]) {
            case 0x11:
                return verifyPin(apdu);
            case 0x04:
                return withStatus(certificate);
            case 0x07:
                return withStatus(taxCorePublicKey());
            case 0x09:
                return withStatus(version(API_VERSION));
            case 0x0A:
                return withStatus(version(AUDIT_VERSION));
            case 0x14:
                return withStatus(concat(amount(total), amount(limit)));
            case 0x13:
                return signInvoice(apdu);
            case 0x21:
                return withStatus(startAudit());
            case 0x20:
                return endAudit(apdu);
            default:
                return UNKNOWN_INSTRUCTION;
        }
    }

    private byte[] verifyPin(byte[] apdu) {
        StringBuilder given = new StringBuilder();
        for (int i = 5; i < 9 && i < apdu.length; i++) given.append(apdu[i]);
        if (given.toString().equals(pin)) {
            wrongPins = 0;
            pinVerified = true;
            return OK;
        }
        pinVerified = false;
        wrongPins++;
        // 63 Cx: wrong PIN, x tries left.
        return wrongPins >= PIN_TRIES ? LOCKED : new byte[]{0x63, (byte) (0xC0 | (PIN_TRIES - wrongPins))};
    }

    /**
     * Data: 57 bytes of invoice (time 8, TIN 20, buyer 20, invoice type 1, transaction type 1,
     * amount 7), then the tax categories. Answers those 57 bytes, the counters, the internal data
     * encrypted for TaxCore and the card's signature over all of it.
     */
    private byte[] signInvoice(byte[] apdu) throws Exception {
        if (!pinVerified) return PIN_REQUIRED;
        if (total >= limit) return AUDIT_REQUIRED;
        int length = apdu[4] & 0xFF;
        byte[] data = Arrays.copyOfRange(apdu, 5, 5 + length);
        byte[] invoice = Arrays.copyOfRange(data, 0, 57);
        long amount = new BigInteger(1, Arrays.copyOfRange(invoice, 50, 57)).longValue();
        int type = ((invoice[48] & 0xFF) << 8) | (invoice[49] & 0xFF);
        int typeCounter = typeCounters.merge(type, 1, Integer::sum);
        totalCounter++;
        total += amount;
        byte[] counters = ByteBuffer.allocate(8).putInt(typeCounter).putInt(totalCounter).array();
        byte[] internalData = encryptForTaxCore(concat(uid.getBytes(), counters, amount(amount), amount(total)));
        byte[] signed = concat(invoice, counters, internalData);
        return withStatus(concat(signed, sign(signed)));
    }

    /** The audit request payload: the card's internal data, encrypted for TaxCore. */
    private byte[] startAudit() throws Exception {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        lastAuditRequest = encryptForTaxCore(concat(uid.getBytes(), amount(total), amount(limit),
                ByteBuffer.allocate(4).putInt(totalCounter).array(), nonce));
        return lastAuditRequest;
    }

    /** Data: a 3-byte length, then TaxCore's SHA256withRSA signature over the last audit request. */
    private byte[] endAudit(byte[] apdu) throws Exception {
        int length = ((apdu[4] & 0xFF) << 16) | ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
        byte[] proof = Arrays.copyOfRange(apdu, 7, 7 + length);
        if (lastAuditRequest == null) return WRONG_DATA;
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(taxCoreKey);
        verifier.update(lastAuditRequest);
        if (!verifier.verify(proof)) return WRONG_DATA;
        total = 0;
        lastAuditRequest = null;
        return OK;
    }

    private byte[] taxCorePublicKey() {
        byte[] modulus = taxCoreKey.getModulus().toByteArray();
        byte[] exponent = taxCoreKey.getPublicExponent().toByteArray();
        return concat(Arrays.copyOfRange(modulus, modulus.length - 256, modulus.length),
                Arrays.copyOfRange(concat(new byte[3], exponent), exponent.length, exponent.length + 3));
    }

    private byte[] encryptForTaxCore(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, taxCoreKey);
        return cipher.doFinal(data);
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    /** The card's key, for the PKCS#11 token that fronts it. */
    public PrivateKey privateKey() {
        return keyPair.getPrivate();
    }

    public byte[] certificate() {
        return certificate;
    }

    /** The PKCS#11 login: the same PIN rule as the card's own verification. */
    public synchronized boolean login(String givenPin) {
        return wrongPins < PIN_TRIES && pin.equals(givenPin);
    }

    private static byte[] version(int[] parts) {
        return ByteBuffer.allocate(12).putInt(parts[0]).putInt(parts[1]).putInt(parts[2]).array();
    }

    /** 7 bytes, big-endian. */
    private static byte[] amount(long value) {
        return Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(value).array(), 1, 8);
    }

    private static byte[] withStatus(byte[] data) {
        return concat(data, OK);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
