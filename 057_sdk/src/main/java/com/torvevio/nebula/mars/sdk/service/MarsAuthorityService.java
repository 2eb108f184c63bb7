package com.torvevio.nebula.mars.sdk.service;

import com.torvevio.nebula.mars.sdk.dto.MarsAuthorityDto;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;

import java.util.Set;

/**
 * Mars数据权限业务接口
 *
 */
public interface MarsAuthorityService {

	/**
	 * 创建指令，将完整的数据权限信息进行数据库创建
	 * 
	 * @param marsAuthorityDto
	 *            需要创建的数据权限数据传输对象信息，包含根信息与子明细
	 * @return 返回创建成功后的数据权限对象信息
	 */
	MarsAuthority create(MarsAuthorityDto marsAuthorityDto);

	/**
	 * 更新指令，将完整的数据权限信息进行数据库更新
	 * 
	 * @param marsAuthorityDto
	 *            需要更新的数据权限数据传输对象信息，包含根信息与子明细
	 * @return 返回更新成功后的数据权限对象信息
	 */
	MarsAuthority update(MarsAuthorityDto marsAuthorityDto);

	/**
	 * 将指定的数据权限信息，标记生效中
	 * 
	 * @param code
	 *            要生效数据权限的权限值
	 */
	void effective(String code);

	/**
	 * 将指定的数据权限信息，标记为无效
	 * 
	 * @param code
	 *            要失效处理的数据权限的权限值
	 */
	void invalid(String code);

	/**
	 * 将指定的数据权限信息进行删除
	 * 
	 * @param code
	 *            要删除的数据权限的权限值
	 */
	void deleteByCode(String code);

	/**
	 * 根据数据权限的code，获得数据权限的实体对象信息（无子数据，只获取主表信息）
	 * 
	 * @param code
	 *            需要获取的数据权限的权限值
	 * @return 返回根据权限值查获的对应的数据权限的实体对象信息（仅含主表信息，无子数据）
	 */
	MarsAuthority findByCode(String code);

	/**
	 * 根据数据权限的code，获得数据权限的实体对象信息（含所有对应的子数据，可供编辑界面编辑使用），使用时需注意数据量
	 * 
	 * @param code
	 *            需要获取的数据权限code
	 * @return 返回数据库查询结果
	 */
	MarsAuthority findDetailByCode(String code);

	/**
	 * 根据指定listCode，查找所有有效数据权限信息列表（无子数据，只获取主表信息）
	 * 
	 * @param listCode
	 *            系统列表页唯一标识
	 * @return 返回指定数据权限信息
	 */
	Set<MarsAuthority> findByListCode(String listCode);

	/**
	 * 根据指定的listCode，查找所有当前用户对应的所有有效数据权限信息列表（无子数据，只获取主表信息）
	 * 
	 * @param listCode
	 *            系统列表页唯一标识
	 * @return 返回指定数据权限信息
	 */
	Set<MarsAuthority> findByListCodeAndCurrentUser(String listCode);
}
