/*
 * Writes the JSON body for a successful login. It creates an empty printer context and lets each
 * registered success printer fill it, in the order of the injected list. It then copies every
 * context entry into a fastjson object and sends that object as the data of an E0 response model
 * through the shared output helper.
 */
package com.torvevio.nebula.security.local.login;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.security.local.utils.HandleOutPut;
import com.torvevio.nebula.security.sdk.event.NebulaSecurityAuthenticationSuccessPrinter;
import com.torvevio.nebula.security.sdk.event.SuccessPrinterContext;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.util.CollectionUtils;

/**
 * 指定的集团下指定用户账户身份验证成功后输出结果实现类
 * 
 *
 */
public class NebulaSecurityAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler implements HandleOutPut {

	/**
	 * Optional; when no printers exist, the response data is an empty JSON object.
	 */
	@Autowired(required = false)
	private List<NebulaSecurityAuthenticationSuccessPrinter> nebulaSecurityAuthenticationSuccessPrinters;

	private static final Logger LOGGER = LoggerFactory.getLogger(NebulaSecurityAuthenticationSuccessHandler.class);

	/**
	 * 登录验证成功时调用
	 * 
	 *
	 */
	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
		SuccessPrinterContext successPrinterContext = new SuccessPrinterContext();
		if (!CollectionUtils.isEmpty(nebulaSecurityAuthenticationSuccessPrinters)) {
			for (NebulaSecurityAuthenticationSuccessPrinter nebulaSecurityAuthenticationSuccessPrinter : nebulaSecurityAuthenticationSuccessPrinters) {
				nebulaSecurityAuthenticationSuccessPrinter.print(successPrinterContext, request, response, authentication);
			}
		}
		ResponseModel result = new ResponseModel(System.currentTimeMillis(), null, ResponseCode.E0, null);
		JSONObject resultJson = new JSONObject();
		// Keys and values are copied unchanged, so the JSON field names are exactly the keys the
		// printers used, such as account, roles and jwt for the simple printer.
		Set<Map.Entry<String, Object>> entrys = successPrinterContext.entrySet();
		for (Map.Entry<String, Object> entryItem : entrys) {
			resultJson.put(entryItem.getKey(), entryItem.getValue());
		}
		// An IOException while writing is logged and swallowed, so it does not leave this method.
		try {
			result.setData(resultJson);
			writeResponse(response, result);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
