/*
 * Holds the RBAC relation settings as four integer codes, one each for the role's pairing with
 * user, group, organization and position. Each code has a plain getter and setter. The meaning of
 * the codes is given only in the field annotations, and the class stores whatever Integer it is
 * handed.
 */
package com.torvevio.nebula.rbac.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;

/**
 * @description 该实体用来做rbac的关系配置
 */
public class RbacSettingEntity extends UuidEntity {

    /**
     * Fixed serialization ID, so the class does not get a new computed ID whenever it changes;
     * deserializing data written under a different ID fails.
     */
    private static final long serialVersionUID = 2662751725141467991L;

    /**
     * Mapped as a NOT NULL column. The annotation lists 0 to 3 as the codes, but no code in this
     * class checks that range; the other three fields follow the same pattern.
     */
    @ApiModelProperty("用户和角色的关系 0：多对多，1：多对一，2：一对多，3：一对一")
    @Column(name = "user_role_relation", nullable = false, columnDefinition = "INT")
    private Integer userRoleRelation;

    @ApiModelProperty("角色和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一")
    @Column(name = "role_group_relation", nullable = false, columnDefinition = "INT")
    private Integer roleGroupRelation;

    @ApiModelProperty("角色和组织机构的关系 0：多对多，1：多对一，2：一对多，3：一对一")
    @Column(name = "role_org_relation", nullable = false, columnDefinition = "INT")
    private Integer roleOrgRelation;

    @ApiModelProperty("角色和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一")
    @Column(name = "role_position_relation", nullable = false, columnDefinition = "INT")
    private Integer rolePositionRelation;

    public Integer getUserRoleRelation() {
        return userRoleRelation;
    }

    public void setUserRoleRelation(Integer userRoleRelation) {
        this.userRoleRelation = userRoleRelation;
    }

    public Integer getRoleGroupRelation() {
        return roleGroupRelation;
    }

    public void setRoleGroupRelation(Integer roleGroupRelation) {
        this.roleGroupRelation = roleGroupRelation;
    }

    public Integer getRoleOrgRelation() {
        return roleOrgRelation;
    }

    public void setRoleOrgRelation(Integer roleOrgRelation) {
        this.roleOrgRelation = roleOrgRelation;
    }

    public Integer getRolePositionRelation() {
        return rolePositionRelation;
    }

    public void setRolePositionRelation(Integer rolePositionRelation) {
        this.rolePositionRelation = rolePositionRelation;
    }

}
