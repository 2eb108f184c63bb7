/*
 * Holds one execution's result rows as maps with paging counts; setContent writes one named field
 * value into the row at an index.
 */
package com.torvevio.nebula.europa.sdk.context.execute;

import java.util.List;
import java.util.Map;

public interface ExecuteContent {
	public Boolean getPageable();
	
	public Boolean getEmpty();
	
	public List<Map<String, Object>> getResults();
	
	public int getTotalPages();
	
	public long getTotalElements();
	
	public int getPageNumber();
	
	public int getNumberOfPage();
	
	public void setContent(int index, String fieldName, Object fieldValue);
}
