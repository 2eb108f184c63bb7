/*
 * Produces placeholder values for external fields requested during a query, one row per row of the
 * query results. For each result row, each requested field name yields a string built from a
 * prefix and that row's index, so output rows line up with result rows by position.
 */
package com.torvevio.nebula.europa.database.simple.interceptor;

import com.torvevio.nebula.europa.database.sdk.strategy.ExternalQueryInterceptor;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 查询期间的外部字段定义拦截器
 */
@Component
public class SimpleExternalQueryInterceptor implements ExternalQueryInterceptor{
	
	/**
	 * 返回拦截器唯一编码
	 */
	@Override
	public String code() {
		return "_europa_query_code_interceptor";
	}
	
	/**
	 * 返回拦截器的名称
	 */
	@Override
	public String name() {
		return "示例数据视图-补充field列和field列"; 
	}
	
	/**
	 * 处理函数：为查询结果中的每一行，按照传入的fieldNames依次生成外部字段的值，
	 * 最后以二维数据的形式返回；查询结果为空时返回null
	 */
	@Override
	public List<Object[]> process(EntityManager currentEntityManager,
			MetaData metadata, EuropaInfoVo europaInfoVo,
			ExecuteContent queryContent, String... fieldNames) {
		System.out.println("fieldNames = " + StringUtils.join(fieldNames, ","));
		List<Map<String, Object>> resutls = queryContent.getResults();
		// A results list made up only of null entries also counts as empty. Once any row is
		// non-null, null rows still get an output row, because the loop below runs over the full
		// list size.
		if(CollectionUtils.isEmpty(resutls) || 0 == resutls.stream().filter(t -> t != null).count()){
			//若查询结果为空，那么就不需要查询之后的外部定义
			return null;
		}
		List<Object[]> externalContents = Lists.newArrayList();
		// Example: fieldNames ("fieldA", "x") at index 2 gives the row {"field_valueA_2",
		// "field_valueB_2"}. Any name other than "fieldA" takes the B prefix.
		for(int index = 0; index < resutls.size(); index ++){
			List<Object> itemList = Lists.newArrayList();
			for(String externalFieldName : fieldNames){ 
				if(StringUtils.equals(externalFieldName, "fieldA")){
					// Joining an array without a separator concatenates its elements, so the index
					// is appended directly to the prefix.
					itemList.add(StringUtils.join(new Serializable[] {"field_valueA_", index}));
				}else{
					itemList.add(StringUtils.join(new Serializable[] {"field_valueB_", index}));
				}
			}
			externalContents.add(itemList.toArray(new Object[] {}));
		}
		//此处返回的数据，每一行对应一个Object[]
		return externalContents;
	}
	
}
