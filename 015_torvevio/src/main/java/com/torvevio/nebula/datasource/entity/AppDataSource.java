/*
 * Maps, as a JPA entity, one row of the app_data_source table. A row holds an application's JDBC
 * connection details together with the sizing of its connection pool. The controller binds request
 * JSON into this class and returns it as response data. The class has no logic beyond plain
 * getters and setters. The id is generated by Hibernate when a new row is persisted, and appCode
 * is held unique by a column constraint.
 */
package com.torvevio.nebula.datasource.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 应用数据源实体
 *
 */
@ApiModel(value = "AppDataSource", description = "应用数据库数据")
@Entity
@Table(name = "app_data_source")
@org.hibernate.annotations.Table(appliesTo = "app_data_source", comment = "应用数据库数据")
public class AppDataSource {

    /**
     * On persist, Hibernate's UUIDGenerator fills this with a 36-character UUID string, which fits
     * within the 64-character column.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "org.hibernate.id.UUIDGenerator")
    @Column(name = "id", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT 'id'")
    private String id;

    /**
     * The unique constraint makes appCode a second key, which the controller's findByCode and
     * updateStatus rely on. Unlike the snake_case names of the other columns, the column is
     * literally named appCode, so native SQL must use that exact name.
     */
    @Column(name = "appCode", nullable = false, unique = true, length = 255, columnDefinition = "VARCHAR(255) COMMENT '应用编码（实际上就是租户编码tenantCode） '")
    @ApiModelProperty(value = "应用编码")
    private String appCode;

    @Column(name = "jdbc_url", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT ' JDBC链接 '")
    @ApiModelProperty(value = "JDBC链接")
    private String jdbcUrl;

    @Column(name = "driver_class_name", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT ' 数据库的驱动类 '")
    @ApiModelProperty(value = "数据库的驱动类")
    private String driverClassName;

    @Column(name = "username", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT ' 连接数据库的用户名 '")
    @ApiModelProperty(value = "连接数据库的用户名")
    private String username;

    @Column(name = "password", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT ' 连接数据库的密码 '")
    @ApiModelProperty(value = "连接数据库的密码")
    private String password;

    /**
     * Holds the status code written by the controller's updateStatus endpoint, where 1 means
     * active and 2 disabled. The tinyint(1) column is mapped onto an Integer.
     */
    @Column(name = "tstatus", nullable = false, length = 1, columnDefinition = "tinyint(1) COMMENT ' 应用数据源状态 '")
    @ApiModelProperty(value = "应用数据源状态")
    private Integer tstatus;

    /**
     * This and the next two pool settings are boxed Integers on columns declared not null. A JSON
     * body that omits any of them leaves null in the entity and cannot be stored as such.
     */
    @Column(name = "initial_size", nullable = false, columnDefinition = "INT COMMENT ' 初始化时建立物理连接的个数 '")
    @ApiModelProperty(value = "初始化时建立物理连接的个数")
    private Integer initialSize;

    @Column(name = "max_active", nullable = false, columnDefinition = "INT COMMENT ' 最大连接池数量 '")
    @ApiModelProperty(value = "初始化时建立物理连接的个数")
    private Integer maxActive;

    @Column(name = "min_idle", nullable = false, columnDefinition = "INT COMMENT ' 最小连接池数量 '")
    @ApiModelProperty(value = "最小连接池数量")
    private Integer minIdle;

    /**
     * This is the only pool setting declared nullable, so a record may leave the connection wait
     * time unset. BIGINT matches the Long field.
     */
    @Column(name = "max_wait", nullable = true, columnDefinition = "BIGINT COMMENT ' 获取连接时最大等待时间，单位毫秒。 '")
    @ApiModelProperty(value = "获取连接时最大等待时间，单位毫秒。")
    private Long maxWait;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    public void setTstatus(Integer tstatus) {
        this.tstatus = tstatus;
    }

    public Integer getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(Integer initialSize) {
        this.initialSize = initialSize;
    }

    public Integer getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(Integer maxActive) {
        this.maxActive = maxActive;
    }

    public Integer getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(Integer minIdle) {
        this.minIdle = minIdle;
    }

    public Long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(Long maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * The id is the key the controller uses in findById and in delete, which first looks up the
     * row by id to find its appCode.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
