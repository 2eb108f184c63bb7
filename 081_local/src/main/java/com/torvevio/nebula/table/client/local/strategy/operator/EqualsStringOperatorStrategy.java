/*
 * Equality operator registered under the code "=": it returns true only when both strings are
 * non-blank and exactly equal.
 */
package com.torvevio.nebula.table.client.local.strategy.operator;

import com.torvevio.nebula.table.sdk.strategy.NebulaTableOperatorStrategy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * @Description 比较策略实现
 */
@Component
public class EqualsStringOperatorStrategy implements NebulaTableOperatorStrategy<String> {
    @Override
    public String getOperatorCode() {
        return "=";
    }

    @Override
    public String getOperatorName() {
        return "等于";
    }

    @Override
    public Boolean operator(String parameter1, String parameter2) {
        // Blank covers null, empty and whitespace-only strings, so "" compared with "" gives false
        // even though the two are equal.
        if (StringUtils.isAnyBlank(parameter1, parameter2)) {
            return false;
        }
        // No trimming or case folding is applied, so "a" against "a " is false.
        return parameter1.equals(parameter2);
    }
}
