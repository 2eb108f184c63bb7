/*
 * Mapped superclass giving every subclass a String primary key column named id, filled by
 * Hibernate's UUIDGenerator on persist, not null and up to 64 characters long.
 */
package com.torvevio.nebula.common.entity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 所有采用UUID作为主键标识的实体的基础类
 */
@MappedSuperclass
public abstract class UuidEntity implements Serializable {

    private static final long serialVersionUID = -6043862154316463826L;

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "org.hibernate.id.UUIDGenerator")
    @ApiModelProperty(name = "id", value = "主键")
    @Column(name = "id", length = 64, nullable = false)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
