/*
 * Encrypts passwords with AES in CBC mode under a secret string, renders the ciphertext as Hex or
 * Base64, and can reverse it. decode undoes encode only when both run with the same secret and the
 * same encodeHashAsBase64 setting. encode gives the same output for the same input and secret, so
 * matches checks a password by encrypting it again and comparing strings.
 */
package com.torvevio.nebula.security.sdk.password;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.codec.Hex;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * AES密码加密解密工具类
 *
 */
public class Aes2PasswordEncoder implements PasswordEncoder {
    private static final Logger LOGGER = LoggerFactory.getLogger(Aes2PasswordEncoder.class);
    /**
     * Its UTF-8 bytes become the key, so they must number exactly 16: AES needs 16, 24 or 32
     * bytes, and CBC needs a 16-byte IV made from the same bytes. Other lengths throw in init,
     * rethrown as IllegalArgumentException.
     */
    private String secret = "abcdefgh12345678";

    private final String encodeType = "AES/CBC/PKCS5Padding";

    /**
     * Defaults to false, giving Hex; changing it after passwords are stored makes matches return
     * false for them and decode no longer restores them.
     */
    private boolean encodeHashAsBase64;

    public Aes2PasswordEncoder() {

    }

    public Aes2PasswordEncoder(String secret) {
        this.secret = secret;
    }

    @Override
    public String encode(CharSequence rawPassword) {
        // Null throws NullPointerException and blank throws IllegalArgumentException, before any
        // cipher work.
        Validate.notBlank(rawPassword, "密码不能为空");
        byte[] bytes = rawPassword.toString().getBytes(StandardCharsets.UTF_8);
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec iv = new IvParameterSpec(key);
        try {
            Cipher cipher = Cipher.getInstance(this.encodeType);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte password gives 16 bytes
            // (32 Hex chars), and a 16-byte one gives 32.
            byte[] enBytes = cipher.doFinal(bytes);
            return encode(enBytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            // Checked crypto errors are logged and rethrown as IllegalArgumentException, so
            // callers handle one unchecked type.
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private String encode(byte[] bytes) {
        if (this.encodeHashAsBase64) {
            return Base64.getEncoder().encodeToString(bytes);
        } else {
            return String.valueOf(Hex.encode(bytes));
        }
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        // Blank input returns false instead of letting encode throw.
        if (StringUtils.isBlank(rawPassword) || StringUtils.isBlank(encodedPassword)) {
            return false;
        }
        String encode = encode(rawPassword);
        // Exact, case-sensitive comparison against the stored form.
        return encode.equals(encodedPassword);
    }

    public String decode(String encodedPassword) {
        Validate.notBlank(encodedPassword, "密码不能为空");
        byte[] encodedBytes = decodeHB(encodedPassword);
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance(this.encodeType);
            IvParameterSpec iv = new IvParameterSpec(key);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // A wrong secret or altered text usually fails padding here, and that is rethrown as
            // IllegalArgumentException.
            byte[] bytes = cipher.doFinal(encodedBytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private byte[] decodeHB(String encodedPassword) {
        if (this.encodeHashAsBase64) {
            return Base64.getDecoder().decode(encodedPassword);
        } else {
            // Odd-length Hex or invalid Base64 throws IllegalArgumentException before decryption.
            return Hex.decode(encodedPassword);
        }
    }

    /**
     * Set whether the encoded hash should be Base64 encoded. If not set the value defaults
     * to "false" and the hash is Hex encoded.
     */
    public void setEncodeHashAsBase64(boolean encodeHashAsBase64) {
        this.encodeHashAsBase64 = encodeHashAsBase64;
    }
}
