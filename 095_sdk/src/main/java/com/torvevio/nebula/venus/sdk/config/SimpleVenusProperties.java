/*
 * Binds the venus configuration block to a Spring bean of file service settings: storage root,
 * size limit, extra allowed extensions, default lifetime, async saving and chunk expiry. Every
 * field has a default, so the bean works without any venus configuration.
 */
package com.torvevio.nebula.venus.sdk.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * venus文件服务的配置信息（前缀venus）
 */
@Component
@ConfigurationProperties(prefix = "venus")
public class SimpleVenusProperties {
  /**
   * 文件存储的本地根目录，文件按“根目录 + 相对路径 + 重命名后的文件名”存放
   */
  private String fileRoot = "/data/venus";
  /**
   * 单个文件的最大大小（单位MB），一次请求最多可以是它的5倍
   */
  private Integer maxFileSize = 20;
  /**
   * 除位图文件（bmp/jpg/jpeg/png/gif）以外，还允许上传管理的文件扩展名
   */
  private String[] whitePrefixs = new String[] {"png", "gif", "jpg", "jpeg", "bmp"};
  /**
   * 上传时未指定有效期时，文件默认的有效期时长（单位“天”）
   */
  private Integer effective = 36500;
  /**
   * 是否异步保存文件内容
   */
  private Boolean async = false;
  /**
   * 未完成上传的文件分块信息的过期天数
   */
  private Integer chunkExpireDateNumber = 1;

  public String getFileRoot() {
    return fileRoot;
  }

  public void setFileRoot(String fileRoot) {
    this.fileRoot = fileRoot;
  }

  /**
   * With the default of 20 MB, the field comment's five-times rule allows a request of up to 100
   * MB (5 × 20).
   */
  public Integer getMaxFileSize() {
    return maxFileSize;
  }

  public void setMaxFileSize(Integer maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  /**
   * The default lists only bitmap extensions, which are allowed anyway, so out of the box no extra
   * extension is permitted.
   */
  public String[] getWhitePrefixs() {
    return whitePrefixs;
  }

  public void setWhitePrefixs(String[] whitePrefixs) {
    this.whitePrefixs = whitePrefixs;
  }

  /**
   * 36500 days is roughly 100 years, so files uploaded without a lifetime practically never
   * expire.
   */
  public Integer getEffective() {
    return effective;
  }

  public void setEffective(Integer effective) {
    this.effective = effective;
  }

  public Boolean getAsync() {
    return async;
  }

  public void setAsync(Boolean async) {
    this.async = async;
  }

  public Integer getChunkExpireDateNumber() {
    return chunkExpireDateNumber;
  }

  public void setChunkExpireDateNumber(Integer chunkExpireDateNumber) {
    this.chunkExpireDateNumber = chunkExpireDateNumber;
  }
}
