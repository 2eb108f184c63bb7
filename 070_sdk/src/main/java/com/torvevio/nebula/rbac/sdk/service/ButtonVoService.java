package com.torvevio.nebula.rbac.sdk.service;

import com.torvevio.nebula.rbac.sdk.vo.ButtonVo;

import java.util.List;
import java.util.Set;

/**
 * 按钮服务接口
 * 
 */
public interface ButtonVoService {

	/**
	 * 根据按钮ID，获取按钮信息
	 * 
	 * @param id	按钮ID
	 * @return	按钮信息
	 */
	public ButtonVo findById(String id);
	/**
	 * 根据按钮Code，获取按钮信息
	 * 
	 * @param code
	 * 			按钮code
	 * @return 按钮信息
	 */
	public ButtonVo findByCode(String code);

	/**
	 * 根据账户名称获取对应的按钮清单
	 * 
	 * @param account
	 *            当前账户名称
	 * @return 符合条件的按钮信息
	 */
	public Set<ButtonVo> findByAcconut(String account);

	/**
	 * 根据父级菜单的ID，查询所有对应的按钮信息
	 * 
	 * @param topCompetenceId
	 *            菜单ID
	 * @return 符合条件的按钮信息
	 */
	public Set<ButtonVo> findByTopCompetenceId(String topCompetenceId);

	/**
	 * 根据指定的角色代码和指定的顶级菜单ID，查询所有对应的按钮信息
	 * 
	 * @param roleCodes
	 *            角色代码
	 * @param topCompetenceId
	 *            菜单ID
	 * @return 符合条件的按钮信息
	 */
	public Set<ButtonVo> findByRoleCodesAndTopCompetenceId(List<String> roleCodes, String topCompetenceId);
}
