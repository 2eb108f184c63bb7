package com.torvevio.nebula.competence.feign.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.feign.feign.internal.CompetenceVoFeignFallbackImpl;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 调用mdm服务菜单接口
 *
 */
@FeignClient(contextId = "competenceVoFeign", name = "${mdm.feign-client.name:crm-mdm}", path = "crm-mdm", fallbackFactory = CompetenceVoFeignFallbackImpl.class)
public interface CompetenceVoFeign {

    /**
     * 根据菜单编码获取菜单信息
     *
     * @param competenceCode 菜单编码
     * @return ResponseModel
     */
    @GetMapping(value = "/v1/competences/competences/findCacheByCompetenceCode")
    ResponseModel findCacheByCompetenceCode(@RequestParam(value = "competenceCode") String competenceCode);

    /**
     * 根据资源获取菜单信息
     *
     * @param resources 资源地址
     * @param status 资源状态
     * @return ResponseModel
     */
    @GetMapping(value = "/v1/competences/competences/findByUrlResource")
    ResponseModel findByResource(@RequestParam(value = "resources") String resources, @RequestParam(value = "status") Integer status);
}
