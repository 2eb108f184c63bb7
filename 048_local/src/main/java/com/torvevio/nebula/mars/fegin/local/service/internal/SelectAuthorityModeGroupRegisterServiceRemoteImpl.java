/*
 * Looks up select-authority mode groups through a Feign client and rebuilds the typed value
 * objects from the response with the inherited fastjson helpers. findByGroupCode converts the
 * payload as one JSON object. findByGroupCodes treats the payload as an array and maps each
 * element. findByViewFieldNames is not offered remotely and throws UnsupportedOperationException.
 */
package com.torvevio.nebula.mars.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.SelectAuthorityModeGroupRegisterServiceFeign;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * @class SelectAuthorityModeGroupRegisterService's Remote Invoke Implement
 * 
 */
@Primary
@Component("selectAuthorityModeGroupRegisterServiceRemote")
public class SelectAuthorityModeGroupRegisterServiceRemoteImpl extends AbstractJsonAnalysis
		implements SelectAuthorityModeGroupRegisterService {

	@Autowired
	private SelectAuthorityModeGroupRegisterServiceFeign selectAuthorityModeGroupRegisterServiceFeign;

	@Override
	public SelectAuthorityModeGroupRegisterVo findByGroupCode(String groupCode) {
		// A blank group code returns null with no remote call.
		if (StringUtils.isBlank(groupCode)) {
			return null;
		}
		ResponseModel responseModel = selectAuthorityModeGroupRegisterServiceFeign.findByGroupCode(groupCode);
		Object data = responseModel.getData();
		if (data != null && !StringUtils.isBlank(data.toString())) {
			// The payload must convert to a single JSON object before it is mapped to the value
			// class.
			JSONObject jsonData = (JSONObject) JSON.toJSON(data);
			return this.analysisData(jsonData, SelectAuthorityModeGroupRegisterVo.class);
		}
		return null;
	}

	@Override
	public List<SelectAuthorityModeGroupRegisterVo> findByGroupCodes(String[] groupCodes) {
		// A null or zero-length array returns null with no remote call.
		if (groupCodes == null || groupCodes.length == 0) {
			return null;
		}
		ResponseModel responseModel = selectAuthorityModeGroupRegisterServiceFeign.findByGroupCodes(groupCodes);
		Object data = responseModel.getData();
		if (data != null && !StringUtils.isBlank(data.toString())) {
			JSONArray jsonData = (JSONArray) JSON.toJSON(data);
			// analysisDatas fills a fresh ArrayList in the response's array order and skips
			// elements whose conversion yields null. Lists.newArrayList then copies that list into
			// a new ArrayList of the declared return type.
			return Lists.newArrayList(this.analysisDatas(jsonData, Lists.newArrayList(), SelectAuthorityModeGroupRegisterVo.class));
		}
		return null;
	}

	@Override
	public List<SelectAuthorityModeGroupRegisterVo> findByViewFieldNames(String[] viewFiledNames,
			Boolean includeDefault) {
		throw new UnsupportedOperationException("远程调用SelectAuthorityModeGroupRegisterService不支持findByViewFieldNames方法，请改用本地实现");
	}
}
