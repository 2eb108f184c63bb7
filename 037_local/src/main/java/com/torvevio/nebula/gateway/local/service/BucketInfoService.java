package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.BucketInfo;

import java.util.List;

/**
 * 针对数据库资源桶的操作接口抽象
 *
 */
public interface BucketInfoService {
    /**
     * 向当前资源框架添加一个新的，并且存在于当前框架中的数据库资源桶
     *
     * @param bucketInfo 针对数据资源桶的参数定义信息
     * @return BucketInfo 如果创建成功则返回被创建成功的资源桶对象，如果创建失败则抛出异常
     */
    BucketInfo create(BucketInfo bucketInfo);

    /**
     * 更新一个当前框架中已经存在的数据库资源桶
     *
     * @param bucketInfo 针对当前数据库资源桶的参数定义信息
     * @return BucketInfo 如果更新成功则返回被更新成功后的新资源桶对象，如果更新失败则抛出异常
     */
    BucketInfo update(BucketInfo bucketInfo);

    /**
     * 将指定编号的网关服务与当前资源桶进行一次绑定
     *
     * @param bucketInfoId  资源桶的编号
     * @param gatewayInfoId 网关服务编号
     */
    void bind(String bucketInfoId, String gatewayInfoId);

    /**
     * 指定当前的资源桶允许所有租户进入
     *
     * @param bucketInfoId 资源桶的编号
     */
    void enable(String bucketInfoId);

    /**
     * 指定当前的资源桶不允许所有的租户进入
     *
     * @param bucketInfoId 资源桶的编号
     */
    void disable(String bucketInfoId);

    /**
     * 当前资源框架当前所有的资源桶信息
     *
     * @return List 包含当前框架中所有的资源桶列表信息
     */
    List<BucketInfo> findAll();

    /**
     * 针对资源桶的编号，获取指定的资源桶信息。
     *
     * @param id 资源桶的编号信息
     * @return BucketInfo 当前指定编号的数据库资源桶信息
     */
    BucketInfo findDetailsById(String id);

    /**
     * 查询与指定网关服务相关联的资源桶定义信息
     *
     * @param gatewayInfoId 指定的网关服务编号
     * @return List<BucketInfo> 与指定网关服务存在关联的资源桶信息
     */
    List<BucketInfo> findByGatewayInfo(String gatewayInfoId);

    /**
     * 查询指定资源桶的应用类型
     *
     * @param id          资源桶id
     * @param onlyEnabled 是否只查询有效租户
     * @return 应用类型列表
     */
    List<Integer> findAppTypeById(String id, boolean onlyEnabled);
}
