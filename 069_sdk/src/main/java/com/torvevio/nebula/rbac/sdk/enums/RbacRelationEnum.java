/*
 * Lists four role-to-registration relation kinds, each pairing an integer code with a readable
 * description.
 */
package com.torvevio.nebula.rbac.sdk.enums;

/**
 * @Title: 角色与角色注册之间的关系枚举 0、1、2、3 多对多（角色@角色注册） 多对一（角色@注册） 一对多（角色@注册） 一对一（角色@注册）
 */
public enum RbacRelationEnum {

    /**
     * Codes run 0 to 3 in declaration order; getRelation returns the code, getDesc the
     * description.
     */
    MANY_TO_MANY(0, "多对多"),
    MANY_TO_ONE(1, "多对一"),
    ONE_TO_MANY(2, "一对多"),
    ONE_TO_ONE(3, "一对一");

    private Integer relation;

    private String desc;

    RbacRelationEnum(Integer relation, String desc) {
        this.relation = relation;
        this.desc = desc;
    }

    public Integer getRelation() {
        return relation;
    }

    public String getDesc() {
        return desc;
    }
}
