package com.torvevio.nebula.competence.local.service;

import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.Set;

/**
 * Cache-backed competence lookups. Per its own contract, findCacheByCompetenceCode hands out a
 * clone, so callers may change the result without altering the cached entry; a miss is null, not
 * an exception.
 */
public interface CompetenceCacheService {

  /**
   * 权限：缓存刷新通知
   *
   * @param appCode 应用编码
   */
  void notifyCacheRefresh(String appCode);

  /**
   * 权限：相关应用的缓存清理
   *
   * @param appCode 应用编码
   */
  void clearCache(String appCode);

  /**
   * 获取所有可视资源
   *
   * @param viewItem   是否可视
   * @param status     状态
   * @param tenantCode 租户名称
   * @return 可视资源
   */
  Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem, Integer status, String tenantCode);

  /**
   * 根据账号的角色编码，获取其所拥有的所有可视资源
   *
   * @param viewItem  是否是可视节点
   * @param accountId 账号ID
   * @param roleCodes 角色编码集合
   * @param status    状态（启停用）
   * @param appCode   应用编码
   * @return 可视的资源的列表信息
   */
  Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String accountId, String[] roleCodes, Integer status, String appCode);

  /**
   * 根据访问的资源编码，查询与之匹配的权限信息
   *
   * @param accessResource   访问的资源编码
   * @param competenceType   权限资源的类型
   * @return 匹配的权限信息
   */
  Set<CompetenceVo> findByResource(String accessResource, Integer competenceType);

  /**
   * 根据权限的编码，从缓存中获取权限对象的克隆信息，以便避免后期的污染
   *
   * @param competenceCode 权限编码
   * @return 如果从缓存中找到的话，将生成被克隆后的权限对象信息，反之返回null
   */
  CompetenceVo findCacheByCompetenceCode(String competenceCode);

}
