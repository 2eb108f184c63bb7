/*
 * Exposes a POST endpoint that takes a phone number and asks the validate-code service to generate
 * a code and send it through the business system's channel. The code itself is never returned in
 * the HTTP response. Any RuntimeException from the service is turned into an error response by the
 * base controller helper instead of propagating.
 */
package com.torvevio.nebula.common.controller;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.service.vcode.ValidateCodeService;
import com.torvevio.nebula.common.service.vcode.ValidateCodeType;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @DESCRIPTION:对外提供一个url接口，用于向指定手机号发送验证码
 **/
@RestController()
@RequestMapping("/v1/nebula/validateCodes")
public class ValidateCodeController extends BaseController {

    @Autowired
    private ValidateCodeService validateCodeService;

    /**
     * 向指定的手机号发送验证码
     *
     * @param request HTTP请求对象
     * @param phone   接收验证码的手机号
     * @return 处理结果，如果存在异常返回异常信息
     */
    @ApiOperation(value = "使用业务系统定义的信息发送途径，将生成的验证码发送出去（一次发送一个手机号），但不会通过本次http请求返回给请求者", notes = "指定的请求回话在60秒内只能发送一次验证码发送申请——无论手机号如何变；另外，生成的验证码从它生成点开始计算，它的有效期为五分钟，除非被主动覆盖！！")
    @PostMapping("")
    public ResponseModel send(HttpServletRequest request,
                              @RequestParam(name = "phoneNumber") @ApiParam(name = "phoneNumber", value = "接收验证码的手机号") String phone) {
        try {
            // The phone number is passed as both of the first two arguments, together with the
            // fixed purpose "login", 6 and NUMERICAL. Read as milliseconds, 300000 matches the
            // five-minute validity stated in the API notes.
            validateCodeService.send(phone, phone, "login", 6, ValidateCodeType.NUMERICAL, 300000);
            return buildHttpResult();
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught here, so checked failures cannot reach this
            // branch.
            return buildHttpResultForException(e);
        }
    }
}
