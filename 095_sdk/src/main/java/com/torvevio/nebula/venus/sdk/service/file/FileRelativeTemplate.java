package com.torvevio.nebula.venus.sdk.service.file;

/**
 * 生成文件相对路径模板
 */
public interface FileRelativeTemplate {

    /**
     * 生成文件相对路径
     *
     * @param subsystem  子系统
     * @param attachName 附件名称
     * @return
     */
    String generatorRelativePath(String subsystem, String attachName);
}
