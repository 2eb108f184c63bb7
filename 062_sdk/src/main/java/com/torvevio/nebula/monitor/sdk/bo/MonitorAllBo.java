/*
 * Flat bean filled by MonitorServiceImpl.getAll through cglib BeanMap, which copies property by
 * property from Cpu, Memory and Disk. A field here gets a value only while its name and type match
 * the same property in those beans. Every ratio field is written by SerializerDouble with at most
 * nine decimals.
 */
package com.torvevio.nebula.monitor.sdk.bo;

import com.torvevio.nebula.monitor.sdk.serializer.SerializerDouble;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonFormat.Shape;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * All figures of one node: the properties of Cpu, Memory and Disk side by side, flat, so a remote
 * node's JSON can be put back into a bean by property name.
 */
@Data
@NoArgsConstructor
public class MonitorAllBo {

	//--------------------------------cpu--------------------------------

	private int cpuNum;

	/**
	 * From getCpuLoad: 0 to 1, or negative when unavailable.
	 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double cpuUsage;

	/**
	 * From getProcessCpuLoad: the load of this JVM process only.
	 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double processCpuUsage;

	/**
	 * Negative when the platform has no load average.
	 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double systemLoadAverage;

	//--------------------------------memory-----------------------------

	private long totalPhysicalMemory;

	/**
	 * Physical memory, in bytes.
	 */
	private long freePhysicalMemory;

	/**
	 * Total minus free physical memory.
	 */
	private long usedPhysicalMemory;

	/**
	 * usedPhysicalMemory divided by totalPhysicalMemory, or 0 when the total is not positive.
	 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double physicalMemoryUsage;

	/**
	 * From here down to maxUseMemory, the figures are JVM heap sizes from Runtime.
	 */
	private long totalMemory;

	private long freeMemory;

	/**
	 * totalMemory minus freeMemory.
	 */
	private long usedMemory;

	private long maxMemory;

	/**
	 * maxMemory minus usedMemory: how much the heap can still grow before it reaches its limit.
	 */
	private long maxUseMemory;

	/**
	 * usedMemory divided by maxMemory, not by totalMemory.
	 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double memoryUsage;

	//--------------------------------disk-------------------------------

	private long totalSpace;

	/**
	 * Sum over all file system roots, in bytes.
	 */
	private long freeSpace;

	private long usableSpace;

	/**
	 * totalSpace minus freeSpace.
	 */
	private long usedSpace;

	/**
	 * usedSpace divided by totalSpace, or 0 when the total is not positive.
	 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double diskUsage;
}
