/*
 * Builds an expression as a recursive tree. For example, (A AND B) OR C is an OR node whose
 * modeRegisterList holds C and whose childrenList holds one AND node with A and B. Both lists
 * start null.
 */
package com.torvevio.nebula.mars.local.vo;

import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;

import java.util.List;

/**
 * 数据权限表达式的一个节点：以operatorType（MarsAuthorityOperatorTypeEnum的type值）连接本节点的数据权限选择方式和下级节点
 */
public class MarsExpressionOperatorVo {

    /**
     * 连接方式，见MarsAuthorityOperatorTypeEnum
     */
    private Integer operatorType;

    /**
     * 本节点直接连接的数据权限选择方式
     */
    private List<SelectAuthorityModeRegisterVo> modeRegisterList;

    /**
     * 下级节点
     */
    private List<MarsExpressionOperatorVo> childrenList;

    public Integer getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(Integer operatorType) {
        this.operatorType = operatorType;
    }

    public List<SelectAuthorityModeRegisterVo> getModeRegisterList() {
        return modeRegisterList;
    }

    public void setModeRegisterList(List<SelectAuthorityModeRegisterVo> modeRegisterList) {
        this.modeRegisterList = modeRegisterList;
    }

    /**
     * Null on a leaf unless set, so code walking the tree must treat null like an empty list.
     */
    public List<MarsExpressionOperatorVo> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<MarsExpressionOperatorVo> childrenList) {
        this.childrenList = childrenList;
    }
}
