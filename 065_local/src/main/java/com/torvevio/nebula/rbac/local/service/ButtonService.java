package com.torvevio.nebula.rbac.local.service;

import com.torvevio.nebula.rbac.local.entity.ButtonEntity;

import java.util.Set;

/**
 * Button lifecycle and button-role links. All id arrays hold primary keys. rebindRole replaces the
 * role's whole button set, while bindRole and unbindRole only add or remove the listed ids.
 */
public interface ButtonService {

    /**
     * 创建新的按钮
     * 
     * @param button 按钮对象
     * @return 返回创建后的按钮对象
     */
    ButtonEntity create(ButtonEntity button);

    /**
     * 批量创建按钮
     * 
     * @param buttons 按钮对象集合
     */
    void batchCreate(Set<ButtonEntity> buttons);

    /**
     * 更新按钮
     * 
     * @param button 按钮对象
     * @return 返回更新后的按钮对象
     */
    ButtonEntity update(ButtonEntity button);

    /**
     * 将按钮与角色进行绑定
     * 
     * @param roleId    角色对象主键
     * @param buttonIds 按钮对应的功能主键
     */
    void bindRole(String roleId, String[] buttonIds);

    /**
     * 将按钮与角色进行重新绑定操作
     * 
     * @param roleId 角色主键
     * @param buttonIds 按钮对应的功能主键
     */
    void rebindRole(String roleId, String[] buttonIds);

    /**
     * 将按钮与角色进行解绑
     * 
     * @param roleId    角色主键
     * @param buttonIds 按钮对应的功能主键
     */
    void unbindRole(String roleId, String[] buttonIds);

    /**
     * 将按钮和所有角色进行解绑
     * 
     * @param roleId 角色主键
     */
    void unbindAllRoles(String roleId);

    /**
     * 批量删除按钮
     * 
     * @param buttonIds 按钮主键
     */
    void batchDelete(String[] buttonIds);

    /**
     * 根据按钮主键删除对应按钮
     * 
     * @param id 按钮主键
     */
    void deleteById(String id);

}
