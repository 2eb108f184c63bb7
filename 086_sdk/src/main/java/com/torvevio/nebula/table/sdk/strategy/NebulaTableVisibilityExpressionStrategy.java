/*
 * Names a strategy by code and name, and evaluates an expression string to a Boolean.
 */
package com.torvevio.nebula.table.sdk.strategy;

public interface NebulaTableVisibilityExpressionStrategy {

    String getStrategyCode();

    String getStrategyName();

    Boolean calculation(String expressionStr);
}
