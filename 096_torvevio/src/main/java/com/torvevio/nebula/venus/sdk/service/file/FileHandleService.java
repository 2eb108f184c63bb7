package com.torvevio.nebula.venus.sdk.service.file;

import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * File storage operations. Each fileUpload overload without writeContent delegates to its
 * counterpart with writeContent set to null. An implementation therefore only has to provide the
 * abstract variants, and it alone decides what a null writeContent means.
 */
public interface FileHandleService {

  /**
   * 上传文件方法1接口，由MultipartFile[]文件数组上传，会自动在子系统下创建创建者目录
   *
   * @param subsystem 子系统名字，不为空
   * @param creator 创建者，不为空
   * @param effective 文件有效期，不传为系统默认配置的天数
   * @param files 文件列表，不为空
   * @param writeContent 是否再次写入文件内容
   * @return
   */
  public List<OrdinaryFileVo> fileUpload(
          String subsystem,
          String creator,
          Integer effective,
          MultipartFile[] files,
          String writeContent);

  /**
   * 上传文件方法1，由MultipartFile[]文件数组上传，会自动在子系统下创建创建者目录
   *
   * @param subsystem 子系统名字，不为空
   * @param creator 创建者，不为空
   * @param effective 文件有效期，不传为系统默认配置的天数
   * @param files 文件列表，不为空
   * @return
   */
  public default List<OrdinaryFileVo> fileUpload(
          String subsystem,
          String creator,
          Integer effective,
          MultipartFile[] files) {
    // Forwards every argument unchanged and appends null for writeContent.
    return this.fileUpload(subsystem, creator, effective, files, null);
  }

  /**
   * 文件处理文件上传变种方法2，支持base64格式上传，会自动在子系统下生成创建者目录
   *
   * @param subsystem 子系统名字
   * @param base64UploadDto 封装数据对象
   * @param writeContent
   * @return
   */
  public List<OrdinaryFileVo> fileUpload(
          String subsystem,
          Base64UploadDto base64UploadDto,
          String writeContent);

  /**
   * 文件处理文件上传变种方法2，支持base64格式上传，会自动在子系统下生成创建者目录
   *
   * @param subsystem 子系统名字
   * @param base64UploadDto 封装数据对象
   * @return
   */
  public default List<OrdinaryFileVo> fileUpload(
          String subsystem,
          Base64UploadDto base64UploadDto) {
    // Same delegation for the base64 variant: the dto is passed through as is, and writeContent is
    // null.
    return this.fileUpload(subsystem, base64UploadDto, null);
  }

  /**
   * 上传文件方法4，由字节流上传方式，会自动在子系统下创建创建者目录
   *
   * @param subsystem 子系统名字，不为空
   * @param creator 创建者，不为空
   * @param effective 文件有效期，不传为系统默认配置的天数
   * @param fileName 上传文件的名字
   * @param contents 文件内容，字节流形式
   * @return
   */
  public OrdinaryFileVo fileUpload(
          String subsystem,
          String creator,
          Integer effective,
          String fileName,
          byte[] contents,
          String writeContent);

  /**
   * 上传文件方法4，由字节流上传方式，会自动在子系统下创建创建者目录
   *
   * @param subsystem 子系统名字，不为空
   * @param creator 创建者，不为空
   * @param effective 文件有效期，不传为系统默认配置的天数
   * @param fileName 上传文件的名字
   * @param contents 文件内容，字节流形式
   * @return
   */
  public default OrdinaryFileVo fileUpload(
          String subsystem,
          String creator,
          Integer effective,
          String fileName,
          byte[] contents) {
    // Same delegation for the byte-array variant: all arguments are forwarded, and writeContent is
    // null.
    return this.fileUpload(subsystem, creator, effective, fileName, contents, null);
  }

  /**
   * 上传文件方法5，由字节流上传方式
   *
   * @param subsystem 子系统名字，不为空
   * @param creator 创建者，不为空
   * @param effective 文件有效期，不传为系统默认配置的天数
   * @param fileRename 文件重命名
   * @param fileName 上传文件的名字
   * @param writeContent 是否再次写入文件内容
   * @param contents 文件内容，字节流形式
   * @return
   */
  public OrdinaryFileVo fileUpload(
          String subsystem,
          String creator,
          Integer effective,
          String fileRename,
          String fileName,
          byte[] contents,
          String writeContent);

  /**
   * 上传文件方法5，由字节流上传方式
   *
   * @param subsystem 子系统名字，不为空
   * @param creator 创建者，不为空
   * @param effective 文件有效期，不传为系统默认配置的天数
   * @param fileRename 文件重命名
   * @param fileName 上传文件的名字
   * @param contents 文件内容，字节流形式
   * @return
   */
  public default OrdinaryFileVo fileUpload(
          String subsystem,
          String creator,
          Integer effective,
          String fileRename,
          String fileName,
          byte[] contents) {
    // Both fileRename and fileName are Strings and fileRename comes first, so swapping them here
    // or at a call site still compiles. writeContent is again null.
    return this.fileUpload(subsystem, creator, effective, fileRename, fileName, contents, null);
  }

  /**
   * 根据id查找文件信息
   *
   * @param id
   * @return
   */
  public OrdinaryFileVo findById(String id);

  /**
   * 根据id集合查找集合文件信息，默认返回空集合
   *
   * @param ids
   * @return
   */
  public default List<OrdinaryFileVo> findByIds(List<String> ids) {
    // Ignores ids and returns a new empty mutable ArrayList on every call. An implementation that
    // does not override this finds nothing for any input, including null or an empty list.
    return Lists.newArrayList();
  }

  /**
   * 查询过期时间类型数据
   *
   * @param effectiveDate 时间
   * @return
   */
  public List<OrdinaryFileVo> findByEffectiveDate(Date effectiveDate);

  /**
   * 根据文件名字以及文件路径查找文件信息。如果没有找到，则返回空
   *
   * @param fileRename 文件名字，必须为系统中存在的记录中保存的对应的名字
   * @param filePath 文件路径信息，必须为系统中存在的记录
   * @return 返回对应的文件信息
   */
  public OrdinaryFileVo findByFileNameAndRelativeLocal(String fileRename, String filePath);

  /**
   * 根据文件路径以及重新命名生成的文件名字，得到对应的文件字节数组，如果文件不存在则返回null
   *
   * @param fileRename 文件重命名
   * @param filePath 文件路径信息，必须为系统中存在的记录
   * @return 返回文件对应的字节数组，如果文件不存在则返回null
   */
  public byte[] findContentByFilePathAndFileRename(String filePath, String fileRename);

  /**
   * 根据id数组更新文件有效期
   *
   * @param ids id数组
   */
  public void updateByEffective(String[] ids);

  /**
   * 根据id批量删除文件信息，该方法会根据id删除相应的文件数据以及服务器上的文件内容
   *
   * @param ids
   */
  public void deleteFiles(String[] ids);

  /**
   * 根据路径和文件名删除文件
   *
   * @param fileRename
   * @param filePath
   */
  public void deleteFile(String fileRename, String filePath);

  /**
   * 根据文件名和路径得到文件
   *
   * @param filePath
   * @param fileRename
   * @return
   */
  public File findFileByFilePathAndFileRename(String filePath, String fileRename);
}
