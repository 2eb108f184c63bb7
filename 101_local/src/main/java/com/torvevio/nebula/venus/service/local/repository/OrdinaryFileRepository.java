package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.OrdinaryFileEntity;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 普通附件、图片附件记录 jpa仓库
 */
@Repository("OrdinaryFileRepository")
public interface OrdinaryFileRepository extends JpaRepository<OrdinaryFileEntity, String>, JpaSpecificationExecutor<OrdinaryFileEntity> {

    /**
     * 查询当前租户下，有效期截止为指定时间的文件
     */
    List<OrdinaryFileEntity> findByEffectiveDateAndTenantCode(Date effectiveDate, String tenantCode);

    /**
     * 按重命名后的文件名和相对路径，查询当前租户下的文件
     */
    OrdinaryFileEntity findByFileNameAndRelativeLocalAndTenantCode(String fileName, String relativeLocal, String tenantCode);
}
