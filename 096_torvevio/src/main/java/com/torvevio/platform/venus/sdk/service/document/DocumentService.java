package com.torvevio.platform.venus.sdk.service.document;

import com.torvevio.platform.venus.sdk.vo.DocumentVo;

import java.util.List;
import java.util.Set;

import org.springframework.web.multipart.MultipartFile;

/**
 * 网络报表文档服务接口
 */
public interface DocumentService {
    /**
     * 新增文档
     * 
     * @param document 网络报表文档
     * @return 网络报表文档
     */
    DocumentVo create(DocumentVo document);
    
    /**
     * 更新文档
     * 
     * @param document 网络报表文档
     * @return 网络报表文档
     */
    DocumentVo update(DocumentVo document);
    
    /**
     * 根据目录id删除文档
     * 
     * @param docId 目录id
     */
    void deleteById(String docId);
    
    /**
     * 根据目录id获取目录详情
     * 
     * @param docId 目录id
     * @return 目录详情
     */
    DocumentVo findDetailsById(String docId);

    /**
     * 查询文档目录树
     * 
     * @return 网络报表文档（树形结构，目录即是文档）
     */
    Set<DocumentVo> findTree();
    
    /**
     * 根据名称模糊匹配所有层级文档，组装刚好匹配到结果到树，并返回一个树列表
     * 
     * @param name 名称
     * @return 网络报表文档集合
     */
    List<DocumentVo> findByKeyword(String name);
    
    /**
     * 报表文档导出
     * 
     * @return 返回报表zip文件字节数组
     */
    byte[] export();
    
    /**
     * 报表文档导入
     * 
     * @param multipartFile 上传文件
     */
    void importDoc(MultipartFile multipartFile);
}
