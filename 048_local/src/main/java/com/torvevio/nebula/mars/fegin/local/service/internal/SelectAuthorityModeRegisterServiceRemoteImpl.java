/*
 * Fetches select-authority mode registrations from a remote service, either singly by mode key or
 * grouped by authority code. findByAuthorityCodes expects the response data to be a JSON object
 * keyed by authority code, with each key holding an array of registrations. It rebuilds a map by
 * walking the caller's codes rather than the response keys. findByGroupCode is not offered
 * remotely and throws.
 */
package com.torvevio.nebula.mars.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.SelectAuthorityModeRegisterServiceFeign;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @class SelectAuthorityModeRegisterService's Remote Invoke Implement
 * 
 */
@Primary
@Component("selectAuthorityModeRegisterServiceRemote")
public class SelectAuthorityModeRegisterServiceRemoteImpl extends AbstractJsonAnalysis
		implements SelectAuthorityModeRegisterService {

	@Autowired
	private SelectAuthorityModeRegisterServiceFeign selectAuthorityModeRegisterServiceFeign;

	@Override
	public List<SelectAuthorityModeRegisterVo> findByGroupCode(String groupCode) {
		throw new UnsupportedOperationException("远程调用selectAuthorityModeRegisterService不支持findByGroupCode方法，请改用本地实现");
	}

	@Override
	public SelectAuthorityModeRegisterVo findByModeKey(String modeKey) {
		if (StringUtils.isBlank(modeKey)) {
			return null;
		}
		ResponseModel responseModel = selectAuthorityModeRegisterServiceFeign.findByModeKey(modeKey);
		Object data = responseModel.getData();
		// Only a null payload is rejected here; unlike the other lookups, a payload with blank
		// text still goes on to conversion.
		if (data == null) {
			return null;
		}
		JSONObject jsonData = (JSONObject) JSON.toJSON(data);
		return this.analysisData(jsonData, SelectAuthorityModeRegisterVo.class);
	}

	@Override
	public Map<String, Set<SelectAuthorityModeRegisterVo>> findByAuthorityCodes(Set<String> marsAuthorityCodes) {
		if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
			return null;
		}
		ResponseModel responseModel = selectAuthorityModeRegisterServiceFeign.findByAuthorityCodes(marsAuthorityCodes);
		Object data = responseModel.getData();
		if (data == null || StringUtils.isBlank(data.toString())) {
			return null;
		}
		// The whole payload is read as one object whose keys are authority codes.
		JSONObject jsonObject = (JSONObject) JSON.toJSON(data);
		Map<String, Set<SelectAuthorityModeRegisterVo>> resultMapping = Maps.newLinkedHashMap();
		// Iterating over the requested codes keeps the result map in the caller's set order and
		// ignores any extra keys the server returns.
		for (String marsAuthorityCode : marsAuthorityCodes) {
			JSONArray marsAuthorityItems = jsonObject.getJSONArray(marsAuthorityCode);
			// A code with no array in the response is left out of the map rather than mapped to an
			// empty set.
			if (marsAuthorityItems == null) {
				continue;
			}
			Set<SelectAuthorityModeRegisterVo> datas = (Set<SelectAuthorityModeRegisterVo>) this.analysisDatas(
					marsAuthorityItems, Sets.newLinkedHashSet(), SelectAuthorityModeRegisterVo.class);
			// A code whose array yields no registrations is also left out, so a missing key means
			// no registrations. For example, codes {A, B} with the response {A:[r1], B:[]} give
			// {A=[r1]}.
			if (CollectionUtils.isEmpty(datas)) {
				continue;
			}
			resultMapping.put(marsAuthorityCode, datas);
		}
		return resultMapping;
	}
}
