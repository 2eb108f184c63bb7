/*
 * Carries one snapshot of memory figures: physical memory totals and a usage ratio, plus JVM heap
 * totals and a usage ratio. Lombok generates accessors, constructors and a builder. The two ratio
 * fields are written to JSON through SerializerDouble, using the pattern given in their format
 * annotation.
 */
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
 * With the no-argument constructor, every count and ratio starts at zero until it is set.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Memory {
	
	//--------------------------------物理存储-------------------------------
	
	/** 总物理内存 */
	private long totalPhysicalMemory;
	
	/** 剩余物理内存 */
	private long freePhysicalMemory;
	
	/** 已使用物理内存 */
	private long usedPhysicalMemory;
		
	/** 物理内存使用率 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double physicalMemoryUsage;
	
	//--------------------------------jvm内存--------------------------------
	
	/** 获取 总内存 */
	private long totalMemory;
	
	/** 获取 剩余内存 */
	private long freeMemory;
	
	/** 获取 已使用内存 */
	private long usedMemory;
	
	/** 最大可申请内存 */
	private long maxMemory;
		
	/** 最大可使用内存 */
	private long maxUseMemory;
	
	/** 内存使用率 */
	@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
	@JsonSerialize(using = SerializerDouble.class)
	private double memoryUsage;
	
	
	/**
	 * Lombok completes this existing builder class with the remaining fields and methods, keeping
	 * these two hand-written methods in place of the ones it would generate.
	 */
	public static class MemoryBuilder{
		
		@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
		public MemoryBuilder physicalMemoryUsage(double physicalMemoryUsage) {
			// Assigns the builder field that Lombok generates, then returns the same builder so
			// calls can be chained.
			this.physicalMemoryUsage = physicalMemoryUsage;
			return this;
		}
		
		@JsonFormat(pattern = "#.#########", shape = Shape.NUMBER_FLOAT)
		public MemoryBuilder memoryUsage(double memoryUsage) {
			this.memoryUsage = memoryUsage;
			return this;
		}
	}
}
