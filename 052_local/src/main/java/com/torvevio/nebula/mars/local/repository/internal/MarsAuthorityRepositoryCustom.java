/*
 * Declares one paged lookup of MarsAuthorityEntity rows filtered by a MarsAuthorityQueryVo,
 * implemented below with hand-built HQL strings.
 */
package com.torvevio.nebula.mars.local.repository.internal;

import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.vo.MarsAuthorityQueryVo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository(value = "MarsAuthorityRepositoryCustom")
public interface MarsAuthorityRepositoryCustom {

    Page<MarsAuthorityEntity> findByConditions(Pageable pageable, MarsAuthorityQueryVo condition);
}
