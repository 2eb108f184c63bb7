package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.util.List;

/**
 * 针对租户的操作接口
 *
 */
public interface TenantInfoService {
    /**
     * 创建一个新的租户
     *
     * @param tenantInfo
     * @return
     */
    TenantInfoVo create(TenantInfo tenantInfo);

    /**
     * 根据编号更新指定的租户
     *
     * @param tenantInfo
     * @return
     */
    TenantInfoVo update(TenantInfo tenantInfo);

    /**
     * 可以将指定编号的租户解除禁用操作
     *
     * @param tenantCode
     */
    void enable(String tenantCode);

    /**
     * 将指定编号的租户加入到禁用列表中
     *
     * @param tenantCode
     */
    void disable(String tenantCode);

    /**
     * 查询当前所有租户信息列表
     *
     * @return
     */
    List<TenantInfo> findAll();

    /**
     * 根据租户编号查询租户的信息详细内容，如果抽取不到则返回空
     *
     * @param tenantCode
     * @return
     */
    TenantInfo findDetailsByTenantCode(String tenantCode);
}
