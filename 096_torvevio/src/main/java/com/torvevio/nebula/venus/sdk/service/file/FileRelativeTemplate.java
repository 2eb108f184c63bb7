package com.torvevio.nebula.venus.sdk.service.file;

/**
 * 相对路径模板接口
 *
 * 该接口用于给与开发者根据指定规则生成相对文件夹名字
 *
 */
public interface FileRelativeTemplate {

  /**
   * 根据子系统名字以及创建者生成相对路径名字
   *
   * @param subsystem 子系统名字,由开发者传入
   * @param creator 创建者名字,由开发者传入
   * @return
   */
  public String generatRelativePath(String subsystem, String creator);

}
