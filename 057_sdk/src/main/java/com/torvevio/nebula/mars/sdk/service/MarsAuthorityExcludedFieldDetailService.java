package com.torvevio.nebula.mars.sdk.service;

import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExcludedFieldDetail;

import java.util.Map;
import java.util.Set;

/**
 * Mars数据权限排除字段业务接口
 *
 */
public interface MarsAuthorityExcludedFieldDetailService {

	/**
	 * 根据数据权限的code集合，查找所有已被排除的字段信息
	 * 
	 * @param marsAuthorityCodes
	 *            数据权限的code集合
	 * @return 返回已被排除的字段信息
	 */
	Set<String> findByMarsAuthorityCodes(Set<String> marsAuthorityCodes);

	/**
	 * 根据指定到数据列表code，查找所有已被排除的字段信息
	 * 
	 * @param listCode
	 *            被查找的数据列表code
	 * @return 返回指定列表页中被排除未显示的所有字段信息
	 */
	Set<String> findByListCode(String listCode);

	/**
	 * 根据指定到数据列表code，查找所有已被排除的字段信息
	 * 
	 * @param listCode
	 *            被查找的数据列表code
	 * @return 返回指定列表页中被排除未显示的所有字段信息
	 */
	Set<MarsAuthorityExcludedFieldDetail> findByListCodes(String listCode);
	
	/**
	 * 根据数据权限的code集合，分组查找所有已被排除的字段信息
	 * 
	 * @param marsAuthorityCodes
	 *            数据权限的code集合
	 * @return 返回分组后的已被排除的字段信息，默认实现返回null
	 */
	default Map<String, Set<MarsAuthorityExcludedFieldDetail>> findGroupByMarsAuthorityCodes(Set<String> marsAuthorityCodes) {
		// Without an override this returns null rather than an empty map. Callers must check for
		// null before iterating the grouped result, even when codes were given.
		return null;
	}
}
