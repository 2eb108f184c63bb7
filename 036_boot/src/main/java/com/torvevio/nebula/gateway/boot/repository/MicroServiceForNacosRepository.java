package com.torvevio.nebula.gateway.boot.repository;

import com.torvevio.nebula.gateway.boot.entity.MicroServiceForNacos;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 资源桶对应的nacos配置信息数据接口
 * </p>
 *
 */
@Repository("_MicroServiceForNacosRepository")
public interface MicroServiceForNacosRepository extends JpaRepository<MicroServiceForNacos, String>, JpaSpecificationExecutor<MicroServiceForNacos> {

    /**
     * 根据资源桶编号查询注册中心配置信息
     *
     * @param bucketCode 资源桶编号
     * @return 注册中心配置信息
     */
    public MicroServiceForNacos findByBucketCode(String bucketCode);
}
