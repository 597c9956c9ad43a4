/*
 * Stand-in for the IAIK PKCS#11 security provider, which no registry serves. Its "PKCS11" key
 * store stands for the token behind the native PKCS#11 module; here there is no token, so loading
 * it fails.
 */
package iaik.pkcs.pkcs11.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class IAIKPkcs11 extends Provider {
    private static int instances = 0;

    public IAIKPkcs11(Properties properties) {
        super("IAIK" + (++instances), "1.0", "PKCS#11 provider stand-in");
        put("KeyStore.PKCS11", TokenKeyStore.class.getName());
    }

    /** Removes the provider from the process again. */
    public static void discardProviderInstance(IAIKPkcs11 provider) {
        if (provider != null) Security.removeProvider(provider.getName());
    }

    public static class TokenKeyStore extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            throw new IOException("No PKCS#11 token present");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.emptyEnumeration();
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return false;
        }

        @Override
        public int engineSize() {
            return 0;
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
