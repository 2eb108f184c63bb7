/*
 * Implements the authority service on the remote side. Read methods call the Feign client, take
 * the ResponseModel data, convert it with fastjson and map it to MarsAuthority through the
 * inherited AbstractJsonAnalysis helpers. Single lookups go through analysisData. List lookups go
 * through analysisDatas with a LinkedHashSet, which keeps the server's element order and drops
 * entries that are equal under MarsAuthority's equals. Write and state-change methods throw
 * UnsupportedOperationException, so callers that need them must use a local implementation.
 */
package com.torvevio.nebula.mars.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.MarsAuthorityServiceFeign;
import com.torvevio.nebula.mars.sdk.dto.MarsAuthorityDto;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * @class MarsAuthorityService's Remote Invoke Service Implement
 * 
 * Mars权限表的远程调用实现类
 * 
 */
@Primary
@Component("marsAuthorityServiceRemote")
public class MarsAuthorityServiceRemoteImpl extends AbstractJsonAnalysis implements MarsAuthorityService {

	@Autowired
	private MarsAuthorityServiceFeign marsAuthorityServiceFeign;

	@Override
	public MarsAuthority findByCode(String code) {
		// A blank code returns null without contacting the remote service.
		if (StringUtils.isBlank(code)) {
			return null;
		}
		ResponseModel responseModel = marsAuthorityServiceFeign.findByCode(code);
		Object data = responseModel.getData();
		if (data != null && !StringUtils.isBlank(data.toString())) {
			// The payload is expected to convert to a JSON object for a single authority. Missing
			// or blank data falls through to the null return below.
			JSONObject jsonData = (JSONObject) JSON.toJSON(data);
			return this.analysisData(jsonData, MarsAuthority.class);
		}
		return null;
	}

	@Override
	public MarsAuthority findDetailByCode(String code) {
		// Delegates to findByCode, so the detail lookup uses the same remote endpoint and returns
		// the same result.
		return this.findByCode(code);
	}

	@Override
	public Set<MarsAuthority> findByListCode(String listCode) {
		if (StringUtils.isBlank(listCode)) {
			return null;
		}
		ResponseModel responseModel = marsAuthorityServiceFeign.findByListCode(listCode);
		Object data = responseModel.getData();
		if (data != null && !StringUtils.isBlank(data.toString())) {
			JSONArray jsonData = (JSONArray) JSON.toJSON(data);
			// analysisDatas returns the LinkedHashSet passed in, filled in array order with null
			// results skipped. The cast only restores the element type that the generic call
			// loses.
			return (Set<MarsAuthority>) this.analysisDatas(jsonData, Sets.newLinkedHashSet(), MarsAuthority.class);
		}
		return null;
	}

	@Override
	public Set<MarsAuthority> findByListCodeAndCurrentUser(String listCode) {
		if (StringUtils.isBlank(listCode)) {
			return null;
		}
		// Follows the same flow as findByListCode, but against a different remote endpoint.
		ResponseModel responseModel = marsAuthorityServiceFeign.findByListCodeAndCurrentUser(listCode);
		Object data = responseModel.getData();
		if (data != null && !StringUtils.isBlank(data.toString())) {
			JSONArray jsonData = (JSONArray) JSON.toJSON(data);
			return (Set<MarsAuthority>) this.analysisDatas(jsonData, Sets.newLinkedHashSet(), MarsAuthority.class);
		}
		return null;
	}

	@Override
	public MarsAuthority create(MarsAuthorityDto marsAuthority) {
		throw new UnsupportedOperationException("远程调用MarsAuthorityService不支持create方法，请改用本地实现");
	}

	@Override
	public MarsAuthority update(MarsAuthorityDto marsAuthority) {
		throw new UnsupportedOperationException("远程调用MarsAuthorityService不支持update方法，请改用本地实现");
	}

	@Override
	public void effective(String code) {
		throw new UnsupportedOperationException("远程调用MarsAuthorityService不支持effective方法，请改用本地实现");
	}

	@Override
	public void invalid(String code) {
		throw new UnsupportedOperationException("远程调用MarsAuthorityService不支持invalid方法，请改用本地实现");
	}

	@Override
	public void deleteByCode(String code) {
		throw new UnsupportedOperationException("远程调用MarsAuthorityService不支持deleteByCode方法，请改用本地实现");
	}
}
