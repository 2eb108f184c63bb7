package com.torvevio.nebula.rbac.local.service;

import com.torvevio.nebula.rbac.local.dto.CompetenceConditionDto;
import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Menu (competence) service covering creation, status, lookups, and the role-menu and menu-button
 * links. The paging method takes the condition before the Pageable, the reverse of
 * CompetenceRepositoryCustom.findByConditions. The viewItem arguments of the find and count
 * methods share one type code for function, menu or button. findByCommentAndViewItemAndParentNull
 * matches top-level menus only, those with no parent.
 */
public interface CompetenceService {

	/**
	 * 创建菜单
	 *
	 * @param competence
	 * @return
	 */
	CompetenceEntity create(CompetenceEntity competence);

	/**
	 * 批量创建菜单
	 *
	 * @param competences
	 * @return
	 */
	List<CompetenceEntity> create(List<CompetenceEntity> competences);

	/**
	 * 更新菜单
	 *
	 * @param competence
	 */
	CompetenceEntity update(CompetenceEntity competence);

	/**
	 * 更新菜单状态
	 *
	 * @param competenceId
	 * @param effective
	 */
	void updateStatus(String competenceId, Boolean effective);

	/**
	 * 将角色与菜单进行绑定
	 *
	 * @param roleId        角色对象主键
	 * @param competenceIds 菜单对应的功能主键
	 */
	void bindRole(String roleId, String[] competenceIds);

	/**
	 * 将角色与菜单进行重新绑定
	 *
	 * @param roleId        角色对象主键
	 * @param competenceIds 菜单对应的功能主键
	 */
	void reBindRole(String roleId, String[] competenceIds);

	/**
	 * 将角色与菜单进行解绑
	 *
	 * @param roleId        角色对象主键
	 * @param competenceIds 菜单对应的功能主键
	 */
	void unbindRole(String roleId, String[] competenceIds);

	/**
	 * 将菜单和按钮进行绑定
	 *
	 * @param competenceId 菜单对象主键
	 * @param buttonIds    按钮对应的功能主键
	 */
	void bindButtons(String competenceId, String[] buttonIds);

	/**
	 * 将菜单和按钮进行解绑
	 *
	 * @param competenceId 菜单对象主键
	 * @param buttonIds    按钮对应的功能主键
	 */
	void unbindButtons(String competenceId, String[] buttonIds);

	/**
	 * 将菜单和按钮进行重新绑定
	 *
	 * @param competenceId 菜单对象主键
	 * @param buttonIds    按钮对应的功能主键
	 */
	void reBindButtons(String competenceId, String[] buttonIds);

	/**
	 * 解绑所有角色
	 *
	 * @param competenceId
	 */
	void unbindAllRoles(String competenceId);

	/**
	 * 删除菜单
	 *
	 * @param competenceId
	 */
	void deleteById(String competenceId);

	/**
	 * 分页查询
	 *
	 * @param dto
	 * @param pageable
	 * @return
	 */
	Page<CompetenceEntity> findByConditions(CompetenceConditionDto dto, Pageable pageable);

	/**
	 * 根据菜单名称(功能/菜单/按钮)、类型(功能/菜单/按钮)、父级菜单查找
	 *
	 * @param name     菜单名称(功能/菜单/按钮)
	 * @param viewItem 菜单类型(功能/菜单/按钮)
	 * @param parentId 父级菜单主键
	 * @return 菜单对象
	 */
	CompetenceEntity findByCommentAndViewItemAndParent(String name, int viewItem, String parentId);

	/**
	 * 根据菜单名称(功能/菜单/按钮)、类型(功能/菜单/按钮)查找，并且是顶级菜单
	 *
	 * @param name     菜单名称(功能/菜单/按钮)
	 * @param viewItem 菜单类型(功能/菜单/按钮)
	 * @return 菜单对象
	 */
	CompetenceEntity findByCommentAndViewItemAndParentNull(String name, int viewItem);

	/**
	 * 查询所有菜单
	 *
	 * @return
	 */
	List<CompetenceEntity> findAll();

	/**
	 * 根据类型获取数量
	 *
	 * @param view_item
	 * @return
	 */
	long countByViewItem(int view_item);

	/**
	 * 查询菜单总数
	 *
	 * @return
	 */
	long count();
}
