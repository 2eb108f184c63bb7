/*
 * Base helper that turns fastjson values into typed objects. analysisData maps one JSON value to a
 * class, and analysisDatas walks a JSON array, mapping each element in order and appending the
 * non-null results to a collection the caller supplies.
 */
package com.torvevio.nebula.venus.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collection;

public abstract class AbstractJsonAnalysis {
	
	protected <T> T analysisData(JSON jsonData, Class<T>targetClass) {
		return JSON.toJavaObject(jsonData, targetClass);
	}
	
	protected <T> Collection<T> analysisDatas(JSON jsonData, Collection<T> collection, Class<T>targetClass) {
		// only JSON arrays are converted; anything else yields null
		if (!(jsonData instanceof JSONArray) || collection == null) {
			return null;
		}
		
		JSONArray jsonArray = (JSONArray) jsonData;
		for (int index = 0; index < jsonArray.size(); index++) {
			
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			
			T target = this.analysisData(jsonObject, targetClass);
			
			// Elements that map to null are skipped, so the collection can end up shorter than the
			// array.
			if (target != null) {
				collection.add(target);
			}
		}
		return collection;
	}
	
}
