package com.torvevio.nebula.venus.service.local.task;

import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.task.annotations.DynamicTaskService;
import com.torvevio.nebula.venus.sdk.service.file.ChunkFileService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileTaskJob {

    @Autowired
    private ChunkFileService chunkFileService;
    @Autowired
    private SimpleTenantProperties simpleTenantProperties;

    /**
     * 每天凌晨2点清理超时未完成上传的文件分块信息
     */
    @DynamicTaskService(cornExpression = "0 0 2 * * ?", taskDesc = "清理超时未完成上传的文件分块信息")
    public void cleanFileChunk() {
        // The cron string has seconds first, so "0 0 2" fires daily at 02:00:00; expiry is decided
        // by chunkFileService.
        // The scheduler's thread carries no request and so no tenant: the clean-up runs for the
        // default tenant.
        TenantContextHolder.setTenantInfo(new SimpleTenantInfo(simpleTenantProperties.getDefaultTenantCode()));
        try {
            chunkFileService.cleanExpireChunk();
        } finally {
            TenantContextHolder.clean();
        }
    }
}
