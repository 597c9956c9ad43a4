package me.alvetia.plugin.sdc.Helpers;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encryption of audit packages and reading of the card certificate's TaxCore address.
 */
public class Crypto {
    public static final String AUTHORITY_INFORMATION_ACCESS_OID = "1.3.6.1.5.5.7.1.1";

    public static SecretKey generateAesKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }

    public static IvParameterSpec generateIv() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return new IvParameterSpec(iv);
    }

    /** AES/CBC with PKCS#5 padding over the UTF-8 text, as Base64. */
    public static String encryptAes(String text, SecretKey key, IvParameterSpec iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Both byte arrays are unsigned big-endian numbers. */
    public static PublicKey generateRSAPublicKey(byte[] modulus, byte[] exponent) throws Exception {
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /** RSA with PKCS#1 v1.5 padding, as Base64. */
    public static String encryptRSA(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(data));
    }

    /**
     * Scheme, host and port of the first URI in the Authority Information Access extension, e.g.
     * "https://api.example.com:8443"; null when the certificate has none.
     */
    public static String getTaxCoreUrlFromCertificate(X509Certificate certificate) {
        byte[] der = certificate.getExtensionValue(AUTHORITY_INFORMATION_ACCESS_OID);
        if (der == null) return null;
        // A URI general name is the context tag [6] (0x86) followed by its length and IA5 text.
        for (int i = 0; i + 1 < der.length; i++) {
            int length = der[i + 1] & 0xFF;
            if (der[i] != (byte) 0x86 || length > 127 || i + 2 + length > der.length) continue;
            URI uri = URI.create(new String(der, i + 2, length, StandardCharsets.US_ASCII));
            if (uri.getScheme() == null || uri.getHost() == null) continue;
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
        }
        return null;
    }
}
