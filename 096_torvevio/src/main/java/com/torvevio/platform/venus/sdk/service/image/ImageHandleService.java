package com.torvevio.platform.venus.sdk.service.image;

import com.torvevio.platform.venus.sdk.vo.OrdinaryFileVo;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 图片文件上传服务
 * 
 */
public interface ImageHandleService {
	
	/**
	 * 上传多个图片
	 * 
	 * @param relativeLocal 图片相对路径
	 * @param businessType 业务类型
	 * @param effective 是否是有效图片，0表示无效，1表示有效。当此值为0时，图片会在一段时间后自动删除
	 * @param files 上传文件
	 * @return 上传文件列表
	 */
	List<OrdinaryFileVo> imageUpload(String relativeLocal, String businessType, Integer effective, MultipartFile[] files);
    
	/**
	 * 上传多个图片
	 * 
	 * @param relativeLocal 图片相对路径
	 * @param businessType 业务类型
	 * @param effective 是否是有效图片，0表示无效，1表示有效。当此值为0时，图片会在一段时间后自动删除
	 * @param fileNames 文件名称
	 * @param fileRenames 重命名
	 * @return 上传文件列表
	 */
    List<OrdinaryFileVo> imageUpload(String relativeLocal, String businessType, Integer effective, String[] fileNames, String[] fileRenames);
    
    /**
     * 图片查询，可改变图片尺寸
     * 
     * @param relativeLocal 图片相对路径
     * @param fileRename 文件名称(重命名)
     * @param width 宽
     * @param height 高
     * @return 图片字节数组
     * @throws IOException 图片读取失败时抛出
     */
    byte[] imageQuery(String relativeLocal, String fileRename, String width, String height) throws IOException;
   
    /**
     * 图片查询，默认100%原尺寸
     * 
     * @param relativeLocal 图片相对路径
     * @param fileRename 文件名称(重命名)
     * @return 图片字节数组
     * @throws IOException 图片读取失败时抛出
     */
    byte[] imageQuery(String relativeLocal, String fileRename) throws IOException;
}
