package com.torvevio.nebula.competence.sdk.service;

import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

/**
 * 获取菜单权限
 */
public interface CompetenceCacheVoService {

  /**
   * 根据功能编码获取功能信息，权限级别从缓存中获取
   *
   * @param code
   *          功能编码
   * @return 功能编码对应的功能信息
   */
  public CompetenceVo findCacheByCompetenceCode(String code);
}
