/*
 * Helper for the file services: it resolves the acting account from the Spring Security context
 * and reads a whole file into a byte array.
 */
package com.torvevio.nebula.venus.service.local.service.helper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * {@link FileService}的一系列服务集合
 *
 */
@Component
public class FileServiceHelper {

	/**
	 * 用于锁定当前访问账号的方法
	 *
	 * @return 当前访问账号
	 */
	public String findCurrentAccount() {
		// Falls back to the name "admin" when there is no security context or no authentication,
		// so records still get an account stamped on them.
		SecurityContext securityContext = SecurityContextHolder.getContext();

		if (securityContext == null) {
			return "admin";
		}

		Authentication authentication = securityContext.getAuthentication();
		if (authentication == null) {
			return "admin";
		}
		return authentication.getName();
	}

	/**
	 * 利用文件流转换为字节数组
	 * @param file 文件
	 * @return 字节数组
	 * @throws IOException IO异常
	 */
	public byte[] convertUsingFileChannel(File file) throws IOException {
		// Opens the file read-only and sizes the buffer to the channel's reported size, so the
		// returned array is as long as the file was when it was opened.
		try (RandomAccessFile reader = new RandomAccessFile(file, "r");
			 FileChannel fileChannel = reader.getChannel()) {
			int size = (int) fileChannel.size();
			ByteBuffer buffer = ByteBuffer.allocate(size);
			fileChannel.read(buffer);
			return buffer.array();
		}
	}
}
