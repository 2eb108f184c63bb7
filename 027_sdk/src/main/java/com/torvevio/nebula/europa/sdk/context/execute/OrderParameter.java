/*
 * Empty marker type for the order-by entries an ExecutionStrategy builds.
 */
package com.torvevio.nebula.europa.sdk.context.execute;

public interface OrderParameter {
	
}
