package com.torvevio.nebula.websocket.server.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ResourceUtils;

/**
 * Builds the server-side SSLContext of the wss pipeline from Spring Boot's server.ssl key store
 * settings (key-store, key-store-type, key-store-password).
 */
public class SSLContextUtil {

    private SSLContextUtil() {
    }

    /**
     * @param type         key store type (JKS, PKCS12 ...); blank takes the JDK's default type
     * @param keyStorePath key store location, a file path or a "classpath:" / "file:" URL
     * @param password     password of the key store and of its key
     */
    public static SSLContext createSSLContext(String type, String keyStorePath, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(StringUtils.isBlank(type) ? KeyStore.getDefaultType() : type);
        char[] passwordChars = password == null ? null : password.toCharArray();
        try (InputStream in = ResourceUtils.getURL(keyStorePath).openStream()) {
            keyStore.load(in, passwordChars);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, passwordChars);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext;
    }
}
