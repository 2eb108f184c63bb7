/*
 * Membership operator registered under the code "in": it tests whether the first string equals one
 * element of the comma-separated second string.
 */
package com.torvevio.nebula.table.client.local.strategy.operator;

import com.torvevio.nebula.table.sdk.strategy.NebulaTableOperatorStrategy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * @Description 比较策略实现
 */
@Component
public class InOperatorStrategy implements NebulaTableOperatorStrategy<String> {
    @Override
    public String getOperatorCode() {
        return "in";
    }

    @Override
    public String getOperatorName() {
        return "包含";
    }

    @Override
    public Boolean operator(String parameter1, String parameter2) {
        // A blank value on either side returns false before any splitting.
        if (StringUtils.isAnyBlank(parameter1, parameter2)) {
            return false;
        }
        // Elements are not trimmed, so "b" in "a, b" is false because the element is " b".
        // String.split also drops trailing empty elements.
        String[] tmp = parameter2.split(",");
        for (int i = 0; i < tmp.length; i++) {
            // Returns true at the first exact match, so "b" in "a,b,c" matches at the second
            // element.
            boolean equals = parameter1.equals(tmp[i]);
            if (equals) {
                return true;
            }
        }
        return false;
    }
}
