/*
 * Intercepts non-GET requests whose URI contains /v1/table/form, wraps the request, reads its
 * body, parses it into a TableModelDto and passes that to the injected NebulaTableJsonConverter
 * before normal dispatch. A RuntimeException from the converter becomes a JSON ResponseModel with
 * code E501, written straight to the response, and the handler never runs. Any other request, a
 * blank body, or a check that passes goes on to DispatcherServlet's own doDispatch with the
 * wrapped request.
 */
package com.torvevio.nebula.table.client.local.config;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.table.client.sdk.dto.TableModelDto;
import com.torvevio.nebula.table.client.sdk.register.NebulaTableJsonConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * @Description: 自定义DispatcherServlet，重写doDispatch。
 * <p>
 * 页面引擎模块DTO添加统一的注解，在此进行拦截，获取数据并解析相应的注解进行校验
 */
// named dispatcherServlet, so it replaces Boot's own and is the one registered for "/"
@Component("dispatcherServlet")
public class NebulaTableDispatcherServlet extends DispatcherServlet {
    @Autowired
    @Qualifier(value = "DefaultNebulaTableJsonConverter")
    private NebulaTableJsonConverter nebulaTableJsonConverter;

    private static final Logger log = LoggerFactory.getLogger(NebulaTableDispatcherServlet.class);
    /**
     * 过滤页面引擎请求的URL
     */
    private String nebulaFormUrl = "/v1/table/form";

    public NebulaTableDispatcherServlet() {
        super();
    }

    public NebulaTableDispatcherServlet(WebApplicationContext webApplicationContext) {
        super(webApplicationContext);
    }

    @Override
    protected void doDispatch(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String requestURI = request.getRequestURI();
        String method = request.getMethod();
        /**
         * 只对引擎模块的非GET请求进行拦截处理
         */
        if (requestURI.contains(nebulaFormUrl) && !method.equals(RequestMethod.GET.name())) {
            // the body is kept, so the controller still reads it after the check below
            request = new NebulaTableRequestWrapper(request);
            String body = getBody(request);
            // An empty or whitespace-only body skips the check and dispatches normally, and so
            // does the null that getBody returns when the length is unknown.
            if (StringUtils.isNotBlank(body)) {
                Validate.notNull(nebulaTableJsonConverter, "\u6ca1\u6709\u53ef\u7528\u7684\u9875\u9762\u5f15\u64ceJSON\u53c2\u6570\u8f6c\u6362\u5668,\u8bf7\u68c0\u67e5NebulaTableJsonConverter\u63a5\u53e3");
                // Parsing sits outside the try, so a body that fastjson cannot bind is not turned
                // into the E501 answer; its exception leaves doDispatch instead.
                TableModelDto tableModelDto = JSON.parseObject(body, TableModelDto.class);
                log.info("================\u6267\u884c\u9875\u9762\u5f15\u64ce\u6a21\u578b\u89e3\u6790\u53ca\u6821\u9a8c=====================");
                try {
                    nebulaTableJsonConverter.converter(tableModelDto);
                } catch (RuntimeException e) {
                    // a refused check answers as the controllers' refusals do, and the request goes no further
                    log.error(e.getMessage(), e);
                    response.setContentType("application/json;charset=UTF-8");
                    // The body carries the current time, no data, code E501 and the exception
                    // itself.
                    response.getWriter().write(JsonUtils.obj2JsonString(new ResponseModel<>(System.currentTimeMillis(), null, ResponseCode.E501, e)));
                    return;
                }
            }
        }
        super.doDispatch(request, response);
    }

    /**
     * 获取request的请求body，
     *
     * @param request
     * @return
     * @throws IOException
     */
    private String getBody(HttpServletRequest request) throws IOException {
        int contentLength = request.getContentLength();
        // The servlet API reports -1 when the length is unknown, as with a chunked body, so such
        // bodies are neither read here nor checked.
        if (contentLength < 0) {
            // 无内容
            log.warn("contentLength=0");
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream input = request.getInputStream();
        // The buffer is capped at 8192 bytes; a declared length of 0 gives an empty buffer and no
        // reads.
        byte[] buffer = new byte[Math.min(contentLength, 8192)];
        // Loops until the declared length is reached or the stream ends early; for 20000 bytes the
        // reads take at most 8192, 8192 and 3616.
        for (int i = 0; i < contentLength; ) {
            int readlen = input.read(buffer, 0, Math.min(buffer.length, contentLength - i));
            if (readlen == -1) {
                break;
            }
            out.write(buffer, 0, readlen);
            i += readlen;
        }

        // Falls back to UTF-8 when the request names no charset.
        String charEncoding = request.getCharacterEncoding();
        if (charEncoding == null) {
            charEncoding = "UTF-8";
        }

        return (new String(out.toByteArray(), charEncoding));
    }
}
