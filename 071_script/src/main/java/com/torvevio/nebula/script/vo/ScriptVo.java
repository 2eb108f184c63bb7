/*
 * Data transfer bean for one script, with the same field names as ScriptEntity. The Swagger
 * annotations only describe the API model, and required = true is documentation, not validation.
 * No other checks are made, so every field can be null. The script body is reached through
 * fileCode and fileName.
 */
package com.torvevio.nebula.script.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 脚本信息，脚本内容本身通过文件服务保存（fileCode为相对路径，fileName为文件名）
 */
@ApiModel(value = "ScriptVo", description = "脚本信息")
public class ScriptVo extends UuidOpVo {

    private static final long serialVersionUID = -1766315392745521386L;

    /**
     * Marked required in the API docs, and the entity column is NOT NULL, but this class does not
     * check it.
     */
    @ApiModelProperty(name = "name", value = "脚本名称", required = true)
    private String name;

    /**
     * Required like name. The matching entity column holds at most 64 characters.
     */
    @ApiModelProperty(name = "language", value = "脚本语言", required = true)
    private String language;

    @ApiModelProperty(name = "description", value = "脚本说明")
    private String description;

    @ApiModelProperty(name = "fileName", value = "脚本内容的文件名")
    private String fileName;

    /**
     * fileCode and fileName together locate the stored script body. Changing one without the other
     * points to a different file.
     */
    @ApiModelProperty(name = "fileCode", value = "脚本内容的文件相对路径")
    private String fileCode;

    @ApiModelProperty(name = "projectName", value = "项目名")
    private String projectName;

    /**
     * Not set by the accessors on their own. It holds whatever value the caller supplies.
     */
    @ApiModelProperty(name = "tenantCode", value = "租户编号")
    private String tenantCode;

    /**
     * Plain accessors: values are stored and returned without trimming or checks.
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
