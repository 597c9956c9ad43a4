/*
 * Stand-in for the IAIK PKCS#11 security provider, which no registry serves. Its "PKCS11" key
 * store stands for the token behind the native PKCS#11 module: the simulated fiscal card in the
 * reader's slot. Loading it logs in with the card's PIN (no card or a wrong PIN fails the load),
 * and it then holds the card's key and certificate under the alias "card".
 */
package iaik.pkcs.pkcs11.provider;

import com.zcs.sdk.card.SimulatedCard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class IAIKPkcs11 extends Provider {
    private static int instances = 0;

    /**
     * The properties are ignored in this stub, unlike the IAIK provider, which reads from them
     * which native PKCS#11 module to load and which slot to use; no native module is loaded here.
     */
    public IAIKPkcs11(Properties properties) {
        super("IAIK" + (++instances), "1.0", "PKCS#11 provider stand-in");
        putService(new Service(this, "KeyStore", "PKCS11", TokenKeyStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new TokenKeyStore();
            }
        });
    }

    /** Removes the provider from the process again. */
    public static void discardProviderInstance(IAIKPkcs11 provider) {
        if (provider != null) Security.removeProvider(provider.getName());
    }

    public static class TokenKeyStore extends KeyStoreSpi {
        private static final String ALIAS = "card";
        private PrivateKey key;
        private Certificate[] chain;

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            if (!SimulatedCard.isPresent()) throw new IOException("No PKCS#11 token present");
            SimulatedCard card = SimulatedCard.getInstance();
            if (password == null || !card.login(new String(password))) throw new IOException("Login to the token failed");
            try {
                chain = new Certificate[]{CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(card.certificate()))};
            } catch (CertificateException e) {
                throw new IOException(e);
            }
            key = card.privateKey();
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return ALIAS.equals(alias) ? key : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return ALIAS.equals(alias) && chain != null ? chain.clone() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return ALIAS.equals(alias) && chain != null ? chain[0] : null;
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
            return key == null ? Collections.emptyEnumeration() : Collections.enumeration(Collections.singleton(ALIAS));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return key != null && ALIAS.equals(alias);
        }

        @Override
        public int engineSize() {
            return key == null ? 0 : 1;
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return chain != null && chain[0].equals(cert) ? ALIAS : null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
