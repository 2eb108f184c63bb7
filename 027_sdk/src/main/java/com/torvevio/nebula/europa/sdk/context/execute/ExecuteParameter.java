/*
 * Empty marker type for the where-clause parameters an ExecutionStrategy builds.
 */
package com.torvevio.nebula.europa.sdk.context.execute;

public interface ExecuteParameter {
	
}
