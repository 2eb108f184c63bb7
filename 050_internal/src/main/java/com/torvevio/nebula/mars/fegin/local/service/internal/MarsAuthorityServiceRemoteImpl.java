/*
 * Exposes MarsAuthorityService as a Spring bean that answers read calls through the
 * MarsAuthorityServiceFeign client and rejects every write call. Each read method first skips the
 * remote call on blank input, then takes the data of the returned ResponseModel. It converts that
 * data with fastjson into a JSONObject or JSONArray and maps it to MarsAuthority through the
 * inherited analysisData or analysisDatas helpers. @Primary makes this bean the one injected when
 * more than one MarsAuthorityService bean exists.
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
 * @description MarsAuthorityService的远程调用处理类
 */
@Primary
@Component("marsAuthorityServiceRemote")
public class MarsAuthorityServiceRemoteImpl extends AbstractJsonAnalysis implements MarsAuthorityService {

    /**
     * The messages tell callers to switch to the local implementation for the operations this
     * remote bean rejects.
     */
    private final static String REMOTE_UNSUPPORTED_CREATE = "远程调用MarsAuthorityService不支持create方法，请改用本地实现";
    private final static String REMOTE_UNSUPPORTED_UPATE = "远程调用MarsAuthorityService不支持update方法，请改用本地实现";
    private final static String REMOTE_UNSUPPORTED_EFFECTIVE = "远程调用MarsAuthorityService不支持effective方法，请改用本地实现";
    private final static String REMOTE_UNSUPPORTED_INVALID = "远程调用MarsAuthorityService不支持invalid方法，请改用本地实现";
    private final static String REMOTE_UNSUPPORTED_DELETE_BY_CODE = "远程调用MarsAuthorityService不支持deleteByCode方法，请改用本地实现";

    @Autowired
    private MarsAuthorityServiceFeign marsAuthorityServiceFeign;

    @Override
    public MarsAuthority findByCode(String code) {
        // A blank code such as "  " returns null without calling the Feign client.
        if (StringUtils.isBlank(code)) {
            return null;
        }
        ResponseModel responseModel = this.marsAuthorityServiceFeign.findByCode(code);
        Object data = responseModel.getData();
        // Data that is null, or whose string form is blank, is treated as not found, so the result
        // is null.
        if (data != null && !StringUtils.isBlank(data.toString())) {
            // JSON.toJSON turns the decoded data into fastjson structures, and the cast expects a
            // single JSON object here.
            JSONObject jsonData = (JSONObject) JSON.toJSON(data);
            return this.analysisData(jsonData, MarsAuthority.class);
        } else {
            return null;
        }
    }

    @Override
    public MarsAuthority findDetailByCode(String code) {
        // No separate detail lookup exists remotely, so this gives the same result as findByCode.
        return this.findByCode(code);
    }

    @Override
    public MarsAuthority create(MarsAuthorityDto marsAuthority) {
        // Each write operation throws UnsupportedOperationException instead of calling the remote
        // service.
        throw new UnsupportedOperationException(REMOTE_UNSUPPORTED_CREATE);
    }

    @Override
    public MarsAuthority update(MarsAuthorityDto marsAuthority) {
        throw new UnsupportedOperationException(REMOTE_UNSUPPORTED_UPATE);
    }

    @Override
    public void effective(String code) {
        throw new UnsupportedOperationException(REMOTE_UNSUPPORTED_EFFECTIVE);
    }

    @Override
    public void invalid(String code) {
        throw new UnsupportedOperationException(REMOTE_UNSUPPORTED_INVALID);
    }

    @Override
    public void deleteByCode(String code) {
        throw new UnsupportedOperationException(REMOTE_UNSUPPORTED_DELETE_BY_CODE);
    }

    @Override
    public Set<MarsAuthority> findByListCode(String listCode) {
        // Blank input returns an empty set rather than null, so callers can iterate without a null
        // check.
        if (StringUtils.isBlank(listCode)) {
            return Sets.newHashSet();
        }
        ResponseModel responseModel = this.marsAuthorityServiceFeign.findByListCode(listCode);
        Object data = responseModel.getData();
        if (data != null && !StringUtils.isBlank(data.toString())) {
            JSONArray jsonData = (JSONArray) JSON.toJSON(data);
            // Passing a LinkedHashSet keeps the authorities in the order of the response array,
            // while the empty-result paths return a plain HashSet.
            return this.analysisDatas(jsonData, Sets.newLinkedHashSet(), MarsAuthority.class);
        }
        return Sets.newHashSet();
    }

    @Override
    public Set<MarsAuthority> findByListCodeAndCurrentUser(String listCode) {
        if (StringUtils.isBlank(listCode)) {
            return Sets.newHashSet();
        }
        // The flow matches findByListCode, but it calls the Feign method named for the current
        // user.
        ResponseModel responseModel = this.marsAuthorityServiceFeign.findByListCodeAndCurrentUser(listCode);
        Object data = responseModel.getData();
        if (data != null && !StringUtils.isBlank(data.toString())) {
            JSONArray jsonData = (JSONArray) JSON.toJSON(data);
            return this.analysisDatas(jsonData, Sets.newLinkedHashSet(), MarsAuthority.class);
        }
        return Sets.newHashSet();
    }
}
