/*
 * JPA entity mapped to the table engine_script. ScriptVo uses the same field names. The id and
 * audit fields come from UuidOpEntity; ScriptRepositoryCustomImpl sorts by createTime. The script
 * body is not stored in this row; fileCode and fileName point to it. Column limits take effect in
 * the database and in generated schemas. The Java setters never check them.
 */
package com.torvevio.nebula.script.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 脚本实体，脚本内容保存在文件服务中
 */
@ApiModel(value = "ScriptEntity", description = "脚本实体")
@Entity
@Table(name = "engine_script")
public class ScriptEntity extends UuidOpEntity {

    private static final long serialVersionUID = 2360271457412894612L;

    /**
     * NOT NULL, 255 characters. A null name fails when the row is written. The custom query
     * searches this field with LIKE.
     */
    @ApiModelProperty(value = "脚本名称")
    @Column(name = "name", nullable = false, length = 255)
    private String name;

    /**
     * NOT NULL, 64 characters. The custom query compares it for exact equality.
     */
    @ApiModelProperty(value = "脚本语言")
    @Column(name = "language", nullable = false, length = 64)
    private String language;

    /**
     * Optional, up to 512 characters.
     */
    @ApiModelProperty(value = "脚本说明")
    @Column(name = "description", length = 512)
    private String description;

    @ApiModelProperty(value = "脚本内容的文件名")
    @Column(name = "file_name", length = 255)
    private String fileName;

    /**
     * 512 characters, wider than fileName because it holds a relative path.
     */
    @ApiModelProperty(value = "脚本内容的文件相对路径")
    @Column(name = "file_code", length = 512)
    private String fileCode;

    @ApiModelProperty(value = "项目名")
    @Column(name = "project_name", length = 64)
    private String projectName;

    /**
     * Optional column, up to 64 characters. The custom query in this document does not filter on
     * it.
     */
    @ApiModelProperty(value = "租户编号")
    @Column(name = "tenant_code", length = 64)
    private String tenantCode;

    /**
     * Plain accessors with no checks, so limits are enforced only when the row is written.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
