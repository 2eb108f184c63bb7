/*
 * Receives remote event invocations over HTTP and runs them through the local event server. The
 * JSON payload is turned into the declared event DTO type, and the event name and method name are
 * passed on to that server. For the first call of a transactional event, the reply also carries
 * this server's local address and port. Every request's headers are logged first, with
 * credential-like headers masked.
 */
package com.torvevio.nebula.event.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.sdk.dto.EventDto;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaEventServer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Api(tags = "事件驱动")
@RestController
@RequestMapping(value = {"/v1/event/server"})
public class EventController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(EventController.class);

    @Autowired
    private NebulaEventServer nebulaEventServer;

    @PostMapping("")
    public ResponseModel create(@ApiParam("(●'◡'●)") @RequestBody EventDto abstractEventDto) {
        try {
            printHeader();
            String name = abstractEventDto.getName();
            String methodName = abstractEventDto.getMethodName();
            Class<? extends NebulaEventDto> dtoClass = abstractEventDto.getDtoClass();
            // A null dtoClass is let through and passed to json2Obj as is. A non-null class that
            // does not implement NebulaEventDto is rejected before any deserialisation.
            if (dtoClass != null && !NebulaEventDto.class.isAssignableFrom(dtoClass)) {
                throw new IllegalArgumentException("事件参数类型不正确");
            }
            String jsonData = abstractEventDto.getJsonData();
            // The payload is parsed straight into the class the caller named, so the caller's JSON
            // must match that class's fields.
            NebulaEventDto nebulaEventDto = JsonUtils.json2Obj(jsonData, dtoClass);
            // the first call of a transactional event (not its commit or rollback) registers a transaction
            boolean isTransaction = Boolean.TRUE.equals(abstractEventDto.getIsTransaction())
                    && !Boolean.TRUE.equals(abstractEventDto.getIsEndTransaction());
            // The transaction flag is true only when isTransaction is TRUE and isEndTransaction is
            // not TRUE. For example, (TRUE, null) gives true, while (TRUE, TRUE) gives false.
            EventResponse eventResponse = nebulaEventServer.execute(name, methodName, nebulaEventDto, isTransaction);
            if (isTransaction) {
                // the caller sends the commit or rollback to this address and port, under the provider's context path
                HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
                // These are the local address and port of the connector that took this request,
                // not a value from configuration.
                eventResponse.setServerIP(request.getLocalAddr());
                eventResponse.setServerPort(request.getLocalPort());
            }
            return buildHttpResult(eventResponse);
        } catch (RuntimeException re) {
            re.printStackTrace();
            return buildHttpResultForException(re);
        }
    }

    // Gathers every request header into a map and logs it as one line.
    private void printHeader() {
        ServletRequestAttributes attributes = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes());
        HttpServletRequest request = attributes.getRequest();

        Enumeration<String> headerNames = request.getHeaderNames();
        Map<String, Object> map = new HashMap<>();
        // getHeaderNames may return null when the container does not allow header access, so in
        // that case an empty map is logged.
        if (null != headerNames) {
            while (headerNames.hasMoreElements()) {
                String name = headerNames.nextElement();
                // getHeader returns only the first value of a header that was sent more than once.
                String values = request.getHeader(name);
                // credentials are not written to the log
                if (StringUtils.containsIgnoreCase(name, "jwt") || StringUtils.containsIgnoreCase(name, "token")
                        || StringUtils.containsIgnoreCase(name, "authorization") || "cookie".equalsIgnoreCase(name)) {
                    // The name checks are case-insensitive. Any name containing jwt, token or
                    // authorization is masked, but only a name exactly equal to cookie is masked;
                    // a name like Set-Cookie is not.
                    values = "******";
                }
                map.put(name, values);
            }
        }
        log.info("事件接收的header，nebula:event:header:{}", map.toString());
    }
}
