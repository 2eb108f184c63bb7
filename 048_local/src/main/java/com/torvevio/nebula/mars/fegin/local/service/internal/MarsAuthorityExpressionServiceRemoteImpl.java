/*
 * Implements the expression service by calling the Feign client and turning the returned data into
 * a MarsAuthorityExpressionVo through the inherited analysisData helper. The @Primary mark makes
 * it the bean that gets injected when more than one MarsAuthorityExpressionService exists. Only
 * findByListCode works remotely, and create and update always throw UnsupportedOperationException.
 */
package com.torvevio.nebula.mars.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.MarsAuthorityExpressionServiceFeign;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component("marsAuthorityExpressionServiceRemote")
public class MarsAuthorityExpressionServiceRemoteImpl extends AbstractJsonAnalysis implements MarsAuthorityExpressionService {

    @Autowired
    private MarsAuthorityExpressionServiceFeign marsAuthorityExpressionServiceFeign;

    @Override
    public MarsAuthorityExpressionVo findByListCode(String listCode) {
        // A blank list code returns null without making a remote call.
        if (StringUtils.isBlank(listCode)) {
            return null;
        }
        ResponseModel responseModel = marsAuthorityExpressionServiceFeign.findByListCode(listCode);
        Object data = responseModel.getData();
        // A null or blank response payload is treated as not found and returns null.
        if (data == null || StringUtils.isBlank(data.toString())) {
            return null;
        }

        // The payload is converted to a fastjson JSONObject so that analysisData can map it onto
        // the value object type.
        JSONObject jsonData = (JSONObject) JSON.toJSON(data);
        return super.analysisData(jsonData, MarsAuthorityExpressionVo.class);
    }
    @Override
    public MarsAuthorityExpressionVo create(MarsAuthorityExpressionVo marsAuthorityExpression) {
        throw new UnsupportedOperationException(
                "远程调用MarsAuthorityExpressionService不支持create方法，请改用本地实现");

    }
    @Override
    public void update(MarsAuthorityExpressionVo marsAuthorityExpression) {
        throw new UnsupportedOperationException(
                "远程调用MarsAuthorityExpressionService不支持update方法，请改用本地实现");

    }
}
