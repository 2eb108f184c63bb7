package com.torvevio.platform.venus.sdk.service.file;

/**
 * 生产普通文件保存相对路径的策略类
 */
public interface FileRelativeTemplate {
	/**
	 * 生成一个相对路径
	 * 
	 * @param businessType 业务类型
	 * @param businessLocal 业务相对路径（不包括文件名本身，只包括路径）
	 * @return 文件相对路径
	 */
	String generatRelativePath(String businessType, String businessLocal);
}
