package com.torvevio.nebula.mars.local.service;

import com.torvevio.nebula.mars.local.vo.MarsAuthorityQueryVo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 授权资源-Query查询服务接口
 *
 */
public interface MarsAuthorityQueryService {

    /**
     * 列表页列表查询
     *
     */
    Page<MarsAuthorityQueryVo> findByConditions(Pageable pageable, MarsAuthorityQueryVo condition);
}
