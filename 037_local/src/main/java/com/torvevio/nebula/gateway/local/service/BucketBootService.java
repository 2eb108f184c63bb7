package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.BucketBoot;

import java.util.List;
import java.util.Set;

/**
 * 资源桶的具体spring boot节点信息管理接口
 *
 */
public interface BucketBootService {
    /**
     * 创建针对资源桶的spring boot的节点信息
     *
     * @param bucketBoot
     * @return
     */
    BucketBoot create(BucketBoot bucketBoot);

    /**
     * 更新指定的资源桶节点信息内容
     *
     * @param bucketBoot
     * @return
     */
    BucketBoot update(BucketBoot bucketBoot);

    /**
     * 将指定编号的资源桶，与指定的编号的spring boot节点绑定（将该资源桶与指定的所有spring boot进行绑定）
     *
     * @param bucketInfoId  资源桶的编号信息
     * @param bucketBootIds 指定的spring boot节点的编号信息
     */
    void bind(String bucketInfoId, Set<String> bucketBootIds);

    /**
     * 删除指定编号的bucketBoot节点数据
     *
     * @param bucketBootId
     */
    void deleteByBucketBootId(String bucketBootId);

    /**
     * 查询指定的资源桶，所拥有的所有spring boot节点信息
     *
     * @param bucketInfoId
     * @return
     */
    List<BucketBoot> findByBucketInfo(String bucketInfoId);
}
