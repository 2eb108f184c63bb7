package com.torvevio.nebula.security.sdk.event;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

public interface AuthenticationCompetenceEventListener {

    /**
     * 获取当前URI下所拥有的角色
     * @param mappingInfos 当前的链接地址
     * @param identityType 用户身份类型
     * @param request HTTPServletRequest
     * @return 当前URI下所拥有的角色集合
     */
    Set<String> onRequestRoleCodes(List<RequestMappingInfo> mappingInfos, String identityType, HttpServletRequest request);

    /**
     * 获取所有的能够不通过角色检查的接口的角色
     * @return
     */
    Set<String> onRequestIgnoreMethodCheckRoles();
}
