/*
 * Converts fastjson JSON trees into Java objects for subclasses, either as one object or as every
 * element of an array.
 */
package com.torvevio.nebula.venus.client.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collection;

/**
 * 将Json数据分析成JavaBean的基础类
 *
 */
public abstract class AbstractJsonAnalysis {

  /**
   * 单个Json对象，分析成JavaBean
   */
  protected <T> T analysisData(JSON jsonData, Class<T> targetClass){
    return JSON.toJavaObject(jsonData, targetClass);
  }

  /**
   * Arrays数组的Json对象，分析成JavaBean
   */
  protected <T> Collection<T> analysisDatas(JSON jsonData, Collection<T> collection, Class<T> targetClass){
    // Anything other than a JSONArray, or a null target collection, returns null. Each element is
    // read as a JSONObject, elements that convert to null are skipped, and the same collection
    // passed in is filled and returned.
    if(jsonData instanceof JSONArray && collection != null) {
      JSONArray jsonArray = (JSONArray)jsonData;
      for(int index = 0; index < jsonArray.size(); index++) {
        JSONObject jsonObject = jsonArray.getJSONObject(index);
        T target = analysisData(jsonObject, targetClass);
        if(target != null) {
          collection.add(target);
        }
      }
      return collection;
    }
    return null;
  }
}
