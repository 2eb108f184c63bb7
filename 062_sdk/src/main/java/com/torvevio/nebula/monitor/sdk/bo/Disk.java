package com.torvevio.nebula.monitor.sdk.bo;

import com.torvevio.nebula.monitor.sdk.serializer.SerializerDouble;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonFormat.Shape;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Disk figures of one node, summed over its file system roots (bytes).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Disk {

	/** 磁盘总空间 */
	private long totalSpace;

	/** 磁盘剩余空间 */
	private long freeSpace;

	/** 当前进程可用的磁盘空间 */
	private long usableSpace;

	/** 磁盘已使用空间 */
	private long usedSpace;

	/** 磁盘使用率（0-1） */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double diskUsage;
}
