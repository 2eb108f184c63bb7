/*
 * Declares queries listing visibility and operator strategies for a system name, and two
 * evaluation calls returning JSON arrays, one from an expression string, one from a JSON parameter
 * object.
 */
package com.torvevio.nebula.table.sdk.service.visibility;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityStrategyInfoVo;

import java.util.List;

public interface TableVisibilityStrategyVoService {

    List<TableVisibilityStrategyInfoVo> getVisibilityStrategy(String systemName);

    List<TableVisibilityStrategyInfoVo> getOperatorStrategy(String systemName);

    JSONArray execute(String expressionStr);

    JSONArray preExecute(JSONObject preParams);
}
