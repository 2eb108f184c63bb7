package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.BucketNodejs;

import java.util.List;
import java.util.Set;

/**
 * 资源桶的具体nodejs节点信息管理接口
 *
 */
public interface BucketNodejsService {
    /**
     * 创建针对资源桶的nodejs的节点信息
     *
     * @param bucketNodejs
     * @return
     */
    BucketNodejs create(BucketNodejs bucketNodejs);

    /**
     * 更新指定的资源桶节点信息内容
     *
     * @param bucketNodejs
     * @return
     */
    BucketNodejs update(BucketNodejs bucketNodejs);

    /**
     * 将指定编号的资源桶，与指定的编号的nodejs节点绑定（将该资源桶与指定的所有nodejs节点进行绑定）
     *
     * @param bucketInfoId  资源桶的编号信息
     * @param bucketNodeIds 指定的nodejs节点的编号信息
     */
    void bind(String bucketInfoId, Set<String> bucketNodeIds);

    /**
     * 删除指定编号的bucketNode节点数据
     *
     * @param bucketNodeId
     */
    void deleteByBucketNodeId(String bucketNodeId);

    /**
     * 查询指定的资源桶，所拥有的所有nodejs节点信息
     *
     * @param bucketInfoId
     * @return
     */
    List<BucketNodejs> findByBucketInfo(String bucketInfoId);
}
