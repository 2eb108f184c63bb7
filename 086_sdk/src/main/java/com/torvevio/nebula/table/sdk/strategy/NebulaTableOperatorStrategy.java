/*
 * Names an operator by code and name, and compares a string with a typed target.
 */
package com.torvevio.nebula.table.sdk.strategy;

public interface NebulaTableOperatorStrategy<T> {

    String getOperatorCode();

    String getOperatorName();

    Boolean operator(String source, T target);
}
