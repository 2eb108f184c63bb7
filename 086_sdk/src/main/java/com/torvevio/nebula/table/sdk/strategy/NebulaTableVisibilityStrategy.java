/*
 * Names a visibility strategy by code and name, gives an int sort order, and returns Boolean
 * matches for JSON params, alone or with a preParams object.
 */
package com.torvevio.nebula.table.sdk.strategy;

import com.alibaba.fastjson.JSONObject;

public interface NebulaTableVisibilityStrategy {

    String getVisibilityCode();

    String getVisibilityName();

    int sort();

    Boolean match(JSONObject params);

    Boolean preMatch(JSONObject params, JSONObject preParams);
}
