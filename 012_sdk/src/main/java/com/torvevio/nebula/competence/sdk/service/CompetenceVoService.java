package com.torvevio.nebula.competence.sdk.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.List;
import java.util.Set;

/**
 * 系统功能权限的VO服务接口定义
 *
 */
public interface CompetenceVoService {
    /**
     * 功能点信息通知给按钮的信息
     */
    String ALL_COMPETENCE_NOTIFY = "_ALL_COMPETENCE_NOTIFY";

    /**
     * 权限信息的创建
     *
     * @param parameter 权限VO信息对象
     * @return 返回创建成功的权限VO对象
     */
    CompetenceVo create(JSONObject parameter);

    /**
     * 权限信息的创建
     *
     * @param vo 权限VO信息对象
     * @return 返回创建成功的权限VO对象
     */
    CompetenceVo create(CompetenceVo vo);

    /**
     * 创建权限VO信息
     *
     * @param jsonArray 权限VO对象的字符串对应的json列表
     * @return 返回创建成功的权限VO信息
     */
    List<CompetenceVo> create(JSONArray jsonArray);

    /**
     * 创建权限VO信息
     *
     * @param competenceVoList 权限VO对象的列表
     * @return 返回创建成功的权限VO信息
     */
    List<CompetenceVo> create(List<CompetenceVo> competenceVoList);

    /**
     * 根据权限VO信息更新权限
     *
     * @param paramJson 权限VO信息
     * @return 返回更新成功的权限VO信息
     */
    CompetenceVo update(JSONObject paramJson);

    /**
     * 根据权限VO信息更新权限
     *
     * @param vo 权限VO信息
     * @return 返回更新成功的权限VO信息
     */
    CompetenceVo update(CompetenceVo vo);

    /**
     * 更新权限信息的状态信息
     *
     * @param competenceCode 需要更新的权限编码
     * @param status         需要更新的状态值
     */
    void updateStatus(String competenceCode, Boolean status);

    /**
     * 根据权限编码，删除权限
     *
     * @param competenceCode 需要删除的权限编码
     */
    void deleteByCode(String competenceCode);

    /**
     * 根据当前传入的权限编码寻找出对应的权限VO信息
     * 这个操作方法一般是在外部编码中通过编码获取权限的唯一VO信息并且返回是提供的
     *
     * @param competenceCode 权限编码代码
     * @return 该对应的权限VO信息
     */
    CompetenceVo findByCompetenceCode(String competenceCode);

    /**
     * 获取用户的权限列表信息
     *
     * @param viewItem    是否显示在菜单树中
     * @param tenantCode  调用的租户资源
     * @param roleCodes   菜单项绑定的角色集合
     * @param status      菜单项状态
     * @param parentCodes 菜单项对应的父级菜单编号
     * @return 返回用户的权限列表信息
     */
    Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String tenantCode, String[] roleCodes, Integer status, String parentCodes);

    /**
     * 获取用户的权限列表信息
     *
     * @param viewItem   是否显示在菜单树中
     * @param status     菜单项状态
     * @param tenantCode 调用的租户资源
     * @return 返回用户的权限列表信息
     */
    Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem, Integer status, String tenantCode);

    /**
     * 根据角色查询权限
     *
     * @param tenantCode 租户
     * @param roleCodes  角色
     * @return 权限列表
     */
    Set<CompetenceVo> findByRoleCodes(String tenantCode, String[] roleCodes);
}
