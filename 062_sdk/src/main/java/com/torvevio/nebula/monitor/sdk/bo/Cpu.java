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
 * CPU figures of one node. Only flat fields, so a remote node's JSON can be put back into a bean by
 * property name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Cpu {

	/** CPU核数（JVM可用的处理器数） */
	private int cpuNum;

	/** 整机CPU使用率（0-1），无法获取时为负数 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double cpuUsage;

	/** 当前进程（JVM）的CPU使用率（0-1），无法获取时为负数 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double processCpuUsage;

	/** 最近一分钟的系统平均负载，无法获取时为负数 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double systemLoadAverage;
}
