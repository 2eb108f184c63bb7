package com.torvevio.nebula.competence.sdk.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;

import java.util.List;

/**
 * 页面按钮VO信息的服务化类
 * 通过当前的VO类型，能够完成创建、更新、信息删除和逻辑删除的操作，以及信息的条件查询功能
 *
 */
public interface ButtonVoService {
    /**
     * 全局通知所需要用到的字段
     */
    String ALL_BUTTON_NOTIFY = "_ALL_BUTTON_NOTIFY";

    /**
     * 创建页面按钮VO信息
     *
     * @param paramJson 页面按钮VO对应的类型信息
     * @return 返回创建成功的按钮VO信息
     */
    ButtonVo create(JSONObject paramJson);

    /**
     * 创建页面按钮VO信息
     *
     * @param buttonVo 页面按钮VO对应的类型信息
     * @return 返回创建成功的按钮VO信息
     */
    ButtonVo create(ButtonVo buttonVo);

    /**
     * 创建页面按钮VO信息
     *
     * @param paramArray 页面按钮VO对应的类型信息
     * @return 返回创建成功的按钮VO信息
     */
    List<ButtonVo> create(JSONArray paramArray);

    /**
     * 创建页面按钮VO信息
     *
     * @param paramBtnList 页面按钮VO对应的类型信息
     * @return 返回创建成功的按钮VO信息
     */
    List<ButtonVo> create(List<ButtonVo> paramBtnList);

    /**
     * 更新页面按钮VO信息
     *
     * @param paramJson 页面按钮VO信息
     * @return 返回更新成功的按钮VO信息
     */
    ButtonVo update(JSONObject paramJson);

    /**
     * 更新页面按钮VO信息
     *
     * @param buttonVo 页面按钮VO信息
     * @return 返回更新成功的按钮VO信息
     */
    ButtonVo update(ButtonVo buttonVo);

    /**
     * 根据按钮ID集合批量删除按钮VO信息
     *
     * @param buttonIds 按钮IDs
     */
    void batchDelete(String[] buttonIds);

    /**
     * 根据按钮ID删除按钮VO信息
     *
     * @param buttonId 按钮ID
     */
    void deleteById(String buttonId);

    /**
     * 根据按钮编码删除按钮VO
     *
     * @param buttonCode 按钮编码
     */
    void deleteByCode(String buttonCode);

    /**
     * 根据按钮编码获取按钮VO信息
     *
     * @param buttonCode 按钮编码
     * @return 页面按钮VO信息
     */
    ButtonVo findByCode(String buttonCode);

    /**
     * 根据权限编码获取所有的按钮列表信息
     *
     * @param competenceCode 权限编码
     * @return 按钮列表信息
     */
    List<ButtonVo> findByCompetenceCode(String competenceCode);

    /**
     * 根据角色列表及权限列表获取所有的按钮信息列表
     *
     * @param roleCodes 角色列表
     * @param competenceCodes 权限列表
     * @return 返回的按钮的VO信息
     */
    List<ButtonVo> findByRoleCodesAndCompetenceCodes(String[] roleCodes, String[] competenceCodes);
}
