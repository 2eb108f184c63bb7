/*
 * Extends the SDK authority service with a single reCreate operation that turns a set of authority
 * DTOs into a list of authorities.
 */
package com.torvevio.nebula.mars.local.service;

import com.torvevio.nebula.mars.sdk.dto.MarsAuthorityDto;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;

import java.util.List;
import java.util.Set;

/**
 * 应用的数据权限服务接口
 *
 */
public interface MarsAuthorityPlusService extends MarsAuthorityService {


    List<MarsAuthority> reCreate(Set<MarsAuthorityDto> marsAuthorityDtos);
}
