/*
 * Builds a replacement FileHandleServiceFeign in which every method throws
 * UnsupportedOperationException instead of returning a value. A caller therefore gets an exception
 * rather than a null or empty ResponseModel. As a Spring component it is available as a bean, and
 * create receives the Throwable that caused the call to fail.
 */
package com.torvevio.nebula.venus.client.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.FileHandleServiceFeign;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;

import java.util.List;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class FileHandleServiceFeignImpl implements FallbackFactory<FileHandleServiceFeign> {

	/**
	 * The cause argument is never read, so the original failure is not carried into the thrown
	 * exception; only the message naming the method shows which call failed.
	 */
	@Override
	public FileHandleServiceFeign create(Throwable cause) {
		return new FileHandleServiceFeign() {

			// No bytes are returned on failure, so callers of the download must handle the
			// exception themselves.
			@Override
			public byte[] findContentByFilePathAndFileRename(String relativePath, String fileRename) {
				throw new UnsupportedOperationException("远程调用FileHandleService.findContentByFilePathAndFileRename方法失败");
			}

            @Override
            public ResponseModel fileUpload(String subsystem, Base64UploadDto base64UploadDto, String special){
                throw new UnsupportedOperationException("远程调用FileHandleService.fileUpload方法失败");
            }

            @Override
            public ResponseModel updateByEffective(String[] fileReNames) {
                throw new UnsupportedOperationException("远程调用FileHandleService.updateByEffective方法失败");
            }

            @Override
            public ResponseModel deleteFile(String filePath, String fileName) {
                throw new UnsupportedOperationException("远程调用FileHandleService.deleteFile方法失败");
            }

            @Override
            public ResponseModel findById(String id) {
                throw new UnsupportedOperationException("远程调用FileHandleService.findById方法失败");
            }

            @Override
            public ResponseModel findByIds(List<String> ids) {
                throw new UnsupportedOperationException("远程调用FileHandleService.findByIds方法失败");
            }
		};
	}

}
