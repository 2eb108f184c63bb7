/*
 * Serves the excluded-field-detail service by forwarding lookups to a Feign client and turning the
 * response data into a set of strings. Both lookup methods follow the same path: reject empty
 * input, call the remote endpoint, convert the payload to a JSONArray with fastjson, copy it into
 * a String array and wrap that in a HashSet. In those two methods null stands for each empty
 * outcome: empty input, missing or blank data, or an empty array.
 */
package com.torvevio.nebula.mars.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.MarsAuthorityExcludedFieldDetailServiceFeign;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExcludedFieldDetailService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExcludedFieldDetail;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @Class MarsAuthorityExcludedFieldDetailService's Remote Invoke Service
 * 
 * Mars中权限中用于放入排除字段的从表和权限的关联表的远程调用实现类
 * 
 */
@Primary
@Component("marsAuthorityExcludedFieldDetailServiceRemote")
public class MarsAuthorityExcludedFieldDetailServiceRemoteImpl implements MarsAuthorityExcludedFieldDetailService {

	@Autowired
	private MarsAuthorityExcludedFieldDetailServiceFeign marsAuthorityExcludedFieldDetailServiceFeign;

	/**
	 * @see com.torvevio.nebula.mars.sdk.service.MarsAuthorityExcludedFieldDetailService#findByMarsAuthorityCodes(java.util.Set)
	 */
	@Override
	public Set<String> findByMarsAuthorityCodes(Set<String> marsAuthorityCodes) {
		// A null or empty code set returns null without making a remote call.
		if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
			return null;
		}
		ResponseModel responseModel = marsAuthorityExcludedFieldDetailServiceFeign
				.findByMarsAuthorityCodes(marsAuthorityCodes);
		Object data = responseModel.getData();
		// A payload whose text form is blank is treated the same as no payload.
		if (data != null && !StringUtils.isBlank(data.toString())) {
			JSONArray jsonArray = (JSONArray) JSON.toJSON(data);
			// Passing a zero-length String array lets the list allocate an array of the right
			// size. For example, a payload ["a","b"] gives values of length 2 and the set {a, b},
			// while ["a","a"] collapses to a one-element set.
			String[] values = jsonArray.toArray(new String[] {});
			if (values == null || values.length == 0) {
				return null;
			} else {
				return Sets.newHashSet(values);
			}
		}
		return null;
	}

	@Override
	public Set<MarsAuthorityExcludedFieldDetail> findByListCodes(String listCode) {
		return null;
	}

	@Override
	public Set<String> findByListCode(String listCode) {
		// A blank list code returns null before any remote call.
		if (StringUtils.isBlank(listCode)) {
			return null;
		}
		ResponseModel responseModel = marsAuthorityExcludedFieldDetailServiceFeign.findByListCode(listCode);
		Object data = responseModel.getData();
		if (data != null && !StringUtils.isBlank(data.toString())) {
			JSONArray jsonArray = (JSONArray) JSON.toJSON(data);
			String[] values = jsonArray.toArray(new String[] {});
			if (values == null || values.length == 0) {
				return null;
			} else {
				return Sets.newHashSet(values);
			}
		}
		return null;
	}
}
