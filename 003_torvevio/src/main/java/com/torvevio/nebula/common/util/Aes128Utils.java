/*
 * Encrypts and decrypts text with AES under a 16-character key, returning Base64 ciphertext from
 * encrypt and UTF-8 plaintext from decrypt. Both public methods check their arguments the same
 * way, build the cipher name from the two nested enums through getEncodeType, and pass the key
 * bytes as the IV for every mode except ECB. Registering the BouncyCastle provider in the static
 * block, which runs before any method, is what lets Cipher.getInstance resolve names such as
 * AES/CBC/PKCS7Padding. Any checked cipher failure is logged and rethrown as
 * IllegalArgumentException with the original as its cause.
 */
package com.torvevio.nebula.common.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES128加密的工具类
 *
 */
public final class Aes128Utils {

    /** 日志记录器 */
    private static final Logger LOGGER = LoggerFactory.getLogger(Aes128Utils.class);

    /** 秘钥的长度 */
    private static final int KEY_LENGTH = 16;

    static {
        // Security.addProvider leaves an already registered provider of the same name in place, so
        // running this once per class load adds it only once.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 工具类不支持创建
     */
    private Aes128Utils() {
        // Throwing here also stops reflective instantiation of this static-only class.
        throw new UnsupportedOperationException("静态工具类，不支持实例化");
    }

    /**
     * 获取加密的方式
     * @param encodeType
     * @param padding
     * @return 形如 AES/模式/填充 的算法描述
     */
    private static String getEncodeType(EncodeType encodeType, Padding padding) {
        // The pieces are joined with no separator, so ECB with PKCS_5_PADDING gives
        // "AES/ECB/PKCS5Padding".
        return StringUtils.join(new String[]{"AES/", encodeType.getType(), "/", padding.getPadding()});
    }

    /**
     * AES128加密文字内容
     *
     * @param charSequence
     * 原文
     * @param key
     * 约定密码
     * @param encodeType
     * 加密模式，如：ECB；CBC等
     * @param padding
     * 填充模式，如：PKCS5；PKCS7等
     * @return 加密后的信息
     */
    public static String encrypt(final CharSequence charSequence, final String key, final EncodeType encodeType, final Padding padding) {
        // Null and empty input return null rather than an error, unlike decrypt, which rejects
        // blank input.
        if (StringUtils.isEmpty(charSequence)) {
            return null;
        }
        Validate.notBlank(key, "加密密码不能为空");
        Validate.notNull(encodeType, "加密模式不能为空");
        Validate.notNull(padding, "填充方式不能为空");
        // This counts chars, not bytes, so the key is the 16 bytes AES-128 needs only when every
        // character is a single byte in UTF-8.
        Validate.isTrue(key.length() == KEY_LENGTH, "密码长度必须为16位");
        // 将原文转换成byte数组
        byte[] bytes = charSequence.toString().getBytes(StandardCharsets.UTF_8);

        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // The same key bytes serve as the IV, so decrypt must be given the same key and mode to
        // rebuild it.
        IvParameterSpec iv = new IvParameterSpec(keyBytes);
        try {
            // Throws NoSuchAlgorithmException or NoSuchPaddingException when no registered
            // provider supports the combined name.
            Cipher cipher = Cipher.getInstance(getEncodeType(encodeType, padding));
            // ECB模式不使用向量
            if (encodeType == EncodeType.ECB) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            }
            byte[] enBytes = cipher.doFinal(bytes);
            // The raw cipher bytes are not valid text, so they are Base64 encoded into a
            // single-line string.
            return Base64.encodeBase64String(enBytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            LOGGER.error(e.getMessage(), e);
            // Callers get an unchecked exception and do not need to handle the cipher API's
            // checked exceptions.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * AES128解密文字内容
     *
     * @param charSequence
     * @param key
     * @param encodeType
     * @param padding
     * @return 解密后的内容
     */
    public static String decrypt(final CharSequence charSequence, final String key, final EncodeType encodeType, final Padding padding) {
        // Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
        // empty or whitespace input.
        Validate.notBlank(charSequence, "解密内容不能为空");
        Validate.notBlank(key, "加密密码不能为空");
        Validate.notNull(encodeType, "加密模式不能为空");
        Validate.notNull(padding, "填充方式不能为空");
        Validate.isTrue(key.length() == KEY_LENGTH, "密码长度必须为16位");

        // Characters outside the Base64 alphabet are skipped by Commons Codec rather than
        // rejected, so malformed input usually surfaces later as a block size or padding error.
        byte[] encodedBytes = Base64.decodeBase64(charSequence.toString());
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        try {
            Cipher cipher = Cipher.getInstance(getEncodeType(encodeType, padding));
            // This rebuilds the same IV that encrypt derived from the key.
            IvParameterSpec iv = new IvParameterSpec(keyBytes);
            // ECB模式不使用向量
            if (encodeType == EncodeType.ECB) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            }
            // A wrong key, mode or padding normally ends here with BadPaddingException or
            // IllegalBlockSizeException, which the catch wraps.
            byte[] bytes = cipher.doFinal(encodedBytes);
            // UTF-8 mirrors the encoding encrypt used on the plaintext.
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 加密模式
     *
     */
    public enum EncodeType {
        /**
         * ECB
         */
        ECB("ECB"),
        /**
         * CBC
         */
        CBC("CBC");

        private String type;

        private EncodeType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 填充类型
     *
     */
    public enum Padding {
        /**
         * PKCS5_PADDING
         */
        PKCS_5_PADDING("PKCS5Padding"),
        /**
         * PKCS_7_PADDING
         */
        PKCS_7_PADDING("PKCS7Padding");

        private String padding;

        private Padding(String padding) {
            this.padding = padding;
        }

        public String getPadding() {
            return padding;
        }
    }
}
