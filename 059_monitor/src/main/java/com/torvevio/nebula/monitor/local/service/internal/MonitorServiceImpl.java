/*
 * Reads CPU, memory and disk figures for the machine running this JVM from the platform
 * OperatingSystemMXBean, Runtime and File.listRoots. Each call takes a fresh reading, and nothing
 * is cached between calls. getAll calls the three getters and copies their properties by name into
 * one flat MonitorAllBo. Every ratio goes through ratio, which returns 0 instead of dividing by a
 * non-positive total.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.torvevio.nebula.monitor.sdk.bo.Cpu;
import com.torvevio.nebula.monitor.sdk.bo.Disk;
import com.torvevio.nebula.monitor.sdk.bo.Memory;
import com.torvevio.nebula.monitor.sdk.bo.MonitorAllBo;
import com.torvevio.nebula.monitor.sdk.service.MonitorService;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;

/**
 * 当前节点（本JVM所在的机器）的CPU、内存、磁盘指标，取自JDK的OperatingSystemMXBean、Runtime和文件系统根目录
 */
@Service
public class MonitorServiceImpl implements MonitorService {

    /**
     * The cast to the com.sun.management subtype is needed for getCpuLoad, getProcessCpuLoad and
     * the physical memory sizes. It requires the platform bean to be that subtype.
     */
    private final com.sun.management.OperatingSystemMXBean operatingSystem =
            (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

    @Override
    public Cpu getCpu() {
        // getCpuLoad and getProcessCpuLoad return a value from 0 to 1, or a negative value when
        // the reading is unavailable. getSystemLoadAverage is negative when the platform has no
        // load average. These values are passed on unchanged.
        return Cpu.builder()
                .cpuNum(Runtime.getRuntime().availableProcessors())
                .cpuUsage(operatingSystem.getCpuLoad())
                .processCpuUsage(operatingSystem.getProcessCpuLoad())
                .systemLoadAverage(operatingSystem.getSystemLoadAverage())
                .build();
    }

    @Override
    public Memory getMemory() {
        long totalPhysicalMemory = operatingSystem.getTotalMemorySize();
        long freePhysicalMemory = operatingSystem.getFreeMemorySize();
        // Example: 16 GiB total and 4 GiB free gives 12 GiB used, and physicalMemoryUsage is 0.75.
        long usedPhysicalMemory = totalPhysicalMemory - freePhysicalMemory;

        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        // These are heap figures. totalMemory is the heap currently reserved, and maxMemory is the
        // limit it can grow to. Usage is measured against maxMemory. Example: max 4096 MB, total
        // 1024 MB, free 256 MB gives used 768 MB, maxUseMemory 3328 MB and memoryUsage 0.1875.
        long usedMemory = totalMemory - freeMemory;
        long maxMemory = runtime.maxMemory();
        return Memory.builder()
                .totalPhysicalMemory(totalPhysicalMemory)
                .freePhysicalMemory(freePhysicalMemory)
                .usedPhysicalMemory(usedPhysicalMemory)
                .physicalMemoryUsage(ratio(usedPhysicalMemory, totalPhysicalMemory))
                .totalMemory(totalMemory)
                .freeMemory(freeMemory)
                .usedMemory(usedMemory)
                .maxMemory(maxMemory)
                .maxUseMemory(maxMemory - usedMemory)
                .memoryUsage(ratio(usedMemory, maxMemory))
                .build();
    }

    @Override
    public Disk getDisk() {
        long totalSpace = 0;
        long freeSpace = 0;
        long usableSpace = 0;
        // Every root is summed. On Unix-like systems there is one root, /, so only that file
        // system is counted. With no roots, all figures stay 0 and diskUsage is 0.
        File[] roots = File.listRoots();
        if (roots != null) {
            for (File root : roots) {
                totalSpace += root.getTotalSpace();
                freeSpace += root.getFreeSpace();
                usableSpace += root.getUsableSpace();
            }
        }
        // usableSpace is not part of this value. It can be lower than freeSpace because it counts
        // only the space this process may write.
        long usedSpace = totalSpace - freeSpace;
        return Disk.builder()
                .totalSpace(totalSpace)
                .freeSpace(freeSpace)
                .usableSpace(usableSpace)
                .usedSpace(usedSpace)
                .diskUsage(ratio(usedSpace, totalSpace))
                .build();
    }

    @Override
    public MonitorAllBo getAll() {
        MonitorAllBo all = new MonitorAllBo();
        // BeanMap writes each source property into the property of all with the same name. The
        // copy therefore depends on MonitorAllBo keeping the same names and types as Cpu, Memory
        // and Disk.
        BeanMap allMap = BeanMap.create(all);
        allMap.putAll(BeanMap.create(this.getCpu()));
        allMap.putAll(BeanMap.create(this.getMemory()));
        allMap.putAll(BeanMap.create(this.getDisk()));
        return all;
    }

    private static double ratio(long part, long total) {
        // Example: part 3, total 4 gives 0.75. A total of 0 or less gives 0 rather than NaN or
        // Infinity.
        return total <= 0 ? 0D : (double) part / total;
    }
}
