package com.torvevio.nebula.monitor.sdk.service;

import com.torvevio.nebula.monitor.sdk.bo.Cpu;
import com.torvevio.nebula.monitor.sdk.bo.Disk;
import com.torvevio.nebula.monitor.sdk.bo.Memory;
import com.torvevio.nebula.monitor.sdk.bo.MonitorAllBo;

/**
 * @Title 服务器监控
 */
public interface MonitorService {

    /**
     * 获取cpu信息.
     */
    Cpu getCpu();

    /**
     * 获取内存信息.
     */
    Memory getMemory();

    /**
     * 获取磁盘信息.
     */
    Disk getDisk();

    /**
     * 获取全部信息.
     */
    MonitorAllBo getAll();
}
