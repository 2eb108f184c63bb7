package com.torvevio.nebula.venus.sdk.service.file;

import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件处理服务
 */
public interface FileHandleService {

    /**
     * 文件上传
     *
     * @param subsystem  子系统
     * @param creator    创建用户
     * @param effective  有效时长
     * @param pics       上传的文件
     * @param fileRename 重命名后的文件名
     * @return
     */
    List<OrdinaryFileVo> fileUpload(final String subsystem,String creator, Integer effective, MultipartFile[] pics, String fileRename);

    /**
     * 文件上传
     *
     * @param subsystem  子系统
     * @param creator    创建用户
     * @param effective  有效时长
     * @param files      上传的文件
     * @return
     */
    default List<OrdinaryFileVo> fileUpload(final String subsystem,String creator, Integer effective, MultipartFile[] files) {
      // Passes a null fileRename, so implementations of the five-argument overload must accept
      // null.
      return fileUpload(subsystem, creator, effective, files,  null);
    }

    /**
     * 文件上传（Base64文件上传）
     *
     * @param subsystem 子系统
     * @param base64UploadDto base64上传文件数据
     * @param fileRename 重命名后的文件名
     * @return
     */
    List<OrdinaryFileVo> fileUpload(final String subsystem,Base64UploadDto base64UploadDto, String fileRename);

    /**
     * 文件上传（Base64文件上传）
     *
     * @param subsystem 子系统
     * @param base64UploadDto base64上传文件数据
     * @return
     */
    default List<OrdinaryFileVo> fileUpload(final String subsystem,Base64UploadDto base64UploadDto) {
        // Passes a null fileRename, so implementations of the three-argument Base64 overload must
        // accept null.
        return  fileUpload(subsystem, base64UploadDto, null);
    }

    /**
     * 文件上传
     *
     * @param subsystem        子系统
     * @param creator          创建用户
     * @param effective        有效时长
     * @param fileName         文件名
     * @param contents         文件内容
     * @param fileRename       重命名后的文件名
     * @return
     */
    OrdinaryFileVo fileUpload(final String subsystem, final String creator, final Integer effective, final String fileName, byte[] contents, final String fileRename);

    /**
     * 文件上传
     *
     * @param subsystem        子系统
     * @param creator          创建用户
     * @param effective        有效时长
     * @param fileName         文件名
     * @param contents         文件内容
     * @return
     */
    default OrdinaryFileVo fileUpload(final String subsystem, final String creator, final Integer effective, final String fileName, byte[] contents) {
        // Passes a null fileRename to the six-argument overload that takes (fileName, contents,
        // fileRename).
        return fileUpload(subsystem, creator,effective, fileName, contents, null);
    }

    /**
     * 文件上传
     *
     * @param subsystem      子系统
     * @param creator        创建用户
     * @param effective      有效时长
     * @param fileRename     重命名后的文件名
     * @param fileName       重命名前的文件名
     * @param contents       文件内容
     * @param relativeLocal  相对存储目录
     * @return 文件信息
     */
    OrdinaryFileVo fileUpload(final String subsystem, final String creator, final Integer effective, final String fileRename, final String fileName, byte[] contents, String relativeLocal);

    /**
     * 文件上传
     *
     * @param subsystem      子系统
     * @param creator        创建用户
     * @param effective      有效时长
     * @param fileRename     重命名后的文件名
     * @param fileName       重命名前的文件名
     * @param contents       文件内容
     * @return 文件信息
     */
    default OrdinaryFileVo fileUpload(final String subsystem, final String creator, final Integer effective, final String fileRename, final String fileName, byte[] contents) {
        // Here fileRename and fileName come before contents, while the overload above takes
        // fileName, contents, fileRename. Swapping the two overloads compiles only if the argument
        // types line up, so check the order at each call. This passes a null relativeLocal, so the
        // seven-argument form must accept null.
        return fileUpload(subsystem, creator, effective, fileRename, fileName, contents, null);
    }

    /**
     * 根据id查询文件信息
     *
     * @param id
     * @return
     */
    OrdinaryFileVo findById(String id);

    /**
     * 批量查询
     *
     * @param ids
     * @return
     **/
    default List<OrdinaryFileVo> findByIds(List<String> ids) {
        // The default returns a new, empty, mutable list for any input, including null.
        // Implementations must override it to return real results.
        return Lists.newArrayList();
    }

    /**
     * 根据失效时间查询文件
     *
     * @param date
     * @return
     */
    List<OrdinaryFileVo> findByEffectiveDate(Date date);


    /**
     * 获取文件详情信息
     *
     * @param fileName      文件名称
     * @param relativeLocal 相对磁盘根目录地址
     * @return
     */
    OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal);

    /**
     * 从文件夹中获取文件byte
     *
     * @param filePath   文件路径
     * @param fileName   文件名称
     * @return
     */
    byte[] findContentByFilePathAndFileRename(final String filePath, final String fileName);

    /**
     * 按有效期处理文件
     *
     * @param ids
     */
    void updateByEffective(String[] ids);


    /**
     * 文件删除
     *
     * @param id
     */
    void deleteFile(String id);

    /**
     * 批量删除
     *
     * @param id
     */
    void deleteFile(List<String> id);

    /**
     * 删除文件
     *
     * @param filePath 文件地址
     * @param fileName 文件名
     */
    void deleteFile(String filePath, String fileName);

    /**
     * 获取文件信息
     *
     * @param filePath   文件路径
     * @param fileName   文件重命名
     * @return
     */
    File findFileByFilePathAndFileRename(final String filePath, final String fileName);

}
