package com.torvevio.nebula.common.service.ccode;

/**
 * A code drawn by generate is checked later by match, so both calls must pass the same userid.
 */
public interface CheckCodeService {

    /**
     * 验证码生成
     *
     * @param userid
     * @param size
     * @param width
     * @param height
     * @return
     */
    byte[] generate(String userid, int size, int width, int height);

    /**
     * 验证码生成 Base64形式
     *
     * @param userid
     * @param size
     * @param width
     * @param height
     * @return
     */
    String generateByBase64(String userid, int size, int width, int height);

    /**
     * 验证码匹配
     *
     * @param userid
     * @param original
     * @return
     */
    boolean match(String userid, String original);

}
