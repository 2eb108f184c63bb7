/*
 * Generates 2048-bit RSA key pairs and does RSA encryption and decryption of UTF-8 text, with keys
 * and ciphertext carried as Base64 strings. create returns raw key objects, while encrypt expects
 * the Base64 of an X.509-encoded public key and decrypt the Base64 of a PKCS#8-encoded private
 * key, the formats getEncoded() gives for RSA public and private keys. Key generation goes through
 * the single lazily built Bouncy Castle provider from getInstance, but encrypt and decrypt resolve
 * "RSA" through the default JCA providers. Both cipher methods return null when the key or data is
 * rejected.
 */
package com.torvevio.nebula.common.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.tuple.Pair;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.util.Base64Utils;

public class RSAUtils {
    /**
     * Built on the first getInstance call and reused after that; create passes it directly to
     * KeyPairGenerator.
     */
    private static BouncyCastleProvider bouncyCastleProvider = null;

    private static final int KEY_SIZE = 2048;

    /**
     * Synchronized so that concurrent first calls cannot each build their own provider; later
     * calls just return the stored one.
     */
    public static synchronized BouncyCastleProvider getInstance() {
        if (bouncyCastleProvider == null) {
            bouncyCastleProvider = new BouncyCastleProvider();
        }
        return bouncyCastleProvider;
    }

    /**
     * RSA创建公私钥值
     *
     * @return 公私钥对
     * @throws NoSuchAlgorithmException 找不到文钥算法发生异常
     */
    public static Pair<PublicKey, PrivateKey> create() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", RSAUtils.getInstance());
        SecureRandom random = new SecureRandom();
        generator.initialize(KEY_SIZE, random);
        KeyPair keyPair = generator.generateKeyPair();
        PublicKey publicKey = keyPair.getPublic();
        PrivateKey privateKey = keyPair.getPrivate();
        return Pair.of(publicKey, privateKey);
    }

    /**
     * RSA公钥加密
     *
     * @param plaintext 字符串
     * @param publicKey 公钥
     * @return 密文
     */
    public static String encrypt(String plaintext, String publicKey) {
        String outStr;
        // Decoded before the try, so malformed Base64 raises an unchecked exception that the catch
        // below does not turn into null.
        byte[] pubKeyDecoded = Base64Utils.decodeFromString(publicKey);
        try {
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pubKeyDecoded));
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // The whole UTF-8 byte array goes through one doFinal with no chunking, so it must fit
            // in a single block: for a 2048-bit key that is under 256 bytes, less padding
            // overhead. Longer input throws IllegalBlockSizeException and the method returns null.
            outStr = Base64Utils.encodeToString(cipher.doFinal(plaintext.getBytes("UTF-8")));
        } catch (InvalidKeySpecException
                | NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException
                | UnsupportedEncodingException e) {
            // A bad key spec, a cipher setup failure or oversized input all end up as null with
            // nothing logged, so callers must check the result for null.
            return null;
        }
        return outStr;
    }

    /**
     * RSA解密
     *
     * @param cipherText 密文
     * @param privateKey 私钥
     * @return 明文
     */
    public static String decrypt(String cipherText, String privateKey) throws RuntimeException {
        String outStr;
        // Both strings are decoded outside the try, so bad Base64 in either one throws instead of
        // returning null.
        byte[] inputByte = Base64Utils.decodeFromString(cipherText);
        byte[] privateKeyDecoded = Base64Utils.decodeFromString(privateKey);
        try {
            PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(privateKeyDecoded);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKey priKey = (RSAPrivateKey) keyFactory.generatePrivate(encodedKeySpec);

            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            // The bytes are read back as UTF-8, matching encrypt, so encrypt(s, pub) followed by
            // decrypt(result, priv) with a matching key pair gives back s.
            outStr = new String(cipher.doFinal(inputByte), StandardCharsets.UTF_8);
        } catch (InvalidKeySpecException
                | IllegalBlockSizeException
                | NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | BadPaddingException e) {
            // Unlike encrypt, a failure here prints its stack trace to standard output before
            // returning null.
            e.printStackTrace(System.out);
            return null;
        }
        return outStr;
    }


}
