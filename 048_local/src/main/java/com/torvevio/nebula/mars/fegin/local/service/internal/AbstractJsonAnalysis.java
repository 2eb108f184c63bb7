/*
 * Converts fastjson data into typed Java objects. analysisData maps one JSON value to a target
 * class, and analysisDatas passes each element of a JSON array through analysisData, adding every
 * non-null result to a collection the caller supplies.
 */
package com.torvevio.nebula.mars.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collection;

/**
 * 远程调用方法的特例解析
 * 
 */
public abstract class AbstractJsonAnalysis {
	
	/**
	 * 返回单个数据
	 * 
	 * @param jsonData
	 * @param targetClass
	 */
	protected <T> T analysisData(JSON jsonData, Class<T> targetClass) {
		return JSON.toJavaObject(jsonData, targetClass);
	}

	/**
	 * 返回数据集合
	 * 
	 * @param jsonData
	 * @param collection
	 * @param targetClass
	 */
	protected <T> Collection<T> analysisDatas(JSON jsonData, Collection<T> collection, Class<T> targetClass) {
		// Input that is not a JSONArray, or a null collection, returns null rather than an empty
		// collection.
		if (jsonData instanceof JSONArray && collection != null) {
			JSONArray jsonArray = (JSONArray) jsonData;
			for (int index = 0; index < jsonArray.size(); index++) {
				JSONObject jsonObject = jsonArray.getJSONObject(index);
				T target = this.analysisData(jsonObject, targetClass);
				if (target != null) {
					collection.add(target);
				}
			}
			return collection;
		}
		return null;
	}
}
