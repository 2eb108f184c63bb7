/*
 * Declares the operations on the link table between competences and buttons: bind, unbind and
 * rebind, taking one competence code with many button codes or the reverse.
 */
package com.torvevio.nebula.competence.sdk.service;

/**
 * 权限与按钮关系的中间表的服务接口定义
 *
 */
public interface CompetenceButtonMappingService {

    void bindButton(String competenceCode, String[] buttonCodes);

    void bindButton(String[] competenceCodes, String buttonCode);

    void unbindButton(String competenceCode, String[] buttonCodes);

    void reBindButton(String competenceCode, String[] buttonCodes);

    void reBindButton(String[] competences, String buttonCode);
}
