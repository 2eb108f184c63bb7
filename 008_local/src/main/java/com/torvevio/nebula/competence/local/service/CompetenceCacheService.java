package com.torvevio.nebula.competence.local.service;

import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.Set;

/**
 * Only notifyCacheRefresh is documented as asynchronous and cluster-wide; clearCache concerns the
 * cached entries of one application code.
 */
public interface CompetenceCacheService {
	
	/**
	 * 向集群扩散信息. 该服务的集群中，如有其中任意一台服务器调用该服务时，则所有集群节点中所有权限信息都会进行重新刷新
	 * <br/>
	 * 该方法是异步执行方法。
	 * 
	 * @param appCode
	 */
	public void notifyCacheRefresh(String appCode);
	
	/**
	 * 清空指定应用编号中有关于权限的缓存信息
	 * 
	 * @param appCode
	 */
	public void clearCache(String appCode);
	
	/**
	 * 查询该用户拥有的权限集合
	 * @param viewItem 是否显示
	 * @param status 状态
	 * @param appCode 应用编号
	 * @return
	 */
	public Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem, Integer status, String appCode);
	
	/**
	 * 查询指定角色拥有的权限集合
	 * @param viewItem
	 * @param appCode
	 * @param roleCode
	 * @param status
	 * @param tenantCode
	 * @return
	 */
	public Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String appCode, String[] roleCode, Integer status, String tenantCode);
	
	/**
	 * 根据请求路径立即菜单信息集合
	 * @param path
	 * @return
	 */
	public Set<CompetenceVo> findByResource(String path, Integer status);
	
}
