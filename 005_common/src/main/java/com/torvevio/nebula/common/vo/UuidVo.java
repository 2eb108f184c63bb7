package com.torvevio.nebula.common.vo;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * 所有采用UUID作为主键标识，并且仅存在主键的Vo对象
 */
@MappedSuperclass
public abstract class UuidVo implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 6357586662390821565L;

    private String id;

    public UuidVo() {
    }

    /**
     * Apart from identity, UuidVo instances are equal by id. Two of them with null ids compare
     * equal, and otherwise their ids are compared with String.equals.
     */
    @Override
    public boolean equals(Object o) {
        // firstly，identity discrimination.
        if (o == this)
            return true;

        // secondly, return false if 'o' is not a UuidVo instance
        if (!(o instanceof UuidVo))
            return false;

        // cast object to UuidVo, and compare item's id
        UuidVo other = (UuidVo) o;
        if (other.canEqual(this))
            return false;

        Object thisId = this.getId();
        Object otherId = other.getId();

        if (thisId == null && otherId == null)
            return true;
        if (thisId == null)
            return false;
        if (otherId == null)
            return false;
        return thisId.equals(otherId);
    }

    /**
     * Vos with an id hash by it; vos without one keep the identity hash, so that sets of vos that
     * are not yet stored hold each of them.
     */
    @Override
    public int hashCode() {
        Object thisId = this.getId();
        return thisId == null ? super.hashCode() : thisId.hashCode();
    }

    // 仅当对方非空且不是UuidVo实例时返回true
    protected boolean canEqual(Object other) {
        if (other == null)
            return false;
        return !(other instanceof UuidVo);
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        // UuidOpVo does not override this, so its instances also print only the id.
        return "UuidVo(id=" + this.getId() + ")";
    }

}
