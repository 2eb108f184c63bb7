/*
 * Carries one analysed field of an API response: its name, its Java class name held as text, and a
 * comment. Plain getters and setters with no validation.
 */
package com.torvevio.nebula.common.vo;

/**
 * 接口返回值中一个字段的分析结果
 */
public class AnalysisFieldInfoVo {

    private String fieldName;

    private String javaClassName;

    private String fieldComment;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getJavaClassName() {
        return javaClassName;
    }

    public void setJavaClassName(String javaClassName) {
        this.javaClassName = javaClassName;
    }

    public String getFieldComment() {
        return fieldComment;
    }

    public void setFieldComment(String fieldComment) {
        this.fieldComment = fieldComment;
    }
}
