/*
 * Maps one database-query data view to a row of engine_europa_databaseview, adding its own columns
 * to those inherited from TenantOpEntity. The entity links to an optional DataSourceEntity and to
 * four lazily loaded child sets: conditions fixed in the SQL, parameter conditions, sortable
 * fields and external fields. Each child set is the inverse side of a dataView field on the child
 * entity, so the foreign key is written from the child. To attach a child, set its dataView and
 * save the child; adding it only to a set here does not change the database.
 */
package com.torvevio.nebula.europa.database.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 基于数据库查询的数据视图基本信息
 */
@Entity
@Table(name = "engine_europa_databaseview")
@org.hibernate.annotations.Table(appliesTo = "engine_europa_databaseview", comment = "基于数据库查询的数据视图基本信息")
public class DatabaseViewEntity extends TenantOpEntity {

	private static final long serialVersionUID = -5591794440769954676L;

	/**
	 * 可能的所属数据源(如果是默认数据源，则这里为null)
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = DataSourceEntity.class)
	@JoinColumn(name = "data_source", nullable = true, columnDefinition = "varchar(255) COMMENT '可能的所属数据源(如果是默认数据源，则这里为null)'")
	private DataSourceEntity dataSource;

	/**
	 * 该数据库查询关联的数据视图编号
	 */
	@Column(name = "europa_code", length = 255, nullable = false, columnDefinition = "varchar(255) COMMENT '该数据库查询关联的数据视图编号'")
	private String europaCode;

	/**
	 * 视图中文名
	 */
	@Column(name = "name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '视图中文名'")
	private String name;

	/**
	 * 数据视图的来源方式（注册形式和配置形式，该值不一样）
	 */
	@Column(name = "souce_type", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '数据视图的来源方式（注册形式和配置形式，该值不一样）'")
	private String souceType;

	/**
	 * 原始SQL(通过配置方式生成的数据视图，其SQL存储在这里)
	 */
	@Column(name = "source_sql", length = 10240, nullable = true, columnDefinition = "varchar(10240) COMMENT '原始SQL(通过配置方式生成的数据视图，其SQL存储在这里)'")
	private String sourceSql;

	/**
	 * SQL信息注册者的code（通过SQL注册生成的数据视图，其注册信息存储在这里）
	 */
	@Column(name = "register_code", length = 128, nullable = true, columnDefinition = "varchar(128) COMMENT 'SQL信息注册者的code（通过SQL注册生成的数据视图，其注册信息存储在这里）'")
	private String registerCode;

	/**
	 * 该数据视图对应的基于SQL固定设定的查询条件信息
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "dataView")
    private Set<DatabaseViewMateDataConditionEntity> databaseViewMateDataConditions;
	
	/**
	 * 该数据视图对应的参数查询条件信息
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "dataView")
    private Set<DatabaseViewParameterConditionEntity> databaseViewParameterConditions;
	
	
	/**
	 * 该数据视图对应的可以用于排序的属性信息
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "dataView")
    private Set<DatabaseViewOrderEntity> databaseViewOrders;
	
	/**
	 * 该数据视图对应的扩展字段
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "dataView")
    private Set<DatabaseViewExternalFieldEntity> databaseViewExternalFields;
	
	/**
	 * The data source is loaded lazily, so reading its properties needs an open Hibernate session
	 * or the proxy cannot initialise. A null result means the view uses the default data source.
	 */
	public DataSourceEntity getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSourceEntity dataSource) {
		this.dataSource = dataSource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSourceSql() {
		return sourceSql;
	}

	public void setSourceSql(String sourceSql) {
		this.sourceSql = sourceSql;
	}

	public String getEuropaCode() {
		return europaCode;
	}

	/**
	 * Required column of up to 255 characters that ties this query record to its data view code;
	 * it is stored as given, with no format check here.
	 */
	public void setEuropaCode(String europaCode) {
		this.europaCode = europaCode;
	}

	public String getSouceType() {
		return souceType;
	}

	/**
	 * Required column of up to 64 characters whose value separates registered views from
	 * configured ones, which decides whether sourceSql or registerCode is the one that gets
	 * filled.
	 */
	public void setSouceType(String souceType) {
		this.souceType = souceType;
	}

	public String getRegisterCode() {
		return registerCode;
	}

	public void setRegisterCode(String registerCode) {
		this.registerCode = registerCode;
	}

	/**
	 * Like the other three sets, this returns the lazily loaded collection or null for an object
	 * that was never loaded or set. Iterating it outside a session fails, and replacing it through
	 * the setter does not move foreign keys because mappedBy makes the child's dataView the owner.
	 */
	public Set<DatabaseViewOrderEntity> getDatabaseViewOrders() {
		return databaseViewOrders;
	}

	public void setDatabaseViewOrders(
			Set<DatabaseViewOrderEntity> databaseViewOrders) {
		this.databaseViewOrders = databaseViewOrders;
	}

	public Set<DatabaseViewMateDataConditionEntity> getDatabaseViewMateDataConditions() {
		return databaseViewMateDataConditions;
	}

	public void setDatabaseViewMateDataConditions(
			Set<DatabaseViewMateDataConditionEntity> databaseViewMateDataConditions) {
		this.databaseViewMateDataConditions = databaseViewMateDataConditions;
	}

	public Set<DatabaseViewParameterConditionEntity> getDatabaseViewParameterConditions() {
		return databaseViewParameterConditions;
	}

	/**
	 * Only changes the in-memory set; to persist, each DatabaseViewParameterConditionEntity must
	 * have its own dataView pointing at this view.
	 */
	public void setDatabaseViewParameterConditions(
			Set<DatabaseViewParameterConditionEntity> databaseViewParameterConditions) {
		this.databaseViewParameterConditions = databaseViewParameterConditions;
	}

	/**
	 * External fields come from interceptors at execution time, not from the SQL, so this set is
	 * kept apart from the order and condition sets even though all four share the same mapping
	 * pattern.
	 */
	public Set<DatabaseViewExternalFieldEntity> getDatabaseViewExternalFields() {
		return databaseViewExternalFields;
	}

	public void setDatabaseViewExternalFields(
			Set<DatabaseViewExternalFieldEntity> databaseViewExternalFields) {
		this.databaseViewExternalFields = databaseViewExternalFields;
	}
	
	
}
