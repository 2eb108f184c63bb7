/*
 * Carries one Base64 upload batch: a single creator and validity duration for the whole batch,
 * plus two arrays of file names and Base64 contents. Nothing here checks that the two arrays have
 * equal length.
 */
package com.torvevio.nebula.venus.sdk.dto;

/**
 * Base64文件上传DTO
 */
public class Base64UploadDto {
    /**
     * 创建用户
     */
    private String creator;

    /**
     * 有效时长
     */
    private Integer effective;

    /**
     * 上传文件名数组
     */
    private String[] fileNanmes;

    /**
     * 上传的文件base64数组
     */
    private String[] base64Contents;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Integer getEffective() {
        return effective;
    }

    public void setEffective(Integer effective) {
        this.effective = effective;
    }

    /**
     * Returns the held array reference, not a copy.
     */
    public String[] getFileNanmes() {
        return fileNanmes;
    }

    /**
     * Stores the caller's array reference, so later changes by the caller show through.
     */
    public void setFileNanmes(String[] fileNanmes) {
        this.fileNanmes = fileNanmes;
    }

    public String[] getBase64Contents() {
        return base64Contents;
    }

    public void setBase64Contents(String[] base64Contents) {
        this.base64Contents = base64Contents;
    }

}
