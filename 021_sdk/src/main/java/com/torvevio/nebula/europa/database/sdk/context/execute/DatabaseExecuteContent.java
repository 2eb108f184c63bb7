/*
 * Holds the result of one database data view run. Rows are created lazily as setContent writes
 * cells, and each row is a LinkedHashMap keyed by field name that keeps insertion order. The
 * paging figures and the empty and pageable flags are set separately through plain setters. The
 * row count given to the constructor bounds every index that setContent accepts.
 */
package com.torvevio.nebula.europa.database.sdk.context.execute;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * 数据库数据视图的执行结果：每一行是一个以字段名为键的Map，另外带有分页信息
 */
public class DatabaseExecuteContent implements ExecuteContent {

	/**
	 * 结果的行数
	 */
	private int rows;

	/**
	 * This list can hold fewer entries than rows; it ends at the highest row index written so far.
	 */
	private List<Map<String, Object>> results = new ArrayList<>();

	/**
	 * Starts as true, and setContent does not change it, so the flag stays true until setEmpty is
	 * called.
	 */
	private Boolean empty = true;

	private Boolean pageable = false;

	private int pageNumber;

	private int numberOfPage;

	private long totalElements;

	private int totalPages;

	/**
	 * @param rows 结果的行数，各行在写入内容时建立
	 */
	public DatabaseExecuteContent(int rows) {
		this.rows = rows;
	}

	@Override
	public void setContent(int index, String fieldName, Object fieldValue) {
		// Any index outside 0 to rows-1 fails with IllegalArgumentException. With rows equal to 0,
		// every call fails.
		Validate.isTrue(index >= 0 && index < this.rows, "错误的数据行位置[%s]", index);
		// Missing rows are filled in before the write. For example, writing index 2 into an empty
		// list first adds three maps, so rows 0 and 1 exist as empty maps.
		while (this.results.size() <= index) {
			this.results.add(new LinkedHashMap<>());
		}
		this.results.get(index).put(fieldName, fieldValue);
	}

	@Override
	public List<Map<String, Object>> getResults() {
		// Returns the list held by this object, so changes the caller makes to it show here.
		return results;
	}

	@Override
	public Boolean getEmpty() {
		return empty;
	}

	public void setEmpty(Boolean empty) {
		this.empty = empty;
	}

	@Override
	public Boolean getPageable() {
		return pageable;
	}

	public void setPageable(Boolean pageable) {
		this.pageable = pageable;
	}

	@Override
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public int getNumberOfPage() {
		return numberOfPage;
	}

	public void setNumberOfPage(int numberOfPage) {
		this.numberOfPage = numberOfPage;
	}

	@Override
	public long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(long totalElements) {
		this.totalElements = totalElements;
	}

	@Override
	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	@Override
	public String toString() {
		return "DatabaseExecuteContent(rows=" + this.rows + ", totalElements=" + this.totalElements + ", results=" + this.results + ")";
	}
}
