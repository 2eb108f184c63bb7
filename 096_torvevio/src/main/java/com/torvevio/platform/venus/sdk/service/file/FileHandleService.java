package com.torvevio.platform.venus.sdk.service.file;

import com.torvevio.platform.venus.sdk.vo.OrdinaryFileVo;

import java.util.Date;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 普通文件上传服务
 */
public interface FileHandleService {

    /**
     * 批量上传文件（默认使用原文件名作为新的文件名称，若需要重命名，请使用参数fileRenames）
     *
     * @param relativeLocal 业务相对路径
     * @param businessType  业务类型
     * @param effective     是否有效标识，若此标志为0，表明此文件是单次性上传文件
     * @param files         上传文件数组
     * @return 上传文件列表
     */
    List<OrdinaryFileVo> fileUpload(String relativeLocal, String businessType, Integer effective, MultipartFile[] files);

    /**
     * 批量上传文件
     *
     * @param relativeLocal 业务相对路径
     * @param businessType  业务类型
     * @param effective     是否有效标识，若此标志为0，表明此文件是单次性上传文件
     * @param fileNames     文件名称
     * @param fileRenames   重命名（默认使用fileNames）
     * @return 上传文件列表
     */
    List<OrdinaryFileVo> fileUpload(String relativeLocal, String businessType, Integer effective, String[] fileNames, String[] fileRenames);

    /**
     * 上传单个文件（默认使用原文件名作为新的文件名称，若需要重命名，请使用参数fileRename）<br/>
     * 该接口主要应用于不需要文件重命名的业务场景
     *
     * @param relativeLocal 业务相对路径
     * @param businessType  业务类型
     * @param effective     是否有效标识，若此标志为0，表明此文件是单次性上传文件
     * @param fileName      文件名称
     * @param content       文件内容
     * @return 上传文件
     */
    OrdinaryFileVo fileUpload(String relativeLocal, String businessType, Integer effective, String fileName, byte[] content);

    /**
     * 上传单个文件<br/>
     * 该接口主要应用于需要文件重命名的业务场景
     *
     * @param relativeLocal 业务相对路径
     * @param businessType  业务类型
     * @param effective     是否有效标识，若此标志为0，表明此文件是单次性上传文件
     * @param fileName      文件名称
     * @param fileRename    重命名（默认使用fileName）
     * @param content       文件内容
     * @return 上传文件
     */
    OrdinaryFileVo fileUpload(String relativeLocal, String businessType, Integer effective, String fileName, String fileRename, byte[] content);

    /**
     * 根据逻辑删除标记位查询所有文件（无效标识：0）
     * 
     * @param effectiveDate 逻辑删除时间
     * @return 文件列表
     */
    List<OrdinaryFileVo> findByEffectiveDate(Date effectiveDate);

    /**
     * 根据业务路径查询文件信息
     *
     * @param relativeLocal 文档的相对路径
     * @param fileName      文档名称
     * @return 文件信息
     */
    OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal);

    /**
     * 根据相对路径和新的文件名称，获取具体的文件信息
     *
     * @param relativeLocal 相对路径
     * @param fileRename    新的文件名称
     * @return 返回一个byte数组
     */
    byte[] findContentByFilePathAndFileRename(String relativeLocal, String fileRename);

    /**
     * 批量变更文件状态为有效状态
     *
     * @param fileIds 文件ID
     */
    void updateByEffective(String[] fileIds);

    /**
     * 批量删除文档
     *
     * @param fileIds 文件ID
     */
    void deleteFiles(String[] fileIds);

    /**
     * 删除单个文件
     *
     * @param relativeLocal 文件相对路径
     * @param fileRename    文件名称(重命名)
     */
    void deleteFile(String relativeLocal, String fileRename);
}
