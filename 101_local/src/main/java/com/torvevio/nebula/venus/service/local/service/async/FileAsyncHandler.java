/*
 * Runs one file save off the calling thread. A prototype bean holds the tenant, path, names and
 * bytes given to its constructor, and run passes them to the file event listener. When that save
 * fails, error removes the matching stored file record. Nothing is done on success.
 */
package com.torvevio.nebula.venus.service.local.service.async;

import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.torvevio.nebula.venus.service.local.entity.OrdinaryFileEntity;
import com.torvevio.nebula.venus.service.local.repository.OrdinaryFileRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 处理文件异步实现类
 */
@Component
@Scope("prototype")
public class FileAsyncHandler implements AsyncTaskRunnable<String> {

    /**
     * 租户code
     */
    private String tenantCode;
    /**
     * 相对路径
     */
    private String relativePath;
    /**
     * 原文件名称
     */
    private String originalFilename;
    /**
     * 重命名文件名称
     */
    private String fileRename;
    /**
     * 文件内容
     */
    private byte[] fileContext;
    @Autowired
    private VenusFileEventListener venusFileEventListener;
    @Autowired
    private OrdinaryFileRepository ordinaryFileRepository;
    private static final Logger LOGGER = LoggerFactory.getLogger(FileAsyncHandler.class);

    /**
     * Only stores the arguments; the listener and repository fields are filled by injection after
     * construction, so run and error need a Spring-managed instance.
     */
    public FileAsyncHandler(String tenantCode, String relativePath, String originalFilename, String fileRename, byte[] fileContext) {
        this.tenantCode = tenantCode;
        this.relativePath = relativePath;
        this.originalFilename = originalFilename;
        this.fileRename = fileRename;
        this.fileContext = fileContext;
    }

    @Override
    public String run() {
        venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);
        // The returned value carries no data; success ignores it.
        return "";
    }

    public void error(Throwable throwable) {
        LOGGER.error(throwable.getMessage(), throwable);
        // Finds the record by renamed file name, relative path and tenant, then deletes it by id
        // so no record points at a file that was never written; when nothing matches, nothing is
        // removed.
        OrdinaryFileEntity currentOrdinaryFile = ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileRename, relativePath, tenantCode);
        if(currentOrdinaryFile != null){
            ordinaryFileRepository.deleteById(currentOrdinaryFile.getId());
        }
    }

    @Override
    public void success(String result) {

    }
}
