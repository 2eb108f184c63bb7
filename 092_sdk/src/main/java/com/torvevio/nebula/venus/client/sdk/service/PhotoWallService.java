package com.torvevio.nebula.venus.client.sdk.service;

import com.torvevio.nebula.venus.client.sdk.vo.PhotoWallRegisterForm;

/**
 * Going online takes an array of photo codes and one form, while dismissal goes the other way and
 * takes a single code plus a keyword.
 */
public interface PhotoWallService {
    /**
     * photoWall 上线
     * @param photoCodes
     * @param form
     */
    void up(String[] photoCodes, PhotoWallRegisterForm form);

    /**
     * photoWall 下线之后需要再次上线
     * @param photoCodes
     * @param form
     */
    void reUp(String[] photoCodes, PhotoWallRegisterForm form);

    /**
     * photoWall 下线
     * @param photoCode
     * @param keyword
     */
    void dismiss(String photoCode, String keyword);
}
