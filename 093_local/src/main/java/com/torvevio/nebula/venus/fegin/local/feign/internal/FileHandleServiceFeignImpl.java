/*
 * Supplies a failure-time replacement for the file service client: create returns an object whose
 * five methods each throw UnsupportedOperationException with a message naming the remote method
 * that failed. No method falls back to a default value, so callers get an exception instead of a
 * ResponseModel or bytes.
 */
package com.torvevio.nebula.venus.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.fegin.local.feign.FileHandleServiceFeign;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * feign
 */
@Component
public class FileHandleServiceFeignImpl implements FallbackFactory<FileHandleServiceFeign> {

    /**
     * The throwable passed in is not read; the thrown exception carries only the fixed message,
     * not the original cause.
     */
    @Override
    public FileHandleServiceFeign create(Throwable throwable) {
        // Each create call builds a new anonymous instance, and that instance holds no state.
        return new FileHandleServiceFeign() {
            @Override
            public byte[] findContentByFilePathAndFileRename(String relativePath, String fileRename) {
                throw new UnsupportedOperationException("远程调用FileHandleService.findContentByFilePathAndFileRename方法失败");
            }

            @Override
            public ResponseModel fileUpload(String subsystem, Base64UploadDto base64UploadDto) {
                throw new UnsupportedOperationException("远程调用FileHandleService.fileUpload方法失败");
            }

            @Override
            public ResponseModel updateByEffective(String[] fileReNames) {
                throw new UnsupportedOperationException("远程调用FileHandleService.updateByEffective方法失败");
            }

            @Override
            public ResponseModel deleteFile(String relativePath, String fileRename) {
                throw new UnsupportedOperationException("远程调用FileHandleService.deleteFile方法失败");
            }

            @Override
            public ResponseModel findById(String id) {
                throw new UnsupportedOperationException("远程调用FileHandleService.findById方法失败");
            }
        };
    }
}
