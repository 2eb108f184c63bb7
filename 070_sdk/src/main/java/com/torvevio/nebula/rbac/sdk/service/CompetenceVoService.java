package com.torvevio.nebula.rbac.sdk.service;

import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;

import java.util.Set;

/**
 * 资源服务接口
 * 
 */
public interface CompetenceVoService {
	/**
	 * 所有授权信息改变的通知
	 */
	public static final String ALL_COMPETENCE_NOTIFY = "_ALL_COMPETENCE_NOTIFY";

	/**
	 * 通知缓存刷新
	 * @param notify
	 *            通知key
	 */
	void notifyCacheRefresh(String notify);

	/**
	 * 清除指定缓存
	 * @param key 缓存key
	 */
	void clearCache(String key);

	/**
	 * 依据类型、指定角色和状态，查询所有对应的资源信息
	 * 
	 * @param viewItem
	 *            类型
	 * @param account
	 *            账户名称
	 * @param roleCodes
	 *            需要过滤的角色代码
	 * @param status
	 *            资源状态
	 * @return 符合条件角色下的资源信息
	 */
	Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String account, String[] roleCodes, Integer status);

	/**
	 * 依据条件查询对应的菜单信息，但是只需要最顶级的菜单（没有父级菜单）
	 * 
	 * @param viewItem
	 *            类型
	 * @param account
	 *            账户名称
	 * @param status
	 *            资源状态
	 * @return 符合条件的资源信息
	 */
	Set<CompetenceVo> findByViewItemAndStatusAndParentNull(Boolean viewItem, String account, Integer status);

	/**
	 * 根据Url路径查询授权信息
	 * 
	 * @param appid
	 *            应用标识
	 * @param type
	 *            类型
	 * @param resources
	 *            查询链接范围
	 * @return 符合条件的授权集合
	 */
	Set<CompetenceVo> findByResources(String appid, String type, String[] resources);
	
	/**
	 * 根据Url路径查询当前账户下的授权信息
	 * 
	 * @param resources
	 *            查询链接范围
	 * @return 符合条件的授权集合
	 */
	Set<CompetenceVo> findByResourcesAndCurrentAccount(String[] resources);
	
	
	/**
	 * 根据url路径查询授权信息
	 * 
	 * @param resources
	 *            查询的访问路径
	 * @param status
	 *            状态
	 * @return 符合条件的授权集合
	 */
	Set<CompetenceVo> findByResource(String resources, Integer status);

	/**
	 * 根据url路径查询授权信息
	 * 
	 * @param resource
	 *            查询访问路径
	 * @param status
	 *            状态
	 * @return 符合条件的授权集合
	 */
	Set<CompetenceVo> findByResourceLike(String resource, Integer status);

	/**
	 * 根据url路径和请求方法查询对应的资源
	 * 
	 * @param resource
	 *            路由控制地址
	 * @param methods
	 *            请求方法
	 * @param status
	 *            资源状态
	 * @return 匹配的资源信息
	 */
	CompetenceVo findByResourceAndMethods(String resource, String methods, Integer status);

	/**
	 * 获取指定按钮所属的菜单资源信息
	 * 
	 * @param buttonCode
	 *            按钮代码
	 * @return 符合条件的资源信息
	 */
	Set<CompetenceVo> findByButtonCode(String buttonCode);

	/**
	 * 依据指定的用户名称和角色代码进行权限资源的查询
	 * 
	 * @param account
	 * 			用户名称
	 * @param roleCodes
	 *            角色代码
	 * @return 资源信息清单
	 */
	public Set<CompetenceVo> findByRoleCodes(String account, String[] roleCodes);
	
	
	/**
	 * 依据指定的用户名称和角色代码进行权限资源的查询，但是只需要顶级权限资源
	 * 
	 * @param account
	 * 			用户名称
	 * @param roleCodes
	 *            角色代码
	 * @return 资源信息清单
	 */
	public Set<CompetenceVo> findByRoleCodesAndParentNull(String account, String[] roleCodes);
	
	/**
	 * 获取当前用户下存在的资源
	 * 
	 * @param viewItem
	 *            类型
	 * @return 符合条件的资源信息清单
	 */
	public Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem);
}
