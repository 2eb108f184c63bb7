package com.torvevio.nebula.europa.sdk.context.execute;

/**
 * Marker type with no methods; each strategy builds and reads its own implementation.
 */
public interface RequestParameter {
	
}
